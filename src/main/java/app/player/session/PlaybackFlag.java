/*
 * Holds one mutable enabled switch, set at construction and readable directly or through
 * getEnabled.
 */
package app.player.session;

public class PlaybackFlag {
    public boolean enabled;

    public PlaybackFlag(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
