/*
 * Forwards debug and error messages to the app Logger, all under the tag "player".
 */
package app.core.player.utils;

import app.log.Logger;

/** Log of the video player views. */
public final class PlayerLog {

    public static final String TAG = "player";

    private PlayerLog() {
    }

    public static void debug(String message) {
        Logger.debug(TAG, message);
    }

    public static void error(String message) {
        Logger.error(TAG, message);
    }
}
