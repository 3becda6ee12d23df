package com.fanzhou.ui;

import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import app.web.scroll.ReloadListener;
import app.web.settings.WebSettingsProvider;
import app.web.view.BaseChromeClient;
import app.web.view.DelegatingWebViewClient;
import app.web.view.PageEventClient;
import app.web.view.WebContentBase;
import app.webview.WebViewCallback;

/**
 * The web screens' handle on their WebView: applies the settings, routes page events to the screen's
 * callback and loading/reload state to its content view, and talks to the page's jsBridge
 * (jsBridge.trigger(event, data) for events, plain calls for named callbacks and options).
 * Built with from(webView)/with(webView) ... create().
 */
public class WebClient {

    /** Appended to the WebView user agent, so pages can tell they run inside the app. */
    public static final String USER_AGENT_SUFFIX = " ElnoRenStudy";
    public static String userAgentSuffix = USER_AGENT_SUFFIX;

    public WebView webView;
    public PageEventClient webViewClient;
    public BaseChromeClient chromeClient;
    public WebContentBase contentView;
    public ReloadListener reloadListener;
    /** Page events reach the screen's callback through this, so the callback can be set after create(). */
    public DelegatingWebViewClient pageCallback = new DelegatingWebViewClient(null);
    public JsBridge jsBridge;
    /** Title given for the page by the opener; page titles go to the callback instead. */
    public String title;
    /** Text the page last handed over through ScrollWebView's text bridge. */
    public String extractedText;
    /** The page's last CLIENT_CHECK_URL_TYPE payload. */
    public String urlTypeInfo;

    public WebClient(WebView webView) {
        this.webView = webView;
    }

    public static Builder from(WebView webView) {
        return new Builder(webView);
    }

    public static Builder with(WebView webView) {
        return new Builder(webView);
    }

    public WebView getWebView() {
        return webView;
    }

    public JsBridge getJsBridge() {
        return jsBridge;
    }

    public String getTitle() {
        return title;
    }

    /** What the page says it is (CLIENT_CHECK_URL_TYPE: {"urlType", "relateId"}), kept as sent. */
    public void checkUrlType(String json) {
        urlTypeInfo = json;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The page's spinner menu text is the title the page is shown under. */
    public void setMenu(String menu) {
        setTitle(menu);
    }

    public void setWebViewCallback(WebViewCallback callback) {
        pageCallback.delegate = callback;
    }

    public void addWebViewCallback(WebViewCallback callback) {
        setWebViewCallback(callback);
    }

    public void setWebViewListener(WebViewCallback callback) {
        setWebViewCallback(callback);
    }

    public void setWebContentView(WebContentBase view) {
        contentView = view;
        if (webViewClient != null) {
            webViewClient.setProgressListener(view);
        }
        if (chromeClient != null) {
            chromeClient.setProgressListener(view);
        }
    }

    public void addScrollHelper(WebContentBase view) {
        setWebContentView(view);
    }

    public void setOnRefreshListener(ReloadListener listener) {
        reloadListener = listener;
    }

    // ---- loading

    public void loadUrl(String url) {
        if (webView != null && url != null) {
            webView.loadUrl(url);
        }
    }

    public void openUrl(String url, String title, Map<String, String> headers) {
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        if (webView == null || url == null) {
            return;
        }
        if (headers == null || headers.isEmpty()) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, headers);
        }
    }

    /**
     * Posts the fields form-encoded; with clearHistory 1 the pages before it are dropped once it has
     * loaded. Headers can't go with a WebView post and are left out.
     */
    public void postUrl(String url, String title, int clearHistory, Map<String, String> fields, Map<String, String> headers) {
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        if (webView == null || url == null) {
            return;
        }
        webView.postUrl(url, encodeForm(fields));
        if (clearHistory == 1) {
            webView.clearHistory();
        }
    }

    public static byte[] encodeForm(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        if (fields != null) {
            try {
                for (Map.Entry<String, String> e : fields.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        return sb.toString().getBytes();
    }

    public void loadHtml(String html) {
        if (webView != null) {
            webView.loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "utf-8", null);
        }
    }

    /** The screen's reload (which knows how the page was opened) if it set one, else the WebView's. */
    public void reload() {
        if (reloadListener != null) {
            reloadListener.onReload();
        } else if (webView != null) {
            webView.reload();
        }
    }

    public void refresh() {
        reload();
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (canGoBack()) {
            webView.goBack();
            pageCallback.onGoBackOrForward(-1);
        }
    }

    /** Back to the first page of the history. */
    public void goHome() {
        if (webView == null) {
            return;
        }
        WebBackForwardList list = webView.copyBackForwardList();
        int steps = list == null ? 0 : -list.getCurrentIndex();
        if (steps < 0 && webView.canGoBackOrForward(steps)) {
            webView.goBackOrForward(steps);
            pageCallback.onGoBackOrForward(steps);
        }
    }

    public void returnHome() {
        goHome();
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void destroy() {
        if (webView == null) {
            return;
        }
        if (webView.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.destroy();
        webView = null;
    }

    public void onTextExtracted(String text) {
        extractedText = text;
    }

    // ---- loading views

    public void showLoading() {
        showLoading(null, false);
    }

    public void showLoading(String msg) {
        showLoading(msg, false);
    }

    public void showLoading(String msg, boolean cancelable) {
        if (contentView != null) {
            contentView.showLoading(msg, cancelable);
        }
    }

    public void hideLoading() {
        if (contentView != null) {
            contentView.hideLoading();
        }
    }

    // ---- file chooser

    public String getCameraFilePath() {
        return chromeClient == null ? null : chromeClient.getCameraFilePath();
    }

    public String getFilePath() {
        return getCameraFilePath();
    }

    public ValueCallback<Uri> getFileCallback() {
        return getUploadCallback();
    }

    public ValueCallback<Uri> getUploadCallback() {
        return chromeClient == null ? null : chromeClient.getFilePathCallback();
    }

    public void setUploadCallback(ValueCallback<Uri> callback) {
        if (chromeClient != null) {
            chromeClient.setFilePathCallback(callback);
        }
    }

    public void setFileCallback(ValueCallback<Uri> callback) {
        setUploadCallback(callback);
    }

    /** A type set here picks the chooser flow over the page's accept attribute. */
    public void setFileInputType(String type) {
        if (chromeClient != null) {
            chromeClient.setAcceptType(type);
        }
    }

    // ---- calls into the page

    /** Runs a script in the page, on the main thread. */
    public void callJs(String script) {
        if (webView == null || TextUtils.isEmpty(script)) {
            return;
        }
        final String url = script.startsWith("javascript:") ? script : "javascript:" + script;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.loadUrl(url);
        } else {
            final WebView view = webView;
            view.post(() -> view.loadUrl(url));
        }
    }

    /** Calls the page's function callbackName with the data. */
    public void callJs(String callbackName, String data) {
        if (!TextUtils.isEmpty(callbackName)) {
            callJs(callbackName + "(" + toJsArgument(data) + ")");
        }
    }

    public void invokeCallback(String callbackName, String data) {
        callJs(callbackName, data);
    }

    public void javascript(String callbackName, String data) {
        callJs(callbackName, data);
    }

    /** An option of a toolbar button, tab or menu is script for the page. */
    public void handleOption(String option) {
        callJs(option);
    }

    public void executeOption(String option) {
        callJs(option);
    }

    public void sendEvent(String event, String data) {
        if (jsBridge != null) {
            jsBridge.trigger(event, data);
        }
    }

    public void sendEvent(String event) {
        sendEvent(event, null);
    }

    public void sendSimpleEvent(String event) {
        sendEvent(event, null);
    }

    public void dispatchEvent(String event, String data) {
        sendEvent(event, data);
    }

    public void dispatchEvent(String event) {
        sendEvent(event, null);
    }

    public void sendResult(String event, String data) {
        sendEvent(event, data);
    }

    public void sendProtocolResult(String event, String data) {
        sendEvent(event, data);
    }

    public void sendCallback(String event, String data) {
        sendEvent(event, data);
    }

    /** Tells the page that the client side of a protocol it called has finished. */
    public void callProtocol(String protocol) {
        sendEvent(protocol, null);
    }

    /**
     * JSON objects and arrays go to the page as they are; any other text as a JS string, so a plain
     * value can't break the script.
     */
    public static String toJsArgument(String data) {
        if (data == null) {
            return "''";
        }
        try {
            Object value = new JSONTokener(data).nextValue();
            if ((value instanceof JSONObject || value instanceof JSONArray)) {
                return data.trim();
            }
        } catch (JSONException ignored) {
        }
        return JSONObject.quote(data);
    }

    /** The page side of the bridge: window.jsBridge. */
    public class JsBridge {
        public void trigger(String event, String data) {
            if (TextUtils.isEmpty(data)) {
                callJs("jsBridge.trigger(" + JSONObject.quote(event) + ")");
            } else {
                callJs("jsBridge.trigger(" + JSONObject.quote(event) + ", " + toJsArgument(data) + ")");
            }
        }
    }

    public static class Builder {
        public WebView webView;
        public int cacheMode = WebSettings.LOAD_DEFAULT;
        public WebSettingsProvider settings;
        public PageEventClient webViewClient;
        public BaseChromeClient chromeClient;
        public DownloadListener downloadListener;

        public Builder(WebView webView) {
            this.webView = webView;
        }

        public Builder setCacheMode(int cacheMode) {
            this.cacheMode = cacheMode;
            return this;
        }

        public Builder setWebAppSettings(WebSettingsProvider settings) {
            this.settings = settings;
            return this;
        }

        public Builder setWebViewClient(PageEventClient client) {
            this.webViewClient = client;
            return this;
        }

        public Builder setWebChromeClient(BaseChromeClient client) {
            this.chromeClient = client;
            return this;
        }

        public Builder setWebDownloadListener(DownloadListener listener) {
            this.downloadListener = listener;
            return this;
        }

        public WebClient create() {
            WebClient client = new WebClient(webView);
            client.jsBridge = client.new JsBridge();
            if (settings != null) {
                settings.configure(webView, cacheMode);
            }
            if (webViewClient != null) {
                webViewClient.setPageListener(client.pageCallback);
                webView.setWebViewClient(webViewClient);
                client.webViewClient = webViewClient;
            }
            if (chromeClient != null) {
                chromeClient.setPageListener(client.pageCallback);
                webView.setWebChromeClient(chromeClient);
                client.chromeClient = chromeClient;
            }
            if (downloadListener != null) {
                webView.setDownloadListener(downloadListener);
            }
            return client;
        }
    }
}
