/*
 * Queues album items for upload to a cloud storage service one at a time and reports each item's
 * outcome through an UploadCallback. enqueue filters a batch through dedupItems and validateItem,
 * appends what remains to the shared pendingItems list, and calls startUpload unless a run is
 * already active. For each item, a background task prepares the file: pictures are rotated or
 * compressed, and converted to JPEG if needed. The file's digest is then sent to the server, which
 * either receives the bytes as multipart form data or, when it already holds that digest, has a
 * file record created from the returned crc. Each network callback ends by taking the next head of
 * pendingItems, so one chain of callbacks drains the whole list.
 */
package cloud.zallario;

import android.text.TextUtils;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudUploadResponse;
import com.elnoren.mobile.dalnetia.bean.FileCrcResponse;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.Result;

import app.cloud.upload.Md5Helper;
import app.cloud.upload.url.DalneTiaApi;
import app.cloud.upload.url.TokenInterceptor;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.media.ImageUtils;
import app.network.ApiClients;
import app.network.converter.ResponseConverter;
import app.util2.CommonUtils2;
import app.net.http2.FileUtils2;
import app.net.http2.StringUtils3;
import cloud.belrafen.upload.MultipartParams;
import cloud.belrafen.upload.ProgressListener;
import cloud.belrafen.upload.ProgressRequestBody;
import json.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 上传队列，专用于网盘/云盘上传
 */
public class UploadQueue {

    /**
     * Lazily created single shared queue, so items enqueued from different screens share one
     * pending list and one uploading flag.
     */
    private static UploadQueue instance;

    /**
     * FIFO of validated items waiting their turn; the head is removed with remove(0) each time the
     * running chain advances.
     */
    private List<AlbumItem> pendingItems = new ArrayList<>();
    /**
     * True from the moment startUpload begins an item until that item's last callback, and enqueue
     * only appends while it is set.
     */
    private boolean uploading = false;
    /**
     * Reset at the start of each item and set on the background thread only when a new .jpg copy
     * was produced; it is then passed on as the delete flag, and finishCommit reads the field
     * again.
     */
    private boolean converted = false; // 是否经过了格式转换

    /**
     * Not synchronized, so it relies on being first called from one thread.
     */
    public static UploadQueue getInstance() {
        if (instance == null) {
            instance = new UploadQueue();
        }
        return instance;
    }

    /**
     * Returns a new list and leaves the caller's list untouched: items that are invalid, already
     * have a URL, or match a pending item by path and original flag are dropped, then later
     * duplicates within the batch are removed.
     */
    private List<AlbumItem> dedupItems(List<AlbumItem> albumItems, UploadCallback callback) {
        List<AlbumItem> newAlbumItems = new ArrayList<>();
        newAlbumItems.clear();
        newAlbumItems.addAll(albumItems);
        // 去掉无效项和已在队列中的项
        for (int x = 0; x < newAlbumItems.size(); x++) {
            AlbumItem item = newAlbumItems.get(x);
            // Only a result of 1 keeps the item, so an item with a URL (result 0) is reported
            // through onComplete2 right here and never queued.
            if (validateItem(item, callback) > 0) {
                if (!pendingItems.isEmpty()) {
                    boolean existInPending = false;
                    int index = 0;
                    while (index < pendingItems.size()) {
                        AlbumItem p = pendingItems.get(index);
                        // Pending entries are compared with StringUtils3.isSamePath, while the
                        // in-batch pass below uses plain equals on the path.
                        if (StringUtils3.isSamePath(item.getMediaPath(), p.getMediaPath()) && item.isUploadOriginal() == p.isUploadOriginal()) {
                            existInPending = true;
                            break;
                        }
                        index++;
                    }
                    if (existInPending) {
                        newAlbumItems.remove(item);
                        // Stepping the index back after removal keeps the next element, now
                        // shifted into slot x, from being skipped.
                        x--;
                    }
                }
            } else {
                newAlbumItems.remove(item);
                x--;
            }
        }
        // 去掉列表内的重复项
        for (int i = 0; i < newAlbumItems.size() - 1; i++) {
            AlbumItem item = newAlbumItems.get(i);
            // Scanning j downward means removing index j never shifts an element not yet checked;
            // for [a, b, a] with the same original flag, i=0 removes index 2 and leaves [a, b].
            for (int j = newAlbumItems.size() - 1; j > i; j--) {
                if (i != j) {
                    AlbumItem dupItem = newAlbumItems.get(j);
                    if (dupItem.getMediaPath().equals(item.getMediaPath()) && dupItem.isUploadOriginal() == item.isUploadOriginal()) {
                        newAlbumItems.remove(j);
                    }
                }
            }
        }
        return newAlbumItems;
    }

    /**
     * The callback given here is used for validation of this batch, but queued items are reported
     * to whichever callback the running chain was started with.
     */
    public void enqueue(List<AlbumItem> albumItems, final UploadCallback callback) {
        albumItems = dedupItems(albumItems, callback);
        if (albumItems != null && albumItems.size() > 0) {
            // Items are appended even while uploading; the running chain picks them up when its
            // current item ends.
            pendingItems.addAll(albumItems);
            if (uploading) {
                return;
            }
            if (!pendingItems.isEmpty()) {
                startUpload(pendingItems.remove(0), callback);
            }
        }
    }

    // 返回 1：需上传的本地文件，0：已有地址，-1：无效
    private int validateItem(AlbumItem item, UploadCallback callback) {
        if (item == null) {
            if (callback != null) callback.onInvalid(item);
            return -1;
        }
        // A local item needs a non-empty path to an existing regular file; anything from the
        // server or with a URL is treated as already uploaded.
        if (!item.isFromServer() && StringUtils3.isEmpty(item.getMediaUrl())) {
            String path = item.getMediaPath();
            if (StringUtils3.isEmpty(path)) {
                if (callback != null) callback.onInvalid(item);
                return -1;
            }
            File file = new File(path);
            if (!file.isFile()) {
                if (callback != null) callback.onInvalid(item);
                return -1;
            }
            return 1;
        } else {
            if (callback != null) {
                callback.onComplete2(item, item.getMediaUrl());
            }
            return 0;
        }
    }

    /**
     * Every path out of this method ends with uploading=false and a call that starts the next
     * pending item. Any new branch has to keep that, or the queue stops, because enqueue returns
     * early while uploading is true. onError below follows the same rule.
     */
    private void startUpload(AlbumItem item, final UploadCallback callback) {
        uploading = true;
        if (item.isFromServer() && !StringUtils3.isEmpty(item.getMediaUrl())) {
            if (callback != null) {
                callback.onComplete2(item, item.getMediaUrl());
            }
            uploading = false;
            if (!pendingItems.isEmpty()) {
                startUpload(pendingItems.remove(0), callback);
            }
        } else {
            if (callback != null) {
                callback.onStart(item);
            }
            // Cleared before the task runs so a flag left from the previous item cannot mark this
            // item's file for deletion.
            converted = false;
            TaskExecutor.getExecutor().execute(new BackgroundTask<File>() {
                @Override
                public File doInBackground() {
                    File imageFile = null;
                    // Non-picture items return null, which the completion handler below reports
                    // through onInvalid.
                    if (item.getMediaType() != AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal()) {
                        return imageFile;
                    }
                    if (item.isFromServer() || !StringUtils3.isEmpty(item.getMediaUrl())) {
                        return imageFile;
                    }
                    String path = item.getMediaPath();
                    if (StringUtils3.isEmpty(path)) {
                        return imageFile;
                    }
                    File src = new File(path);
                    if (!src.isFile()) {
                        return imageFile;
                    }
                    // Originals and files up to 200 * 1024 = 204800 bytes are only rotated; for
                    // example a 150 KB photo is rotated, while a 500 KB photo without the original
                    // flag is compressed to JPEG.
                    if (item.isUploadOriginal() || src.length() <= 200 * 1024) {
                        String rotated = ImageUtils.rotateImageFile(path);
                        imageFile = new File(rotated);
                    } else {
                        String compressed = ImageUtils.compressToJpgFile(path);
                        imageFile = new File(compressed);
                    }
                    // The case-insensitive extension check lets common image types through
                    // unchanged; any other name gets a sibling copy named path + ".jpg".
                    String fileName = imageFile.getName().toLowerCase();
                    if (fileName.endsWith(".jpg") || fileName.endsWith(".png") || fileName.endsWith(".gif") || fileName.endsWith(".jpeg") || fileName.endsWith(".bmp")) {
                        return imageFile;
                    }
                    File jpgFile = new File(imageFile.getPath() + ".jpg");
                    // An existing .jpg copy is reused as is and converted stays false, so that
                    // reused copy is not deleted after upload.
                    if (!jpgFile.isFile()) {
                        FileUtils2.convertToJpg(imageFile, jpgFile);
                        converted = true;
                        if (!jpgFile.isFile()) {
                            return null;
                        }
                    }
                    return jpgFile;
                }
            }).setCallback(new TaskCallback<File>() {
                @Override
                public void onComplete(File imageFile) {
                    // A null file means preparation or conversion produced nothing usable, so the
                    // item is reported invalid and the queue moves on.
                    if (imageFile != null) {
                        requestCrc(item, imageFile, converted, null, callback);
                    } else {
                        uploading = false;
                        if (callback != null) {
                            callback.onInvalid(item);
                        }
                        if (!pendingItems.isEmpty()) {
                            startUpload(pendingItems.remove(0), callback);
                        }
                    }
                }

                @Override
                public void onError(Throwable t) {
                    uploading = false;
                    if (callback != null) {
                        callback.onFailure(item);
                    }
                    if (!pendingItems.isEmpty()) {
                        startUpload(pendingItems.remove(0), callback);
                    }
                }
            });
        }
    }

    private void requestCrc(AlbumItem item, File imageFile, boolean needDeleteImageFile, Map<String, String> paramMaps, UploadCallback callback) {
        // The digest query carries the current account's puid and the hex string from
        // readFileDigest; the response body is parsed into FileCrcResponse by JsonParser.
        Call<FileCrcResponse> call = ApiClients.builder().interceptors(new Interceptor[]{new TokenInterceptor()}).responseConverter(new ResponseConverter<FileCrcResponse>() {
            @Override
            public FileCrcResponse convert(ResponseBody body) throws IOException {
                String json = body.string();
                return JsonParser.getInstance().fromJson(json, FileCrcResponse.class);
            }
        }).createRequest("https://files.storage.example/").create(DalneTiaApi.class).getCrcStorageStatus(AccountManager.getInstance().getCurrentAccount().getPuid(), readFileDigest(imageFile));
        // Results arrive on a Retrofit callback, so the next item is started from there rather
        // than from startUpload.
        call.enqueue(new Callback<FileCrcResponse>() {
            @Override
            public void onResponse(Call<FileCrcResponse> call, Response<FileCrcResponse> response) {
                // A failed HTTP status or an empty body counts as a failure: the temporary file is
                // deleted when flagged, and the chain advances.
                if (!response.isSuccessful() || response.body() == null) {
                    if (needDeleteImageFile && imageFile != null) {
                        imageFile.delete();
                    }
                    uploading = false;
                    if (callback != null) {
                        callback.onFailure(item);
                    }
                    if (!pendingItems.isEmpty()) {
                        startUpload(pendingItems.remove(0), callback);
                    }
                } else {
                    handleCrcResponse(item, imageFile, needDeleteImageFile, null, response.body(), callback);
                }
            }

            @Override
            public void onFailure(Call<FileCrcResponse> call, Throwable t) {
                if (needDeleteImageFile && imageFile != null) {
                    imageFile.delete();
                }
                uploading = false;
                if (callback != null) {
                    callback.onFailure(item);
                }
                if (!pendingItems.isEmpty()) {
                    startUpload(pendingItems.remove(0), callback);
                }
            }
        });
    }

    private void handleCrcResponse(AlbumItem item, File imageFile, boolean needDeleteImageFile, Map<String, String> otherParamMaps, FileCrcResponse response, UploadCallback callback) {
        // isExist decides between sending the bytes and only registering a file record against the
        // crc the server already holds.
        if (!response.isExist()) {
            // 文件不存在，上传文件
            Map<String, String> params = new HashMap<>();
            MultipartParams.putStringPart(params, "puid", AccountManager.getInstance().getCurrentAccount().getPuid());

            // Progress is reported per item while the request body is written; current and total
            // are cast to int before reaching the callback.
            ProgressRequestBody requestBody = new ProgressRequestBody(imageFile, new ProgressListener() {
                @Override
                public void onProgress(long current, long total, boolean done) {
                    if (callback != null) {
                        callback.onProgress(item, (int) current, (int) total);
                    }
                }
            });

            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);

            if (otherParamMaps != null && !otherParamMaps.isEmpty()) {
                for (String key : otherParamMaps.keySet()) {
                    builder.addFormDataPart(key, otherParamMaps.get(key));
                }
            }
            // The form carries any extra parameters first, then the file part under its own name,
            // then the puid.
            builder.addFormDataPart("file", imageFile.getName(), requestBody)
                    .addFormDataPart("puid", AccountManager.getInstance().getCurrentAccount().getPuid());

            // Both timeouts are set to Integer.MAX_VALUE so large files are not cut off by the
            // usual client limits.
            Call<String> call = ApiClients.builder().interceptors(new Interceptor[]{new TokenInterceptor()}).connectTimeout(Integer.MAX_VALUE).readTimeout(Integer.MAX_VALUE).createRequest("https://files.storage.example/").create(DalneTiaApi.class).uploadFile(builder.build());
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (!response.isSuccessful() || StringUtils3.isEmpty(response.body())) {
                        if (needDeleteImageFile && imageFile != null) {
                            imageFile.delete();
                        }
                        uploading = false;
                        if (callback != null) {
                            callback.onFailure(item);
                        }
                        if (!pendingItems.isEmpty()) {
                            startUpload(pendingItems.remove(0), callback);
                        }
                    } else {
                        // The result is parsed and reported before the temporary file is deleted,
                        // because the preview URL is built from the file's dimensions and length.
                        onStringUploadResult(response, imageFile, item, callback);
                        if (needDeleteImageFile && imageFile != null) {
                            imageFile.delete();
                        }
                        uploading = false;
                        if (!pendingItems.isEmpty()) {
                            startUpload(pendingItems.remove(0), callback);
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (needDeleteImageFile && imageFile != null) {
                        imageFile.delete();
                    }
                    uploading = false;
                    if (callback != null) {
                        callback.onFailure(item);
                    }
                    if (!pendingItems.isEmpty()) {
                        startUpload(pendingItems.remove(0), callback);
                    }
                }
            });
        } else {
            // 文件存在，提交上传
            commitUpload(response, imageFile, item, callback);
        }
    }

    /**
     * Shared tail of the commit path: removes a converted file, clears uploading and starts the
     * next pending item.
     */
    private void finishCommit(File imageFile, UploadCallback callback) {
        // Reads the converted field at call time, not a flag captured when this item started.
        if (converted && imageFile != null) {
            imageFile.delete();
        }
        uploading = false;
        if (!pendingItems.isEmpty()) {
            startUpload(pendingItems.remove(0), callback);
        }
    }

    /**
     * Registers the file by its name, length, current time in milliseconds and the crc from the
     * digest response, without sending the file bytes.
     */
    private void commitUpload(FileCrcResponse response, File imageFile, AlbumItem item, UploadCallback callback) {
        try {
            Call<CloudUploadResponse> call = ApiClients.builder().interceptors(new Interceptor[]{new TokenInterceptor()}).createRequest("https://files.storage.example/").create(DalneTiaApi.class).createFileByCrc(AccountManager.getInstance().getCurrentAccount().getPuid(), imageFile.length(), imageFile.getName(), System.currentTimeMillis(), response.getData().getCrc());
            call.enqueue(new Callback<CloudUploadResponse>() {
                @Override
                public void onResponse(Call<CloudUploadResponse> call, Response<CloudUploadResponse> response) {
                    // A successful HTTP response still goes through onUploadResult, which checks
                    // the result flag, object id and preview URL before reporting success.
                    if (response.isSuccessful() && response.body() != null) {
                        onUploadResult(response.body(), imageFile, item, callback);
                    } else if (callback != null) {
                        callback.onFailure(item);
                    }
                    finishCommit(imageFile, callback);
                }

                @Override
                public void onFailure(Call<CloudUploadResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onFailure(item);
                    }
                    finishCommit(imageFile, callback);
                }
            });

        } catch (Exception e) {
            // Any exception while building or enqueuing the request goes straight to finishCommit,
            // so the queue advances without a callback for this item.
            finishCommit(imageFile, callback);
        }
    }

    /**
     * Success needs all of these: result true, a data object with a non-empty object id, and a
     * non-blank preview URL; any missing part is reported as onFailure.
     */
    private void onUploadResult(CloudUploadResponse response, File imageFile, AlbumItem item, UploadCallback callback) {
        Result<String> uploadResult = new Result<>();
        uploadResult.setMessage(response.getMsg());
        uploadResult.setStatus(response.getResult() ? 1 : 0);
        if (!response.getResult()) {
            if (callback != null) {
                callback.onFailure(item);
            }
        } else {
            DalneTiaFile1 diskFile = response.getData();
            if (diskFile == null || TextUtils.isEmpty(diskFile.getObjectId())) {
                if (callback != null) {
                    callback.onFailure(item);
                }
            } else {
                // Dimensions are read from the local prepared file, not from the server response.
                int[] wh = ImageUtils.getImageDimensions(imageFile.getPath());
                int width = wh[0];
                int height = wh[1];
                if (CommonUtils2.isNotBlank(diskFile.getPreviewUrl())) {
                    // For a 1080 by 1920 image of 345678 bytes this appends
                    // ?rw=1080&rh=1920&_fileSize=345678&_orientation=1 to the preview URL.
                    String url = diskFile.getPreviewUrl() + String.format("?rw=%d&rh=%d&_fileSize=%d&_orientation=1", width, height, imageFile.length());
                    if (callback != null) {
                        callback.onComplete2(item, url);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(item);
                    }
                }
            }

        }
    }
    /**
     * Same checks as onUploadResult, applied to the raw JSON string body of the multipart upload:
     * boolean "result", string "msg" and object "data".
     */
    private void onStringUploadResult(Response<String> response, File imageFile, AlbumItem item, UploadCallback callback) {
        try {
            // A body that is not a JSON object throws JSONException, which is caught below and
            // reported as a failure.
            JSONObject json = new JSONObject(response.body());
            Result<String> uploadResult = new Result<>();
            boolean isSuccess = json.optBoolean("result");
            uploadResult.setMessage(json.optString("msg"));
            uploadResult.setStatus(isSuccess ? 1 : 0);
            if (!isSuccess) {
                if (callback != null) {
                    callback.onFailure(item);
                }
            } else {
                JSONObject objContent = json.optJSONObject("data");
                // A successful response without a "data" object leaves content null, so the
                // item is reported as failed.
                DalneTiaFile1 content = objContent == null ? null : JsonParser.getInstance().fromJson(objContent.toString(), DalneTiaFile1.class);
                if (content == null || TextUtils.isEmpty(content.getObjectId())) {
                    if (callback != null) {
                        callback.onFailure(item);
                    }
                } else {
                    int[] wh = ImageUtils.getImageDimensions(imageFile.getPath());
                    int width = wh[0];
                    int height = wh[1];
                    if (CommonUtils2.isNotBlank(content.getPreviewUrl())) {
                        String url = content.getPreviewUrl() + String.format("?rw=%d&rh=%d&_fileSize=%d&_orientation=1", width, height, imageFile.length());
                        if (callback != null) {
                            callback.onComplete2(item, url);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(item);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(item);
            }
        }
    }

    /**
     * Streams the file through Md5Helper.md5Hex; any exception, such as a missing file, leaves the
     * digest as an empty string.
     */
    private String readFileDigest(File file) {
        String digestHex = "";
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            digestHex = Md5Helper.md5Hex(fileInputStream);
            fileInputStream.close();
        } catch (Exception e) {
        }
        // Blank digests are normalized to an empty string, so the server query always gets a
        // non-null value.
        return StringUtils3.isBlank(digestHex) ? "" : digestHex;
    }

    /**
     * Implemented by callers to follow each item: onStart once preparation begins, then progress,
     * and finally one of onComplete2, onInvalid or onFailure.
     */
    public interface UploadCallback {
        void onStart(AlbumItem albumItem);

        void onProgress(AlbumItem albumItem, long current, long total);

        void onComplete2(AlbumItem albumItem, String url);

        void onInvalid(AlbumItem albumItem);

        void onFailure(AlbumItem albumItem);
    }
}
