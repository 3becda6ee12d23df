package app.account.login;

/**
 * Hears the account module for as long as its lifecycle owner lives (AccountManager.addAccountListener).
 * AccountManager calls onRefresh once a sign-in through the login screens completed, onDetached
 * once the account was loaded again from the server (refresh, switch), onShow before a sign-out
 * and onHide after it; the other methods are what listeners override.
 */
public interface AccountListener {

    default void onRefresh() {
        onLogin();
    }

    default void onDetached() {
        onAccountUpdated();
    }

    default void onShow() {
    }

    default void onHide() {
        onLogout();
    }

    /** Signed in. */
    default void onLogin() {
    }

    /** Signed out. */
    default void onLogout() {
    }

    /** The signed-in account was loaded again. */
    default void onAccountUpdated() {
    }
}
