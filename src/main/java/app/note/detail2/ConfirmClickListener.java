/*
 * Dialog button listener that, for whichever button is pressed, asks the fragment it was built
 * with to refresh its note data through NoteDetailFragment.refreshNoteData.
 */
package app.note.detail2;

import android.content.DialogInterface;

public class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final NoteDetailFragment owner;

    public ConfirmClickListener(NoteDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        NoteDetailFragment.refreshNoteData(owner);
    }
}
