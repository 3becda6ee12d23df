/*
 * Uploads a file to a cloud disk and reports progress and results through an UploadListener. The
 * file's MD5 hex digest is sent first as a content check. If the server lacks that content, the
 * file is posted as a multipart form with "file" and "puid" parts, and its progress is forwarded.
 * If the server already has it, the result comes from the server instead of a new upload. A config
 * whose upload configs map is non-empty switches to an alternate route: the check and upload URLs
 * come from the "uploadCrcUrl" and "uploadUrl" entries, and an existing file is reported straight
 * from the check response. Every outcome ends in listener.onResult, with status 1 on success and 0
 * otherwise.
 */
package cloud.belrafen.upload;

import android.util.Log;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudUploadResponse;
import com.elnoren.mobile.dalnetia.bean.FileCrcResponse;
import com.elnoren.mobile.dalnetia.bean.MoocFileCrcResponse;
import com.elnoren.mobile.dalnetia.upload.CloudUploadConfig;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import json.JsonParser;
import app.net.http2.StringUtils3;
import app.log.Logger;
import app.network.ApiClients;
import app.network.converter.ResponseConverter;
import app.util2.CommonUtils2;
import app.cloud.upload.Md5Helper;
import app.cloud.upload.UploadListener;
import app.cloud.upload.url.DalneTiaApi;
import app.cloud.upload.url.TokenInterceptor;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stateless singleton apart from its instance; every call carries its own file, config and
 * listener through the callback chain.
 */
public class CloudUploadManager {
    public static final String TAG = "";
    public static CloudUploadManager instance;

    /**
     * Double-checked locking, so only the first caller under contention creates the instance.
     */
    public static CloudUploadManager getInstance() {
        if (instance == null) {
            synchronized (CloudUploadManager.class) {
                if (instance == null) {
                    instance = new CloudUploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null config selects the default route, with unbounded timeouts and no extra headers.
     */
    public void uploadFile(final File file, final UploadListener listener) {
        uploadFileWithConfig(file, null, listener);
    }

    /**
     * A null or missing file returns before onStart, so the listener hears nothing. The route is
     * chosen only by whether config and its upload configs map are present and non-empty;
     * getParams does not affect it.
     */
    public void uploadFileWithConfig(final File file, final CloudUploadConfig config, final UploadListener listener) {
        if (file == null || !file.exists()) {
            return;
        }
        if (listener != null) {
            listener.onStart();
        }
        // 先根据crc值判断文件在服务器上是否存在
        // 存在，直接返回文件信息
        // 不存在，上传文件
        if (config == null || config.getUploadConfigs().isEmpty()) {
            requestFileCrc(file, config, listener);
        } else {
            requestMoocFileCrc(file, config, listener);
        }
    }

    /**
     * The client parses the body itself through JsonParser into a FileCrcResponse, and
     * TokenInterceptor is added to the request chain.
     */
    private void requestFileCrc(final File file, final CloudUploadConfig config, final UploadListener listener) {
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

        // The hash is computed synchronously on the calling thread before the call is queued.
        Call<FileCrcResponse> getCrcStorageStatusCall = getCrcStorageApi.getCrcStorageStatus(AccountManager.getInstance().getAccount().getPuid(), readFileCrc(file));
        getCrcStorageStatusCall.enqueue(new Callback<FileCrcResponse>() {
            @Override
            public void onResponse(Call<FileCrcResponse> call, Response<FileCrcResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    FileCrcResponse result = response.body();
                    uploadFileCrcChecked(file, config, result, listener);
                } else {
                    if (listener != null) {
                        Result result = new Result();
                        listener.onResult(result);
                    }
                }
            }

            @Override
            public void onFailure(Call<FileCrcResponse> call, Throwable t) {
                if (listener != null) {
                    Result result = new Result();
                    result.setMessage(t.getMessage());
                    listener.onResult(result);
                }
            }
        });

    }

    /**
     * Unlike the default route, a blank uploadCrcUrl reports an error Result and returns without
     * any network call. Here the listener is called without a null check.
     */
    private void requestMoocFileCrc(final File file, final CloudUploadConfig config, final UploadListener listener) {
        // 上传前调这个接口
        // 先判断是否构造得出上传地址，
        String uploadCrcUrl = (String) config.getUploadConfigs().get("uploadCrcUrl");
        if (CommonUtils2.isBlank(uploadCrcUrl)) {
            Result result = new Result();
            result.setMessage("上传文件出错了");
            listener.onResult(result);
            return;
        }

        String mloocCrcCallBuilderUrl = "https://cloud-disk.example/";
        DalneTiaApi getCrcStorageApi = ApiClients.builder()
                .addInterceptors(new Interceptor[]{new TokenInterceptor()})
                .converter(new ResponseConverter<MoocFileCrcResponse>() {
                    @Override
                    public MoocFileCrcResponse convert(ResponseBody body) throws IOException {
                        String jsonStr = body.string();
                        return JsonParser.getInstance().fromJson(jsonStr, MoocFileCrcResponse.class);
                    }
                })
                .baseUrl(mloocCrcCallBuilderUrl)
                .create(DalneTiaApi.class);

        // The configured uploadCrcUrl is passed to getMoocFileCrc together with the puid and the
        // file hash.
        Call<MoocFileCrcResponse> getCrcStorageStatusCall = getCrcStorageApi.getMoocFileCrc(uploadCrcUrl, AccountManager.getInstance().getAccount().getPuid(), readFileCrc(file));
        getCrcStorageStatusCall.enqueue(new Callback<MoocFileCrcResponse>() {
            @Override
            public void onResponse(Call<MoocFileCrcResponse> call, Response<MoocFileCrcResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    uploadMoocChecked(file, config, response.body(), listener);
                } else {
                    if (listener != null) {
                        Result result = new Result();
                        listener.onResult(result);
                    }
                }
            }

            @Override
            public void onFailure(Call<MoocFileCrcResponse> call, Throwable t) {
                if (listener != null) {
                    Result result = new Result();
                    result.setMessage(t.getMessage());
                    listener.onResult(result);
                }
            }
        });

    }

    /**
     * Branches on the server's existence flag: new content is uploaded with progress; known
     * content only gets a file record through reportUploadedFile.
     */
    private void uploadFileCrcChecked(final File file,
                                      final CloudUploadConfig config,
                                      final FileCrcResponse result,
                                      final UploadListener listener) {
        if (!result.isExist()) {

            // progress and total are narrowed to int, so byte counts above 2147483647 wrap to
            // negative values.
            ProgressRequestBody fileBody = new ProgressRequestBody(file, new ProgressListener() {
                @Override
                public void onProgress(long progress, long total, boolean done) {
                    if (listener != null) {
                        listener.onProgress((int) progress, (int) total);
                    }
                }
            });

            HashMap partMap = new HashMap();
            MultipartParams.putStringPart(partMap, "puid", AccountManager.getInstance().getAccount().getPuid());
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

            // Each config param becomes a request header, and its value is cast to String, so a
            // non-String value throws here.
            HashMap<String, String> mapHeaders = new HashMap<>();
            if (config != null && !config.getParams().isEmpty()) {
                for (String key : config.getParams().keySet()) {
                    mapHeaders.put(key, (String) config.getParams().get(key));
                }
            }
            // The file part uses the local file name, and puid follows as a plain form field.
            multipartBuilder.addFormDataPart("file", file.getName(), fileBody)
                    .addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());
            MultipartBody fileRequestBody = multipartBuilder.build();

            // Read and write timeouts are set to Integer.MAX_VALUE, so a slow upload is not cut
            // off by these settings.
            DalneTiaApi getCrcStorageApi = ApiClients.builder()
                    .addInterceptors(new Interceptor[]{new TokenInterceptor()})
                    .readTimeout(Integer.MAX_VALUE)
                    .writeTimeout(Integer.MAX_VALUE)
                    .baseUrl("https://cloud-disk.example/")
                    .create(DalneTiaApi.class);
            Call<String> upload_value = getCrcStorageApi.uploadWithHeaders(mapHeaders, fileRequestBody);
            upload_value.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Only a 2xx status with a non-empty body is parsed; every other response
                    // becomes a bare failure Result.
                    if (response.isSuccessful() && !StringUtils3.isEmpty(response.body())) {
                        parseUploadBody(response, listener);
                    } else {
                        if (listener != null) {
                            Result result = new Result();
                            listener.onResult(result);
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (listener != null) {
                        Result result = new Result();
                        result.setMessage(t.getMessage());
                        listener.onResult(result);
                    }
                }
            });
        } else {
            // 文件已存在，直接提交上传结果
            reportUploadedFile(result, file, listener);
        }
    }

    /**
     * Same upload as uploadFileCrcChecked, but the target comes from the config's "uploadUrl"
     * entry, and an already-present file is answered from the check response without a further
     * request.
     */
    private void uploadMoocChecked(final File file,
                                   final CloudUploadConfig config,
                                   final MoocFileCrcResponse result,
                                   final UploadListener listener) {
        if (!result.isExist()) {
            String uploadUrl = (String) config.getUploadConfigs().get("uploadUrl");
            // 须有上传地址
            if (CommonUtils2.isBlank(uploadUrl)) {
                Result result_fail = new Result();
                result_fail.setMessage("上传文件出错了");
                listener.onResult(result_fail);
                return;
            }

            ProgressRequestBody fileBody = new ProgressRequestBody(file, new ProgressListener() {
                @Override
                public void onProgress(long progress, long total, boolean done) {
                    if (listener != null) {
                        listener.onProgress((int) progress, (int) total);
                    }
                }
            });

            HashMap partMap = new HashMap();
            MultipartParams.putStringPart(partMap, "puid", AccountManager.getInstance().getAccount().getPuid());
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

            HashMap<String, String> mapHeaders = new HashMap<>();
            if (config != null && !config.getParams().isEmpty()) {
                for (String key : config.getParams().keySet()) {
                    mapHeaders.put(key, (String) config.getParams().get(key));
                }
            }
            multipartBuilder.addFormDataPart("file", file.getName(), fileBody)
                    .addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());
            MultipartBody fileRequestBody = multipartBuilder.build();

            DalneTiaApi getCrcStorageApi = ApiClients.builder()
                    .addInterceptors(new Interceptor[]{new TokenInterceptor()})
                    .readTimeout(Integer.MAX_VALUE)
                    .writeTimeout(Integer.MAX_VALUE)
                    .baseUrl("https://cloud-disk.example/")
                    .create(DalneTiaApi.class);
            // The configured uploadUrl is passed to uploadToUrl together with the headers and the
            // multipart body.
            Call<String> upload_value = getCrcStorageApi.uploadToUrl(uploadUrl, mapHeaders, fileRequestBody);
            upload_value.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful() && !StringUtils3.isEmpty(response.body())) {
                        parseUploadBody(response, listener);
                    } else {
                        if (listener != null) {
                            Result result = new Result();
                            listener.onResult(result);
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (listener != null) {
                        Result result = new Result();
                        result.setMessage(t.getMessage());
                        listener.onResult(result);
                    }
                }
            });
        } else {
            // 已存在
            notifyMoocUploadResult(file, result, listener);
        }
    }

    /**
     * Builds the final Result from the check response alone. Status follows getResult, but data is
     * attached whatever the status. Any exception, such as a null data object, becomes a Result
     * carrying the exception message.
     */
    private void notifyMoocUploadResult(File file, MoocFileCrcResponse result, UploadListener listener) {
        try {
            Result r = new Result();
            String msg = result.getMsg();
            DalneTiaFile1 dalneTiaFile = result.getData();
            r.setMessage(msg);
            r.setStatus(result.getResult() ? 1 : 0);

            // parentPath is replaced with a JSON string holding only the object id, for example
            // {"objectId":"abc"}.
            JSONObject jsonNode = new JSONObject();
            jsonNode.put("objectId", dalneTiaFile.getObjectId());
            dalneTiaFile.setParentPath(jsonNode.toString());
            r.setData(dalneTiaFile);
            if (listener != null) {
                r.setMessage(result.getMsg());
                listener.onResult(r);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (listener != null) {
                Result result_fail = new Result();
                result_fail.setMessage(ex.getMessage());
                listener.onResult(result_fail);
            }
        }
    }

    // 文件已存在的场景
    private void reportUploadedFile(FileCrcResponse result, File file, final UploadListener listener) {
        // Registers a file record from the crc the server returned, with the local size, the name
        // and the current time in milliseconds; no bytes are sent.
        DalneTiaApi api = ApiClients.builder()
                .addInterceptors(new Interceptor[]{new TokenInterceptor()})
                .baseUrl("https://cloud-disk.example/")
                .create(DalneTiaApi.class);
        Call<CloudUploadResponse> createFileByCrc = api.createFileByCrc(AccountManager.getInstance().getAccount().getPuid(),
                file.length(), file.getName(), System.currentTimeMillis(), result.getData().getCrc());
        createFileByCrc.enqueue(new Callback<CloudUploadResponse>() {
            @Override
            public void onResponse(Call<CloudUploadResponse> call, Response<CloudUploadResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    CloudUploadResponse uploadResponse = response.body();
                    parseCloudUploadResponse(uploadResponse, listener);
                } else if (listener != null) {
                    listener.onResult(new Result());
                }
            }

            @Override
            public void onFailure(Call<CloudUploadResponse> call, Throwable t) {
                if (listener != null) {
                    Result result = new Result();
                    result.setMessage(t.getMessage());
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * The listener receives a Result for both outcomes: status 1 with the file data on success,
     * and status 0 with only the server message otherwise.
     */
    private void parseCloudUploadResponse(CloudUploadResponse result, final UploadListener listener) {
        try {
            Result r = new Result();
            r.setMessage(result.getMsg());
            r.setStatus(result.getResult() ? 1 : 0);
            if (result.getResult()) {
                DalneTiaFile1 dalneTiaFile = result.getData();
                JSONObject jsonNode = new JSONObject();
                jsonNode.put("objectId", dalneTiaFile.getObjectId());
                dalneTiaFile.setParentPath(jsonNode.toString());
                r.setData(dalneTiaFile);
            }
            if (listener != null) {
                r.setMessage(result.getMsg());
                listener.onResult(r);
            }
        } catch (JSONException ex) {
            Logger.error(TAG, Log.getStackTraceString(ex));
            if (listener != null) {
                Result result_fail = new Result();
                result_fail.setMessage(ex.getMessage());
                listener.onResult(result_fail);
            }
        }
    }

    /**
     * Reads "result", "msg" and "data" from the raw upload body; "data" is mapped to DalneTiaFile1
     * and given a parentPath of {"objectId": id}. Malformed JSON yields a Result carrying the
     * parser's message.
     */
    private void parseUploadBody(Response<String> response, UploadListener listener) {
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
            }
            if (listener != null) {
                listener.onResult(result);
            }
        } catch (JSONException e) {
            Logger.error(TAG, Log.getStackTraceString(e));
            if (listener != null) {
                Result result_fail = new Result();
                result_fail.setMessage(e.getMessage());
                listener.onResult(result_fail);
            }
        }
    }

    /**
     * Hashes the whole file with Md5Helper. Any exception is logged, and the empty string is then
     * returned and sent as the crc.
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
