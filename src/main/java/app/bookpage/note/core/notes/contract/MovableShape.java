package app.bookpage.note.core.notes.contract;

import android.graphics.RectF;

/** A drawn note that can be moved on its page and hit-tested in page coordinates. */
public interface MovableShape {
    void translate(float l, float t);

    /** Moves back by the given offsets (undo of translate). */
    void untranslate(float l, float t);

    boolean contains(float x, float y);

    RectF getBounds();
}
