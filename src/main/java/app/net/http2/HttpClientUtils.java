package app.net.http2;

import android.webkit.CookieManager;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import app.cookie2.HttpConfig;

/**
 * Support for requests made with the Apache client: the app's User-Agent, and the cookies a
 * response sets, kept in the shared cookie store so web pages see the same session.
 */
public class HttpClientUtils {

    public static final String userAgent = HttpConfig.USER_AGENT;

    public static void saveCookies(String url, HttpResponse response) {
        if (url == null || response == null) {
            return;
        }
        CookieManager manager = CookieManager.getInstance();
        for (Header header : response.getHeaders("Set-Cookie")) {
            manager.setCookie(url, header.getValue());
        }
        manager.flush();
    }
}
