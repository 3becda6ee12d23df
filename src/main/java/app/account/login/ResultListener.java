/*
 * Receives the outcome of a request as a message, an error text or a cancel.
 */
package app.account.login;

/**
 * 结果监听器
 */
public interface ResultListener {
    void onSuccess(String message);

    void onError(String error);

    void onCancel();
}
