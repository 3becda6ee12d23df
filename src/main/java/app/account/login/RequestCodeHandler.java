/*
 * Passes a RequestCodeResult to the ListenerDelegate: the server message goes to onSuccess or
 * onError by the reply's status, and a network failure becomes an error text from
 * ExceptionMessages.
 */
package app.account.login;

import android.content.Context;

import app.network.callback.ApiCallback;
import com.elnoren.study.account.RequestCodeResult;
import exception.message.ExceptionMessages;

/**
 * 请求验证码结果处理
 */

public class RequestCodeHandler implements ApiCallback<RequestCodeResult> {

    public Context context;
    public ListenerDelegate listener;

    public RequestCodeHandler(Context context, ListenerDelegate listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public void onResponse(RequestCodeResult result) {
        if (result.isStatus()) {
            listener.onSuccess(result.getMes());
        } else {
            // The same message field is used on both paths, so a failed status reports whatever
            // text the server put there.
            listener.onError(result.getMes());
        }
    }

    @Override
    public void onFailure(Throwable e) {
        String message = ExceptionMessages.getErrorMessage(e);
        listener.onError(message);
    }

}
