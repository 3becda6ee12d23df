/*
 * Receives page-load events. Subclasses must handle the URL override, page start and finish, load
 * errors and SSL errors. Title changes, history updates and back/forward steps default to doing
 * nothing, so only the ones needed are overridden.
 */
package app.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

public abstract class WebViewCallback {

    public abstract boolean onOverridUrlLoading(WebView view, String url);
    public abstract void onPageStarted(WebView view, String url, Bitmap favicon);
    public abstract void onPageFinished(WebView view, String url);
    public abstract void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
    public abstract void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
    public void onReceivedTitle(WebView view, String title) {

    }
    public void onUpdateVisitedHistory(WebView view, String url, boolean isReload) {

    }
    public void onGoBackOrForward(int steps) {}

}
