/*
 * Turns a LoginResult callback into calls on an AccountLoginCallback, and prefers to report
 * success. Whenever the response carries no usable account, or handling or the request fails, it
 * falls back to the account from AccountStorage. An error is reported only when no stored account
 * exists. onResponse branches first on result code 1 and then on error codes 2000, -5 and all
 * others. onFailure uses the same fallback for transport failures. The showError flag travels with
 * most onError calls and can be changed through setShowError before the response arrives.
 */
package app.account.login;

import android.content.Context;

import app.core.account.login.AccountStorage;
import app.lifecycle.AppManager;
import app.network.callback.ApiCallback;
import app.util2.CommonUtils2;
import com.elnoren.study.account.LoginResult;
import com.elnoren.study.account.R;
import com.elnoren.study.account.model.Account;
import exception.message.ExceptionMessages;

public class AccountLoginHandler implements ApiCallback<LoginResult> {

    public Context context;
    public AccountLoginCallback listener;
    public int type;
    /**
     * Passed as the second argument of every two-argument onError call; onFatalError ignores it
     * and always passes true.
     */
    public boolean showError = true;

    public AccountLoginHandler(Context context, AccountLoginCallback listener, int type) {
        // Keeps the application context rather than the passed one, so the handler does not hold
        // an Activity alive; it is used only to look up the login error string.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.type = type;
    }

    @Override
    public void onResponse(LoginResult result) {
        try {
            // Result code 1 means success; any other value is routed by its error code below.
            if (result.getResult() == 1) {
                Account account = result.getMsg();
                if (account == null) {
                    // 回退到本地保存的账号
                    account = AccountStorage.getAccount(AppManager.getInstance().getApp());
                }
                if (account != null) {
                    listener.onSuccess(account);
                } else {
                    // The ERROR_CODE_0303 prefix marks a success that has no account, neither in
                    // the response nor in storage.
                    String prefix = ErrorCodes.ERROR_CODE_0303;
                    String postfix = context.getString(R.string.study_account_login_error);
                    String message = prefix + postfix;
                    listener.onError(message, showError);
                }
            } else {
                int errorCode = result.getErrorCode();
                switch (errorCode) {
                    case 2000:
                        String errorMsg = result.getErrorMsg();
                        if (CommonUtils2.isEmpty(errorMsg)) {
                            String postfix = context.getString(R.string.study_account_login_error);
                            // When the server message is empty, the text becomes the login error
                            // string followed by the code in brackets, e.g. code 2000 gives the
                            // string plus "(2000)".
                            errorMsg = postfix + "(" + errorCode + ")";
                        }
                        listener.onFatalError(errorMsg, true);
                        break;
                    // With a non-blank account URL, -5 is a redirect that ends with onFinish;
                    // otherwise it behaves like a success, using the returned account or else the
                    // stored one.
                    case -5:
                        Account account = result.getMsg();
                        if (account != null && CommonUtils2.isNotBlank(account.getUrl())) {
                            listener.onRedirect(null, account.getUrl());
                            listener.onFinish();
                        } else {
                            if (account == null) {
                                account = AccountStorage.getAccount(AppManager.getInstance().getApp());
                            }
                            if (account == null) {
                                errorMsg = result.getErrorMsg();
                                if (CommonUtils2.isEmpty(errorMsg)) {
                                    String postfix = context.getString(R.string.study_account_login_error);
                                    errorMsg = postfix + "(" + errorCode + ")";
                                }
                                listener.onError(errorMsg, showError);
                            } else {
                                listener.onSuccess(account);
                            }
                        }
                        break;
                    default:
                        errorMsg = result.getErrorMsg();
                        // Unlike the -5 case, any account in the response is ignored here and only
                        // the stored one counts.
                        Account storedAccount = AccountStorage.getAccount(AppManager.getInstance().getApp());
                        if (storedAccount == null) {
                            if (CommonUtils2.isEmpty(errorMsg)) {
                                String postfix = context.getString(R.string.study_account_login_error);
                                errorMsg = postfix + "(" + errorCode + ")";
                            }
                            listener.onError(errorMsg, showError);
                        } else {
                            // Success is reported first, and a non-blank server message then
                            // follows through the one-argument onError, so the caller receives
                            // both.
                            listener.onSuccess(storedAccount);
                            if (CommonUtils2.isNotBlank(errorMsg)) {
                                listener.onError(errorMsg);
                            }
                        }
                }
            }
        } catch (Throwable e) {
            // Any Throwable raised in the try, including one thrown by a listener callback, ends
            // here and gets the same stored-account fallback, with the prefix ERROR_CODE_0301.
            e.printStackTrace();
            Account account = AccountStorage.getAccount(AppManager.getInstance().getApp());
            if (account == null) {
                String prefix = ErrorCodes.ERROR_CODE_0301;
                String postfix = context.getString(R.string.study_account_login_error);
                String message = prefix + postfix;
                listener.onError(message, showError);
            } else {
                listener.onSuccess(account);
            }
        }
    }

    @Override
    public void onFailure(Throwable e) {
        // Transport failures also fall back to the stored account; the ExceptionMessages text is
        // used only when none is stored.
        Account account = AccountStorage.getAccount(AppManager.getInstance().getApp());
        if (account == null) {
            String message = ExceptionMessages.getErrorMessage(e);
            listener.onError(message, showError);
        } else {
            listener.onSuccess(account);
        }
    }

    /**
     * Affects only callbacks delivered after this call, because showError is read at the moment
     * onError is invoked.
     */
    public void setShowError(boolean showError) {
        this.showError = showError;
    }

}
