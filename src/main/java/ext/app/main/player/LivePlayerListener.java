package ext.app.main.player;

import app.live.player.PlayerListener;

/** A listener of the live player (LivePlayerManager.addListener): prepared, buffering, reload, completion, errors. */
public interface LivePlayerListener extends PlayerListener {
}
