package app.editor.html;

/**
 * Tells whether the editor may run the pages from the external editor folder.
 */
public interface EditorStateChecker {
    boolean isEnabled();
}
