/*
 * Uploads local images and in-memory bitmaps to a cloud file store and returns preview URLs, with
 * helpers that fingerprint, decode, scale and JPEG-compress images. Each upload goes through
 * uploadEditorImage or uploadImageFile: ensure an image extension, refresh a token, compute a
 * partial MD5, ask the storage-status endpoint whether the server already holds that fingerprint,
 * then either register the existing copy by form post or send the file as multipart. The
 * asynchronous entry points run that work in a TaskExecutor BackgroundTask and turn its result
 * into ListUploadCallback or MapUploadCallback calls. NoteImageDao is the shared state, mapping
 * local paths to uploaded URLs so unchanged files are not sent again. Album uploads call
 * collectAlbumImages first, because it prepares the files and fills the lists that the upload loop
 * and buildImageUrls read.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elnoren.library.network.ServerException;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.R;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TList;

import e.g.i.e.e.c.TaskExecutor;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import json.gson.GsonProvider;
import json.JsonParser;
import app.misavio.AppConstants;
import app.net.http2.FileUtils2;
import app.net.http2.BitmapScaler;
import app.log.Logger;
import app.net.http2.StringUtils3;
import app.async.DataListTask;
import app.cloud.upload.url.TokenManager;
import app.api.ApiUrls2;
import app.net.util.HttpHelper;
import app.util2.CommonUtils2;
import app.cache2.NoteImageDao;
import com.android.common.utils.LogUtils;
import app.network.ApiClients;
import app.cookie2.HttpConfig;
import app.network.service.UploadService;
import retrofit2.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.json.JSONObject;

/**
 * 批量上传 images
 */
public class BitmapUploader {

    /**
     * Limit in pixels for the shorter side of an image; decodeSampledBitmap uses it to pick a
     * sample size and scaleBitmapToLimit uses it to decide whether to scale further.
     */
    public static final int MAX_DIMENSION = 720;

    /**
     * Receives the outcome of the list-based uploads; the list holds preview URLs in the order the
     * uploader builds it, and uploadEditorImages passes null because its URLs are left on the
     * NoteImage objects instead.
     */
    public interface ListUploadCallback {
        void onSuccess(List<String> urls);
        void onFailure(String reason);
    }

    /**
     * Receives uploadAlbumImagesToMap results: keys are the original media paths of the album
     * items, values are the preview URLs returned for their prepared files.
     */
    public interface MapUploadCallback {
        void onSuccess(Map<String, String> urlMap);
        void onFailure(String reason);
    }

    /**
     * 单张本地Bitmap上传
     */
    public static void uploadBitmap(final Context context, final Bitmap bitmap,
            final ListUploadCallback callback) {
        // A null bitmap returns at once without calling the callback, so the caller gets neither
        // success nor failure.
        if (bitmap == null) {
            return;
        }
        // Saving, uploading and deleting the temporary file all run in doInBackground, because
        // uploadImageFile makes blocking network calls.
        TaskExecutor.getInstance().execute(new BackgroundTask<TDataList<String>>() {
            @Override
            public TDataList<String> doInBackground() {
                try {
                    // The bitmap is first written to a file with a random UUID name, since the
                    // upload code only works with files; an empty path means the save failed.
                    String path = ImageUtils.saveBitmapToFile(bitmap, UUID.randomUUID().toString());
                    if (TextUtils.isEmpty(path)) {
                        writeLog("----------uploadImages-----------" + context.getString(R.string.exception_data_json_error));
                        return DataListTask.buildErrorResult(context, null, context.getString(R.string.exception_data_json_error));
                    }
                    File file = new File(path);
                    if (!file.exists()) {
                        return DataListTask.buildErrorResult(context, null, context.getString(R.string.exception_data_is_empty));
                    }
                    // uploadImageFile returns null on any failure (no token, failed request,
                    // missing object id or blank preview URL), which becomes the empty-data error
                    // below.
                    String imageUrl = uploadImageFile(file);
                    TDataList<String> result = null;
                    if (!TextUtils.isEmpty(imageUrl)) {
                        // A success result carries result code 1 and a one-element list, which
                        // onComplete checks for and passes on.
                        result = new TDataList<>();
                        result.setResult(1);
                        TList<String> list = new TList<>();
                        List<String> urls = new ArrayList<>();
                        urls.add(imageUrl);
                        list.setList(urls);
                        result.setData(list);
                    } else {
                        result = DataListTask.buildErrorResult(context, null, context.getString(R.string.exception_data_is_empty));
                    }
                    // The temporary file is deleted both after a successful upload and after a
                    // failed one.
                    file.delete();
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                    return DataListTask.buildErrorResult(context, e, null);
                }
            }
        }).setCallback(new TaskCallback<TDataList<String>>() {
            @Override
            public void onComplete(TDataList<String> binder) {
                // Only result code 1 counts as success; any other code forwards the error message
                // held in the result.
                if (binder.getResult() == 1) {
                    if (callback != null) {
                        callback.onSuccess(binder.getData().getList());
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(binder.getErrorMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable ex) {

            }
        });
    }

    /**
     * Image路径列表上传（编辑器）
     * 备注：判断本地路径是否已有上传地址
     */
    public static void uploadEditorImages (
            final Context context, final List<NoteImage> images,
            final ListUploadCallback callback) {
        // A null or empty list fails immediately with a fixed message, without starting a
        // background task.
        if (images == null || images.isEmpty()) {
            if (callback != null) {
                callback.onFailure("图片列表为空");
            }
            return;
        }
        TaskExecutor.getInstance().execute(new BackgroundTask<TDataList<NoteImage>>() {
            @Override
            public TDataList<NoteImage> doInBackground() {
                // Images are uploaded one after another; each return value is dropped, and a
                // successful URL is left on the NoteImage through setImgUrl and in its
                // NoteImageDao record.
                for (NoteImage url : images) {
                    writeLog("---ImageUploadUtil----uploadEditorImages=====url===" + url.getLocalPath());
                    uploadEditorImage(context, url, null);
                }
                // The callback below ignores this null and reports success with a null list
                // whatever happened to each image, so callers read the URLs from their NoteImage
                // objects.
                return null;
            }
        }).setCallback(new TaskCallback<TDataList<NoteImage>>() {
            @Override
            public void onComplete(TDataList<NoteImage> binder) {
                if (callback != null) {
                    callback.onSuccess((List<String>) null);
                }
            }

            @Override
            public void onError(Throwable ex) {
                // A task error is reported the same way as completion, as success with a null
                // list.
                if (callback != null) {
                    callback.onSuccess((List<String>) null);
                }
            }
        });
    }

    /**
     * Image路径上传（编辑器）
     * 备注：判断本地路径是否已有上传地址
     */
    public static String uploadEditorImage (Context context, NoteImage image, ProgressListener listener) {
        // Runs synchronously and makes network calls, so it belongs on a background thread; it
        // returns the preview URL, null on failure, or the local path itself when that path is not
        // an existing file.
        File file = new File(image.getLocalPath());
        if (!file.isFile()) {
            return image.getLocalPath();
        }
        writeLog("---ImageUploadUtil----uploadEditorImg2Cloud=====path===" + image.getLocalPath());
        NoteImageDao noteImageDao = NoteImageDao.getInstance(context);
        // A cached record with a URL is reused only if the file's modification time equals the
        // time stored with it; a changed file drops the old record and is uploaded again. A record
        // without a URL stays and the file is uploaded.
        NoteImage noteImage = noteImageDao.findByLocalPath(image.getLocalPath());
        // Setting the time before the upload means the record saved at the end carries this
        // modification time for the next comparison.
        image.setLocalFileTime(file.lastModified());
        if (noteImage != null) {
            if(!TextUtils.isEmpty(noteImage.getImgUrl())) {
                if(file.lastModified() == noteImage.getLocalFileTime()) {
                    image.setImgUrl(noteImage.getImgUrl());
                    writeLog("---ImageUploadUtil----uploadEditorImg2Cloud=====url===" + image.getImgUrl());
                    return image.getImgUrl();
                } else{
                    noteImageDao.deleteById(noteImage.getCode());
                }
            }
        }

        String lfname = file.getName().toLowerCase();
        boolean flag = false;
        // A file without one of these extensions is copied to the same path plus .jpg, e.g.
        // photo_tmp becomes photo_tmp.jpg; flag marks a copy made by this call, so only that copy
        // is deleted on the returns below, while a copy that already existed is reused and kept.
        if (!lfname.endsWith(".jpg") && !lfname.endsWith(".png") && !lfname.endsWith(".gif")
                && !lfname.endsWith(".jpeg") && !lfname.endsWith(".bmp")) {
            String jpgPath = file.getPath() + ".jpg";
            file = new File(jpgPath);
            if (!file.isFile()) {
                FileUtils2.copyFile(new File(image.getLocalPath()), file);
                if (!file.isFile()) {
                    writeLog("---ImageUploadUtil----uploadEditorImg2Cloud=====copy failed===");
                    return null;
                }
                flag = true;
            }
        }
        // Without a token nothing is sent and the method returns null; the log shows only whether
        // a token came back, as *** or empty.
        String token = TokenManager.getInstance().refreshToken();
        writeLog("---ImageUploadUtil----uploadEditorImg2Cloud=====token===" + (TextUtils.isEmpty(token) ? "" : "***"));
        if (TextUtils.isEmpty(token)) {
            if (flag) {
                file.delete();
            }
            return null;
        }
        // fileMd5 covers only the first and last 512 KiB plus the length for files over 1 MiB, and
        // gives an empty string when the file cannot be read.
        String md5 = fileMd5(file);

        String crcUrl = ApiUrls2.getCrcStorageStatusUrl(AccountManager.getInstance()
                .getCurrentAccount().getPuid(), md5, token);
        String crc_response = null;
        try {
            // The storage-status response must be JSON with a boolean exist; a missing key makes
            // getBoolean throw, and the catch below turns that into null.
            crc_response = HttpHelper.fetchString(crcUrl);
            writeLog("---ImageUploadUtil----uploadEditorImg2Cloud=====crc_response===" + crc_response);
            if (TextUtils.isEmpty(crc_response)) {
                if (flag) {
                    file.delete();
                }
                return null;
            }
            JSONObject jsonObject = new JSONObject(crc_response);
            boolean isExsitFile = jsonObject.getBoolean("exist");
            // When the server already has content with this fingerprint, the file is registered by
            // a form post carrying size, time, fingerprint and name instead of being sent, and
            // this branch returns either way.
            if (isExsitFile) {
                String url = ApiUrls2.crc2FileUrl();
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
                params.put("fs", file.length());
                params.put("date", System.currentTimeMillis());
                params.put("crc", md5);
                params.put("fnorigin", file.getName());
                params.put("_token", token);
                crc_response = HttpHelper.postForm(url, params);
                JSONObject post_rsponse = new JSONObject(crc_response);
                boolean crcStatus = jsonObject.getBoolean("result");
                if (crcStatus) {
                    // The data field is parsed into DalneTiaFile1, and a non-empty object id is
                    // required before any URL is built.
                    DalneTiaFile1 uploadFile = GsonProvider.fromJson(post_rsponse.optString("data"), DalneTiaFile1.class);
                    if (uploadFile != null && !TextUtils.isEmpty(uploadFile.getObjectId())) {
                        // Width and height are measured from the file only when the NoteImage does
                        // not already carry positive values.
                        if(image.getWidth()<=0||image.getHeight()<=0) {
                            int[] wh = ImageUtils.getImageDimensions(file.getPath());
                            image.setWidth(wh[0]);
                            image.setHeight(wh[1]);
                        }
                        String previewUrl = null;
                        String origURl = uploadFile.getPreviewUrl();
                        if (CommonUtils2.isNotBlank(origURl)) {
                            // The size is appended as a query, e.g. 800 by 600 pixels and 123456
                            // bytes give ?rw=800&rh=600&_fileSize=123456&_orientation=1; only a
                            // non-blank preview URL is stored on the NoteImage and saved to
                            // NoteImageDao.
                            previewUrl=uploadFile.getPreviewUrl()
                                            + String.format("?rw=%d&rh=%d&_fileSize=%d&_orientation=1",
                                    image.getWidth(),image.getHeight(),file.length());
                            image.setImgUrl(previewUrl);
                            noteImageDao.save(image);
                        }
                        if (flag) {
                            file.delete();
                        }
                        return previewUrl;
                    }
                }
                if (flag) {
                    file.delete();
                }
                return null;
            }
        } catch (Exception e) {
            // Any exception in the status check or registration ends with null after removing a
            // copy made by this call.
            e.printStackTrace();
            if (flag) {
                file.delete();
            }
            return null;
        }

        // Reached only when exist was false: the file is sent as multipart with puid and token,
        // and write progress goes to listener, which may be null.
        String serverResponse = null;
        HashMap<String, File> fileParams = new HashMap<>();
        HashMap<String, String> stringParams = new HashMap<>();
        String url = ApiUrls2.panUploadUrl();
        try {
            fileParams.put("file", file);
            stringParams.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
            stringParams.put("_token", token);
            serverResponse = postMultipartForm(url, stringParams, fileParams, listener);
            writeLog("---ImageUploadUtil----uploadEditorImg2Cloud=====serverResponse===" + serverResponse);
            JSONObject jsonObject = new JSONObject(serverResponse);
            // optBoolean treats a missing or non-boolean result as false, so such a response falls
            // through to the cleanup and null below.
            boolean result = jsonObject.optBoolean("result");
            if (result) {
                JSONObject data = jsonObject.optJSONObject("data");
                // optJSONObject returns null when data is absent, and the toString call then
                // throws into the catch below.
                DalneTiaFile1 uploadFile = JsonParser.getInstance().fromJson(data.toString(),
                        DalneTiaFile1.class);
                if (uploadFile != null && !TextUtils.isEmpty(uploadFile.getObjectId())) {
                    if(image.getWidth()<=0||image.getHeight()<=0) {
                        int[] wh = ImageUtils.getImageDimensions(file.getPath());
                        image.setWidth(wh[0]);
                        image.setHeight(wh[1]);
                    }
                    String previewUrl = null;
                    String origURl = uploadFile.getPreviewUrl();
                    if (CommonUtils2.isNotBlank(origURl)) {
                        previewUrl=uploadFile.getPreviewUrl()
                                        + String.format("?rw=%d&rh=%d&_fileSize=%d&_orientation=1",
                                image.getWidth(),image.getHeight(),file.length());
                        image.setImgUrl(previewUrl);
                        noteImageDao.save(image);
                    }
                    if (flag) {
                        file.delete();
                    }
                    return previewUrl;
                }
            }
        } catch (Exception e) {
            // Upload and parse errors are printed and fall through to the shared cleanup, so the
            // method still returns null.
            e.printStackTrace();
        }

        if (flag) {
            file.delete();
        }
        return null;
    }

    /**
     * AlbumItem列表路径上传
     */
    public static void uploadAlbumImages(final Context context, final List<AlbumItem> items, final ListUploadCallback callback) {
        // Both lists are filled by collectAlbumImages inside the task: noteImages gets one record
        // per usable picture, uploadPaths the local paths of those still without a URL, in the
        // same order.
        final List<NoteImage> noteImages = new ArrayList<>();
        final List<String> uploadPaths = new ArrayList<>();
        TaskExecutor.getInstance().execute(new BackgroundTask<TDataList<String>>() {
            @Override
            public TDataList<String> doInBackground() {
                collectAlbumImages(context, items, noteImages, uploadPaths);
                List<String> paths = new ArrayList<>();
                if (!uploadPaths.isEmpty()) {
                    for (String path : uploadPaths) {
                        // An empty path, a missing file or a failed upload aborts the whole batch
                        // with an error result, and URLs already uploaded in this run are neither
                        // returned nor saved.
                        if (TextUtils.isEmpty(path)) {
                            return DataListTask.buildErrorResult(context, null, context.getString(R.string.exception_data_json_error));
                        }
                        File file = new File(path);
                        if (file.isFile()) {
                            String imageUrl = uploadImageFile(file);
                            if (TextUtils.isEmpty(imageUrl)) {
                                return DataListTask.buildErrorResult(context, null, context.getString(R.string.exception_data_is_empty));
                            }
                            paths.add(imageUrl);
                        } else {
                            return DataListTask.buildErrorResult(context, null, context.getString(R.string.exception_data_json_error));
                        }
                    }
                }
                // An empty uploadPaths still yields success, holding only the URLs already known
                // from NoteImageDao.
                TDataList<String> result = new TDataList<>();
                result.setResult(1);
                TList<String> list = new TList<>();
                list.setList(paths);
                result.setData(list);
                // New URLs are paired with noteImages in order: three images where the second
                // already has a URL, with uploads [u1, u2], give [u1, existing, u2], and the first
                // and third records are updated in the DAO.
                List<String> imageUrls = getImageUrls(context, noteImages, result.getData().getList());
                result.getData().setList(imageUrls);
                return result;
            }
        }).setCallback(new TaskCallback<TDataList<String>>() {
            @Override
            public void onComplete(TDataList<String> binder) {
                if (binder.getResult() == 1) {
                    if (callback != null) {
                        callback.onSuccess(binder.getData().getList());
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(binder.getErrorMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable ex) {

            }
        });
    }

    /**
     * AlbumItem列表路径上传
     */
    public static void uploadAlbumImagesToMap(final Context context, final List<AlbumItem> items, final MapUploadCallback callback) {
        final List<NoteImage> noteImages = new ArrayList<>();
        final List<String> uploadPaths = new ArrayList<>();
        TaskExecutor.getInstance().execute(new BackgroundTask<Result<Map<String, String>>>() {
            @Override
            public Result<Map<String, String>> doInBackground() {
                // The result code is set to 1 only when at least one URL was collected, so an
                // empty item list ends in onFailure.
                Result<Map<String, String>> result = new Result<>();
                // Called here for its side effect of setting each item's media URL to its prepared
                // (compressed or rotated) file; the two lists are not read afterwards.
                collectAlbumImages(context, items, noteImages, uploadPaths);
                Map<String, String> paths = new HashMap<>();
                if (!items.isEmpty()) {
                    // Every item in the list is uploaded, whether or not NoteImageDao already has
                    // a URL for it; a missing path, missing file or failed upload returns the
                    // partly filled result without result code 1.
                    for (AlbumItem item : items) {
                        if (TextUtils.isEmpty(item.getMediaUrl())) {
                            result.setMessage(context.getString(R.string.exception_data_json_error));
                            return result;
                        }
                        File file = new File(item.getMediaUrl());
                        if (file.isFile()) {
                            String imageUrl = uploadImageFile(file);
                            if (TextUtils.isEmpty(imageUrl)) {
                                result.setMessage(context.getString(R.string.exception_data_json_error));
                                return result;
                            }
                            // Keyed by the original media path so callers can match URLs to the
                            // items they passed in.
                            paths.put(item.getMediaPath(), imageUrl);
                        } else {
                            result.setMessage(context.getString(R.string.exception_data_json_error));
                            return result;
                        }
                    }
                }
                if (!paths.isEmpty()) {
                    result.setResult(1);
                    result.setData(paths);
                }
                return result;
            }
        }).setCallback(new TaskCallback<Result<Map<String, String>>>() {
            @Override
            public void onComplete(Result<Map<String, String>> binder) {
                if (binder.getResult() == 1) {
                    if (callback != null) {
                        callback.onSuccess(binder.getData());
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(binder.getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable ex) {

            }
        });
    }

    /**
     * The album methods call this before their upload loops; it only delegates to fillAlbumImages.
     */
    public static void collectAlbumImages(Context context, List<AlbumItem> items, List<NoteImage> noteImages, List<String> uploadPaths) {
        fillAlbumImages(context, items, noteImages, uploadPaths);
    }

    /**
     * 单张本地图片上传 - 编辑器
     */
    public static String uploadImageFile(File file) {
        // Follows the same extension, token, fingerprint and exist-or-upload steps as
        // uploadEditorImage, but without the NoteImageDao cache or progress reporting, and it
        // always measures the image from the file; a null or non-file argument gives null.
        if (file == null) {
            return null;
        }
        if (!file.isFile()) {
            return null;
        }
        boolean flag = false;
        String lfname = file.getName().toLowerCase();
        // source keeps the original file so the .jpg copy is made from it, and flag marks a copy
        // made by this call for deletion before each return.
        if (!lfname.endsWith(".jpg") && !lfname.endsWith(".png") && !lfname.endsWith(".gif") && !lfname.endsWith(".jpeg") && !lfname.endsWith(".bmp")) {
            String jpgPath = file.getPath() + ".jpg";
            File source = file;
            file = new File(jpgPath);
            if (!file.isFile()) {
                FileUtils2.copyFile(source, file);
                if (!file.isFile()) {
                    writeLog("---ImageUploadUtil----uploadEditorImgFile2Cloud=====copy failed===");
                    return null;
                }
                flag = true;
            }
        }
        String token = TokenManager.getInstance().refreshToken();
        writeLog("---ImageUploadUtil----uploadEditorImgFile2Cloud=====token===" + (TextUtils.isEmpty(token) ? "" : "***"));

        if (TextUtils.isEmpty(token)) {
            if (flag) {
                file.delete();
            }
            return null;
        }
        String md5 = fileMd5(file);
        String crcUrl = ApiUrls2.getCrcStorageStatusUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), md5, token);
        String crc_response = null;
        try {
            crc_response = HttpHelper.fetchString(crcUrl);
            writeLog("---ImageUploadUtil----uploadEditorImgFile2Cloud=====crc_response===" + crc_response);
            if (TextUtils.isEmpty(crc_response)) {
                if (flag) {
                    file.delete();
                }
                return null;
            }
            JSONObject jsonObject = new JSONObject(crc_response);
            boolean isExsitFile = jsonObject.getBoolean("exist");
            // A known fingerprint is registered by form post, and this branch returns either way,
            // with null when the response lacks a usable object id or preview URL.
            if (isExsitFile) {
                String url = ApiUrls2.crc2FileUrl();
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
                params.put("fs", file.length());
                params.put("date", System.currentTimeMillis());
                params.put("crc", md5);
                params.put("fnorigin", file.getName());
                params.put("_token", token);
                crc_response = HttpHelper.postForm(url, params);
                JSONObject post_rsponse = new JSONObject(crc_response);
                boolean crcStatus = jsonObject.getBoolean("result");
                if (crcStatus) {
                    DalneTiaFile1 uploadFile = GsonProvider.fromJson(post_rsponse.optString("data"), DalneTiaFile1.class);
                    if (uploadFile != null && !TextUtils.isEmpty(uploadFile.getObjectId())) {
                        String previewUrl = null;
                        // Dimensions always come from the file here, so the appended query
                        // reflects the uploaded file rather than any caller-supplied size.
                        int[] wh = ImageUtils.getImageDimensions(file.getPath());
                        int width = wh[0];
                        int height = wh[1];
                        String origURl = uploadFile.getPreviewUrl();
                        if (CommonUtils2.isNotBlank(origURl)) {
                            previewUrl = uploadFile.getPreviewUrl() + String.format(
                                            "?rw=%d&rh=%d&_fileSize=%d&_orientation=1",
                                    width, height, file.length());
                        }
                        if (flag) {
                            file.delete();
                        }
                        return previewUrl;
                    }
                }
                if (flag) {
                    file.delete();
                }
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (flag) {
                file.delete();
            }
            return null;
        }
        String serverResponse = null;
        HashMap<String, File> fileParams = new HashMap<>();
        HashMap<String, String> stringParams = new HashMap<>();
        String url = ApiUrls2.panUploadUrl();
        try {
            fileParams.put("file", file);
            stringParams.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
            stringParams.put("_token", token);
            // HttpHelper.postFiles sends the file with puid and token; unlike postMultipartForm it
            // reports no progress.
            serverResponse = HttpHelper.postFiles(url, stringParams, fileParams);
            writeLog("---ImageUploadUtil----uploadEditorImgFile2Cloud=====serverResponse===" + serverResponse);
            JSONObject jsonObject = new JSONObject(serverResponse);
            boolean result = jsonObject.optBoolean("result");
            if (result) {
                JSONObject data = jsonObject.optJSONObject("data");
                DalneTiaFile1 uploadFile = JsonParser.getInstance().fromJson(data.toString(), DalneTiaFile1.class);
                if (uploadFile != null && !TextUtils.isEmpty(uploadFile.getObjectId())) {
                    String previewUrl = null;
                    int[] wh = ImageUtils.getImageDimensions(file.getPath());
                    int width = wh[0];
                    int height = wh[1];
                    String origURl = uploadFile.getPreviewUrl();
                    if (CommonUtils2.isNotBlank(origURl)) {
                        previewUrl = uploadFile.getPreviewUrl() + String.format(
                                "?rw=%d&rh=%d&_fileSize=%d&_orientation=1",
                                width, height, file.length());
                    }
                    if (flag) {
                        file.delete();
                    }
                    return previewUrl;
                }
            }
        } catch (Exception e) {
            // Errors are printed and fall through to the cleanup below, giving null.
            e.printStackTrace();
        }
        if (flag) {
            file.delete();
        }
        return null;
    }

    /**
     * 读取图片的EXIF旋转角度
     */
    public static int getExifRotation(String imgPath){
        // Maps the three rotation values of the EXIF orientation tag to degrees; any other tag
        // value, a missing tag (-1) or a file that cannot be opened gives 0, so flipped and
        // transposed orientations count as no rotation.
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imgPath);
        } catch (IOException e) {
        }
        if(exif != null){
            int result = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if(result != -1){
                if(result == ExifInterface.ORIENTATION_ROTATE_90){
                    result = 90;
                }
                else if(result == ExifInterface.ORIENTATION_ROTATE_180){
                    result = 180;
                }
                else if(result == ExifInterface.ORIENTATION_ROTATE_270){
                    result = 270;
                }
                else{
                    result = 0;
                }
                return result;
            }
        }

        return 0;
    }

    /**
     * 写入上传日志
     **/
    public static void writeLog(String message){
        // Appends to one file per day and account, named yyyyMMdd_<puid>_noteImage.log under
        // AppConstants.baseDir/log/temp; it reads the current account's puid, so a current account
        // must exist whenever an upload logs.
        SimpleDateFormat dateFm = new SimpleDateFormat("yyyyMMdd");
        String strFileName = dateFm.format(new Date())+"_"+AccountManager.getInstance().getCurrentAccount().getPuid()+"_noteImage.log";
        SimpleDateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = dateTime.format(new Date());
        File file = new File(AppConstants.baseDir + File.separator + "log/temp", strFileName);
        StringWriter sw = new StringWriter();
        // Each entry is the timestamp on its own line, then the text msg followed directly by the
        // message and a newline.
        sw.append(time).append('\n');
        try {
            sw.append("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        sw.append(message).append("\n");
        Logger.appendToFile(file, sw.toString());
    }

    /**
     * 返回图片地址
     */
    public static List<String> getImageUrls(Context context, List<NoteImage> images, List<String> uploadedUrls) {
        return buildImageUrls(context, images, uploadedUrls);
    }

    /**
     * Images that already have a URL keep it; each image without one takes the next unused
     * uploaded URL and is updated in NoteImageDao. When uploadedUrls runs out, the remaining
     * images without a URL are left out, so the list can be shorter than images.
     */
    public static List<String> buildImageUrls(Context context, List<NoteImage> images, List<String> uploadedUrls) {
        NoteImageDao noteImageDao = NoteImageDao.getInstance(context);
        List<String> urls = new ArrayList<>();
        int size = 0;
        for (NoteImage noteImage : images) {
            if (TextUtils.isEmpty(noteImage.getImgUrl())) {
                if (size < uploadedUrls.size()) {
                    noteImage.setImgUrl(uploadedUrls.get(size));
                    urls.add(noteImage.getImgUrl());
                    noteImageDao.update(noteImage);
                    size++;
                }
            } else {
                urls.add(noteImage.getImgUrl());
            }
        }
        return urls;
    }

    /**
     * Items that are not pictures, have no media path or point at no file are skipped and get no
     * NoteImage.
     */
    public static void fillAlbumImages(Context context, List<AlbumItem> items, List<NoteImage> noteImages, List<String> uploadPaths) {
        NoteImageDao noteImageDao = NoteImageDao.getInstance(context);
        for (final AlbumItem item : items) {
            if (item.getMediaType() != AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal()) continue;
            if (TextUtils.isEmpty(item.getMediaPath())) continue;

            String path = item.getMediaPath();
            File file = new File(path);
            if (!file.isFile()) continue;
            // A picture not marked for original upload and of 204800 bytes or more goes through
            // ImageUtils.compressToJpgFile; every other picture goes through
            // ImageUtils.rotateImageFile.
            if (!item.isUploadOriginal() && file.length() >= 204800L) {
                path = ImageUtils.compressToJpgFile(item.getMediaPath());
            } else {
                path = ImageUtils.rotateImageFile(item.getMediaPath());
            }
            item.setMediaUrl(path);

            // The record is looked up by the prepared path, not the original one; when none exists
            // a new one with a random code is inserted first.
            NoteImage image = noteImageDao.findByLocalPath(path);
            if (image == null) {
                NoteImage mImage = new NoteImage();
                mImage.setLocalPath(path);
                mImage.setCode(UUID.randomUUID().toString());
                noteImageDao.insert(mImage);
                noteImages.add(mImage);
            } else {
                noteImages.add(image);
            }
        }

        // This pass adds the local path of each image without a URL, so uploadPaths follows
        // noteImages order, which buildImageUrls relies on; images already in noteImages before
        // the call are scanned as well.
        for (TopicImage image : noteImages) {
            if (TextUtils.isEmpty(image.getImgUrl())) {
                uploadPaths.add(image.getLocalPath());
            }
        }

    }

    /**
     * Returns the hex fingerprint, or an empty string when opening or reading the file throws,
     * since the exception is swallowed.
     */
    public static String fileMd5(File file) {
        String result = "";
        try {
            String md5 = "";
            FileInputStream fs = new FileInputStream(file);
            // computeMd5 closes the stream as well; closing a FileInputStream a second time has no
            // effect.
            md5 = computeMd5Hex(fs);
            fs.close();
            if (StringUtils3.isBlank(md5)) {
                result = "";
            } else {
                result = md5;
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static String computeMd5Hex(InputStream _in) throws Exception {
        byte[] bytes = computeMd5(_in);
        // Each byte becomes two lowercase hex digits: adding 0x100 forces three digits and
        // substring(1) drops the leading 1, e.g. byte 0x0a gives 10a and then 0a, so a 16-byte MD5
        // gives 32 characters.
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            result.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16)
                    .substring(1));
        }

        return result.toString();
    }

    public static byte[] computeMd5(InputStream _in) throws Exception {
        // The buffer is 512 KiB and READ_SIZE is 1 MiB, two buffers; available() is used as the
        // total length of the stream.
        int BUF_SIZE = 512 * 1024;
        int READ_SIZE = 1024 * 1024;
        byte[] buffer = new byte[BUF_SIZE];
        MessageDigest digest = MessageDigest.getInstance("MD5");
        long total_buf_size = _in.available();
        // 大文件只取首尾各一段参与摘要计算
        if (total_buf_size > READ_SIZE) {
            // For a 3 MiB stream the first read covers bytes 0 to 512 KiB, the skip of 3 MiB minus
            // 1 MiB moves to 2.5 MiB, and the second read takes the last 512 KiB; at 1 MiB plus
            // one byte only the middle byte is skipped.
            IOUtils.read(_in, buffer);
            digest.update(buffer);
            _in.skip(total_buf_size - READ_SIZE);
            IOUtils.read(_in, buffer);
            digest.update(buffer);
        } else {
            // Streams of up to 1 MiB are digested completely, using only the bytes each read
            // returns.
            int size;
            do {
                size = _in.read(buffer);
                if (size > 0) {
                    digest.update(buffer, 0, size);
                }
            } while (size != -1);
        }
        // The length in hex is added to the digest, so files sharing head and tail but differing
        // in size get different fingerprints; a 3 MiB length adds the text 300000.
        digest.update(Long.toHexString(total_buf_size).getBytes());
        _in.close();
        return digest.digest();
    }

    /**
     * Builds a multipart form and sends it synchronously through Retrofit's execute(), so it must
     * not run on the Android main thread. Null keys or values are skipped and keys are trimmed;
     * each file part carries its file name and reports write progress to listener when one is
     * given.
     */
    public static String postMultipartForm(@NonNull String url, @NonNull Map<String, String> params, @NonNull Map<String, File> files, final ProgressListener listener) throws Exception {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        if (params != null) {
            for (HashMap.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() == null) continue;
                if (entry.getValue() == null) continue;
                builder.addFormDataPart(entry.getKey().trim(), entry.getValue());
            }
        }

        if (files != null) {
            for (HashMap.Entry<String, File> entry : files.entrySet()) {
                if (entry.getKey() == null) continue;
                if (entry.getValue() == null) continue;
                ProgressRequestBody fileBody = new ProgressRequestBody(entry.getValue(), new ProgressListener() {
                    @Override
                    public void onProgress(long written, long contentLength, boolean done) {
                        if (listener != null) {
                            listener.onProgress(written, contentLength, done);
                        }
                    }
                });
                builder.addFormDataPart(entry.getKey().trim(), entry.getValue().getName(), fileBody);
            }

        }
        MultipartBody body = builder.build();
        // The request goes through UploadService.uploadForm with the url passed in, and the client
        // is built anew on every call.
        Response<ResponseBody> response = ApiClients.builder()
                .withConfig(HttpConfig.baseHost)
                .baseUrl("https://upload.example/")
                .create(UploadService.class)
                .uploadForm(url, body).execute();
        // A non-2xx response throws ServerException with the HTTP code; uploadEditorImage catches
        // it and returns null.
        if (!response.isSuccessful()) {
            throw new ServerException(response.code()); // 抛出服务异常
        }
        ResponseBody responseBody = response.body();
        // The body is read as text, or null when Retrofit supplies no body.
        return responseBody != null ? responseBody.string() : null;
    }


    /**
     * Compresses to JPEG at quality 80 into memory; the bitmap is left untouched and the caller
     * gets the stream holding the bytes.
     */
    public static ByteArrayOutputStream compressToJpeg(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream;
    }

    public static Bitmap decodeSampledBitmap(final String imageFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the bounds and allocates no pixels, so the sample size can
        // be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile, options);

        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        int scaleFactor = 1;
        // The shorter side sets the factor by integer division, a square taking the width branch:
        // 4000 by 3000 gives 3000 / 720 = 4, decoding at about 1000 by 750, while 1000 gives 1;
        // BitmapFactory rounds the factor down to a power of two, so 3 decodes at half size.
        if (imageHeight < imageWidth) {
            if (imageHeight > MAX_DIMENSION)
                scaleFactor = imageHeight / MAX_DIMENSION;
        } else {
            if (imageWidth > MAX_DIMENSION)
                scaleFactor = imageWidth / MAX_DIMENSION;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = scaleFactor;
        options.inPurgeable = true;
        options.inInputShareable = true;

        // Returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(imageFile, options);
    }

    /**
     * 将本地图片缩放压缩为上传内容
     */
    public static ContentBody createImageBody(String imageFile) {
        Bitmap bitmap;
        try {
            // The file is decoded with subsampling, then scaled to MAX_DIMENSION with its EXIF
            // rotation passed on; an out-of-memory error while decoding returns null after
            // requesting garbage collection.
            bitmap = decodeSampledBitmap(imageFile);
        } catch (OutOfMemoryError e) {
            LogUtils.log("TopicUploadTask", "out of memory");
            System.gc();
            return null;
        }
        // The decoded bitmap can be null for an unreadable file, and scaleBitmapToLimit
        // dereferences it, so that case returns null here.
        if (bitmap == null) {
            return null;
        }
        Bitmap scaled = scaleBitmapForOrientation(bitmap, getExifRotation(imageFile));
        if (scaled == null) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = compressToJpeg(scaled);
        // The name is the text after the last slash; with no slash lastIndexOf gives -1 and the
        // whole string is used.
        String fileName = imageFile.substring(imageFile.lastIndexOf("/") + 1);
        ByteArrayBody body = new ByteArrayBody(byteArrayOutputStream.toByteArray(), fileName);
        // The bytes were already copied by toByteArray, so the scaled bitmap can be recycled
        // before the body is returned.
        scaled.recycle();
        try {
            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * 将Bitmap压缩为上传内容，文件名随机生成
     */
    public static ContentBody createBitmapBody(Bitmap bitmap) {
        // The bitmap passed in is recycled after compression, so the caller must not use it
        // afterwards; the part name is a random UUID with no extension.
        ByteArrayOutputStream byteArrayOutputStream = compressToJpeg(bitmap);
        String fileName = UUID.randomUUID().toString();
        ByteArrayBody body = new ByteArrayBody(byteArrayOutputStream.toByteArray(), fileName);
        bitmap.recycle();
        try {
            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body;
    }


    public static Bitmap scaleBitmapForOrientation(Bitmap bitmap, int orientation) {
        // Applies the MAX_DIMENSION limit, passing orientation on to BitmapScaler together with
        // it.
        return scaleBitmapToLimit(bitmap, MAX_DIMENSION, orientation);
    }

    public static Bitmap scaleBitmapToLimit(Bitmap bitmap, int maxDimension, int orientation) {
        // The shorter side is compared with the limit, a square taking the width branch; an image
        // already within the limit comes back as the same object, otherwise the bitmap
        // BitmapScaler returns is used. A null bitmap throws here.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (height < width) {
            if (height > maxDimension)
                bitmap = BitmapScaler.scaleByHeight(bitmap, maxDimension,
                        orientation);
        } else {
            if (width > maxDimension)
                bitmap = BitmapScaler.scaleByWidth(bitmap, maxDimension,
                        orientation);
        }
        return bitmap;
    }

}
