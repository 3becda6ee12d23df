/*
 * Uploads image files to a cloud disk and reports each outcome to an Observer tied to a
 * LifecycleOwner. Each file's MD5 hex digest is sent to the server as a content check. If the
 * server does not have that content, the file goes up as a multipart form with "file" and "puid"
 * parts. If it does, a file record is created from the server's crc. A batch started by
 * uploadImages shares the imagePaths, resultObjects and batchObserver fields, and emits one
 * combined list once every image has succeeded; single uploads get one Result each.
 */
package cloud.belrafen.upload;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.Log;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudUploadResponse;
import com.elnoren.mobile.dalnetia.bean.FileCrcResponse;
import com.elnoren.mobile.dalnetia.upload.CloudUploadConfig;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import json.JsonParser;
import app.net.http2.StringUtils3;
import app.log.Logger;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.cloud.upload.Md5Helper;
import app.cloud.upload.url.DalneTiaApi;
import app.cloud.upload.url.TokenInterceptor;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton, so the batch fields below are shared by every caller, and a
 * new batch replaces the previous one's state.
 */
public class CloudUploadLiveManager {
    public static final String TAG = "";
    /**
     * Set lazily by getInstance.
     */
    public static CloudUploadLiveManager instance;
    /**
     * Copy of the current batch's paths; only its size is read, as the number of per-image results
     * to wait for before emitting.
     */
    public List<String> imagePaths = null;
    /**
     * Per-image JSON objects gathered for the current batch, in completion order rather than path
     * order.
     */
    public List<JSONObject> resultObjects = null;
    /**
     * Compared by reference in appendImageInfo to tell batch results from single-image results.
     */
    private Observer<Object> batchObserver = null;

    /**
     * Double-checked locking, so only the first caller under contention creates the instance.
     */
    public static CloudUploadLiveManager getInstance() {
        if (instance == null) {
            synchronized (CloudUploadLiveManager.class) {
                if (instance == null) {
                    instance = new CloudUploadLiveManager();
                }
            }
        }
        return instance;
    }

    /**
     * Decodes only the image header (inJustDecodeBounds), so no pixels are allocated; returns
     * {width, height}, or {0, 0} when the file is null or missing.
     */
    private long[] readImageSize(File imagePath) {
        long[] size = new long[2];
        if (imagePath != null && imagePath.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath.getAbsolutePath(), options);
            size[0] = options.outWidth;
            size[1] = options.outHeight;
        }
        return size;
    }

    /**
     * Resets the batch state, then starts every upload at once; they complete asynchronously in
     * any order. Because the same observer is stored as batchObserver, each success is collected
     * rather than reported alone. An empty list resets the fields but sends nothing, and the
     * observer is never called.
     */
    public void uploadImages(LifecycleOwner owner, List<String> imagePathList, final Observer<Object> observer) {
        resultObjects = new ArrayList<>();
        imagePaths = new ArrayList<>();
        imagePaths.addAll(imagePathList);
        batchObserver = observer;
        if (imagePathList.size() > 0) {
            for (String path : imagePathList) {
                uploadImage(owner, new File(path), observer);
            }
        }
    }

    /**
     * Passing a null config keeps the upload timeouts at Integer.MAX_VALUE and adds no extra
     * headers.
     */
    public void uploadImage(LifecycleOwner owner, File imagePath, final Observer<Object> observer) {
        uploadImageWithConfig(owner, null, imagePath, observer);
    }

    /**
     * A null or missing file returns without calling the observer at all.
     */
    public void uploadImageWithConfig(LifecycleOwner owner, final CloudUploadConfig config, final File imagePath, final Observer<Object> observer) {
        if (imagePath == null || !imagePath.exists()) {
            return;
        }
        requestFileCrcLive(owner, config, imagePath, observer);
    }

    /**
     * The client parses the response body itself through JsonParser into a FileCrcResponse, and
     * TokenInterceptor is added to the request chain. The hash is computed synchronously on the
     * calling thread before the request is made, so large files block the caller.
     */
    private void requestFileCrcLive(final LifecycleOwner owner, final CloudUploadConfig config, final File imagePath, final Observer observer) {
        String crcCallBuilderUrl = "https://cloud-disk.example/";
        DalneTiaApi getCrcStorageApi = ApiClients.builder()
                .addInterceptors(new Interceptor[]{new TokenInterceptor()})
                .converter(new ResponseConverter<FileCrcResponse>() {
                    @Override
                    public FileCrcResponse convert(ResponseBody body) throws IOException {
                        String jsonStr = body.string();
                        return JsonParser.getInstance().fromJson(jsonStr, FileCrcResponse.class);
                    }
                })
                .baseUrl(crcCallBuilderUrl)
                .create(DalneTiaApi.class);

        // Results arrive through observe(owner, ...), tied to the owner's lifecycle. States that
        // are neither success nor error are ignored, so only a final success or error triggers a
        // next step.
        getCrcStorageApi.getCrcStorageStatusLive(AccountManager.getInstance().getAccount().getPuid(), readFileCrc(imagePath))
                .observe(owner, new Observer<Resource2<FileCrcResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<FileCrcResponse> response) {
                        if (response.isSuccess() && response.data != null) {
                            Object body = response.data;
                            FileCrcResponse result = (FileCrcResponse) body;
                            uploadIfNotExist(owner, imagePath, config, result, observer);
                        } else if (response.isError()) {
                            Result result = new Result();
                            notifyFailure(observer, result);
                        }
                    }
                });
    }

    /**
     * Branches on the server's existence flag: new content is uploaded as multipart; known content
     * only gets a file record through reportImageUpload.
     */
    private void uploadIfNotExist(LifecycleOwner owner, final File imagePath,
                                  final CloudUploadConfig config,
                                  final FileCrcResponse result,
                                  final Observer observer) {
        if (!result.isExist()) {
            String uploadUrl = "https://cloud-disk.example/";
            // The progress callback is empty, so this class reports no upload progress.
            ProgressRequestBody fileBody = new ProgressRequestBody(imagePath, new ProgressListener() {
                @Override
                public void onProgress(long progress, long total, boolean done) {
                }
            });

            HashMap partMap = new HashMap();
            MultipartParams.putStringPart(partMap, "puid", AccountManager.getInstance().getAccount().getPuid());
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            HashMap<String, String> mapHeaders = new HashMap<>();
            // Default to Integer.MAX_VALUE unless a config supplies its own read and write
            // timeouts. Config params are copied into request headers, and each value is cast to
            // String, so a non-String value throws here.
            long readTimeOut = Integer.MAX_VALUE;
            long writeTimeOut = Integer.MAX_VALUE;
            if (config != null) {
                readTimeOut = config.getReadTimeOut();
                writeTimeOut = config.getWriteTimeOut();
                if (config != null && !config.getParams().isEmpty()) {
                    for (String key : config.getParams().keySet()) {
                        mapHeaders.put(key, (String) config.getParams().get(key));
                    }
                }
            }
            // The form carries the file under the part name "file" with its own file name,
            // followed by the account's puid.
            multipartBuilder.addFormDataPart("file", imagePath.getName(), fileBody)
                    .addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());
            RequestBody fileRequestBody = multipartBuilder.build();

            DalneTiaApi getCrcStorageApi = ApiClients.builder()
                    .addInterceptors(new Interceptor[]{new TokenInterceptor()})
                    .readTimeout(readTimeOut)
                    .writeTimeout(writeTimeOut)
                    .baseUrl(uploadUrl)
                    .create(DalneTiaApi.class);
            Call<String> uploadValue = getCrcStorageApi.uploadWithHeaders(mapHeaders, fileRequestBody);
            uploadValue.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Success needs both an HTTP 2xx status and a non-empty body; every other
                    // outcome becomes a failure Result.
                    if (response.isSuccessful()) {
                        if (!StringUtils3.isEmpty(response.body())) {
                            parseUploadBody(response, imagePath, observer);
                        } else {
                            Result result = new Result();
                            notifyFailure(observer, result);
                        }
                    } else {
                        Result result = new Result();
                        notifyFailure(observer, result);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Result result = new Result();
                    notifyFailure(observer, result);
                }
            });

        } else {
            reportImageUpload(owner, result, imagePath, observer);
        }
    }

    /**
     * Registers a file record from the crc the server returned, together with the local size, the
     * name and the current time in milliseconds. No bytes are sent.
     */
    private void reportImageUpload(LifecycleOwner owner, FileCrcResponse result, final File imagePath, final Observer observer) {
        DalneTiaApi api = ApiClients.builder()
                .addInterceptors(new Interceptor[]{new TokenInterceptor()})
                .baseUrl("https://cloud-disk.example/")
                .create(DalneTiaApi.class);
        api.createFileByCrcLive(AccountManager.getInstance().getAccount().getPuid(), imagePath.length(), imagePath.getName(),
                System.currentTimeMillis(), result.getData().getCrc())
                .observe(owner, new Observer<Resource2<CloudUploadResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudUploadResponse> response) {
                        if (response.isSuccess() && response.data != null) {
                            CloudUploadResponse uploadResponse = response.data;
                            handleCloudResponse(imagePath, uploadResponse, observer);
                        } else if (response.isError()) {
                            Result result = new Result();
                            notifyFailure(observer, result);
                        }
                    }
                });
    }

    /**
     * On a true result, data's parentPath is replaced with a JSON string such as
     * {"objectId":"abc"} before being handed to appendImageInfo. On a false result, the server
     * message set above is cleared by notifyFailure.
     */
    private void handleCloudResponse(File imagePath, CloudUploadResponse result, Observer observer) {
        try {
            Result r = new Result();
            r.setMessage(result.getMsg());
            r.setStatus(result.getResult() ? 1 : 0);
            if (result.getResult()) {
                DalneTiaFile1 dalneTiaFile = result.getData();
                JSONObject jsonNode = new JSONObject();
                jsonNode.put("objectId", dalneTiaFile.getObjectId());
                dalneTiaFile.setParentPath(jsonNode.toString());
                appendImageInfo(r, dalneTiaFile, imagePath, observer);
            } else {
                notifyFailure(observer, r);
            }
        } catch (JSONException ex) {
            Logger.error(TAG, Log.getStackTraceString(ex));
            Result result_fail = new Result();
            notifyFailure(observer, result_fail);
        }
    }

    /**
     * Forces status 0 and an empty message, overwriting whatever the caller set on r.
     */
    private void notifyFailure(Observer observer, Result r) {
        r.setStatus(0);
        r.setMessage("");
        observer.onChanged(r);
    }

    /**
     * Takes the single-result path when no batch has ever started, or when the observer is not the
     * batch's. Otherwise it records objectid, resid, imgUrl, width, height and byte size. For
     * example, with three paths the observer is called once, with all three objects, after the
     * third success. A failed image is reported as its own Result instead and never counted.
     */
    private void appendImageInfo(Result r, DalneTiaFile1 dalneTiaFile, File imagePath, Observer observer) {
        if (imagePaths == null || observer != batchObserver) {
            r.setData(dalneTiaFile);
            observer.onChanged(r);
        } else {
            // 多图上传时收集每张图片的信息，全部收集完后统一回调
            try {
                long[] size = readImageSize(imagePath);
                JSONObject imgObj = new JSONObject();
                imgObj.put("objectid", dalneTiaFile.getObjectId());
                imgObj.put("resid", dalneTiaFile.getResid());
                imgObj.put("imgUrl", dalneTiaFile.getPreviewUrl());
                imgObj.put("width", size[0]);
                imgObj.put("height", size[1]);
                imgObj.put("size", imagePath.length());
                resultObjects.add(imgObj);
                if (resultObjects.size() == imagePaths.size()) {
                    observer.onChanged(resultObjects);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads "result", "msg" and "data" from the raw upload response; "data" is mapped to
     * DalneTiaFile1 through JsonParser. Malformed JSON is logged and reported as a failure.
     */
    private void parseUploadBody(Response<String> response, File imagePath, Observer observer) {
        try {
            JSONObject resultObj = new JSONObject(response.body());
            Result result = new Result();
            boolean isSuccess = resultObj.optBoolean("result");
            result.setMessage(resultObj.optString("msg"));
            result.setStatus(isSuccess ? 1 : 0);
            if (isSuccess) {
                JSONObject object = resultObj.optJSONObject("data");
                DalneTiaFile1 dalneTiaFile = JsonParser.getInstance().fromJson(object.toString(), DalneTiaFile1.class);
                JSONObject jsonNode = new JSONObject();
                jsonNode.put("objectId", dalneTiaFile.getObjectId());
                dalneTiaFile.setParentPath(jsonNode.toString());
                result.setData(dalneTiaFile);
                appendImageInfo(result, dalneTiaFile, imagePath, observer);
            } else {
                notifyFailure(observer, result);
            }
        } catch (JSONException e) {
            Logger.error(TAG, Log.getStackTraceString(e));
            notifyFailure(observer, new Result());
        }
    }

    /**
     * Hashes the whole file with Md5Helper. Any exception is logged, and the result is then the
     * empty string, which is still sent as the crc.
     */
    private String readFileCrc(File file) {
        String md5 = "";
        try {
            FileInputStream fis = new FileInputStream(file);
            md5 = Md5Helper.md5Hex(fis);
            fis.close();
        } catch (Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }
        return StringUtils3.isBlank(md5) ? "" : md5;
    }

}
