/*
 * Declares starting with LiveParams and a LiveStatusListener, binding a listener, setting a
 * boolean status and querying it. DEFAULT does nothing and returns false from both setLive and
 * isLive.
 */
package app.bridge.api;

import com.elnoren.mobile.live.LiveParams;

import app.live.player.LiveStatusListener;

public interface LiveController {

    void startLive(LiveParams params, LiveStatusListener listener);

    boolean setLive(boolean status);

    void bindLive(LiveStatusListener listener);

    boolean isLive();

    LiveController DEFAULT = new NoOpLiveController();

    class NoOpLiveController implements LiveController {
        @Override public void startLive(LiveParams params, LiveStatusListener listener) { /* no-op */ }
        @Override public boolean setLive(boolean status) { return false; }
        @Override public void bindLive(LiveStatusListener listener) { /* no-op */ }
        @Override public boolean isLive() { return false; }
    }
}
