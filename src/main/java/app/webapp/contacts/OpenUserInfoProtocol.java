/*
 * Handles CLIENT_OPEN_USERINFO by parsing the payload as JSON and starting UserInfoActivity with
 * puid, uid and showUnit extras taken from passportID, UserID and source. Empty payloads and guest
 * accounts are ignored without any feedback.
 */
package app.webapp.contacts;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_USERINFO")
public class OpenUserInfoProtocol extends BaseProtocol {

    public OpenUserInfoProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String url) {
        if (StringUtils3.isEmpty(url)) {
            return;
        }
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager.isGuest()) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(url);
            String passportID = jsonObject.optString("passportID");
            String source = jsonObject.optString("source");
            String uid = jsonObject.optString("UserID");

            Intent intent = new Intent(activity, UserInfoActivity.class);
            intent.putExtra("puid", StringUtils3.isEmpty(passportID) ? "" : passportID);
            intent.putExtra("uid", StringUtils3.isEmpty(uid) ? "" : uid);
            // showUnit is 1 only when source equals zhuanti; any other or missing source gives 0.
            intent.putExtra("showUnit", StringUtils3.isEqual(source, "zhuanti") ? 1:0);

            // The intent is already built, but when both ids are empty a toast says puid and uid
            // cannot both be empty and the activity is not started; one id alone is enough.
            if (StringUtils3.isEmpty(passportID) && StringUtils3.isEmpty(uid)){
                ToastUtils2.showText(activity, "puid和uid不能同时为空");
                return;
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
