/*
 * Wraps one text string in a public field, with no getter.
 */
package e.g.u.chat.model2;

public class TextHolderJ {


    public String text;

    public TextHolderJ(String text) {
        this.text = text;
    }

}
