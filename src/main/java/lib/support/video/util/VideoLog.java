package lib.support.video.util;

import app.log.Logger;

/** Debug log of the video player screens. */
public final class VideoLog {

    public static final String TAG = "video";

    private VideoLog() {
    }

    public static void log(String message) {
        Logger.verbose(TAG, message);
    }
}
