/*
 * Uploads note images one at a time to a cloud disk service and reports each outcome through a
 * NoteImageListener. addImages filters out invalid, already-uploaded and duplicate images, appends
 * the rest to pendingImages, and starts a chain unless the uploading flag shows one is running.
 * For each image, a background task rotates or compresses the local file, then checkFileCrc asks
 * the server whether content with the same hash is stored. uploadFile then either sends the bytes
 * as multipart form data or, when the content exists, has uploadToCloud create an object from the
 * hash. Each path that ends an image's turn clears uploading and takes the next queued image, so
 * the queue drains in insertion order.
 */
package cloud.zallario;

import android.text.TextUtils;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudUploadResponse;
import com.elnoren.mobile.dalnetia.bean.FileCrcResponse;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import json.JsonParser;
import app.net.http2.FileUtils2;
import app.net.http2.StringUtils3;
import app.network.ApiClients;
import app.network.converter.ResponseConverter;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.util2.CommonUtils2;
import app.attachment.NoteImageListener;
import app.cloud.upload.Md5Helper;
import app.cloud.upload.url.DalneTiaApi;
import app.cloud.upload.url.TokenInterceptor;
import cloud.belrafen.upload.MultipartParams;
import cloud.belrafen.upload.ProgressListener;
import cloud.belrafen.upload.ProgressRequestBody;
import app.media.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoteImageUploader {

    /**
     * Shared instance returned by getInstance; reset sets it to null so the next getInstance call
     * builds a fresh uploader.
     */
    public static NoteImageUploader instance;

    /**
     * Passed to filterImages and to uploadImage when a chain starts; later steps use the listener
     * captured at that point, so replacing or clearing this field does not redirect callbacks for
     * an upload already in progress.
     */
    public NoteImageListener callback;

    /**
     * FIFO queue of images waiting their turn; entries are removed from index 0 as each previous
     * image finishes, and filterImages checks it so the same path with the same original flag is
     * not queued twice.
     */
    public List<NoteImage> pendingImages = new ArrayList<>();

    /**
     * True from the moment uploadImage starts an image until that image's chain hands over to the
     * next one; addImages only starts a new chain while it is false.
     */
    public boolean uploading = false;

    /**
     * Set by the background task when it made a .jpg copy; passed to checkFileCrc as deleteFile so
     * that only such copies are removed after the upload.
     */
    public boolean fileConverted = false;

    /**
     * Lazily creates the shared instance; after reset it is null again and a new uploader with an
     * empty queue is built.
     */
    public static NoteImageUploader getInstance() {
        if (instance == null) {
            instance = new NoteImageUploader();
        }
        return instance;
    }

    public NoteImageUploader() {

    }

    public void setCallback(NoteImageListener callback) {
        this.callback = callback;
    }

    /**
     * Wraps one image in a list so it goes through the same filtering and queueing as a batch.
     */
    public void addImage(NoteImage image) {
        List<NoteImage> images = new ArrayList<>();
        images.add(image);
        addImages(images);
    }

    public void addImages(List<NoteImage> images) {
        // Filtering may already notify the listener for dropped images, already-uploaded ones via
        // onImageSaved and invalid ones via onImageSelected, before anything is queued.
        images = filterImages(images, callback);
        if (images == null || images.size() <= 0) {
            return;
        }
        pendingImages.addAll(images);

        // A running chain picks up the new entries when its current image finishes, so no second
        // chain is started.
        if (uploading) {
            return;
        }
        if (!pendingImages.isEmpty()) {
            uploadImage(pendingImages.remove(0), callback);
        }
    }

    private void uploadImage(NoteImage image, NoteImageListener listener) {
        // Set before either branch so that addImages calls arriving during the background work do
        // not start a parallel chain.
        uploading = true;
        // Images that already have a remote URL skip the file work and are reported straight away
        // in the else branch.
        if (StringUtils3.isEmpty(image.getImgUrl())) {
            if (listener != null) {
                listener.onImageClicked(image);
            }
            // Reset per image because the field is shared; otherwise a copy flag left by the
            // previous image would get this image's file deleted.
            fileConverted = false;
            TaskExecutor.getInstance().execute(new BackgroundTask<File>() {
                @Override
                public File doInBackground() {
                    // Rechecks on the worker the conditions validateImage tested when the image
                    // was queued; a failed check returns null, which onComplete reports via
                    // onImageSelected before moving on.
                    if (!StringUtils3.isEmpty(image.getImgUrl())) {
                        return null;
                    }
                    String localPath = image.getLocalPath();
                    if (StringUtils3.isEmpty(localPath)) {
                        return null;
                    }
                    File file = new File(localPath);
                    if (!file.isFile()) {
                        return null;
                    }

                    File uploadFile;
                    // 204800 bytes is 200 KiB: a 150,000-byte photo, or any photo flagged
                    // upload-original, is only rotated, while a 300,000-byte photo without that
                    // flag is compressed to JPEG. Either helper returns the path that is actually
                    // uploaded.
                    if (image.isUploadOriginal() || file.length() <= 204800L) {
                        localPath = ImageUtils.rotateImageFile(localPath);
                        uploadFile = new File(localPath);
                    } else {
                        localPath = ImageUtils.compressToJpgFile(localPath);
                        uploadFile = new File(localPath);
                    }

                    String fileName = uploadFile.getName().toLowerCase();
                    // Names without one of these image extensions get a .jpg copy beside them,
                    // e.g. photo.tmp becomes photo.tmp.jpg, so the uploaded part carries an image
                    // extension.
                    if (!fileName.endsWith(".jpg") && !fileName.endsWith(".png") && !fileName.endsWith(".gif")
                            && !fileName.endsWith(".jpeg") && !fileName.endsWith(".bmp")) { // 非图片
                        File newFile = new File(uploadFile.getPath() + ".jpg");
                        // An existing copy is reused and fileConverted stays false, so that copy
                        // is not deleted afterwards; a fresh copy marks the file for deletion, and
                        // a copy that did not appear ends this image with null.
                        if (!newFile.isFile()) {
                            FileUtils2.copyFile(uploadFile, newFile);
                            fileConverted = true;
                            if (!newFile.isFile()) {
                                return null;
                            }
                        }
                        uploadFile = newFile;
                    }
                    return uploadFile;
                }
            }).setCallback(new TaskCallback<File>() {
                @Override
                public void onComplete(File file) {
                    // Null means no file could be prepared; since no network callback will clear
                    // uploading later, this branch reports the image through onImageSelected and
                    // advances the queue itself.
                    if (file == null) {
                        uploading = false;
                        if (listener != null) {
                            listener.onImageSelected(image);
                        }
                        if (!pendingImages.isEmpty()) {
                            uploadImage(pendingImages.remove(0), listener);
                        }
                        return;
                    }
                    // Hands over to the network steps; uploading stays true until their callbacks
                    // end this image's turn.
                    checkFileCrc(image, file, fileConverted, null, listener);
                }

                @Override
                public void onError(Throwable throwable) {
                    // An exception in the background task is reported through onImageDeleted, like
                    // the network failures, and the queue still advances.
                    uploading = false;
                    if (listener != null) {
                        listener.onImageDeleted(image);
                    }
                    if (!pendingImages.isEmpty()) {
                        uploadImage(pendingImages.remove(0), listener);
                    }
                }
            });
        } else {
            // Already uploaded: the existing URL is reported as saved and the next queued image
            // starts at once, recursing through uploadImage for consecutive such images.
            if (listener != null) {
                listener.onImageSaved(image, image.getImgUrl());
            }
            uploading = false;
            if (!pendingImages.isEmpty()) {
                uploadImage(pendingImages.remove(0), listener);
            }
        }
    }

    /**
     * Returns a new list holding only images that still need uploading: an existing local file,
     * not already queued, and not repeated within the batch. Images dropped because they are
     * already queued get no callback.
     */
    private List<NoteImage> filterImages(List<NoteImage> images, NoteImageListener listener) {
        List<NoteImage> temp = new ArrayList<>();
        temp.clear();
        temp.addAll(images);
        // 检查是否在上传队列里面
        for (int i = 0; i < temp.size(); i++) {
            NoteImage ti = temp.get(i);
            int flag = validateImage(ti, listener);
            // flag is 1 only for an image without a URL whose path names an existing file; 0
            // (already uploaded) and -1 (invalid) are dropped in the else branch.
            if (flag > 0) {
                boolean found = false;
                if (!pendingImages.isEmpty()) {
                    for (int j = 0; j < pendingImages.size(); j++) {
                        NoteImage ci = pendingImages.get(j);
                        // A queued image counts as the same only when both the path and the
                        // upload-original flag match, so one file can be queued once resized and
                        // once original.
                        if (StringUtils3.isSamePath(ti.getLocalPath(), ci.getLocalPath())
                                && ti.isUploadOriginal() == ci.isUploadOriginal()) {
                            found = true;
                            break;
                        }
                    }
                }
                if (found) {
                    temp.remove(ti);
                    // Stepping i back keeps the loop on the element that shifted into the removed
                    // slot.
                    i--;
                }
            } else {
                temp.remove(ti);
                i--;
            }
        }
        // 检查重复
        for (int i = 0; i < temp.size() - 1; i++) {
            NoteImage ci = temp.get(i);
            for (int j = temp.size() - 1; j > i; j--) {
                if (i == j) {
                    continue;
                }
                NoteImage cj = temp.get(j);
                // Every entry here passed validateImage's path check; unlike the queue check, this
                // compares the path strings exactly with equals.
                if (cj.getLocalPath().equals(ci.getLocalPath())
                        && cj.isUploadOriginal() == ci.isUploadOriginal()) {
                    temp.remove(j);
                }
            }
        }
        return temp;
    }

    /**
     * Returns -1 for a null image, empty path or missing file (reported via onImageSelected), 0
     * for an image with a URL (reported via onImageSaved with that URL), and 1 when it should be
     * uploaded. The URL check comes first, so an uploaded image without a local file still gives
     * 0.
     */
    private int validateImage(NoteImage image, NoteImageListener listener) {
        if (image == null) {
            if (listener != null) {
                listener.onImageSelected(image);
            }
            return -1;
        }
        if (!StringUtils3.isEmpty(image.getImgUrl())) {
            if (listener != null) {
                listener.onImageSaved(image, image.getImgUrl());
            }
            return 0;
        }
        String localPath = image.getLocalPath();
        if (StringUtils3.isEmpty(localPath)) {
            if (listener != null) {
                listener.onImageSelected(image);
            }
            return -1;
        }
        File file = new File(localPath);
        if (!file.isFile()) {
            if (listener != null) {
                listener.onImageSelected(image);
            }
            return -1;
        }
        return 1;
    }

    /**
     * Drops the listener, the queue and the shared instance; an upload already running keeps the
     * listener it captured and still reports its result, but then finds the queue empty and stops.
     */
    public void reset() {
        setCallback(null);
        pendingImages.clear();
        instance = null;
    }

    private void checkFileCrc(final NoteImage image,
                              final File file,
                              final boolean deleteFile,
                              final Map<String, String> parames, final NoteImageListener listener) {
        // The file hash is computed synchronously on the calling thread while the arguments are
        // built, before the request is enqueued; the converter reads the body text and maps it to
        // FileCrcResponse with JsonParser.
        ApiClients.builder().
                addInterceptors(new TokenInterceptor()).
                converter(new ResponseConverter<FileCrcResponse>() {
                    @Override
                    public FileCrcResponse convert(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        return JsonParser.getInstance().fromJson(json, FileCrcResponse.class);
                    }
                }).
                setBaseUrl("https://cloud-disk.example/").
                create(DalneTiaApi.class).
                getCrcStorageStatus(AccountManager.getInstance().getAccount().getPuid(),
                        getFileCrc(file)).enqueue(new Callback<FileCrcResponse>() {
            @Override
            public void onResponse(Call<FileCrcResponse> call, Response<FileCrcResponse> response) {
                // Any usable reply goes to uploadFile, which chooses between sending the bytes and
                // creating the object by hash; the parames argument is not forwarded.
                if (response.isSuccessful() && response.body() != null) {
                    uploadFile(image, file, deleteFile, null, response.body(), listener);
                } else {
                    // A rejected or failed check ends this image: the temporary copy, if any, is
                    // removed, onImageDeleted reports it, and the queue advances.
                    if (deleteFile && file != null) {
                        file.delete();
                    }
                    uploading = false;
                    if (listener != null) {
                        listener.onImageDeleted(image);
                    }
                    if (!pendingImages.isEmpty()) {
                        uploadImage(pendingImages.remove(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(Call<FileCrcResponse> call, Throwable t) {
                if (deleteFile && file != null) {
                    file.delete();
                }
                // Same ending as a rejected reply, reached on a transport error.
                uploading = false;
                if (listener != null) {
                    listener.onImageDeleted(image);
                }
                if (!pendingImages.isEmpty()) {
                    uploadImage(pendingImages.remove(0), listener);
                }
            }
        });
    }

    private void uploadFile(final NoteImage image,
                            final File file,
                            final boolean deleteFile,
                            final Map<String, String> parames,
                            final FileCrcResponse crcResponse,
                            final NoteImageListener listener) {
        // isExist false means the server holds no content with this hash, so the file bytes must
        // be sent.
        if (!crcResponse.isExist()) {//不存在
            Map<String, String> part = new HashMap<>();
            MultipartParams.putStringPart(part, "puid", AccountManager.getInstance().getAccount().getPuid());
            // ProgressRequestBody reports bytes written, forwarded to onImageProgress; the int
            // casts hold for files under 2^31 bytes.
            ProgressRequestBody requestBody = new ProgressRequestBody(file, new ProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long contentLength, boolean done) {
                    if (listener != null) {
                        listener.onImageProgress(image, (int) bytesWritten, (int) contentLength);
                    }
                }
            });
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // Extra form fields from parames go before the file part; with the null passed from
            // checkFileCrc this adds nothing.
            if (parames != null && !parames.isEmpty()) {
                for (String key : parames.keySet()) {
                    String value = parames.get(key);
                    builder.addFormDataPart(key, value);
                }
            }
            // The file part takes the name of the file as uploaded, so a converted copy is sent
            // with its .jpg name.
            builder.addFormDataPart("file", file.getName(), requestBody)
                    .addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());

            // Read and write timeouts of Integer.MAX_VALUE leave large uploads effectively without
            // a client-side time limit.
            ApiClients.builder().
                    addInterceptors(new TokenInterceptor()).
                    readTimeout(Integer.MAX_VALUE).
                    writeTimeout(Integer.MAX_VALUE).
                    setBaseUrl("https://cloud-disk.example/").
                    create(DalneTiaApi.class).uploadFile(builder.build()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful() && !StringUtils3.isEmpty(response.body())) {
                        // handleUploadResponse reads the file's dimensions and length, so the copy
                        // is deleted only after it returns.
                        handleUploadResponse(response, file, image, listener);
                        if (deleteFile && file != null) {
                            file.delete();
                        }
                        uploading = false;
                        if (!pendingImages.isEmpty()) {
                            uploadImage(pendingImages.remove(0), listener);
                        }
                    } else {
                        // An HTTP error or an empty body is reported through onImageDeleted.
                        if (deleteFile && file != null) {
                            file.delete();
                        }
                        uploading = false;
                        if (listener != null) {
                            listener.onImageDeleted(image);
                        }
                        if (!pendingImages.isEmpty()) {
                            uploadImage(pendingImages.remove(0), listener);
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (deleteFile && file != null) {
                        file.delete();
                    }
                    uploading = false;
                    if (listener != null) {
                        listener.onImageDeleted(image);
                    }
                    if (!pendingImages.isEmpty()) {
                        uploadImage(pendingImages.remove(0), listener);
                    }
                }
            });
        } else {
            // uploadToCloud only starts an asynchronous request. The queue advances here without
            // waiting for its result, and uploadToCloud deletes a temporary copy once it is done.
            uploadToCloud(crcResponse, file, deleteFile, image, listener);
            uploading = false;
            if (!pendingImages.isEmpty()) {
                uploadImage(pendingImages.remove(0), listener);
            }
        }
    }

    /**
     * Asks the server to create a file object from the hash it already stores, sending the local
     * size, name and current time in milliseconds.
     */
    private void uploadToCloud(final FileCrcResponse crcResponse, final File file, final boolean deleteFile, final NoteImage image, final NoteImageListener listener) {
        // crc存储，创建对象
        try {
            ApiClients.builder().
                    addInterceptors(new TokenInterceptor()).
                    setBaseUrl("https://cloud-disk.example/").
                    create(DalneTiaApi.class).
                    createFileByCrc(AccountManager.getInstance().getAccount().getPuid(),
                            file.length(),
                            file.getName(),
                            System.currentTimeMillis(),
                            crcResponse.getData().getCrc()).enqueue(new Callback<CloudUploadResponse>() {
                @Override
                public void onResponse(Call<CloudUploadResponse> call, Response<CloudUploadResponse> response) {
                    // A failed response or a transport error reports onImageDeleted.
                    if (response.isSuccessful() && response.body() != null) {
                        // handleCloudResponse measures the file, so deletion follows it.
                        handleCloudResponse(response.body(), file, image, listener);
                    } else if (listener != null) {
                        listener.onImageDeleted(image);
                    }
                    if (deleteFile && file != null) {
                        file.delete();
                    }
                }

                @Override
                public void onFailure(Call<CloudUploadResponse> call, Throwable t) {
                    if (listener != null) {
                        listener.onImageDeleted(image);
                    }
                    if (deleteFile && file != null) {
                        file.delete();
                    }
                }
            });
        } catch (Exception e) {
            // An exception while building or enqueuing the request, such as from a null getData
            // result, only removes the temporary copy; the listener is not called on this path.
            if (deleteFile && file != null) {
                file.delete();
            }
        }
    }

    /**
     * Reports success only when result is true and the returned file has an objectId and a
     * non-blank preview URL; every other case reports onImageDeleted.
     */
    private void handleCloudResponse(CloudUploadResponse response, File file, NoteImage image, NoteImageListener listener) {
        Result result = new Result();
        result.setMessage(response.getMsg());
        result.setStatus(response.getResult() ? 1 : 0);
        if (response.getResult()) {
            DalneTiaFile1 dalneTiaFile = response.getData();
            if (dalneTiaFile != null && !TextUtils.isEmpty(dalneTiaFile.getObjectId())) {
                // Dimensions come from the local file, index 0 as width and 1 as height.
                int[] imageDimensions = ImageUtils.getImageDimensions(file.getPath());
                int w = imageDimensions[0];
                int h = imageDimensions[1];

                if (CommonUtils2.isNotBlank(dalneTiaFile.getPreviewUrl())) {
                    // Example: preview URL U and an 800 by 600 file of 51200 bytes give
                    // U?rw=800&rh=600&_fileSize=51200&_orientation=1.
                    final String url = dalneTiaFile.getPreviewUrl() + String.format("?rw=%d&rh=%d&_fileSize=%d&_orientation=1", w, h, file.length());
                    if (listener != null) {
                        listener.onImageSaved(image, url);
                    }
                } else {
                    if (listener != null) {
                        listener.onImageDeleted(image);
                    }
                }
                return;
            }
        }
        if (listener != null) {
            listener.onImageDeleted(image);
        }
    }

    /**
     * Parses the raw upload reply as JSON with keys result, msg and data, then applies the same
     * success rules and preview URL as handleCloudResponse.
     */
    private void handleUploadResponse(Response<String> response, File file, NoteImage image, NoteImageListener listener) {
        try {
            JSONObject jsonObject = new JSONObject(response.body());
            Result result = new Result();
            boolean suc = jsonObject.optBoolean("result");
            result.setMessage(jsonObject.optString("msg"));
            result.setStatus(suc ? 1 : 0);
            if (suc) {
                JSONObject object = jsonObject.optJSONObject("data");
                // A missing "data" object leaves dalneTiaFile null and falls through to the
                // failure report.
                DalneTiaFile1 dalneTiaFile = object == null ? null : JsonParser.getInstance().fromJson(object.toString(), DalneTiaFile1.class);
                if (dalneTiaFile != null && !TextUtils.isEmpty(dalneTiaFile.getObjectId())) {
                    int[] imageDimensions = ImageUtils.getImageDimensions(file.getPath());
                    int w = imageDimensions[0];
                    int h = imageDimensions[1];

                    if (CommonUtils2.isNotBlank(dalneTiaFile.getPreviewUrl())) {
                        final String url = dalneTiaFile.getPreviewUrl() + String.format("?rw=%d&rh=%d&_fileSize=%d&_orientation=1", w, h, file.length());
                        if (listener != null) {
                            listener.onImageSaved(image, url);
                        }
                    } else {
                        if (listener != null) {
                            listener.onImageDeleted(image);
                        }
                    }
                    return;
                }
            }
        } catch (JSONException e) {

        }
        // Reached when result is false, the data lacks an objectId, or the body is not valid JSON,
        // whose JSONException is swallowed above.
        if (listener != null) {
            listener.onImageDeleted(image);
        }
    }

    /**
     * 获取文件的crc
     */
    private String getFileCrc(File file) {
        // The value sent as the file's crc is Md5Helper.md5Hex over the whole contents.
        String fileCrc = "";
        try {
            FileInputStream fis = new FileInputStream(file);
            try {
                fileCrc = Md5Helper.md5Hex(fis);
            } finally {
                // The stream is closed whether or not md5Hex succeeds.
                fis.close();
            }
        } catch (Exception e) {
        }

        // A failure to open or read leaves the value blank, so an empty string is returned and the
        // server query goes ahead with it.
        if (StringUtils3.isBlank(fileCrc)) {
            return "";
        }
        return fileCrc;
    }
}
