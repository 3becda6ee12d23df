package app.login.account;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Login links that other apps open this app with: scheme "cxstudy", host "cxstudy", path
 * "/login", and the login parameters (fid, fidType, token, ...) in the query.
 */
public class CxstudyLoginUri {

    public static final String SCHEME = "cxstudy";
    public static final String HOST = "cxstudy";
    public static final String PATH = "/login";

    public static boolean isCxstudyLoginUri(Uri uri) {
        return uri != null && SCHEME.equalsIgnoreCase(uri.getScheme())
                && HOST.equalsIgnoreCase(uri.getHost()) && PATH.equals(uri.getPath());
    }

    /** The query parameters of a login link; null when the link is not one or has none. */
    public static Map<String, String> parseLoginParams(Uri uri) {
        if (!isCxstudyLoginUri(uri) || uri.getQueryParameterNames().isEmpty()) {
            return null;
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }
}
