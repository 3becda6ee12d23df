/*
 * Dialog button listener that compares the input dialog's current text with the text captured when
 * it was built. Unchanged text only calls delayedSave. Changed text is posted to the fragment's
 * uiHandler for ConfirmResultRunnable to apply. The dialog is dismissed in both cases.
 */
package app.note.editor;

import android.content.DialogInterface;

import com.elnoren.mobile.attachment.Attachment;

import app.net.http2.StringUtils3;

public class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final NoteEditorFragment fragment;
    public final String originalText;
    public final Attachment attachment;

    public ConfirmClickListener(NoteEditorFragment fragment, String text, Attachment attachment) {
        this.fragment = fragment;
        this.originalText = text;
        this.attachment = attachment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text is read before the dismiss at the end of this method.
        String current = NoteEditorFragment.getInputDialog(this.fragment).getInputText();
        if (StringUtils3.isEqual(current, originalText)) {
            this.fragment.delayedSave();
        } else {
            this.fragment.uiHandler.post(new ConfirmResultRunnable(this, current));
        }
        NoteEditorFragment.getInputDialog(this.fragment).dismiss();
    }
}
