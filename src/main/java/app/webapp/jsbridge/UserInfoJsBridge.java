/*
 * Opens the profile screen for a user named by the page's CLIENT_OPEN_USERINFO call. Empty data or
 * a guest account ends the call silently. The JSON's passportID and UserID become the puid and uid
 * extras, at least one must be non-empty, and showUnit is 1 only when source is "zhuanti".
 */
package app.webapp.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.study.account.AccountManager;

import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import org.json.JSONObject;

/**
 * 查看他人信息界面
 */
public class UserInfoJsBridge extends BaseJsBridge {

    public UserInfoJsBridge(Activity activity, WebView webview) {
        super(activity, webview);
        jsMethod = "CLIENT_OPEN_USERINFO";
    }

    @Override
    public void handleClientCall(String data) {
        if (StringUtils3.isEmpty(data)) {
            return;
        }

        if (AccountManager.getInstance().isGuest()) {
            return;
        }

        try {
            JSONObject dataJson = new JSONObject(data);
            String puid = dataJson.optString("passportID");
            String source = dataJson.optString("source");
            String uid = dataJson.optString("UserID");

            Intent intent = new Intent(activity, UserInfoActivity.class);
            // optString yields "" for missing keys, so both ids reach the intent as strings, never
            // null.
            puid = StringUtils3.isEmpty(puid) ? "" : puid;
            uid = StringUtils3.isEmpty(uid) ? "" : uid;
            if (StringUtils3.isEmpty(puid) && StringUtils3.isEmpty(uid)) {
                ToastUtils2.showText(activity, "puid和uid不能同时为空");
                return;
            }
            intent.putExtra("puid", puid);
            intent.putExtra("uid", uid);
            //source=zhuanti 时显示单位
            intent.putExtra("showUnit", StringUtils3.isEqual(source, "zhuanti") ? 1 : 0);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
