/*
 * Pairs a text value with an integer position; the index starts at 0 but the constructor always
 * sets it.
 */
package e.g.u.chat.model;

public class IndexedTag {

    public int index = 0;
    public String text;

    public IndexedTag(int index, String text) {
        this.index = index;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public int getIndex() {
        return index;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
