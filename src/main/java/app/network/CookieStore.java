/*
 * Bridges OkHttp's cookie handling to CookieUtils' string storage, keyed by the request URL.
 * Responses store each cookie's string form; requests read the stored string back and parse it
 * into Cookie objects. Both directions run inside SafeRunner wrappers.
 */
package app.network;

import app.network.http.CookieJar2;
import app.net.util.CookieUtils;
import app.util2.CommonUtils2;
import app.util2.SafeRunner;
import app.util2.ThrowingRunnable;
import app.util2.ThrowingSupplier;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class CookieStore implements CookieJar2 {

    @Override
    public void saveFromResponse(final HttpUrl url, final List<Cookie> cookies) {
        SafeRunner.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                // A null URL or cookie list stores nothing.
                if (url == null || cookies == null) return;
                List<String> cookieStrings = new ArrayList<>();
                for (Cookie cookie : cookies) {
                    cookieStrings.add(cookie.toString());
                }
                CookieUtils.setCookies(url.toString(), cookieStrings);
            }
        });
    }

    @Override
    public List<Cookie> loadForRequest(final HttpUrl url) {
        // A fresh empty list is passed as the fallback value.
        return SafeRunner.runOrDefault(new ArrayList<Cookie>(), new ThrowingSupplier<List<Cookie>>() {
            @Override
            public List<Cookie> run() throws Throwable {
                List<Cookie> cookies = new ArrayList<>();
                String cookieString = CookieUtils.getCookie2(url.toString());
                if (CommonUtils2.isNotBlank(cookieString)) {
                    // The stored string is split on ";", so "a=1; b=2" yields two pieces. Each
                    // piece is parsed against the request URL, and pieces that `Cookie.parse`
                    // rejects (returns null) are skipped.
                    String[] ss = cookieString.split(";");
                    for (String s : ss) {
                        Cookie cookie = Cookie.parse(url, s);
                        if (cookie != null) {
                            cookies.add(cookie);
                        }
                    }
                }
                return cookies;
            }
        });
    }
}
