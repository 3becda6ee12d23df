/*
 * Forwards each ResultListener call to the listener AccountManager currently holds, looking it up
 * afresh on every call so a listener set or replaced later is still reached; when none is set the
 * call is dropped.
 */
package app.account.login;

import com.elnoren.study.account.AccountManager;

public class ListenerDelegate implements ResultListener {

    @Override
    public void onSuccess(String message) {
        ResultListener listener = AccountManager.getInstance().getResultListener();
        if (listener != null) {
            listener.onSuccess(message);
        }
    }

    @Override
    public void onError(String error) {
        ResultListener listener = AccountManager.getInstance().getResultListener();
        if (listener != null) {
            listener.onError(error);
        }
    }

    @Override
    public void onCancel() {
        ResultListener listener = AccountManager.getInstance().getResultListener();
        if (listener != null) {
            listener.onCancel();
        }
    }

}
