package app.reader.lib.pdz.note.board;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import com.elnoren.reader.pdz.booknote.widget.NoteSubView;

import java.util.List;

import app.bookpage.note.core.notes.contract.ShapePainter;
import app.bookpage.note.core.notes.data.NoteData;
import app.core.reader.book.note.model.NoteShape2;

/**
 * A note drawn on the note board of a page: its geometry in page coordinates, its style and pen, the text it
 * carries, and the sub view that shows it (the board's popup menu edits or removes it through this type).
 */
public interface NoteShape {
    void setSubView(NoteSubView subView);

    void removeFromParent();

    NoteData toData();

    List<PointF> getPoints();

    void invalidate();

    boolean isSelected();

    Bitmap getBitmap();

    String getContent();

    Path getPath();

    float getSize();

    Rect getHitRect();

    String getTag();

    NoteShape2 getStyle();

    void notifyEdited();

    void refresh();

    void setContent(String content);

    void setSelected(boolean selected);

    void setStyle(NoteShape2 style);

    void setSize(float size);

    float toViewX(float x);

    float toViewY(float y);

    void setBitmap(Bitmap bitmap);

    void setPainter(ShapePainter painter);

    void draw(Canvas canvas);

    void appendPath(Path p);

    void setTag(String tag);

    ShapePainter getPainter();
}
