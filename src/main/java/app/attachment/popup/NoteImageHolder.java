/*
 * Pairs a name with a NoteImage. Both fields are public and can be set in the constructor or later
 * through setters, with no checks on null values.
 */
package app.attachment.popup;

import com.elnoren.mobile.note.NoteImage;

public class NoteImageHolder {

    public String name;
    public NoteImage noteImage;

    public NoteImageHolder(String name, NoteImage noteImage) {
        this.name = name;
        this.noteImage = noteImage;
    }

    public String getName() {
        return name;
    }

    public NoteImage getNoteImage() {
        return noteImage;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNoteImage(NoteImage noteImage) {
        this.noteImage = noteImage;
    }
}
