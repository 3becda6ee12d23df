/*
 * Pairs a NoteImage with an int position in one mutable carrier; the position also has a setter,
 * and nothing checks its range.
 */
package editor.holder;

import com.elnoren.mobile.note.NoteImage;

public class NoteImagePositionHolder {
    public NoteImage image;
    public int position;

    public NoteImagePositionHolder(NoteImage image, int position) {
        this.image = image;
        this.position = position;
    }

    public NoteImage getImage() {
        return image;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
