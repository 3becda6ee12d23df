/*
 * Mutable holder for a single string value set at construction.
 */
package app.user.detail;

public class TextHolder {
    public String value;

    public TextHolder(String value) {
        this.value = value;
    }
}
