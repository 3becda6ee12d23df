package app.account.login;

/**
 * Opens a page of the sign-in flow.
 */
public interface UrlHandler {

    void openUrl(String title, String url);
}
