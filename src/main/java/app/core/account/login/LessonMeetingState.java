package app.core.account.login;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.account.login.AccountLoginCallback;
import app.util2.CommonUtils2;
import app.widget.ToastUtils2;

/**
 * How a refresh or a switch of the signed-in account ends (AccountManager.refreshAccount,
 * switchAccount): the account is completed, or the login flag is dropped and the message shown
 * once per request.
 */
public class LessonMeetingState implements AccountLoginCallback {

    private boolean errorShown;

    /** A new request starts: its first message is shown again. */
    public void reset() {
        errorShown = false;
    }

    @Override
    public void onSuccess(Account account) {
        AccountManager.getInstance().completeLogin(account);
    }

    @Override
    public void onAccount(Account account) {
        AccountManager.getInstance().completeLoginAndRefresh(account);
    }

    @Override
    public void onError(String message, boolean show) {
        AccountManager.getInstance().setLoginInProgress(false);
        if (show) {
            onError(message);
        }
    }

    @Override
    public void onError(String message) {
        if (!errorShown && CommonUtils2.isNotBlank(message)) {
            errorShown = true;
            ToastUtils2.showToast(AccountManager.getInstance().application, message);
        }
    }

    @Override
    public void onFatalError(String message, boolean show) {
        AccountManager.getInstance().setLoginInProgress(false);
        AccountManager.getInstance().logout();
        if (show) {
            onError(message);
        }
    }

    @Override
    public void onRedirect(String from, String to) {
        AccountManager.getInstance().getUrlHandler().openUrl(from, to);
    }

    @Override
    public void onFinish() {
        AccountManager.getInstance().setLoginInProgress(false);
    }
}
