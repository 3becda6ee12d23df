/*
 * Holds a content id for JavaScript bridge objects; subclasses override clear() to drop
 * references.
 */
package app.note.editor;

public class BaseJsInterface {
    public String contentId;

    public BaseJsInterface(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public void clear() {

    }
}
