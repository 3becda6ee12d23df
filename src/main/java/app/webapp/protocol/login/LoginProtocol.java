/*
 * Handles a web page's login request. If the account can log in automatically, it answers at once
 * through fetchLoginStatus inherited from LoginStatusProtocol; otherwise it starts a login flow
 * and answers later. The accountKey field holds the pending request. loginListener, registered in
 * the constructor, replays that request on the next login event and then clears it.
 */
package app.webapp.protocol.login;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.account.login.AccountAdapter;
import app.account.login.AccountListener;
import app.account.login.VoidCallback;
import app.util2.CommonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_LOGIN")
public class LoginProtocol extends LoginStatusProtocol {

    /**
     * Holds the whole JSON parameter, not only the key, while a request waits for a login; null
     * when nothing is pending.
     */
    public String accountKey;

    public LoginProtocol(Activity host, WebClient webClient) {
        super(host, webClient);
        // Registered with the fragment as lifecycle owner so login events reach loginListener.
        AccountManager.getInstance().addAccountListener(getFragment(), loginListener);
    }

    @Override
    public void execute(String param) {
        login(param);
    }

    public void login(String param) {
        if (TextUtils.isEmpty(param)) {
            return;
        }

        // This local variable shadows the field; only the field is seen by loginListener.
        String accountKey = null;
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(param);
            accountKey = jsonObject.optString("accountKey");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject == null) {
            // Invalid JSON ends the request without any answer.
            return;
        }

        // Stored before branching so that a login started below can still be answered by
        // loginListener.
        this.accountKey = param;
        if (!AccountManager.getInstance().isLoggingIn()) {
            if (CommonUtils2.isBlank(accountKey)) {
                // With no accountKey there is nothing to log in, so only the current status is
                // reported.
                fetchLoginStatus(param);
                this.accountKey = null;
                return;
            }
            int loginId = AccountManager.getInstance().getLoginId(accountKey);
            if (!AccountManager.getInstance().hasLastLogin(loginId)) {
                // 没有上次登录
                AccountManager.getInstance().startLogin(loginId);
                return;
            }
            if (!AccountManager.getInstance().canAutoLogin(loginId)) {
                // 自动登录失败
                // jump to manu login page
                AccountManager.getInstance().startManualLogin(loginId);
                return;
            }
            // 自动登录成功
            fetchLoginStatus(param);
            this.accountKey = null;

        } else {
            AccountManager.getInstance().waitForLogin(getFragment(),  new VoidCallback() {

                @Override
                public void onFinished() {
                    // Another login was already running, so the answer waits until it finishes.
                    fetchLoginStatus(param);
                    LoginProtocol.this.accountKey = null;
                }
            });
        }
    }

    public AccountListener loginListener = new AccountAdapter() {
        @Override
        public void onLogin() {
            // Answers only when a request is pending, and clears it so that later logins do not
            // repeat the answer.
            if (!TextUtils.isEmpty( accountKey)) {
                fetchLoginStatus( accountKey);
                accountKey = null;
            }
        }
    };
}
