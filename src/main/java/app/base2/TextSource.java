/*
 * Contract for any object that can supply a text string.
 */
package app.base2;

public interface TextSource {
    String getText();
}
