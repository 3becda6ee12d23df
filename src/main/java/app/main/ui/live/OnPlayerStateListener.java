package app.main.ui.live;

import app.live.player.PlayerListener;

/**
 * The live player's listener of the shared player's events (prepared, size, buffering, reload,
 * completion, error), as the player manager hands them on.
 */
public interface OnPlayerStateListener extends PlayerListener {
}
