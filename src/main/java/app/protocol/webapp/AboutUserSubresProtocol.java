/*
 * Opens a user's resource page for the web page. It reads a numeric puid and sex from the JSON
 * params. It picks a pronoun label unless the puid is the signed-in account's own, then passes
 * both values to UserResourceLauncher.
 */
package app.protocol.webapp;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.net.http2.StringUtils3;
import app.resource.ui.UserResourceLauncher;

import org.json.JSONObject;

/**
 * 跳转到部落里的”ta的资源“页面
 * url: CLIENT_OPEN_ABOUTUSER_SUBRES
 * params:
 * {
 *    puid: 123456,
 *    sex: 0:女  1:男  其他:ta
 * }
 */
@Protocol(name = "CLIENT_OPEN_ABOUTUSER_SUBRES")
public class AboutUserSubresProtocol extends BaseProtocol {

    public AboutUserSubresProtocol(Activity activity, WebClient pageClient) {
        super(activity, pageClient);
    }

    @Override
    public void handle(String params) {
        // Empty params end the call without opening anything.
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            // optInt gives 0 for a missing or non-numeric key, so a missing puid is launched as
            // "0" and a missing sex selects 她.
            int puid = jsonObject.optInt("puid");
            int sex = jsonObject.optInt("sex");

            String owerUid = AccountManager.getInstance().getAccount().getPuid();
            String gender = "";
            // For the viewer's own puid, gender stays empty. For example, puid 123456 from another
            // account with sex 1 gives 他, and sex 7 gives ta.
            if (!StringUtils3.isEqual(owerUid, "" + puid)) {
                if (sex == 0) {
                    gender = "她";
                } else if (sex == 1) {
                    gender = "他";
                } else {
                    gender = "ta";
                }
            }
            UserResourceLauncher.launch(activity, null, "" + puid, gender, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
