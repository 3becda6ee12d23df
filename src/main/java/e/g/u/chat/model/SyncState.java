/*
 * Holds a count and a timestamp as a plain record with getters and setters.
 */
package e.g.u.chat.model;

public class SyncState {
    public int count;
    public long timestamp;

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
