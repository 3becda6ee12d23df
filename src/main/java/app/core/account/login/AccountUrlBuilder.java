package app.core.account.login;

import app.misavio.settings.ApiUrls;

/**
 * Pages that sign the account in to its unit's services: the passport's cookie page of the
 * unit (fid), or of the default unit.
 */
public class AccountUrlBuilder {

    public static String byFid(String fid) {
        return ApiUrls.cookiesUrl(fid);
    }

    public static String defaultUrl() {
        return ApiUrls.cookiesUrl(null);
    }
}
