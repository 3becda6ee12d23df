/*
 * Forwards WebView page events to the optional progressListener and pageListener, showing a
 * loading state when a page starts and hiding it when it finishes. Resource requests are answered
 * from LocalResourceLoader when it accepts the URL and returns a response, otherwise by the
 * default handling. The two shouldInterceptRequest overloads are split by API level so only one
 * does the local lookup on a given device.
 */
package app.web.view;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.Nullable;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import app.common.offline.resource.LocalResourceLoader;

public class ResourceInterceptClient extends PageEventClient {

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        if (pageListener != null) {
            pageListener.onUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (progressListener != null) {
            progressListener.hideLoading();
        }
        if (pageListener != null) {
            pageListener.onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (progressListener != null) {
            // Loading is shown with an empty message here and hidden again in onPageFinished.
            progressListener.showLoading("", false);
        }
        if (pageListener != null) {
            pageListener.onPageStarted(view, url,favicon);
        }
    }

    @Override
    public void onReceivedError(WebView webview, int errorCode, String error, String url) {
        // The message is built first but used only for the reload prompt; errorCode -1 returns
        // before any prompt, listener or default handling runs.
        String errorContent = String.format("errorCode=%d,\ndescription=%s,\nfailingUrl=%s", new Object[]{Integer.valueOf(errorCode), error, url});
        if (errorCode == -1)
            return;
        if (progressListener != null) {
            progressListener.showReloadMessage(errorContent);
        }
        // A page listener replaces the default error handling rather than adding to it.
        if (pageListener != null) {
            pageListener.onReceivedError(webview, errorCode, error, url);
        } else {
            super.onReceivedError(webview, errorCode, error, url);
        }
    }

    @Override
    public void onReceivedSslError(WebView webview, SslErrorHandler handler, SslError sslerror) {
        String errorContent = String.format("sslError=%s", new Object[]{Integer.valueOf(sslerror.getPrimaryError())});
        // The handler is passed on untouched; with no listener, the request is cancelled here.
        if (pageListener != null) {
            pageListener.onReceivedSslError(webview, handler, sslerror);
        } else {
            handler.cancel();
        }
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        try {
            // On API 21 and above the WebView calls the request overload, whose default
            // implementation calls this one, so the version check keeps the local lookup from
            // running twice.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (LocalResourceLoader.canLoadUrl(url)) {
                    String filePath = url;
                    WebResourceResponse response = LocalResourceLoader.loadUrl(view.getContext().getApplicationContext(), filePath);
                    // A null response from the loader falls back to normal loading.
                    if (response == null) {
                        return super.shouldInterceptRequest(view, url);
                    }
                    return response;
                }
                return super.shouldInterceptRequest(view, url);
            }
            return super.shouldInterceptRequest(view, url);
        } catch (Throwable e) {
            // Any failure falls back to normal loading instead of breaking the request.
            return super.shouldInterceptRequest(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (pageListener != null) {
            // The listener gets the first say; returning true stops the WebView from loading the
            // URL.
            if (pageListener.onOverridUrlLoading(view, url)) {
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri uri = request.getUrl();
                // Same lookup as the string overload, keyed on the request's Uri for API 21 and
                // above.
                if (LocalResourceLoader.canLoadUri(uri)) {
                    WebResourceResponse response = LocalResourceLoader.loadUri(view.getContext().getApplicationContext(), uri);
                    if (response == null) {
                        return super.shouldInterceptRequest(view, request);
                    }
                    return response;
                }
                return super.shouldInterceptRequest(view, request);
            }
            return super.shouldInterceptRequest(view, request);
        } catch (Throwable e) {
            return super.shouldInterceptRequest(view, request);
        }
    }
}
