package app.settings;

import android.content.Context;

import app.api.ApiUrls2;
import e.g.u.f2.location.WebViewerLauncher;

/**
 * Opens the account's purse (wallet) page in the web viewer.
 */
public class PurseLauncher {

    public static void open(Context context) {
        if (context != null) {
            WebViewerLauncher.openWebViewer(context, null, ApiUrls2.getMyPurseUrl());
        }
    }
}
