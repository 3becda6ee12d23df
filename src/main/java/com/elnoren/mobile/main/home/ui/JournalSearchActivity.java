/*
 * Journal search screen built on BaseSearchActivity. Each submitted keyword is URL-encoded into a
 * search page address and opened in WebAppCommonViewer, and this screen then closes.
 */
package com.elnoren.mobile.main.home.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;

import app.net.http2.HttpHelper;
import app.search.ui.BaseSearchActivity;

/**
 * 期刊搜索 - 复用基础搜索页面框架，搜索后跳转到 webview 加载对应的期刊页面
 */
public class JournalSearchActivity extends BaseSearchActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set while the base class
        // initialises.
        this.searchType = 7;
        super.onCreate(savedInstanceState);
        // The hint is set after super.onCreate, once keywordInput is available.
        this.keywordInput.setHint(R.string.journal_search);
    }

    @Override
    public void onSearch(String content) {
        // The keyword is URL-encoded as UTF-8 before it fills the sw parameter, so spaces and
        // non-ASCII text survive.
        String url = String.format("http://mguide.example/views/guide/zhizhen/mobiletransferpage.jsp?turntype=search&sw=%s", HttpHelper.encodeUrlUtf8(content));
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl(url);
        params.setTitle("期刊搜索");
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        this.startActivity(intent);
        // Finishing takes the search screen off the back stack, so Back from the web page skips
        // it.
        this.finish();
    }
}
