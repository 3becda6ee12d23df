/*
 * Wraps an int bit mask and reports whether its lowest bit, FLAG_VISIBLE, is set; any other bits
 * are kept but ignored.
 */
package app.net.http;

public final class BitFlags {

    public static final int FLAG_VISIBLE = 0X1;

    public int flags;

    public BitFlags(int flags) {
        this.flags = flags;
    }

    public static BitFlags of(int flags) {
        return new BitFlags(flags);
    }

    public boolean isActive() {
        return (flags & FLAG_VISIBLE) == FLAG_VISIBLE;
    }
}
