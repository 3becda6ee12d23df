/*
 * Holds the page and progress listeners that subclasses notify of WebView events; adds no behavior
 * of its own.
 */
package app.web.view;

import app.webview.WebViewCallback;

public class PageEventClient extends ReportingWebViewClient {
    public WebViewCallback pageListener;
    public WebContentBase progressListener;


    public void setPageListener(WebViewCallback pageListener) {
        this.pageListener = pageListener;
    }

    public void setProgressListener(WebContentBase progressListener) {
        this.progressListener = progressListener;
    }
}
