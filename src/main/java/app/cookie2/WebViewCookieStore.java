/*
 * Keeps OkHttp cookies in the WebView CookieManager, so HTTP calls and web pages in the app share
 * one cookie set per URL.
 */
package app.cookie2;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import reader.bitmap.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 利用 webview 保存 cookie
 */
public class WebViewCookieStore implements CookieStore {
    @Override
    public void saveCookies(HttpUrl url, List<Cookie> cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookie acceptance is switched on for the whole app before anything is written.
        cookieManager.setAcceptCookie(true);
        for (Cookie cookie : cookies) {
            // Each cookie is stored as its Set-Cookie text under the full request URL.
            cookieManager.setCookie(url.url().toString(), cookie.toString());
        }
        //如果版本太低，cookie立即生效
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    public List<Cookie> loadCookies(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<Cookie>();
        // getCookie returns every matching pair in one header string, such as a=1; b=2, which is
        // split and parsed pair by pair; pairs that fail to parse are dropped.
        String cookieStr = CookieManager.getInstance().getCookie(url.url().toString());
        if (!CollectionUtils.isEmpty(cookieStr)) {
            //okhttp 的 Cookie.parse 每次只能解析一个cookie
            String[] cookieArray = cookieStr.split(";");
            for (String cookieItem : cookieArray) {
                Cookie cookie = Cookie.parse(url, cookieItem);
                if (cookie != null) {
                    cookies.add(cookie);
                }
            }
        }
        return cookies;
    }
}
