/*
 * Opens a URL in the WebAppCommonViewer activity. The three shorter methods supply defaults (no
 * title, landscape off) and delegate to openWebPageFull. That method packs the options into
 * WebViewerParams and starts the activity with them under the "webViewerParams" extra.
 */
package app.media;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;

public class WebViewLauncher {

    public static void openWebPage(Context context, String url) {
        openWebPageOrientation(context, url, false);
    }

    public static void openWebPageOrientation(Context context, String url, boolean canLandscape) {
        openWebPageFull(context, null, url, canLandscape);
    }

    public static void openWebPageTitled(Context context, String title, String url) {
        openWebPageFull(context, title, url, false);
    }

    public static void openWebPageFull(Context context, String title, String url, boolean canLandscape) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        // A null or empty title is not set, leaving the params' own default.
        if (!TextUtils.isEmpty(title)) {
            params.setTitle(title);
        }
        params.setUseClientTool(1);
        params.setCanLandscape(canLandscape);
        params.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }


}
