/*
 * Wraps the account-related HTTP calls of one Retrofit interface, UserApi, and hands each result
 * to the caller as LiveData. Most methods create a MutableLiveData, enqueue the call, return at
 * once, and fill the LiveData from the callback. A failed or non-2xx call becomes a result object
 * with result 0 and an error message instead of an exception. The last four methods return the
 * LiveData of Resource2 built by the intercepted client as is. Signed requests hash their
 * parameters concatenated with the static signSalt, so the server must join them in the same
 * order.
 */
package account.api;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import exception.message.ExceptionMessages;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.media.VideoUploadHelper;
import app.user.profile.ProgressListener;
import app.user.profile.ProgressRequestBody;
import app.capture.task.BookUtils;

import com.elnoren.library.exception.MessageException;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.personalInfo.PhoneEditResult;
import com.elnoren.mobile.login.personalInfo.ReponseResult;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.main.branch.model.Integral;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.fanzhou.to.TMsg;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Has no instance fields; the only shared value is the static signSalt, read each time a signed
 * request is built, so changing it affects every later signature.
 */
public class UserRepository {

    // appended to the signed parameters before hashing them into "enc"
    public static String signSalt = "YOUR_SIGN_SALT";

    /**
     * Fetches points information and always ends with exactly one value in the returned LiveData,
     * whether the call succeeds, returns an error status or fails outright.
     */
    public LiveData<ResponseResult<Integral>> getIntegral() {
        MutableLiveData<ResponseResult<Integral>> liveData = new MutableLiveData<>();
        // enqueue is asynchronous, so the LiveData returned below is still empty when the method
        // returns and is filled later by one of the callbacks.
        ApiClients.createRequest(UserApi.recUrl, true).create(UserApi.class).getPointsInfo().enqueue(new Callback<ResponseResult<Integral>>() {
            @Override
            public void onResponse(Call<ResponseResult<Integral>> call, Response<ResponseResult<Integral>> response) {
                if (response.isSuccessful()) {
                    ResponseResult<Integral> result = response.body();
                    // An empty 2xx body becomes a fresh ResponseResult; unlike the other methods,
                    // result is not set to 0 here, so it keeps whatever the constructor gives it.
                    if (result == null) {
                        result = new ResponseResult<>();
                    }
                    // setValue must run on the main thread, so this relies on the Retrofit
                    // callback being delivered there.
                    liveData.setValue(result);
                } else {
                    // A non-2xx status is turned into result 0 with the fixed "网络异常" message
                    // rather than any message from the server.
                    ResponseResult<Integral> result = new ResponseResult<>();
                    result.setResult(0);
                    result.setErrorMsg("网络异常");
                    liveData.setValue(result);
                }
            }

            @Override
            public void onFailure(Call<ResponseResult<Integral>> call, Throwable throwable) {
                // Transport failures such as timeouts get their message from ExceptionMessages
                // through buildErrorResult.
                ResponseResult<Integral> result = buildErrorResult(throwable);
                liveData.setValue(result);
            }
        });
        return liveData;
    }

    public LiveData<ResponseResult<UnitAccountData>> getExtendUserInfo(String uid) {
        // The signature covers uid followed by the salt; for uid "42" the string hashed is "42" +
        // signSalt, and the server rebuilds it in the same order to check enc.
        String enc = BookUtils.sign(uid + signSalt);
        MutableLiveData<ResponseResult<UnitAccountData>> liveData = new MutableLiveData<>();
        ApiClients.createRequest(UserApi.passport2Url).create(UserApi.class).getExtendUserInfo(uid, enc, 1, 1).enqueue(new Callback<ResponseResult<UnitAccountData>>() {
            @Override
            public void onResponse(Call<ResponseResult<UnitAccountData>> call, Response<ResponseResult<UnitAccountData>> response) {
                if (response.isSuccessful()) {
                    ResponseResult<UnitAccountData> result = response.body();
                    // An empty body is reported as a failure with result 0 but no error message.
                    if (result == null) {
                        result = new ResponseResult<>();
                        result.setResult(0);
                    }
                    liveData.setValue(result);
                } else {
                    ResponseResult<UnitAccountData> result = new ResponseResult<>();
                    result.setResult(0);
                    result.setErrorMsg("网络异常");
                    liveData.setValue(result);
                }
            }

            @Override
            public void onFailure(Call<ResponseResult<UnitAccountData>> call, Throwable throwable) {
                ResponseResult<UnitAccountData> result = buildErrorResult(throwable);
                liveData.setValue(result);
            }
        });
        return liveData;
    }

    /**
     * Asks whether face verification is open and returns the server's reply unparsed in rawData,
     * with result left at its default on success.
     */
    public LiveData<ResponseResult> isOpenFace() {
        MutableLiveData<ResponseResult> liveData = new MutableLiveData<>();
        // the raw response body is kept as is instead of being parsed
        ApiClients.interceptedBuilder().responseConverter(new ResponseConverter<ResponseResult>() {
            @Override
            public ResponseResult convert(ResponseBody responseBody) throws IOException {
                ResponseResult result = new ResponseResult();
                result.setRawData(responseBody.string());
                return result;
            }
        }).build(UserApi.moocApiUrl).create(UserApi.class).isOpenFace().enqueue(new Callback<ResponseResult>() {
            @Override
            public void onResponse(Call<ResponseResult> call, Response<ResponseResult> response) {
                if (response.isSuccessful()) {
                    ResponseResult result = response.body();
                    if (result == null) {
                        result = new ResponseResult();
                        result.setResult(0);
                    }
                    liveData.setValue(result);
                } else {
                    // The fixed message is wrapped in a MessageException so the text still passes
                    // through ExceptionMessages, the same path as a real failure.
                    MessageException exception = new MessageException("网络异常");
                    ResponseResult result = buildErrorResult(exception);
                    liveData.setValue(result);
                }
            }

            @Override
            public void onFailure(Call<ResponseResult> call, Throwable throwable) {
                ResponseResult result = buildErrorResult(throwable);
                liveData.setValue(result);
            }
        });
        return liveData;
    }

    /**
     * Shared by the methods whose result type is ResponseResult; those that return TMsg,
     * PhoneEditResult or ReponseResult build the same result 0 plus message inline because this
     * helper returns a raw ResponseResult.
     */
    private ResponseResult buildErrorResult(Throwable throwable) {
        String message = ExceptionMessages.getErrorMessage(throwable);
        ResponseResult result = new ResponseResult();
        result.setResult(0);
        result.setErrorMsg(message);
        return result;
    }

    /**
     * Loads a user profile identified by the three ids given; the error handling is the same as
     * elsewhere, but it is written out for the TMsg type.
     */
    public LiveData<TMsg<UserProfile>> getUserProfile(String puid, String fpuid, String fuid) {
        MutableLiveData<TMsg<UserProfile>> liveData = new MutableLiveData<>();
        ApiClients.createRequest(UserApi.userydUrl, true).create(UserApi.class).getUser(puid, fpuid, fuid).enqueue(new Callback<TMsg<UserProfile>>() {
            @Override
            public void onResponse(Call<TMsg<UserProfile>> call, Response<TMsg<UserProfile>> response) {
                if (response.isSuccessful()) {
                    TMsg<UserProfile> msg = response.body();
                    if (msg == null) {
                        msg = new TMsg<>();
                        msg.setResult(0);
                    }
                    liveData.setValue(msg);
                } else {
                    TMsg<UserProfile> msg = new TMsg<>();
                    msg.setResult(0);
                    msg.setErrorMsg("网络异常");
                    liveData.setValue(msg);
                }
            }

            @Override
            public void onFailure(Call<TMsg<UserProfile>> call, Throwable throwable) {
                String message = ExceptionMessages.getErrorMessage(throwable);
                TMsg<UserProfile> msg = new TMsg<>();
                msg.setResult(0);
                msg.setErrorMsg(message);
                liveData.setValue(msg);
            }
        });
        return liveData;
    }

    /**
     * The params map is sent to the server exactly as given; no signature is added to it.
     */
    public LiveData<ResponseResult> updateUser(Map<String, String> params) {
        MutableLiveData<ResponseResult> liveData = new MutableLiveData<>();
        ApiClients.createRequest(UserApi.learnUrl, true).create(UserApi.class).updateUser(params).enqueue(new Callback<ResponseResult>() {
            @Override
            public void onResponse(Call<ResponseResult> call, Response<ResponseResult> response) {
                if (response.isSuccessful()) {
                    ResponseResult msg = response.body();
                    if (msg == null) {
                        msg = new ResponseResult();
                        msg.setResult(0);
                    }
                    liveData.setValue(msg);
                } else {
                    MessageException exception = new MessageException("网络异常");
                    ResponseResult result = buildErrorResult(exception);
                    liveData.setValue(result);
                }
            }

            @Override
            public void onFailure(Call<ResponseResult> call, Throwable throwable) {
                ResponseResult result = buildErrorResult(throwable);
                liveData.setValue(result);
            }
        });
        return liveData;
    }

    /**
     * Uploads an image as a base64 form field and delivers the server's response body as a String;
     * an empty string marks an invalid file, an encoding error, a non-2xx status or a transport
     * failure.
     */
    public LiveData<String> uploadImage(String url, File file) {
        MutableLiveData<String> liveData = new MutableLiveData<>();
        // A null, missing or non-regular file gets "" posted at once without any request.
        if(file==null||!file.exists()||!file.isFile()){
            liveData.postValue("");
        }else{
            try {
                // The whole file is read and encoded into memory, so a large file means a large
                // string in the request body.
                String base64 = VideoUploadHelper.encodeFileToBase64(file.getAbsolutePath());
                Map<String, String> map = new HashMap<>();
                map.put("imageData", base64);
                // The largest int is passed as both the connect and read timeouts, so a slow
                // upload of a long body is not cut short by the client.
                ApiClients.builder()
                        .connectTimeout(Integer.MAX_VALUE)
                        .readTimeout(Integer.MAX_VALUE)
                        .build("https://service.example/")
                        .create(UserApi.class).postToUrl(url, map).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // value starts as "" so a non-2xx status or an exception while reading the
                        // body still posts an empty string; a 2xx response with no body posts
                        // null.
                        String value = "";
                        try {
                            if (response.isSuccessful()) {
                                value = response.body();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // postValue is used here and in the other branches because this method may
                        // post before any callback, and postValue works from any thread.
                        liveData.postValue(value);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable throwable) {
                        liveData.postValue("");
                    }
                });
            } catch (Exception e) {
                // Reached when encoding or building the request throws; the caller still receives
                // a value.
                e.printStackTrace();
                liveData.postValue("");
            }
        }

        return liveData;
    }

    /**
     * The balance for puid arrives as a String payload inside ResponseResult, with the same
     * failure handling as getIntegral except that an empty body gets result 0.
     */
    public LiveData<ResponseResult<String>> getWalletBalance(String puid) {
        MutableLiveData<ResponseResult<String>> liveData = new MutableLiveData<>();
        ApiClients.createRequest(UserApi.moneyUrl, true).create(UserApi.class).getWalletBalance(puid).enqueue(new Callback<ResponseResult<String>>() {
            @Override
            public void onResponse(Call<ResponseResult<String>> call, Response<ResponseResult<String>> response) {
                if (response.isSuccessful()) {
                    ResponseResult<String> result = response.body();
                    if (result == null) {
                        result = new ResponseResult<>();
                        result.setResult(0);
                    }
                    liveData.setValue(result);
                } else {
                    ResponseResult<String> result = new ResponseResult<>();
                    result.setResult(0);
                    result.setErrorMsg("网络异常");
                    liveData.setValue(result);
                }
            }

            @Override
            public void onFailure(Call<ResponseResult<String>> call, Throwable throwable) {
                ResponseResult<String> result = buildErrorResult(throwable);
                liveData.setValue(result);
            }
        });
        return liveData;
    }

    /**
     * Submits a new phone number with its country code and the code in rcode; errors become a
     * PhoneEditResult with result 0 and a message.
     */
    public LiveData<PhoneEditResult> changePhone(Context context, String countryCode, String phone, String rcode) {
        MutableLiveData<PhoneEditResult> liveData = new MutableLiveData<>();
        ApiClients.createRequest(UserApi.passportApiUrl)
                .create(UserApi.class)
                .changePhone(countryCode, phone, rcode)
                .enqueue(new Callback<PhoneEditResult>() {
                    @Override
                    public void onResponse(Call<PhoneEditResult> call, Response<PhoneEditResult> response) {
                        if (response.isSuccessful()) {
                            PhoneEditResult result = response.body();
                            if (result == null) {
                                result = new PhoneEditResult();
                                result.setResult(0);
                            }
                            liveData.setValue(result);
                        } else {
                            PhoneEditResult result = new PhoneEditResult();
                            result.setResult(0);
                            result.setErrorMsg("网络异常");
                            liveData.setValue(result);
                        }
                    }

                    @Override
                    public void onFailure(Call<PhoneEditResult> call, Throwable throwable) {
                        // PhoneEditResult is its own type, so the error result is built here
                        // instead of through buildErrorResult.
                        String message = ExceptionMessages.getErrorMessage(throwable);
                        PhoneEditResult result = new PhoneEditResult();
                        result.setResult(0);
                        result.setErrorMsg(message);
                        liveData.setValue(result);
                    }
                });
        return liveData;
    }

    /**
     * Requests the caller-supplied url through the passport client and maps every outcome onto a
     * ReponseResult in the same way as changePhone.
     */
    public LiveData<ReponseResult> checkPhoneStatus(Context context, String url) {
        MutableLiveData<ReponseResult> liveData = new MutableLiveData<>();
        ApiClients.createRequest(UserApi.passportApiUrl).create(UserApi.class).fetchResponse(url).enqueue(new Callback<ReponseResult>() {
            @Override
            public void onResponse(Call<ReponseResult> call, Response<ReponseResult> response) {
                if (response.isSuccessful()) {
                    ReponseResult result = response.body();
                    if (result == null) {
                        result = new ReponseResult();
                        result.setResult(0);
                    }
                    liveData.setValue(result);
                } else {
                    ReponseResult result = new ReponseResult();
                    result.setResult(0);
                    result.setErrorMsg("网络异常");
                    liveData.setValue(result);
                }
            }

            @Override
            public void onFailure(Call<ReponseResult> call, Throwable throwable) {
                String message = ExceptionMessages.getErrorMessage(throwable);
                ReponseResult result = new ReponseResult();
                result.setResult(0);
                result.setErrorMsg(message);
                liveData.setValue(result);
            }
        });
        return liveData;
    }

    /**
     * Uploads a head image as a multipart form with the file and the uid, reporting upload
     * progress to listener; the file at imgPath is not checked for existence first.
     */
    public LiveData<TMsg<String>> uploadHead(String fuid, String imgPath, ProgressListener listener) {
        MutableLiveData<TMsg<String>> liveData = new MutableLiveData<>();
        File file = new File(imgPath);
        // The listener is attached before the body is placed in the form so progress events are
        // reported from the first bytes written.
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(imgPath);
        progressRequestBody.setListener(listener);
        // The part names "file" and "uid" and the file's own name are what the server receives;
        // changing them changes the request the server sees.
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), progressRequestBody)
                .addFormDataPart("uid", fuid)
                .build();
        ApiClients.createRequest(UserApi.learnUrl, true).create(UserApi.class).uploadHead(requestBody).enqueue(new Callback<TMsg<String>>() {
            @Override
            public void onResponse(Call<TMsg<String>> call, Response<TMsg<String>> response) {
                if (response.isSuccessful()) {
                    TMsg<String> msg = response.body();
                    if (msg == null) {
                        msg = new TMsg<>();
                        msg.setResult(0);
                    }
                    liveData.setValue(msg);
                } else {
                    TMsg<String> msg = new TMsg<>();
                    msg.setResult(0);
                    msg.setErrorMsg("网络异常");
                    liveData.setValue(msg);
                }
            }

            @Override
            public void onFailure(Call<TMsg<String>> call, Throwable throwable) {
                String message = ExceptionMessages.getErrorMessage(throwable);
                TMsg<String> msg = new TMsg<>();
                msg.setResult(0);
                msg.setErrorMsg(message);
                liveData.setValue(msg);
            }
        });
        return liveData;
    }

    /**
     * Uses signAlternate rather than sign, over uid, fid, loginName and the salt in that order;
     * for uid "42", fid "7", loginName "a" the hashed string is "427a" + signSalt.
     */
    public LiveData<Resource2<ResponseResult>> removeLoginInfo(String uid, String fid, String loginName) {
        String enc = BookUtils.signAlternate(uid + fid + loginName + signSalt);
        // uid itself is not sent, only fid, loginName and the signature that includes it; the
        // intercepted client wraps the outcome in Resource2 so no callback is needed.
        return ApiClients.createInterceptedRequest(UserApi.passport2Url).create(UserApi.class).removeLoginInfo(fid, loginName, enc);
    }

    /**
     * The intercepted client returns LiveData of Resource2 directly, so no manual callback handling
     * is needed here.
     */
    public LiveData<Resource2<ResponseResult>> setMainFid(long fid) {
        // The fid goes out as a long with no signature attached.
        return ApiClients.createInterceptedRequest(UserApi.passport2Url).create(UserApi.class).setMainFid(fid);
    }

    public LiveData<Resource2<String>> getRecoverLoginInfo(String uid) {
        // Only enc is sent; the uid reaches the server only through the hash of uid + signSalt.
        String enc = BookUtils.sign(uid + signSalt);
        return ApiClients.createInterceptedRequest(UserApi.passport2Url).create(UserApi.class).getRecoverLoginInfo(enc);
    }

    public LiveData<Resource2<ResponseResult>> recoverLoginInfo(String uid, String enc1) {
        // The signature covers enc1, uid and the salt in that order; for enc1 "x" and uid "42" the
        // hashed string is "x42" + signSalt, while enc1 itself is not sent.
        String enc = BookUtils.sign(enc1 + uid + signSalt);
        return ApiClients.createInterceptedRequest(UserApi.passport2Url).create(UserApi.class).recoverLoginInfo(uid, enc);
    }

}
