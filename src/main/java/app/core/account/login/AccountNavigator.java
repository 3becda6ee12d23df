package app.core.account.login;

import android.content.Intent;

/**
 * Opens the sign-in screens for the account module: the login screen, and web pages of the
 * sign-in flow (a unit's login or binding page).
 */
public interface AccountNavigator {

    /** The intent of the login screen. */
    Intent createIntent();

    /** Opens the login screen. */
    void navigate();

    void openLoginPage();

    void openUrl(String url);

    /** type: the kind of account page (2 a library account, 3 another unit account). */
    void openUrl(String url, int type);

    void openUrl(String title, String url);
}
