/*
 * Adapts a CookieStore to OkHttp's CookieJar, passing cookies to and from the store per URL.
 */
package app.cookie2;

import reader.bitmap.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 基于CookieStore实现的CookieJar。
 */
public class StoreCookieJar implements CookieJar {

    public CookieStore cookieStore;

    public StoreCookieJar(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        // A new list is returned each time, empty when there is no store or the store has nothing
        // for the URL, so OkHttp never receives the store's own list.
        List<Cookie> cookies = new ArrayList<>();
        if (cookieStore != null) {
            List<Cookie> storeCookies = cookieStore.loadCookies(url);
            if (!CollectionUtils.isEmpty(storeCookies)) {
                cookies.addAll(storeCookies);
            }
        }
        return cookies;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if (cookieStore == null) {
            return;
        }
        cookieStore.saveCookies(url, cookies);
    }
}
