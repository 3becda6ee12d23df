/*
 * Interprets a PassportResult and drives a LoginPresenter from it. When status is true, the
 * result's type chooses the path. Type 1 saves the passport if it carries a URL. Type 2 opens the
 * web URL and completes. Type 3 redirects and completes. Any other type is an error. A false
 * status, an exception while handling and a transport failure all end in presenter.onError, which
 * also resets AccountManager's login state.
 */
package app.account.login;

import android.content.Context;

import app.network.callback.ApiCallback;
import app.util2.CommonUtils2;
import com.elnoren.study.account.PassportResult;
import com.elnoren.study.account.R;
import exception.message.ExceptionMessages;

/**
 * 通行证结果处理
 */
public class PassportHandler implements ApiCallback<PassportResult> {

    public Context context;
    public LoginPresenter presenter;
    public String referer;

    public PassportHandler(Context context, LoginPresenter presenter) {
        this(context, presenter, null);
    }

    public PassportHandler(Context context, LoginPresenter presenter, String referer) {
        this.context = context.getApplicationContext();
        this.presenter = presenter;
        this.referer = referer;
    }

    @Override
    public void onResponse(PassportResult result) {
        try {
            // A false status means the server refused the login, and its message is used when it
            // is not blank.
            if (result.isStatus()) {
                int type = result.getType();
                switch (type) {
                    case 1:
                        // Type 1 needs a non-blank URL; only then is the passport saved, after the
                        // referer, if there is one, has been posted as a notice.
                        if (CommonUtils2.isNotBlank(result.getUrl())) {
                            if (CommonUtils2.isNotBlank(referer)) {
                                presenter.onNotice(referer);
                            }
                            presenter.savePassport(result);
                        } else {
                            String message = ErrorCodes.ERROR_CODE_0103;
                            String tail = context.getString(R.string.study_account_login_error);
                            message = message + tail;
                            presenter.onError(message);
                        }
                        break;
                    case 2:
                        // Types 2 and 3 end the login here through onComplete, after opening the
                        // web URL or after redirecting with the bind URL as from and the ignore
                        // URL as to.
                        presenter.openUrl(null, result.getWebUrl());
                        presenter.onComplete();
                        break;
                    case 3:
                        presenter.onRedirect(result.getBindUrl(), result.getIgnoreUrl());
                        presenter.onComplete();
                        break;
                    default:
                        // Unknown types are errors with the prefix ERROR_CODE_0104.
                        String message = ErrorCodes.ERROR_CODE_0104;
                        String tail = context.getString(R.string.study_account_login_error);
                        message = message + tail;
                        presenter.onError(message);
                }
            } else {
                String message = result.getMes();
                // A null or blank server message is replaced by ERROR_CODE_0105 plus the login
                // error text.
                if (!CommonUtils2.isNotBlank(message)) {
                    message = ErrorCodes.ERROR_CODE_0105;
                    String tail = context.getString(R.string.study_account_login_error);
                    message = message + tail;
                }
                presenter.onError(message);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Exceptions raised while handling, including ones thrown by presenter calls, are
            // reported as ERROR_CODE_0101.
            String message = ErrorCodes.ERROR_CODE_0101;
            String tail = context.getString(R.string.study_account_login_error);
            message = message + tail;
            presenter.onError(message);
        }
    }

    @Override
    public void onFailure(Throwable e) {
        // The network error text goes through presenter.onError, so the login state is reset here
        // as well.
        String message = ExceptionMessages.getErrorMessage(e);
        presenter.onError(message);
    }

}
