/*
 * Shows a recommendation card whose body is a web page in a WebView, with a reload view for load
 * errors and an optional bottom row. The constructor finds the views, installs the WebViewClient
 * and settings, lets a WebBridgeAttacher fill the handler list, and exposes JsBridge to page
 * scripts. bindData stores the item and loads its URL. It sets the WebView and reload view to the
 * item's height in dp and picks the divider height by data type. The client callbacks and the
 * origin check read the stored item. Page scripts call postNotification; each call is posted to
 * the handler, checked against the card's scheme, host and port, and given to the first handler
 * whose protocol matches.
 */
package app.home.mainpage.holder;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

import app.web.view.ReportingWebViewClient;
import app.log.Logger;
import app.speech.ScreenUtils;
import study.home.mainpage.recommend.BaseRecommendViewHolder;
import study.home.mainpage.recommend.RecommendMarker;
import app.chat.mediapick.JsNotificationHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页的H5卡片
 */

public class WebCardViewHolder extends BaseRecommendViewHolder
        implements RecommendMarker {
    /**
     * Links with this scheme are intercepted and never navigate. One containing NotificationReady
     * is answered by calling jsBridge.setDevice in the page.
     */
    public static final String JS_SCHEME = "jsbridge://";
    public static final String JS_BRIDGE_NAME = "androidjsbridge";
    public static final String NOTIFICATION_READY = "NotificationReady";

    public View container, bottomView, dividerBottom, reloadView;
    public ImageView deleteIcon;
    public WebView webView;
    public RecommendData data;
    /**
     * A no-argument Handler uses the looper of the thread that builds the holder, so bridge
     * messages run on that thread.
     */
    public Handler handler = new Handler();

    /**
     * Filled by the attacher in the constructor. Order matters because only the first matching
     * handler runs.
     */
    public List<JsNotificationHandler> bridges =
            new ArrayList<>();


    public WebViewClient webViewClient = new ReportingWebViewClient() {
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();

            if (url.startsWith(JS_SCHEME)) {
                if (url.contains(NOTIFICATION_READY)) {
                    webView.loadUrl("javascript:jsBridge.setDevice('android')");
                }
                return true;
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                webView.loadUrl(url);
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Every new load hides the reload view, including one started by tapping it.
            reloadView.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The bottom row appears only for RESOURCE items once the page finishes. The callback
            // reads data, so it relies on bindData having stored an item.
            if (data.getDataType().equals("RESOURCE")) {
                bottomView.setVisibility(View.VISIBLE);
            }
            // Reveals the page that bindData made invisible.
            webView.setVisibility(View.VISIBLE);
        }


        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            // Errors from subresources are passed on without showing the reload view; only
            // main-frame failures show it.
            if (!request.isForMainFrame()) {
                super.onReceivedError(view, request, error);
                return;
            }
            if (error.getErrorCode() == -1) { //未知错误时不显示重新加载
                return;
            }

            showReloadButton();
            super.onReceivedError(view, request, error);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (errorCode == -1) { //未知错误时不显示重新加载
                return;
            }

            showReloadButton();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    public WebCardViewHolder(View itemView, WebBridgeAttacher attacher) {
        super(itemView);
        container = itemView.findViewById(R.id.rl_container);
        bottomView = itemView.findViewById(R.id.rl_bottom);
        deleteIcon = itemView.findViewById(R.id.iv_del);
        webView = (WebView) itemView.findViewById(R.id.wv_content);
        webView.setWebViewClient(webViewClient);
        dividerBottom = itemView.findViewById(R.id.view_divider_bottom);
        reloadView = itemView.findViewById(R.id.reload);
        // Reloading the current page triggers onPageStarted, which hides this view again.
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        // The client is set before settings and bridges, so the first load from bindData already
        // goes through it.
        configureWebView();
        attachBridge(attacher);
        // Page scripts reach JsBridge under the name androidjsbridge.
        webView.addJavascriptInterface(new JsBridge(), JS_BRIDGE_NAME);
    }


    private void configureWebView() {
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
    }


    @SuppressWarnings("deprecation")
    @Override
    public void bindData(RecommendData data) {
        container.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the space sized below, so the card's height does not
        // change when the page appears.
        webView.setVisibility(View.INVISIBLE);
        bottomView.setVisibility(View.GONE);
        reloadView.setVisibility(View.GONE);
        if (data == null) {
            return;
        }
        // Stored before loading because the client callbacks and isCardOrigin read this field.
        this.data = data;
        webView.loadUrl(data.getUrl());
        // The height comes from the item in dp; the reload view gets the same pixel height so it
        // fills the page area.
        int wh = ScreenUtils.dpToPx(webView.getContext(), data.getWebHeight());
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        params.height = wh;
        webView.setLayoutParams(params);

        ViewGroup.LayoutParams params2 = reloadView.getLayoutParams();
        params2.height = wh;
        reloadView.setLayoutParams(params2);

        // The divider is 1dp by default and 10dp for CLOUMN items. Only RESOURCE items get a
        // delete-icon click.
        int dh = ScreenUtils.dpToPx(dividerBottom.getContext(), 1);
        if (data.getDataType().equals("RESOURCE")) {
            bindClick(deleteIcon, data);
        } else if (data.getDataType().equals("CLOUMN")) {
            dh = ScreenUtils.dpToPx(dividerBottom.getContext(), 10);
        }
        ViewGroup.LayoutParams paramsDivider = dividerBottom.getLayoutParams();
        paramsDivider.height = dh;
        dividerBottom.setLayoutParams(paramsDivider);

        container.setVisibility(View.VISIBLE);
    }

    public void showReloadButton() {
        if (reloadView != null) {
            reloadView.setVisibility(View.VISIBLE);
        }
    }


    public class JsBridge {

        /**
         * Runs on the thread that calls into the WebView interface, so the work is posted to
         * handler before touching views or handlers.
         */
        @JavascriptInterface
        public void postNotification(final String type, final String data) {
            Logger.debug(type);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The check uses the page URL at run time, so a message is dropped if the
                        // WebView has since navigated to another origin.
                        if (!isCardOrigin(webView.getUrl())) {
                            return;
                        }
                        // Stops at the first handler whose protocol matches. A type no handler
                        // matches is ignored.
                        for (JsNotificationHandler bridge : bridges) {
                            if (bridge.matchesProtocol(type)) {
                                bridge.execute(data);
                                break;
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        }


    }

    private boolean isCardOrigin(String url) {
        if (data == null || url == null || data.getUrl() == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri card = Uri.parse(data.getUrl());
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(card.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(card.getHost())
                && page.getPort() == card.getPort();
    }

    private void bindClick(View v, final RecommendData data) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onRecommendViewClick(v, data);
                }
            }
        });
    }


    private void attachBridge(WebBridgeAttacher attacher) {
        // Without an attacher the list stays empty, and every notification is dropped after the
        // origin check.
        if (attacher != null) {
            attacher.attach(webView, bridges);
        }
    }

    public interface WebBridgeAttacher {
        void attach(WebView webView, List<JsNotificationHandler> bridges);
    }


}
