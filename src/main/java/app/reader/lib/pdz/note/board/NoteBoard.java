package app.reader.lib.pdz.note.board;

import android.graphics.RectF;

import java.util.List;

import app.reader.lib.pdz.note.config.NoteConfig;
import notes.shape.BaseNoteShape;

/**
 * The layer over a page image where notes are drawn and edited: it maps view points to image points,
 * follows the page's zoom and pan, and reports notes selected, edited and removed.
 */
public interface NoteBoard {
    void setConfig(NoteConfig config);

    void restoreNotes(int mode, List<BaseNoteShape> notes);

    void notifyNoteSelected(BaseNoteShape note);

    void notifyNoteEdited(BaseNoteShape note);

    void removeNote(BaseNoteShape note);

    float toImageX(float vX);

    float toImageY(float vY);

    void setNoteScale(float imageScale);

    void setTranslation(float vX, float vY);

    void centerOn(float imgX, float imgY);

    RectF getLimitRectF();

    void reset();

    void clearSelection();
}
