/*
 * Holds one CharSequence of text, set by the constructor.
 */
package e.g.u.b1.livemodel;

public class TextBean {
    public CharSequence text;

    public TextBean(CharSequence text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }
}
