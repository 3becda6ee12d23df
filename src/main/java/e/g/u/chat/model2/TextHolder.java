/*
 * Wraps one text string set at construction and returned by getText.
 */
package e.g.u.chat.model2;

public class TextHolder {

    public String text;

    // Holder constructor
    public TextHolder(String text) {
        this.text = text;
    }

    // Public methods
    public String getText() {
        return text;
    }
}
