/*
 * Answers a web page's login-status query by sending its own JSON back through triggerEvent with a
 * status field added. Status is 1 only when no login is in progress and the resolved login ID has
 * a previous login that can still log in automatically. LoginProtocol reuses fetchLoginStatus to
 * answer after a login.
 */
package app.webapp.protocol.login;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.util2.CommonUtils2;

import org.json.JSONObject;

@Protocol(name = "CLIENT_LOGIN_STATUS")
public class LoginStatusProtocol extends BaseProtocol {

    public LoginStatusProtocol(Activity host, WebClient webClient) {
        super(host, webClient);
    }

    @Override
    public void execute(String param) {
        fetchLoginStatus( param);
    }

    /**
     * 查询登录状态
     * 请求参数：
     * {
     *     "accountKey": 	String,        // (可选参数)用户accountKey，用于@对应单位用户
     *     "loginId":       number        // (可选参数)用户loginId，用于指定用户
     * }
     * 返回数据：
     * {
     *     "k": v,            // 透传参数
     *     "status": 1/0      // 登录状态 1-已登录 0-未登录
     * }
     * @param jsonParam String
     */
    public void fetchLoginStatus( String jsonParam) {
        if (TextUtils.isEmpty(jsonParam)) {
            return;
        }

        // Nothing is sent when the host fragment is gone or finishing.
        if ((getFragment() == null) || getFragment().isFinishing()) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            String accountKey = jsonObject.optString("accountKey");
            int loginId = jsonObject.optInt("loginId");

            boolean b = false;
            // While a login is in progress the status is always reported as 0.
            if (!AccountManager.getInstance().isLoggingIn()) {
                // accountKey takes precedence: {"accountKey":"a","loginId":5} checks the key's ID,
                // while {"loginId":5} checks 5 directly.
                if (CommonUtils2.isNotBlank(accountKey)) {
                    loginId = AccountManager.getInstance().getLoginId(accountKey);
                }
                b = AccountManager.getInstance().hasLastLogin(loginId);
                if (b) {
                    b = AccountManager.getInstance().canAutoLogin(loginId);
                }
            }

            // status is added to the caller's own object, so every other key it sent is passed
            // back unchanged.
            jsonObject.put( "status", b ? 1 : 0);
            triggerEvent( jsonObject.toString());

        } catch (Exception e) {
            // A parse failure is only logged and the page gets no answer.
            e.printStackTrace();
        }
    }
}
