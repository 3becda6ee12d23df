/*
 * Opens a web link by packing its address, title, toolbar type and any post fields into viewer
 * parameters, then starting the web viewer activity with them under the "webViewerParams" extra.
 */
package app.zendalin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.webkit.WebLink;

/**
 * The app's web hook: links open in the web viewer, with their title, toolbar and form fields.
 */
public class WebViewerHook extends NoOpWebHook {

    @Override
    public void openLink(Context context, WebLink link) {
        if (context == null || link == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(link.getUrl());
        params.setTitle(link.getTitle());
        params.setToolbarType(link.getToolbarType());
        if (link.getPostFields() != null) {
            params.setPostFields(link.getPostFields());
        }
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        // A context that is not an activity has no task of its own, so startActivity from it needs
        // the new-task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
