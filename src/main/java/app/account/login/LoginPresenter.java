/*
 * Forwards login events to one caller-supplied LoginListener and keeps AccountManager's login
 * state in step with them. The terminal events onComplete and onError first clear that state, then
 * forward the event, then drop the listener. openUrl, savePassport and saveAccount delegate to the
 * AccountManager singleton. setListener must be called before a login starts, or its events go
 * nowhere.
 */
package app.account.login;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.PassportResult;
import com.elnoren.study.account.model.Account;

/**
 * 登录中间件
 */
public class LoginPresenter implements LoginListener {

    public LoginListener listener;

    @Override
    public void onComplete() {
        // On the terminal path, the login flags are cleared before the listener is told, and
        // afterwards the listener is dropped so that any later event reaches nobody.
        AccountManager.getInstance().setLoggingIn(false);
        AccountManager.getInstance().resetLoginState();
        AccountManager.getInstance().finishLogin();
        if (listener != null) {
            listener.onComplete();
        }
        listener = null;
    }

    @Override
    public void onCancel() {
        // Cancelling neither clears AccountManager's login state nor drops the listener.
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onError(String info) {
        AccountManager.getInstance().setLoggingIn(false);
        AccountManager.getInstance().resetLoginState();
        AccountManager.getInstance().finishLogin();
        if (listener != null) {
            listener.onError(info);
        }
        listener = null;
    }

    @Override
    public void onNotice(String info) {
        if (listener != null) {
            listener.onNotice(info);
        }
    }

    @Override
    public void onRedirect(String from, String to) {
        if (listener != null) {
            listener.onRedirect(from, to);
        }
    }

    public void openUrl(String title, String url) {
        UrlHandler delegate = AccountManager.getInstance().getUrlHandler();
        // If AccountManager has no URL handler registered, the URL is simply not opened.
        if (delegate != null) {
            delegate.openUrl(title, url);
        }
    }

    public void savePassport(PassportResult result) {
        AccountManager.getInstance().handlePassport(result);
    }

    public void saveAccount(Account account) {
        AccountManager.getInstance().handleAccount(account);
    }

    /** Drops the listener of an earlier login before a new one starts. */
    public void reset() {
        listener = null;
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

}
