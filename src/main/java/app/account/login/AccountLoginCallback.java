package app.account.login;

import com.elnoren.study.account.model.Account;

/**
 * Hears how a refresh or a switch of the signed-in account ended.
 */
public interface AccountLoginCallback {

    /** The account was loaded. */
    void onSuccess(Account account);

    /** The account was loaded by a switch that keeps the listeners' state (see AccountSwitchLoginHandler). */
    void onAccount(Account account);

    /** The account could not be loaded; show says whether the message is shown. */
    void onError(String message, boolean show);

    /** A message that goes with an account that was loaded anyway. */
    void onError(String message);

    /** The sign-in can't be restored: the account is signed out. */
    void onFatalError(String message, boolean show);

    /** The account has to open a page first. */
    void onRedirect(String from, String to);

    /** The request ended without a result. */
    void onFinish();
}
