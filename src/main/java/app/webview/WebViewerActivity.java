/*
 * Shows one web page whose URL and title come from the launching intent. onCreate sets the layout,
 * binds the title bar, and builds a WebClient from a settings configurator, a web view client, a
 * chrome client and a download listener; it then attaches webViewCallback and loads the URL.
 * webViewCallback forwards page events to the public handle methods, which subclasses can
 * override. The back key steps back through page history before closing, while the title-bar
 * button and a rightward fling close the page at once with the shared exit animation.
 */
package app.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fanzhou.R;
import com.fanzhou.ui.WebClient;

import app.base.ResourceUtils;
import app.web.settings.ExternalDownloadListener;
import app.web.settings.WebSettingsConfigurator;
import app.web.view.FileChooserClient;
import app.web.view.ResourceInterceptClient;
import app.web.view.WebContentView;

public class WebViewerActivity extends SwipeBackActivity implements GestureDetector.OnGestureListener {

    public final String TAG = WebViewerActivity.class.getSimpleName();
    public WebClient webClient;
    public String pageUrl;
    public Button backButton;
    public TextView titleView;

    /**
     * Created together with the activity, so it already exists when onCreate attaches it; every
     * page event passes through these overrides into the handle methods.
     */
    public WebViewCallback webViewCallback = new WebViewCallback() {

        @Override
        public boolean onOverridUrlLoading(WebView view, String url) {
            // The URL is loaded into the same view, and true reports it as handled.
            loadUrlInView(view, url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            WebViewerActivity.this.handlePageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            WebViewerActivity.this.handlePageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            WebViewerActivity.this.handleReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            WebViewerActivity.this.handleSslError(view, handler, error);
        }
    };

    public void readUrlFromIntent() {
        // getStringExtra returns null when the extra is absent, in which case onCreate loads
        // nothing.
        pageUrl = getIntent().getStringExtra("url");
    }

    public void handlePageStarted(WebView view, String url, Bitmap favicon) {

    }

    public void handlePageFinished(WebView view, String url) {

    }

    public void handleSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The default hook cancels the load on any SSL error instead of proceeding.
        handler.cancel();
    }

    public void handleReceivedError(WebView view, int errorCode, String description, String failingUrl) {

    }

    public void handleBack() {
        // Walks back through the web history first; the activity closes only when there is no
        // earlier page.
        if (webClient.canGoBack()) {
            webClient.goBack();
        } else {
            finish();
            overridePendingTransition(ResourceUtils.getResourceId(this, "anim", "scale_in_left"),
                    ResourceUtils.getResourceId(this, "anim", "slide_out_right"));
        }
    }


    public void applyLayout() {
        // Must run before injectViews and the findViewById calls in onCreate, because they look up
        // views in this layout.
        setContentView(ResourceUtils.getResourceId(this, "layout", "webviewer"));
    }

    public void loadUrlInView(WebView view, String url) {
        view.loadUrl(url);
    }

    public void injectViews() {
        backButton = (Button) findViewById(ResourceUtils.getResourceId(this, "id", "btnBack"));
        titleView = (TextView) findViewById(ResourceUtils.getResourceId(this, "id", "tvTitle"));
        titleView.setText(getIntent().getStringExtra("title"));
        titleView.setVisibility(View.VISIBLE);
        // Unlike the back key, this button closes the activity without stepping back through page
        // history.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(ResourceUtils.getResourceId(WebViewerActivity.this, "anim", "scale_in_left"),
                        ResourceUtils.getResourceId(WebViewerActivity.this, "anim", "slide_out_right"));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the base class back handling and its animation are replaced by
        // handleBack.
        handleBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLayout();
        injectViews();
        // The web view and container ids come from the generated R class, unlike the name lookups
        // used for the title bar.
        WebView webView = (WebView) findViewById(R.id.webview);
        webClient = WebClient.with(webView)
                .setWebAppSettings(new WebSettingsConfigurator())
                .setWebViewClient(new ResourceInterceptClient())
                .setWebChromeClient(new FileChooserClient(this))
                .setWebDownloadListener(new ExternalDownloadListener(this)).create();
        LinearLayout webViewer = (LinearLayout) findViewById(R.id.webviewer);
        // The content view wraps the webviewer container together with the client, so it is set
        // only after create() has built that client.
        webClient.setWebContentView(new WebContentView(webViewer, webClient));
        webClient.setWebViewCallback(webViewCallback);
        readUrlFromIntent();
        // Without a url extra, nothing is loaded.
        if (pageUrl != null) {
            webClient.loadUrl(pageUrl);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webClient is assigned in onCreate, so it is present here once creation has completed.
        webClient.destroy();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // GestureDetector.onTouchEvent returns this value for a down event, so false leaves the
        // down event unconsumed.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        //从左往右滑动
        boolean xPosition = ((e2.getX() - e1.getX()) > (Math.abs(e2.getY() - e1.getY())));

        // 相对起始位置，滑动过程中手指的距离（向右为正）
        float distance = e2.getX() - e1.getX();

        //判断是否在合适的位置，在距离超过50，移动的速率超过50时：
        //防止误触，返回上一页
        boolean offset = distance > 50 && Math.abs(velocityX) > 50;


        // Both tests must hold. A fling from (100, 300) to (220, 330) moves 120 right and 30
        // vertically, so it counts as mainly rightward; with 120 over 50 and a horizontal speed of
        // 800, it closes the page. A 40-pixel move is ignored however fast it is.
        if (xPosition && offset) {
            finish();
            overridePendingTransition(ResourceUtils.getResourceId(this, "anim", "scale_in_left"),
                    ResourceUtils.getResourceId(this, "anim", "slide_out_right"));
            return true;
        }

        // Leftward, mostly vertical or short flings are left unconsumed.
        return false;
    }


    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // This listener consumes no scroll and no single tap.
        return false;
    }


    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
