/*
 * Opens the scholarship navigation page in the inherited web viewer, building default viewer
 * params only when the starting intent carries none.
 */
package com.fanzhou.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import app.misavio.ServerUrls;

/**
 * The scholarship navigation (academic resource channels) app: its web page in the web viewer.
 */
public class ResourceChannelActivity extends WebAppViewerActivity {

    public static String channelUrl() {
        return ServerUrls.v1Url + "scholarship/navigation";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Params a caller passed are kept. The put happens before super.onCreate, so the extra is
        // already in the intent when the parent's onCreate runs.
        if (intent.getParcelableExtra("webViewerParams") == null) {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(channelUrl());
            params.setUseClientTool(1);
            intent.putExtra("webViewerParams", params);
        }
        super.onCreate(savedInstanceState);
    }
}
