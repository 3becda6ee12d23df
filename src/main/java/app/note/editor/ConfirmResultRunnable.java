/*
 * Applies an edited text by passing it and the attachment's cid to the JS bridge's changevoiceTit,
 * then calls delayedSave so the save follows that call.
 */
package app.note.editor;

public class ConfirmResultRunnable implements Runnable {
    public final ConfirmClickListener clickListener;
    public final String text;

    public ConfirmResultRunnable(ConfirmClickListener clickListener, String text) {
        this.clickListener = clickListener;
        this.text = text;
    }

    @Override
    public void run() {
        ConfirmClickListener listener = this.clickListener;
        listener.fragment.jsBridge.changevoiceTit(this.text, listener.attachment.getCid());
        this.clickListener.fragment.delayedSave();
    }
}
