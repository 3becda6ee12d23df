/*
 * Wraps the WebView CookieManager so the app can read, write and clear cookies through SafeRunner.
 * getCookie2 returns the raw cookie string for a URL, and getCookieList builds on it by splitting
 * that string and re-rendering each piece through okhttp's Cookie. The writers turn cookie
 * acceptance on before storing. On API 21 and later, data is persisted with flush(); older
 * releases use CookieSyncManager.
 */
package app.net.util;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import app.util2.CommonUtils2;
import app.util2.SafeRunner;
import app.util2.ThrowingRunnable;
import app.util2.ThrowingSupplier;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class CookieUtils {
	/**
	 * 清除所有的缓存Cookie
	 */
	public static void clearAllCookies(final ValueCallback<Boolean> callback){
		SafeRunner.runSafely(new ThrowingRunnable() {
			@Override
			public void run() throws Throwable {
				// The callback is only handed to the API 21+ removeAllCookies, which is
				// asynchronous; the older branch clears synchronously and never invokes it.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
					CookieManager.getInstance().removeAllCookies(callback);
					CookieManager.getInstance();
					CookieManager.getInstance().flush();
				}else {
					CookieManager.getInstance().removeAllCookie();
					CookieSyncManager.getInstance().sync();
					CookieSyncManager.getInstance().startSync();
				}
			}
		});
	}

	public static List<String> getCookieList(final String url) {
		// The empty list passed here is the fallback result given to SafeRunner.runOrDefault.
		return SafeRunner.runOrDefault(new ArrayList<String>(), new ThrowingSupplier<List<String>>() {
			@Override
			public List<String> run() throws Throwable {
				List<String> cookieList = new ArrayList<String>();
				String cookies = getCookie2(url);
				if(CommonUtils2.isNotBlank(cookies)) {
					// CookieManager joins pairs with "; ", so "a=1; b=2" splits into "a=1" and "
					// b=2", with the leading space left for Cookie.parse to handle.
					String[] cookieArray = cookies.split(";");
					for(String cookieString : cookieArray) {
                        // The parsed URL supplies the default domain and path, and pieces that
                        // okhttp cannot parse come back null and are dropped.
                        Cookie cookie = Cookie.parse(HttpUrl.parse(url), cookieString);
                        if(cookie != null) {
							// toString gives okhttp's Set-Cookie style rendering, so an entry can
							// carry attributes beyond the bare name=value pair.
							String content = cookie.toString();
							if(CommonUtils2.isNotBlank(content)) {
								cookieList.add(content);
							}
						}						
					}
				}
				return cookieList;
			}});		
	}

	public static void setCookie(final String url, final String cookie) {
		// A null url or cookie silently does nothing.
		if(url != null && cookie != null) {
			SafeRunner.runSafely(new ThrowingRunnable() {
				@Override
				public void run() throws Throwable {
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.setAcceptCookie(true);
					cookieManager.setCookie(url, cookie);
				}});
		}
	}

	public static void setCookies(final String url, final List<String> cookies) {
		if(url != null && cookies != null) {
			SafeRunner.runSafely(new ThrowingRunnable() {
				@Override
				public void run() throws Throwable {
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.setAcceptCookie(true);
					for(String cookie : cookies) {
						if(cookie != null) {
							cookieManager.setCookie(url, cookie);
						}
					}
					// Unlike setCookie, this persists the batch right after writing it.
					if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
						cookieManager.flush();
					}else {
						CookieSyncManager.getInstance().sync();
					}
				}});
		}
	}

	public static String getCookie2(final String url) {
		// Returns null for a null url, and also passes through whatever CookieManager.getCookie
		// gives when no cookie is stored.
		if(url == null) return null;
		return SafeRunner.runOrDefault(null, new ThrowingSupplier<String>() {
			@Override
			public String run() {
				CookieManager cookieManager = CookieManager.getInstance();
				return cookieManager.getCookie(url);
			}});		
	}
}
