/*
 * Wraps a single int set at construction, returned by getValue.
 */
package e.g.u.chat.model2;

public class IntHolder {

    public int value;

    // Holder constructor
    public IntHolder(int value) {
        this.value = value;
    }

    // Public methods
    public int getValue() {
        return value;
    }

}
