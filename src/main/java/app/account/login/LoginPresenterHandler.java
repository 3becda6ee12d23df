/*
 * Turns a login API reply into LoginPresenter calls: a returned account is saved, a -5 reply with
 * a URL opens that URL and completes, and every other outcome ends in presenter.onError, which
 * resets the login state. There is no stored-account fallback.
 */
package app.account.login;

import android.content.Context;

import app.network.callback.ApiCallback;
import app.util2.CommonUtils2;
import com.elnoren.study.account.LoginResult;
import com.elnoren.study.account.R;
import com.elnoren.study.account.model.Account;
import exception.message.ExceptionMessages;

/**
 * 登录Api结果处理
 */
public class LoginPresenterHandler implements ApiCallback<LoginResult> {

    public Context context;
    public LoginPresenter presenter;

    public LoginPresenterHandler(Context context, LoginPresenter presenter) {
        this.context = context.getApplicationContext();
        this.presenter = presenter;
    }

    @Override
    public void onResponse(LoginResult result) {
        try {
            if (result.getResult() == 1) {
                Account account = result.getMsg();
                if (account != null) {
                    // A successful save ends without onComplete; saveAccount clears the
                    // presenter's listener before AccountManager handles the account.
                    presenter.saveAccount(account);
                } else {
                    // Success with no account gives "[0203]" plus the login error text.
                    String message = ErrorCodes.ERROR_CODE_0203;
                    String tail = context.getString(R.string.study_account_login_error);
                    message = message + tail;
                    presenter.onError(message);
                }
            } else {
                int errorCode = result.getErrorCode();
                switch (errorCode) {
                    case -5:
                        Account account = result.getMsg();
                        if (account != null && CommonUtils2.isNotBlank(account.getUrl())) {
                            // The URL is opened with no title, then onComplete resets the login
                            // state and notifies the listener.
                            presenter.openUrl(null, account.getUrl());
                            presenter.onComplete();
                        } else {
                            String errorMsg = result.getErrorMsg();
                            if (CommonUtils2.isBlank(errorMsg)) {
                                String pre = context.getString(R.string.study_account_login_error);
                                // A missing server message becomes the login error text plus
                                // "(-5)".
                                errorMsg = pre + "(" + errorCode + ")";
                            }
                            presenter.onError(errorMsg);
                        }
                        break;
                    default:
                        String errorMsg = result.getErrorMsg();
                        if (CommonUtils2.isEmpty(errorMsg)) {
                            String pre = context.getString(R.string.study_account_login_error);
                            // Same fallback for other codes, e.g. code 7 without a message gives
                            // the login error text plus "(7)".
                            errorMsg = pre + "(" + errorCode + ")";
                        }
                        presenter.onError(errorMsg);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Exceptions from reading the reply or from presenter calls become "[0201]" plus the
            // login error text.
            String message = ErrorCodes.ERROR_CODE_0201;
            String tail = context.getString(R.string.study_account_login_error);
            message = message + tail;
            presenter.onError(message);
        }
    }

    @Override
    public void onFailure(Throwable e) {
        String message = ExceptionMessages.getErrorMessage(e);
        presenter.onError(message);
    }

}
