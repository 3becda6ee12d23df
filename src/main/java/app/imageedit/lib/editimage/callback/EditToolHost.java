package app.imageedit.lib.editimage.callback;

/**
 * One tool of the image editor (text, paint, mosaic...): shown and hidden by the editor's tool manager,
 * and asked to bake its pending work into the main bitmap when the user saves.
 */
public interface EditToolHost {

    void onShow();

    void onHide();

    /** Drops the tool's pending, unsaved work. */
    void onReset();

    /** Draws the pending work into the main bitmap, then calls listener.onDone(). */
    void saveEdit(EditActionListener listener);

    void onCancel();
}
