/*
 * Answers the CLIENT_GET_USERINFO request from a web page. execute hands the payload to
 * fetchUserInfo, which parses it as JSON and reads accountKey. It then looks the account up in
 * AccountManager and returns that account's JSON string through sendResult from BaseProtocol.
 */
package app.webapp.contacts;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_GET_USERINFO")
public class GetUserInfoProtocol extends BaseProtocol {

    public GetUserInfoProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String url) {
        fetchUserInfo(url);
    }

    public void fetchUserInfo(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        JSONObject jsonObject = null;
        String accountKey = null;
        try {
            jsonObject = new JSONObject(data);
            accountKey = jsonObject.optString("accountKey");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A malformed payload leaves jsonObject null after the caught JSONException, so nothing is
        // sent back.
        if (jsonObject == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        String userInfoJson = AccountManager.getInstance().getAccountByKey(accountKey).getJsonString();
        sendResult(userInfoJson);
    }
}
