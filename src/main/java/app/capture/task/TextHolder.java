/*
 * Wraps one string in a public, mutable field, so it can be passed around and changed in place.
 */
package app.capture.task;

public class TextHolder {
    public String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
