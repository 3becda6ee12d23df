/*
 * Dispatches a LoginResult to an AccountLoginCallback in the same way as the ordinary login
 * handler, but never falls back to a stored account. Every non-success path therefore ends in an
 * error or a fatal error. On success, the constructor's type decides whether the account goes to
 * onSuccess or to onAccount. The -5 code still redirects when the returned account carries a URL.
 * Exceptions during handling and transport failures are both reported through onError together
 * with showError.
 */
package app.account.login;

import android.content.Context;

import app.network.callback.ApiCallback;
import app.util2.CommonUtils2;
import com.elnoren.study.account.LoginResult;
import com.elnoren.study.account.R;
import com.elnoren.study.account.model.Account;
import exception.message.ExceptionMessages;

public class AccountSwitchLoginHandler implements ApiCallback<LoginResult> {

    public Context context;
    public AccountLoginCallback listener;
    public int type;
    public boolean showError = true;

    public AccountSwitchLoginHandler(Context context, AccountLoginCallback listener, int type) {
        // Only the application context is kept, and it serves solely for the error string lookup.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.type = type;
    }

    @Override
    public void onResponse(LoginResult result) {
        try {
            if (result.getResult() == 1) {
                Account account = result.getMsg();
                if (account != null) {
                    // Type 3 reports a completed login through onSuccess; any other type hands the
                    // account to onAccount instead.
                    if (type == 3) {
                        listener.onSuccess(account);
                    } else {
                        listener.onAccount(account);
                    }
                } else {
                    // With no stored-account fallback, a success that carries no account is
                    // reported as an error with the prefix ERROR_CODE_0303.
                    String prefix = ErrorCodes.ERROR_CODE_0303;
                    String postfix = context.getString(R.string.study_account_login_error);
                    String message = prefix + postfix;
                    listener.onError(message, showError);
                }
            } else {
                int errorCode = result.getErrorCode();
                String errorMsg;
                switch (errorCode) {
                    case 2000:
                        errorMsg = result.getErrorMsg();
                        if (CommonUtils2.isEmpty(errorMsg)) {
                            String postfix = context.getString(R.string.study_account_login_error);
                            errorMsg = postfix + "(" + errorCode + ")";
                        }
                        // Fatal errors are always flagged for display, whatever showError holds.
                        listener.onFatalError(errorMsg, true);
                        break;
                    case -5:
                        Account account = result.getMsg();
                        // -5 redirects only when the account carries a non-blank URL; otherwise it
                        // becomes an error, like the default case.
                        if (account != null && CommonUtils2.isNotBlank(account.getUrl())) {
                            listener.onRedirect(null, account.getUrl());
                            listener.onFinish();
                        } else {
                            errorMsg = result.getErrorMsg();
                            if (CommonUtils2.isEmpty(errorMsg)) {
                                String postfix = context.getString(R.string.study_account_login_error);
                                errorMsg = postfix + "(" + errorCode + ")";
                            }
                            listener.onError(errorMsg, showError);
                        }
                        break;
                    default:
                        errorMsg = result.getErrorMsg();
                        // An empty server message becomes the login error string plus the code in
                        // brackets, e.g. code 7 gives the string plus "(7)".
                        if (CommonUtils2.isEmpty(errorMsg)) {
                            String postfix = context.getString(R.string.study_account_login_error);
                            errorMsg = postfix + "(" + errorCode + ")";
                        }
                        listener.onError(errorMsg, showError);
                }
            }
        } catch (Throwable e) {
            // Any Throwable from the try, including one from a listener call, is reported as
            // ERROR_CODE_0301 plus the login error text.
            e.printStackTrace();
            String prefix = ErrorCodes.ERROR_CODE_0301;
            String postfix = context.getString(R.string.study_account_login_error);
            String message = prefix + postfix;
            listener.onError(message, showError);
        }
    }

    @Override
    public void onFailure(Throwable e) {
        // Network failures always end in an error here, because no stored account is consulted.
        String message = ExceptionMessages.getErrorMessage(e);
        listener.onError(message, showError);
    }

    public void setShowError(boolean showError) {
        this.showError = showError;
    }

}
