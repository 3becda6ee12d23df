package app.core.account.login;

/**
 * Pages that sign the account in to its unit's services: the passport's cookie page of the
 * unit (fid), or of the default unit.
 */
public class AccountUrlBuilder {

    public static final String COOKIES_URL = "https://passport.learning.example/api/cookies";

    public static String byFid(String fid) {
        return fid == null || fid.trim().isEmpty() ? defaultUrl() : COOKIES_URL + "?fid=" + fid;
    }

    public static String defaultUrl() {
        return COOKIES_URL;
    }
}
