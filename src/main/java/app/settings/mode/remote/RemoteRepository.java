/*
 * Runs the settings network calls and turns each reply into a LiveData value the UI can observe.
 * Every method builds its own Retrofit client, enqueues one asynchronous request, and returns an
 * empty MutableLiveData immediately. The callback later sets exactly one value: either the server
 * body or a locally built result carrying an error message. Success, HTTP error and transport
 * failure therefore all reach observers as a result object rather than an exception, and callers
 * tell them apart by its message or result fields.
 */
package app.settings.mode.remote;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.library.network.ServerException;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.WXNoticeResult;
import com.elnoren.mobile.settings.loader.SetPwdResult;

import exception.message.ExceptionMessages;
import app.network.ApiClients;
import app.network.converter.ResponseConverter;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemoteRepository {
    /**
     * Fetches the remind state for puid. A successful reply with no body becomes a result with
     * result 0. An HTTP error gets the fixed network-error message, and a transport failure gets
     * the text ExceptionMessages derives from the throwable.
     */
    public LiveData<ResponseResult<WXNoticeResult>> loadUserRemind(String puid){
        MutableLiveData<ResponseResult<WXNoticeResult>> liveData = new MutableLiveData<>();
        ApiClients.createRequest(RemoteApi.MESSAGE_BASE_URL, true)
                .create(RemoteApi.class)
                .getUserRemind(puid)
                .enqueue(new Callback<ResponseResult<WXNoticeResult>>() {
                    @Override
                    public void onResponse(Call<ResponseResult<WXNoticeResult>> call, Response<ResponseResult<WXNoticeResult>> response) {
                        if(response.isSuccessful()){
                            ResponseResult<WXNoticeResult> result = response.body();
                            if(result == null){
                                result = new ResponseResult<>();
                                result.setResult(0);
                            }
                            // setValue may only be called on the main thread, so the client's
                            // callback executor must deliver these callbacks there.
                            liveData.setValue(result);
                        }else {
                            ResponseResult<WXNoticeResult> result = new ResponseResult<>();
                            result.setMsg("网络异常");
                            liveData.setValue(result);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseResult<WXNoticeResult>> call, Throwable error) {
                        String message = ExceptionMessages.getErrorMessage(error);
                        ResponseResult<WXNoticeResult> result = new ResponseResult<>();
                        result.setMsg(message);
                        liveData.setValue(result);
                    }
                });
        return liveData;
    }

    /**
     * Fetches IM user info without parsing it. The converter added to this builder reads the whole
     * body as a string and stores it with setRawData, so observers receive raw text to parse
     * themselves. Other clients keep their usual converters.
     */
    public LiveData<ResponseResult> loadImUserInfo(String puid) {
        MutableLiveData<ResponseResult> liveData = new MutableLiveData<>();
        ApiClients.interceptedBuilder()
                .addConverterFactory(new ResponseConverter<ResponseResult>() {
                    @Override
                    public ResponseResult convert(ResponseBody body) throws IOException {
                        ResponseResult result = new ResponseResult();
                        // body.string() reads and consumes the whole stream, so the body can be
                        // read only once here.
                        String content=  body.string();
                        result.setRawData(content);
                        return result;
                    }
                })
                .baseUrl(RemoteApi.LEARN_BASE_URL)
                .create(RemoteApi.class)
                .getImUserInfo(puid)
                .enqueue(new Callback<ResponseResult>() {
                    @Override
                    public void onResponse(Call<ResponseResult> call, Response<ResponseResult> response) {
                        if(response.isSuccessful()){
                            ResponseResult result = response.body();
                            liveData.setValue(result);
                        }else {
                            ResponseResult result = new ResponseResult();
                            result.setMsg("网络异常");
                            liveData.setValue(result);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseResult> call, Throwable error) {
                        String message = ExceptionMessages.getErrorMessage(error);
                        ResponseResult result = new ResponseResult();
                        result.setMsg(message);
                        liveData.setValue(result);
                    }
                });
        return liveData;
    }

    /**
     * Sends the chosen notification display style for puid. Like loadImUserInfo, it keeps the
     * reply as raw text through the same string converter and uses the same error handling.
     */
    public LiveData<ResponseResult> setNotificationStyle(String puid,int notification_display_style) {
        MutableLiveData<ResponseResult> liveData = new MutableLiveData<>();

        ApiClients.interceptedBuilder()
                .addConverterFactory(new ResponseConverter<ResponseResult>() {
                    @Override
                    public ResponseResult convert(ResponseBody body) throws IOException {
                        ResponseResult result = new ResponseResult();
                        String content=  body.string();
                        result.setRawData(content);
                        return result;
                    }
                })
                .baseUrl(RemoteApi.LEARN_BASE_URL)
                .create(RemoteApi.class)
                .setNotification(puid,notification_display_style)
                .enqueue(new Callback<ResponseResult>() {
                    @Override
                    public void onResponse(Call<ResponseResult> call, Response<ResponseResult> response) {
                        if(response.isSuccessful()){
                            ResponseResult result = response.body();
                            liveData.setValue(result);
                        }else {
                            ResponseResult result = new ResponseResult();
                            result.setMsg("网络异常");
                            liveData.setValue(result);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseResult> call, Throwable error) {
                        String message = ExceptionMessages.getErrorMessage(error);
                        ResponseResult result = new ResponseResult();
                        result.setMsg(message);
                        liveData.setValue(result);
                    }
                });
        return liveData;
    }

    /**
     * Builds the absolute password-renewal URL. Both passwords are encrypted with
     * ImageLoader2.encrypt and inserted as returned. hddUid is always URL-encoded, so it must be
     * non-null, since URLEncoder.encode rejects null. name is encoded only when non-null, and
     * schoolid only when non-empty. The parameters arrive as newPwd then pwd, but the format call
     * places the old password first.
     */
    public String buildRenewPasswordUrl(String name, String newPwd, String pwd, String hddUid, String schoolid) {
        String enocodeNewPwd = ImageLoader2.encrypt("PASSWORD_KEY_PLACEHOLDER",newPwd);
        String enocodePwd = ImageLoader2.encrypt("PASSWORD_KEY_PLACEHOLDER",pwd);
        try {
            hddUid = URLEncoder.encode(hddUid, "UTF-8");
            if (name != null) {
                name = URLEncoder.encode(name, "UTF-8");
            }
            if (!StringUtils3.isEmpty(schoolid)) {
                schoolid = URLEncoder.encode(schoolid, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A null name is written into the query as the literal text null by String.format.
        String requestUrl = String.format(RemoteApi.RENEW_PWD_URL_FORMAT, name, enocodePwd, enocodeNewPwd, hddUid);
        if (!StringUtils3.isEmpty(schoolid)) {
            // schoolid is appended only when present. For example, "12" adds "&schoolid=12" after
            // the hddUid parameter.
            requestUrl = requestUrl + "&schoolid=" + schoolid;
        }
        return requestUrl;
    }

    public LiveData<SetPwdResult> renewPassword(String name, String newPwd, String pwd, String hddUid, String schoolid) {
        MutableLiveData<SetPwdResult> liveData = new MutableLiveData<>();
        String requestUrl = buildRenewPasswordUrl(name,newPwd,pwd,hddUid,schoolid);
        ApiClients.createRequest(RemoteApi.PASSPORT_BASE_URL)
                .create(RemoteApi.class)
                .requestUrl(requestUrl)
                .enqueue(new Callback<SetPwdResult>() {
                    @Override
                    public void onResponse(Call<SetPwdResult> call, Response<SetPwdResult> response) {
                        if(response.isSuccessful()){
                            SetPwdResult result = response.body();
                            if(result == null){
                                result = new SetPwdResult();
                            }
                            liveData.setValue(result);
                        }else {
                            SetPwdResult result = new SetPwdResult();
                            result.setErrorMsg("网络异常");
                            liveData.setValue(result);
                        }
                    }

                    @Override
                    public void onFailure(Call<SetPwdResult> call, Throwable error) {
                        String message = ExceptionMessages.getErrorMessage(error);
                        SetPwdResult result = new SetPwdResult();
                        result.setErrorMsg(message);
                        liveData.setValue(result);
                    }
                });
        return liveData;
    }


    /**
     * Loads the display info for one APK and reports every problem through setErrorMsg. An empty
     * body gets the message for ApiDataEmptyException, an HTTP error gets the message for a
     * ServerException built from the status code, and a transport failure goes through
     * toErrorResult.
     */
    public LiveData<ResponseResult> loadApkDetail(String apkid) {
        MutableLiveData<ResponseResult> liveData = new MutableLiveData<>();
        ApiClients.createRequest(RemoteApi.APPS_BASE_URL, true)
                .create(RemoteApi.class)
                .getApkInfo4Show(apkid)
                .enqueue(new Callback<ResponseResult>() {
                    @Override
                    public void onResponse(Call<ResponseResult> call, Response<ResponseResult> response) {
                        if (response.isSuccessful()) {
                            ResponseResult result = response.body();
                            if (result == null) {
                                result = new ResponseResult();
                                // The exception is created only so ExceptionMessages can produce
                                // its standard text. It is never thrown.
                                result.setErrorMsg(ExceptionMessages.getErrorMessage(new ApiDataEmptyException()));
                                liveData.setValue(result);
                            } else {
                                liveData.setValue(response.body());
                            }
                        } else {
                            ResponseResult result = new ResponseResult();
                            // The status code, for example 404 or 500, is passed in so the message
                            // can reflect which HTTP error occurred.
                            Exception error = new ServerException(response.code());
                            result.setErrorMsg(ExceptionMessages.getErrorMessage(error));
                            liveData.setValue(result);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseResult> call, Throwable error) {
                        ResponseResult result = toErrorResult(error);
                        liveData.setValue(result);
                    }
                });
        return liveData;
    }

    /**
     * Writes a new remind state for puid and handles the reply exactly as loadUserRemind does,
     * including setting result 0 when a successful reply has no body.
     */
    public LiveData<ResponseResult<WXNoticeResult>> updateRemindState(String puid, int remindState){
        MutableLiveData<ResponseResult<WXNoticeResult>> liveData = new MutableLiveData<>();
        ApiClients.createRequest(RemoteApi.MESSAGE_BASE_URL, true)
                .create(RemoteApi.class)
                .updateUserRemind(puid,remindState)
                .enqueue(new Callback<ResponseResult<WXNoticeResult>>() {
                    @Override
                    public void onResponse(Call<ResponseResult<WXNoticeResult>> call, Response<ResponseResult<WXNoticeResult>> response) {
                        if(response.isSuccessful()){
                            ResponseResult<WXNoticeResult> result = response.body();
                            if(result == null){
                                result = new ResponseResult<>();
                                result.setResult(0);
                            }
                            liveData.setValue(result);
                        }else {
                            ResponseResult<WXNoticeResult> result = new ResponseResult<>();
                            result.setMsg("网络异常");
                            liveData.setValue(result);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseResult<WXNoticeResult>> call, Throwable error) {
                        String message = ExceptionMessages.getErrorMessage(error);
                        ResponseResult<WXNoticeResult> result = new ResponseResult<>();
                        result.setMsg(message);
                        liveData.setValue(result);
                    }
                });
        return liveData;
    }

    /**
     * Failure mapping used by loadApkDetail. The throwable's message goes to errorMsg rather than
     * msg.
     */
    private ResponseResult toErrorResult(Throwable error) {
        String errorMsg = ExceptionMessages.getErrorMessage(error);
        ResponseResult result = new ResponseResult();
        result.setErrorMsg(errorMsg);
        return result;
    }

}
