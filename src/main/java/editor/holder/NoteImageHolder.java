/*
 * Wraps one NoteImage reference in a carrier object, readable through the public field or the
 * getter.
 */
package editor.holder;

import com.elnoren.mobile.note.NoteImage;

public class NoteImageHolder {
    public NoteImage image;

    public NoteImageHolder(NoteImage image) {
        this.image = image;
    }

    public NoteImage getImage() {
        return image;
    }
}
