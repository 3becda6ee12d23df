/*
 * Wraps a single int count set at construction, returned by getCount.
 */
package e.g.u.chat.model2;

public class IntHolderH {

    public int count;

    // Holder constructor
    public IntHolderH(int count) {
        this.count = count;
    }

    // Public methods
    public int getCount() {
        return count;
    }
}
