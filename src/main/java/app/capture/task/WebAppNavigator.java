package app.capture.task;

import android.webkit.WebView;

import com.fanzhou.ui.WebClient;

/**
 * Back navigation of a web viewer through its page history: the viewer goes back in the WebView while
 * there is history, and closes itself on the first page.
 */
public class WebAppNavigator {

    private final WebClient webClient;

    public WebAppNavigator(WebClient webClient) {
        this.webClient = webClient;
    }

    private WebView webView() {
        return webClient == null ? null : webClient.getWebView();
    }

    public boolean canGoBack() {
        WebView webView = webView();
        return webView != null && webView.canGoBack();
    }

    public boolean isFirstPage() {
        return !canGoBack();
    }

    public boolean isAtFirstPage() {
        return isFirstPage();
    }

    /** Goes back one page; false when there is no page to go back to. */
    public boolean goBack() {
        WebView webView = webView();
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
