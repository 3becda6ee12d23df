/*
 * Builds the intent for the web viewer activity, carrying a WebViewerParams object with title, url
 * and the client-tool flag set to 1, and starts it from a context or a fragment. Every entry point
 * goes through createIntent, so a change to the extras there reaches all of them.
 */
package e.g.u.f2.location;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * Opens a web page in the app's web viewer, with the given title (empty: the page's own) and the
 * client toolbar.
 */
public class WebViewerLauncher {

    public static Intent createIntent(Context context, String title, String url) {
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(url);
        params.setUseClientTool(1);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        return intent;
    }

    public static void openWebViewer(Context context, String title, String url) {
        context.startActivity(createIntent(context, title, url));
    }

    public static void open(Context context, String title, String url) {
        openWebViewer(context, title, url);
    }

    public static void openFromFragment(Fragment fragment, String title, String url) {
        // getContext returns null while the fragment is not attached, so call this only from an
        // attached fragment.
        fragment.startActivity(createIntent(fragment.getContext(), title, url));
    }
}
