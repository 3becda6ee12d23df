/*
 * Passes each WebView and navigation callback on to whichever callback the public delegate field
 * holds at the moment of the call, so the delegate can be swapped or cleared at any time. When the
 * field is null, the void callbacks do nothing and onOverridUrlLoading answers false.
 */
package app.web.view;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import app.webview.WebViewCallback;

/**
 * Forwards each callback to the wrapped callback; with a null delegate, the void callbacks do
 * nothing, except that an SSL error is cancelled.
 */
public class DelegatingWebViewClient extends WebViewCallback {

    /**
     * Read afresh on every callback and never copied, so an assignment takes effect from the next
     * event.
     */
    public WebViewCallback delegate;

    public DelegatingWebViewClient(WebViewCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onGoBackOrForward(int steps) {
        if (null != delegate) {
            delegate.onGoBackOrForward(steps);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap icon) {
        if (null != delegate) {
            delegate.onPageStarted(view, url, icon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (null != delegate) {
            delegate.onPageFinished(view, url);
        }
    }

    @Override
    public void onUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (null != delegate) {
            delegate.onUpdateVisitedHistory(view, url, isReload);
        }
    }

    /**
     * Returns the delegate's answer; with no delegate, false tells the WebView to load the URL
     * itself.
     */
    @Override
    public boolean onOverridUrlLoading(WebView view, String url) {
        if (null != delegate) {
            return delegate.onOverridUrlLoading(view, url);
        }
        return false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (null != delegate) {
            delegate.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (null != delegate) {
            delegate.onReceivedSslError(view, handler, error);
        } else {
            // With no delegate the request is cancelled, so it does not hang.
            handler.cancel();
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (null != delegate) {
            delegate.onReceivedTitle(view, title);
        }
    }

}
