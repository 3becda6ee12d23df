package app.screenshare;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import app.media.WebViewLauncher;

/**
 * Hands the teacher's screen-share commands that arrive as chat commands on to the screens of the class: a local
 * broadcast {@link #ACTION_SHARE_STOPPED} with the share type and the class and course ids.
 */
public class ShareScreenLauncher {

    public static final String ACTION_SHARE_STOPPED = "app.screenshare.SHARE_STOPPED";

    /** The teacher stopped sharing the screen in class classId of course courseId. */
    public static void start(Context context, int screenShareType, String classId, String courseId) {
        Intent intent = new Intent(ACTION_SHARE_STOPPED);
        intent.putExtra("screenShareType", screenShareType);
        intent.putExtra("classId", classId);
        intent.putExtra("courseId", courseId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** Opens a teacher's shared screen (a screen-share attachment) from its page address, in the app's web viewer. */
    public static void open(Context context, String data) {
        if (context == null || TextUtils.isEmpty(data)) {
            return;
        }
        WebViewLauncher.openWebPageOrientation(context, data, true);
    }
}
