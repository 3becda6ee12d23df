/*
 * Immutable pair of a count and an enabled flag.
 */
package app.wifi.dialog;

public class CountEnabledPair {
    public final int count;
    public final boolean enabled;

    public CountEnabledPair(int count, boolean enabled) {
        this.count = count;
        this.enabled = enabled;
    }

    public int getCount() {
        return count;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
