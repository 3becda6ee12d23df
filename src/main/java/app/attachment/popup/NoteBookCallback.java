/*
 * Single callback that hands over the NoteBook that was selected.
 */
package app.attachment.popup;

import com.elnoren.mobile.note.NoteBook;

public interface NoteBookCallback {
    void onBookSelected(NoteBook book);
}
