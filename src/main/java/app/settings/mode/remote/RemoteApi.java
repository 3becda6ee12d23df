package app.settings.mode.remote;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.WXNoticeResult;
import com.elnoren.mobile.settings.loader.SetPwdResult;

import app.network.Resource2;

import r.b_2;
import r.r.f_2;
import r.r.t_2;
import r.r.x;

public interface RemoteApi {
    String MESSAGE_BASE_URL = "http://message.app.example/";
    String LEARN_BASE_URL = "http://learn.app.example/";
    String PASSPORT_BASE_URL = "https://passport.app.example/";
    String APPS_BASE_URL = "http://apps.app.example/";
    String RENEW_PWD_URL_FORMAT = PASSPORT_BASE_URL +
            "api/renew-pwd?name=%s&pwd=%s&newPwd=%s&hddUid=%s";

    @f_2("apis/cuser/getUserRemind")
    b_2<ResponseResult<WXNoticeResult>> getUserRemind(@t_2("puid") String puid);

    @f_2("apis/cuser/updateUserRemind")
    b_2<ResponseResult<WXNoticeResult>> updateUserRemind(@t_2("puid") String puid,
                                                         @t_2("remindState") int remindState);

    @f_2("apis/apk/apkInfos.jspx")
    LiveData<Resource2<String>> getApkInfo(@t_2("apkid") String apkid,
                                           @t_2("puid") String puid);

    @f_2
    b_2<SetPwdResult> requestUrl(@x String url);

    @f_2("apis/apk/apkInfos4show.jspx")
    b_2<ResponseResult> getApkInfo4Show(@t_2("apkid") String apkid);

    @f_2("apis/im/setNotification")
    b_2<ResponseResult> setNotification(@t_2("puid") String puid,
                                        @t_2("notification_display_style") int notification_display_style);

    @f_2("apis/im/getImUserinfo")
    b_2<ResponseResult> getImUserInfo(@t_2("puid") String puid);

}
