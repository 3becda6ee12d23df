package com.fanzhou.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.base.BaseActivity;

/**
 * A screen with a title bar and a web page (the older web viewer that WebAppWebViewer builds on):
 * subclasses give the layout (initContentView), look up their views (injectViews, after this class has
 * found the web view, title and tool bar), set gestures (initGestureDetector) and connect the web
 * client (initWebClient). The "url" and "title" extras are opened when given.
 */
public class TitledWebViewer extends BaseActivity {

    public WebClient webClient;
    public TextView tvTitle;
    public View toolView;
    public String title;
    public GestureDetector gestureDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        injectViews();
        initGestureDetector();
        initWebClient();
        String t = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(t)) {
            title = t;
            tvTitle.setText(t);
        }
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    public void initContentView() {
        setContentView(R.layout.titled_webview_gccx);
    }

    public void injectViews() {
        WebView webView = findViewById(R.id.webView);
        tvTitle = findViewById(R.id.tvTitle);
        toolView = findViewById(R.id.toolView);
        webClient = WebClient.from(webView).create();
    }

    public void initGestureDetector() {
    }

    public void initWebClient() {
    }

    public void loadUrl(String url) {
        webClient.loadUrl(url);
    }

    public void evaluateJs(String script) {
        webClient.callJs(script);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        if (webClient != null && webClient.canGoBack()) {
            webClient.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        if (webClient != null) {
            webClient.destroy();
        }
        super.onDestroy();
    }
}
