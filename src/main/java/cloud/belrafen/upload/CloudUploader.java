/*
 * Uploads a local file into a shared cloud folder and reports the outcome through a lifecycle
 * Observer as a Result holding a status of 1 or 0, a message and sometimes file data.
 * checkAndUpload starts the chain. checkFileCrc sends a digest of the file contents to the server,
 * and upload then branches on whether the server already holds that content. New content goes up
 * as a multipart form through Retrofit's enqueue, while known content is registered by its crc in
 * uploadByCrc. Both branches end in a parse method or in notifyFailure, which build the Result
 * handed to the callback.
 */
package cloud.belrafen.upload;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudUploadResponse;
import com.elnoren.mobile.dalnetia.bean.FileCrcResponse;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import json.JsonParser;
import app.net.http2.QueryStrings;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.cloud.upload.Md5Helper;
import app.cloud.upload.url.DalneTiaApi;
import app.cloud.upload.url.TokenInterceptor;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudUploader {

    public static CloudUploader instance;

    /**
     * Creates the shared instance lazily. The second null check inside the lock stops two threads
     * that both saw null from each creating an instance.
     */
    public static CloudUploader getInstance(){
        if(instance==null){
            synchronized (CloudUploader.class){
                if(instance==null){
                    instance=new CloudUploader();
                }
            }
        }
        return instance;
    }

    /**
     * Entry point of the upload chain. When info is null or the file does not exist, it returns
     * without calling the callback, so the caller gets no Result in that case.
     */
    public void checkAndUpload(LifecycleOwner lifecycleOwner, ImportFileInfo info, DalneTiaFile1 file, Observer<Result> callback){
        if(info!=null&&info.exists()) {
            checkFileCrc(lifecycleOwner,info,file,callback);
        }
    }

    /**
     * Asks the server, for the current account's puid, whether content with this file's digest is
     * already stored. The digest is computed on the calling thread by readFileAsString before the
     * request is built, and it is an empty string when reading fails.
     */
    private void checkFileCrc(LifecycleOwner lifecycleOwner, ImportFileInfo info, DalneTiaFile1 file, Observer callback){
        ApiClients.builder()
                .addInterceptors(new Interceptor[]{new TokenInterceptor()})
                .responseConverter(new ResponseConverter<FileCrcResponse>() {
                    @Override
                    public FileCrcResponse convert(ResponseBody body) throws IOException {
                        // Reads the whole body as text and maps it onto FileCrcResponse, whose
                        // isExist flag later drives the branch in upload.
                        String text=body.string();
                        return JsonParser.getInstance().fromJson(text, FileCrcResponse.class);
                    }
                })
                .baseUrl("https://disk.example/")
                .create(DalneTiaApi.class)
                .getCrcStorageStatusLive(AccountManager.getInstance().getCurrentAccount().getPuid(),readFileAsString(info))
                .observe(lifecycleOwner, new Observer<Resource2<FileCrcResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<FileCrcResponse> response) {
                        // Loading states are ignored. Null data ends the flow silently, without
                        // calling the callback; errors report a failed result.
                        if(!response.isLoading()){
                            if(response.isSuccess()){
                                if(response.data!=null){
                                    // The lookup result decides whether the bytes are sent or the
                                    // file is only registered by its crc.
                                    upload(lifecycleOwner,info,response.data,file,callback);
                                }
                            }else if(response.isError()){
                                notifyFailure(callback, null);
                            }
                        }
                    }
                });
    }

    /**
     * Both paths target the folder and share named by file's share info, so file.getShareInfo()
     * and its rw part must be non-null here.
     */
    private void upload(LifecycleOwner lifecycleOwner, ImportFileInfo info, FileCrcResponse fileCrcResponse, DalneTiaFile1 file, Observer callback){
        if(!fileCrcResponse.isExist()){
            ProgressRequestBody requestBody = new ProgressRequestBody(info, new ProgressListener() {
                @Override
                public void onProgress(long currentBytes, long totalBytes, boolean done) {

                }
            });

            // The bytes go in the part named file, with info's name as the filename. fldid is the
            // resid of the share's rw info, puid is the current account and shareid identifies the
            // share.
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", info.getName(), requestBody)
                    .addFormDataPart("fldid",file.getShareInfo().getRw().getResid())
                    .addFormDataPart("puid", AccountManager.getInstance().getCurrentAccount().getPuid())
                    .addFormDataPart("shareid",file.getShareInfo().getShareid());

            // Read and write timeouts are set to Integer.MAX_VALUE so that a long upload is not
            // cut off by the client. The reply arrives as a raw String and is parsed by hand.
            ApiClients.builder().addInterceptors(new Interceptor[]{new TokenInterceptor()}).writeTimeout(Integer.MAX_VALUE).readTimeout(Integer.MAX_VALUE).baseUrl("https://disk.example/").create(DalneTiaApi.class).uploadToShare(multipartBuilder.build()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Only a 2xx reply with a non-blank body is parsed. A 2xx reply with a blank
                    // body also counts as a failure and reports the HTTP status message.
                    if(response.isSuccessful()&& !QueryStrings.isBlank(response.body())) {
                        parseFileResponse(response,callback);
                    }else{
                        notifyFailure(callback, response.message());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Network and conversion failures pass on the throwable's message, which can
                    // be null.
                    notifyFailure(callback, t.getMessage());
                }
            });
        }else{
            // the file already exists on the server, register it by its crc
            uploadByCrc(lifecycleOwner,fileCrcResponse,info,file,callback);
        }
    }

    /**
     * Registers content the server already holds. The crc from the lookup, together with the local
     * file's length and name, creates the entry in the share's folder without sending any bytes.
     * fileCrcResponse.getData() must be non-null here.
     */
    private void uploadByCrc(LifecycleOwner lifecycleOwner, FileCrcResponse fileCrcResponse, ImportFileInfo info, DalneTiaFile1 file, Observer callback){
        ApiClients.builder()
                .addInterceptors(new Interceptor[]{new TokenInterceptor()})
                .responseConverter(new ResponseConverter<CloudUploadResponse>() {
                    @Override
                    public CloudUploadResponse convert(ResponseBody body) throws IOException {
                        String text=body.string();
                        return JsonParser.getInstance().fromJson(text, CloudUploadResponse.class);
                    }
                })
                .baseUrl("https://disk.example/")
                .create(DalneTiaApi.class)
                .createShareFile(AccountManager.getInstance().getCurrentAccount().getPuid(),file.getShareInfo().getShareid(),fileCrcResponse.getData().getCrc(),info.length(),info.getName(),file.getShareInfo().getRw().getResid())
                .observe(lifecycleOwner, new Observer<Resource2<CloudUploadResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudUploadResponse> response) {
                        if(!response.isLoading()){
                            if(response.isSuccess()){
                                if(response.data!=null){
                                    // As in checkFileCrc, a success without data ends here without
                                    // calling the callback.
                                    parseUploadResponse(response.data,callback);
                                }
                            }else if(response.isError()){
                                notifyFailure(callback, null);
                            }
                        }
                    }
                });
    }

    /**
     * Sets status 1 when the reply's result flag is true and 0 otherwise, and keeps the server's
     * message. On success with data, the returned file's parent path is replaced by a JSON object
     * holding only its objectId, for example {"objectId":"abc"}; that file is not attached to the
     * Result. A JSONException is printed, and the callback is then not called.
     */
    private void parseUploadResponse(CloudUploadResponse it, Observer callback){
        try {
            Result result = new Result();
            result.setMessage(it.getMsg());
            result.setStatus(it.getResult()==true ? 1 : 0);
            if (it.getResult() && it.getData() != null) {
                DalneTiaFile1 cloudResponse = it.getData();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("objectId", cloudResponse.getObjectId());
                cloudResponse.setParentPath(jsonObject.toString());
                callback.onChanged(result);
            } else {
                callback.onChanged(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * As in parseUploadResponse, the callback fires whether result is true or false. The parsed file,
     * with its parent path set to an objectId JSON, is passed as the result data.
     */
    private void parseFileResponse(Response<String> response, Observer callback){
        try {
            // A body that is not a JSON object throws JSONException here. The exception is
            // printed, and the callback is not called.
            JSONObject jsonObject = new JSONObject(response.body());
            Result result = new Result();
            // optBoolean gives false when result is missing or not a boolean, so such a reply
            // reports status 0. optString gives an empty message when msg is absent.
            boolean rs = jsonObject.optBoolean("result");
            result.setMessage(jsonObject.optString("msg"));
            result.setStatus(rs ? 1 : 0);
            JSONObject data = jsonObject.optJSONObject("data");
            // A successful answer without data is reported as it is, with no file attached.
            if (rs && data != null) {
                // data is serialized back to text and read by JsonParser, so the file's fields
                // follow that parser's mapping rather than org.json's.
                DalneTiaFile1 cloudResponse1 = JsonParser.getInstance().fromJson(data.toString(), DalneTiaFile1.class);
                JSONObject cloudParent = new JSONObject();
                cloudParent.put("objectId", cloudResponse1.getObjectId());
                cloudResponse1.setParentPath(cloudParent.toString());
                result.setData(cloudResponse1);
                callback.onChanged(result);
            } else {
                callback.onChanged(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a failure Result with status 0. message may be null, as in the errors from
     * checkFileCrc and uploadByCrc or from a throwable without a message.
     */
    private void notifyFailure(Observer callback, String message) {
        Result result = new Result();
        result.setStatus(0);
        result.setMessage(message);
        callback.onChanged(result);
    }

    /**
     * Returns the string that Md5Helper.md5Hex gives for the file's contents. checkFileCrc sends
     * it as the lookup key.
     */
    private String readFileAsString(ImportFileInfo info) {
        String md5="";
        // Any exception while opening or reading the file is printed and leaves md5 as the empty
        // string.
        try {
            FileInputStream fileInputStream = new FileInputStream(info);
            md5= Md5Helper.md5Hex(fileInputStream);
            fileInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return QueryStrings.isEmpty(md5) ? "" : md5;
    }
}
