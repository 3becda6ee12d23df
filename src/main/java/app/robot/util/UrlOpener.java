package app.robot.util;

import android.content.Context;
import android.text.TextUtils;

import app.media.WebViewLauncher;

/**
 * Opens a link of an AI assistant answer in the app's web viewer; an empty link does nothing.
 */
public class UrlOpener {

    public static void open(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        WebViewLauncher.openWebPage(context, url);
    }
}
