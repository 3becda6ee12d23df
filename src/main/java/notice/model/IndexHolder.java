/*
 * A mutable box around one int index, changeable in place through setIndex or the public field.
 */
package notice.model;

public class IndexHolder {

    public int index;

    public IndexHolder(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
