/*
 * A mutable box around one String, changeable through setText or the public field, and it may hold
 * null.
 */
package notice.model;

public class TextHolder {
    public String text;

    public TextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
