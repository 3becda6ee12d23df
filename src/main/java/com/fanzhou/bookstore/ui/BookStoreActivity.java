package com.fanzhou.bookstore.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.api.ApiUrls3;

/**
 * The book store ("书城"): the content server's store pages in a web view; links open inside it and
 * Back goes back through the visited pages before leaving the screen.
 */
public class BookStoreActivity extends Activity {

    public static final String STORE_URL = ApiUrls3.CONTENT + "/bookstore";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url != null ? url : STORE_URL);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
