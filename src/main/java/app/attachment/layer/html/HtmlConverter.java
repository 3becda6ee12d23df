/*
 * Contract for turning HTML content one way with encode and back with decode.
 */
package app.attachment.layer.html;

public interface HtmlConverter {

    String decode(String content);

    String encode(String content);
}
