package app.reader.lib.pdz.note.config;

/**
 * Where a page image sits in the note view: its offset in view pixels, its zoom scale, and the
 * ratio of note coordinates to image pixels.
 */
public class FileCleaner {

    public float offsetX;
    public float offsetY;
    public float scale = 1f;
    public float ratio = 1f;

    public float getScale() {
        return scale;
    }
}
