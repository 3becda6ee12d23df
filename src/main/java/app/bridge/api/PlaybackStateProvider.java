/*
 * Exposes an enabled flag and an int mode; DEFAULT reports enabled as true, with mode 0.
 */
package app.bridge.api;

public interface PlaybackStateProvider {

    boolean isEnabled();

    int getMode();

    PlaybackStateProvider DEFAULT = new NoOpPlaybackStateProvider();

    class NoOpPlaybackStateProvider implements PlaybackStateProvider {
        @Override public boolean isEnabled() { return true; }
        @Override public int getMode() { return 0; }
    }
}
