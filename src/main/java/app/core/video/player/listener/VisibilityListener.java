package app.core.video.player.listener;

import android.view.View;

/** Taps on a player's lock button: lock is the new state. */
public interface VisibilityListener {

    void onLockClick(View view, boolean lock);
}
