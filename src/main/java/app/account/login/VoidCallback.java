/*
 * Single callback fired when an operation finishes, carrying no result.
 */
package app.account.login;

/**
 * 回调
 */
public interface VoidCallback {
    void onFinished();
}
