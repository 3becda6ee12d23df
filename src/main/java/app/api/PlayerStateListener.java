package app.api;

import android.content.Context;

/**
 * The player's state for the page that shows it. The player calls onStateChanged and
 * onStatusUpdate; an implementation overrides whichever of the names below it uses (each passes
 * on to the next).
 */
public interface PlayerStateListener {

    default void onStateChanged(Context context, int state) {
        onPlayStateChanged(context, state);
    }

    default void onPlayStateChanged(Context context, int state) {
    }

    default void onStatusUpdate(int status, int extra) {
        onActiveIndexChanged(status, extra);
    }

    default void onActiveIndexChanged(int state, int activeIndex) {
        onIndexChanged(state, activeIndex);
    }

    default void onIndexChanged(int index, int total) {
        onProgressChanged(index, total);
    }

    default void onProgressChanged(int first, int second) {
    }
}
