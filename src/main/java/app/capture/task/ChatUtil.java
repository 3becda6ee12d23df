package app.capture.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import app.net.http2.StringUtils3;

public class ChatUtil {

    public static void openWebApp(Context context, String orgUrl) {
        // A null title is passed, leaving the viewer without a preset title.
        openWebAppWithTitle(context, null, orgUrl);
    }

    public static void openWebAppForResult(Activity context, String title, String orgUrl, int requestCode) {
        // URLs without an http scheme get "http://" prepended
        if (!StringUtils3.isEmpty(orgUrl)) {
            if (!StringUtils3.isHttpUrl(orgUrl)) {
                orgUrl = "http://" + orgUrl;
            }
        }

        Intent intent = new Intent(context, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(orgUrl);
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams", params);

        // The result comes back to this activity's onActivityResult under requestCode.
        context.startActivityForResult(intent, requestCode);
    }

    public static void openWebAppWithTitle(Context context, String title, String orgUrl) {
        // URLs without an http scheme get "http://" prepended
        if (!StringUtils3.isEmpty(orgUrl)) {
            if (!StringUtils3.isHttpUrl(orgUrl)) {
                orgUrl = "http://" + orgUrl;
            }
        }

        Intent intent = new Intent(context, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(orgUrl);
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams", params);

        context.startActivity(intent);
    }

}
