/*
 * Base listener for note list and note view events. Every method is an empty default, so
 * subclasses override only what they need. It mirrors the dynamic listener but works on NoteInfo
 * and adds a detach event.
 */
package app.attachment.popup;

import android.view.View;

import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteText;

public class NoteEventListener {

    public void onClose() {}

    public void onRefresh() {}

    public void onIndexChanged(int index) {}

    public void onNoteOpened(NoteInfo note) {}

    public void onNoteRenamed(NoteInfo note) {}

    public void onNoteTagged(NoteInfo note) {}

    public void onNoteExported(NoteInfo note) {}

    public void onNoteRestored(NoteInfo note) {}

    public void onNoteDeleted(NoteInfo note) {}

    public void onNoteShared(NoteInfo note) {}

    public void onNoteMoved(NoteInfo note) {}

    public void onNoteLocked(NoteInfo note) {}

    public void onNoteTop(NoteInfo note) {}

    public void onNoteCollected(NoteInfo note) {}

    public void onNoteDetached(NoteInfo note) {}

    /**
     * Menu clicks pass the clicked View along with the note.
     */
    public void onNoteMenuClick(NoteInfo note, View view) {}

    public void onImageClick(NoteImage image, int imageIndex) {}

    public void onImageLongClick(NoteImage image, int imageIndex) {}

    /**
     * The can* checks return false by default, which keeps image deletion, image selection,
     * editing and text selection disabled unless overridden.
     */
    public boolean canDeleteImage(NoteImage image, int imageIndex) { return false; }

    public boolean canSelectImage(NoteImage image, int imageIndex) { return false; }

    public boolean canEdit() {
        return false;
    }

    public boolean canSelectText(NoteText text, int index) {
        return false;
    }

    public void onTextClick(NoteText text, int index) {}

    public void onValueChanged(String key, String value) {}
}
