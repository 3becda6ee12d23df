/*
 * configure applies a fixed set of WebView settings: JavaScript, zoom with hidden controls, wide
 * viewport, 100% text zoom, and DOM, app-cache and database storage under the app's cache
 * directory. It also applies the caller's cache mode and appends a suffix to the user agent, which
 * escapeUnicode escapes to printable ASCII. On Android 8.1 and later it feeds a list source into
 * the Safe Browsing allowlist. The configured WebSettings is kept so that getSettings can return
 * it afterwards.
 */
package app.web.settings;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fanzhou.ui.WebClient;

import app.util2.CommonUtils2;
import app.webview2.ListSourceHolder;

import java.util.List;

public class WebSettingsConfigurator implements WebSettingsProvider {
    /**
     * Null until configure has run; after that it holds the settings of the last WebView
     * configured.
     */
    public WebSettings settings;

    @Override
    public WebSettings getSettings() {
        return settings;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public WebSettingsProvider configure(WebView webView, int cacheMode) {
        this.settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setSavePassword(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDisplayZoomControls(false);

        // 文字缩放比例固定为100%
        settings.setTextZoom(100);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAllowFileAccess(true);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // cacheMode is passed straight through, so the caller chooses a WebSettings constant such
        // as LOAD_DEFAULT.
        settings.setCacheMode(cacheMode);

        settings.setDomStorageEnabled(true); // 缓存数据
        // A single cache directory serves both the app cache and the database storage.
        String dir = webView.getContext().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(dir);
        settings.setAppCacheEnabled(true);
        settings.setDatabasePath(dir);
        settings.setDatabaseEnabled(true);
        // 设置和资源访问有关的内容
        // 不允许file URL中的JS访问其他file URL的内容
        settings.setAllowFileAccessFromFileURLs(false);
        // The suffix is appended before escaping, so it also ends up as printable ASCII in the
        // user-agent header.
        String ua = settings.getUserAgentString();
        ua += WebClient.userAgentSuffix;
        ua = escapeUnicode(ua);
        settings.setUserAgentString(ua);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //媒体播放不需要用户手势触发
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are allowed only for this WebView, and only on Android 5.0 and
            // later, where the call exists.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setBackgroundColor(Color.WHITE);
        registerSafeBrowsing(webView);

        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);
        return this;
    }


    /**
     * On Android 8.1 and later, observes the list source without tying the observer to any
     * lifecycle owner. Each emitted list that CommonUtils2.isAnyCollectionEmpty does not report as
     * empty replaces the Safe Browsing allowlist. The result callback ignores both success and
     * failure.
     */
    private void registerSafeBrowsing(WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            ListSourceHolder.getInstance().getSource().loadItems(webView.getContext()).observeForever(new Observer<List<String>>() {
                @Override
                public void onChanged(@Nullable List<String> list) {
                    if (CommonUtils2.isAnyCollectionEmpty(list)) {
                        return;
                    }
                    WebView.setSafeBrowsingWhitelist(list, new ValueCallback<Boolean>() {
                        @Override
                        public void onReceiveValue(Boolean aBoolean) {
                        }
                    });
                }
            });

        }

    }


    private String escapeUnicode(String input) {
        StringBuffer b = new StringBuffer();
        int length = input.length();
        for (int i = 0; i < length; i++) {
            char c = input.charAt(i);
            if (c > 31 && c < 127) {
                b.append(c);
            } else {
                b.append(String.format("\\u%04x", (int) c));
            }
        }
        return b.toString();
    }
}
