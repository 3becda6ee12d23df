/*
 * Callback handed a WebView instance through onWebView.
 */
package app.web.callback;

import android.webkit.WebView;

public interface WebViewCallback {
    void onWebView(WebView webView);
}
