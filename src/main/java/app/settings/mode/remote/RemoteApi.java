/*
 * Declares the Retrofit endpoints used by the settings screens. It fixes only relative paths and
 * query names, so each caller picks the base URL when it builds the client.
 */
package app.settings.mode.remote;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.WXNoticeResult;
import com.elnoren.mobile.settings.loader.SetPwdResult;

import app.network.Resource2;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface RemoteApi {
    String MESSAGE_BASE_URL = "http://message.app.example/";
    String LEARN_BASE_URL = "http://learn.app.example/";
    String PASSPORT_BASE_URL = "https://passport.app.example/";
    String APPS_BASE_URL = "http://apps.app.example/";
    /**
     * String.format fills this with four values in order: name, old password, new password,
     * hddUid. The result is already a complete URL.
     */
    String RENEW_PWD_URL_FORMAT = PASSPORT_BASE_URL +
            "api/renew-pwd?name=%s&pwd=%s&newPwd=%s&hddUid=%s";

    @GET("apis/cuser/getUserRemind")
    Call<ResponseResult<WXNoticeResult>> getUserRemind(@Query("puid") String puid);

    @GET("apis/cuser/updateUserRemind")
    Call<ResponseResult<WXNoticeResult>> updateUserRemind(@Query("puid") String puid,
                                                         @Query("remindState") int remindState);

    /**
     * Returning LiveData instead of Call requires a LiveData call adapter on the Retrofit instance
     * that creates this interface.
     */
    @GET("apis/apk/apkInfos.jspx")
    LiveData<Resource2<String>> getApkInfo(@Query("apkid") String apkid,
                                           @Query("puid") String puid);

    @GET
    Call<SetPwdResult> requestUrl(@Url String url);

    @GET("apis/apk/apkInfos4show.jspx")
    Call<ResponseResult> getApkInfo4Show(@Query("apkid") String apkid);

    @GET("apis/im/setNotification")
    Call<ResponseResult> setNotification(@Query("puid") String puid,
                                        @Query("notification_display_style") int notification_display_style);

    @GET("apis/im/getImUserinfo")
    Call<ResponseResult> getImUserInfo(@Query("puid") String puid);

}
