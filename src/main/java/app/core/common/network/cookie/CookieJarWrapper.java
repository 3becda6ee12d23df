package app.core.common.network.cookie;

import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Hands an OkHttp client the app's cookie store; a failing store gives no cookies instead of failing the call.
 */
public class CookieJarWrapper implements CookieJar {
    private final CookieJar cookieJar;

    public CookieJarWrapper(CookieJar cookieJar) {
        this.cookieJar = cookieJar;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if (cookieJar != null) {
            cookieJar.saveFromResponse(url, cookies);
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = cookieJar != null ? cookieJar.loadForRequest(url) : null;
        return cookies != null ? cookies : Collections.<Cookie>emptyList();
    }
}
