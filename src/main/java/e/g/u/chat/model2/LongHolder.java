/*
 * Wraps a single long time value set at construction, returned by getTime.
 */
package e.g.u.chat.model2;

public class LongHolder {

    public long time;

    // Holder constructor
    public LongHolder(long time) {
        this.time = time;
    }

    // Public methods
    public long getTime() {
        return time;
    }
}
