/*
 * Mutable holder for the style and attribute text that the attachment converter splices into a
 * span opening; the converter never sets type.
 */
package app.attachment.layer.html;

public class AttachmentTag {

    public String attrs;
    public int type;
    public String style;

    public void setStyle(String style) {
        this.style = style;
    }

    public String getStyle() {
        return style;
    }

    public String getAttrs() {
        return attrs;
    }

    public int getType() {
        return type;
    }

    public void setAttrs(String attrs) {
        this.attrs = attrs;
    }

    public void setType(int type) {
        this.type = type;
    }
}
