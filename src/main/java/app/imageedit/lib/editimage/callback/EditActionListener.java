package app.imageedit.lib.editimage.callback;

/**
 * Told when an edit tool has finished saving its work into the editor's main bitmap.
 */
public interface EditActionListener {
    void onDone();
}
