package app.study.mobile.webapp.view.callback;

import android.webkit.WebView;

/**
 * Told each time the user scrolls the page of a web viewer.
 */
public interface WebViewScrollListener {
    void onWebViewScroll(WebView webView);
}
