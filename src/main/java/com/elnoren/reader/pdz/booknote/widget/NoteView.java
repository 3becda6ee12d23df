/*
 * Overlays note shapes on a page image and turns touch gestures into creating, selecting and
 * moving those notes. Positions are kept in image coordinates and converted from view coordinates
 * through the shared viewport (offset, scale, ratio), which every NoteSubView child also receives.
 * In edit mode all touches go to gestureDetector, which is built with gestureListener; its
 * callbacks share the pendingNote, selectedNote, dragging and lastX/lastY state across one
 * gesture. The menu listener receives requests to show or hide the popup menu, and the setting
 * listener receives select, edit and remove events. setImgInitSize must be called before notes are
 * added, because every new subview and the coordinate clamping read imgInitSize.
 */
package com.elnoren.reader.pdz.booknote.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.reader.R;

import app.reader.model.ScreenMetrics;
import note.core.NoteFactory;
import notes.shape.BaseNoteShape;
import notes.shape.NoteIconShape;
import app.reader.lib.pdz.note.config.NoteConfig;
import app.reader.lib.pdz.note.config.FileCleaner;
import app.core.reader.book.note.model.NoteShape2;
import app.reader.lib.pdz.note.board.NoteBoard;
import app.reader.lib.pdz.note.board.NoteShape;
import app.reader.lib.pdz.note.board.DeviceInfo2;

import java.util.List;

public class NoteView extends RelativeLayout implements NoteBoard {
    public static final String TAG = "PdgNoteView";

    /**
     * Read on each gesture for edit mode, note type, style, colour and stroke width; gestures in
     * edit mode dereference it without a null check.
     */
    public NoteConfig config;
    /**
     * Shared view-to-image transform; the same object is passed to every NoteSubView, so changing
     * it and calling update on each child keeps them in step.
     */
    public FileCleaner viewport;

    public Point imgInitSize;
    public DeviceInfo2 gestureDetector;
    /**
     * Note being drawn by the current gesture; set in onScrollBegin or onSingleTapUp and cleared
     * in onUp.
     */
    public BaseNoteShape pendingNote;
    public BaseNoteShape selectedNote;

    /**
     * True while the gesture moves selectedNote instead of drawing; set in onDown or onSingleTapUp
     * and read by onScroll and onUp.
     */
    public boolean dragging;
    public Bitmap tagIcon;
    /**
     * Image-space point where the last stroke segment ended, used as the start of the next extend
     * call.
     */
    public float lastX, lastY;

    public NoteView(Context context) {
        this(context, null);
    }

    public NoteView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setKeepScreenOn(true);
        setFocusableInTouchMode(true);

        viewport = new FileCleaner();
        viewport.scale = 1f;
        viewport.ratio = 1f;

        gestureDetector = new DeviceInfo2(context, gestureListener);
    }

    @Override
    public void setConfig(NoteConfig config) {
        this.config = config;
    }


    public void setImgInitSize(Point initSize) {
        imgInitSize = initSize;
    }

    @Override
    public void restoreNotes(int mode, final List<BaseNoteShape> notes) {
        if (notes == null || notes.isEmpty()) return;

        postDelayed(new Runnable() {
            @Override
            public void run() {
                reset();
                for (BaseNoteShape noteItem : notes) {
                    noteItem.setBitmap(getTagIcon());
                    android.graphics.Path path = noteItem.buildPath();
                    if (path != null) {
                        noteItem.appendPath(path);
                    }
                    NoteSubView subView = new NoteSubView(getContext())
                            .setImgWidth(imgInitSize.x).setImgHeight(imgInitSize.y).setViewport(viewport).setNote(noteItem).update();
                    noteItem.setSubView(subView);
                    bindNoteClick(subView);
                    addView(subView);
                }
            }
        }, 100);
    }

    @Override
    public void notifyNoteSelected(BaseNoteShape note) {
        if (settingListener != null) {
            settingListener.onNoteSelected(note);
        }
    }

    @Override
    public void notifyNoteEdited(BaseNoteShape note) {
        if (settingListener != null) {
            settingListener.onNoteEdited(note);
        }
    }

    @Override
    public void removeNote(BaseNoteShape note) {
        removeView(note.subView);
        if (settingListener != null) {
            settingListener.onNoteRemoved(note);
        }

        dragging = false;
        selectedNote = null;
        pendingNote = null;
    }

    @Override
    public float toImageX(float vX) {
        // Subtracts the offset, divides by scale, multiplies by ratio: with offsetX 100, scale 2
        // and ratio 1, vX 300 maps to 100.
        return (vX - viewport.offsetX) / viewport.scale * viewport.ratio;
    }

    @Override
    public float toImageY(float vY) {
        return (vY - viewport.offsetY) / viewport.scale * viewport.ratio;

    }

    @Override
    public void setNoteScale(float imageScale) {
        viewport.scale = imageScale;
    }

    @Override
    public void setTranslation(float vX, float vY) {
        viewport.offsetX = vX;
        viewport.offsetY = vY;
    }

    @Override
    public void centerOn(float imgX, float imgY) {
        // Puts imgX at the horizontal centre: width 1000, scale 2, imgX 200 gives offsetX 100, and
        // toImageX(500) with ratio 1 then returns 200.
        viewport.offsetX = getWidth() * 1f / 2 - imgX * viewport.scale;
        viewport.offsetY = getHeight() * 1f / 2 - imgY * viewport.scale;

        // Every child is cast to NoteSubView here and in selectNoteAt, so only NoteSubView
        // children may be added to this layout.
        for (int i = 0, count = getChildCount(); i < count; ++i) {
            NoteSubView subView = (NoteSubView) getChildAt(i);
            subView.setViewport(viewport).update();
        }
    }

    @Override
    public RectF getLimitRectF() {
        return new RectF();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Outside edit mode the menu is closed and selection dropped, and normal dispatch lets
        // subview click listeners from bindNoteClick run; in edit mode children never see the
        // event directly.
        if (config == null || !config.isEditMode()) {
            notifyMenuDismiss();
            selectedNote = null;
            return super.dispatchTouchEvent(ev);
        }
        return gestureDetector.onTouchEvent(ev);
    }

    @Override
    public void reset() {
        removeAllViews();

        notifyMenuDismiss();
        // Only the flag is cleared without refresh, because removeAllViews has already dropped the
        // subviews.
        if (selectedNote != null) {
            selectedNote.setSelected(false);
        }

        selectedNote = null;
        dragging = false;
        pendingNote = null;

        lastX = lastY = 0;
    }

    private int getNoteMaxWidth() {
        // The limit is the image width in image coordinates. It is compared against image
        // coordinates in onUp and onScroll.
        return imgInitSize.x;
    }

    private int getNoteMaxHeight() {
        return imgInitSize.y;
    }

    private void notifySelection() {
        if (menuListener != null) {
            if (selectedNote == null && pendingNote instanceof NoteIconShape) {
                menuListener.onNoteMenuRequested(pendingNote);
                return;
            }

            if (selectedNote != null) {
                menuListener.onNoteMenuRequested(selectedNote);
            }
        }
    }

    private void notifyMenuDismiss() {
        if (menuListener != null) {
            menuListener.onMenuDismissed();
        }
    }

    @Override
    public void clearSelection() {
        // Unlike reset, the subviews stay and the note is redrawn unselected; the menu is closed
        // only if something was selected.
        if (selectedNote != null) {
            selectedNote.setSelected(false);
            selectedNote.refresh();
            selectedNote = null;

            if (menuListener != null) {
                menuListener.onMenuDismissed();
            }
        }
    }

    private boolean onPointUnused(int imgX, int imgY) {
        ScreenMetrics sm = ScreenMetrics.getInstance();
        sm.getEffectiveWidth();
        return false;
    }

    /**
     * Inserts at index 0, so selectNoteAt, which scans from index 0, tests the newest drawn note
     * first.
     */
    private void addNoteView(BaseNoteShape note) {
        NoteSubView subView = new NoteSubView(getContext())
                .setImgWidth(imgInitSize.x).setImgHeight(imgInitSize.y).setViewport(viewport).setNote(note).update();
        note.setSubView(subView);
        bindNoteClick(subView);
        addView(subView, 0);
    }

    private void bindNoteClick(final NoteSubView subView) {
        // Only icon notes get a click listener; it fires outside edit mode, where
        // dispatchTouchEvent passes events to children.
        if (subView.getNote() instanceof NoteIconShape) {
            subView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedNote = subView.getNote();
                    notifySelection();
                }
            });
        }
    }

    private Bitmap getTagIcon() {
        // Decoded once and cached; every icon note shares the same bitmap.
        if (tagIcon == null) {
            tagIcon = BitmapFactory.decodeResource(getResources(), R.drawable.lib_reader_pdz_note_tag_icon_yellow);
        }

        return tagIcon;
    }

    /**
     * Clears the selected flag on every note, then picks the first note containing the tap point;
     * tapping the already selected note deselects it and closes the menu. Returns whether any note
     * was hit.
     */
    private boolean selectNoteAt(MotionEvent ev) {
        boolean selected = false;
        for (int i = 0, count = this.getChildCount(); i < count; ++i) {
            NoteSubView subView = (NoteSubView) this.getChildAt(i);
            BaseNoteShape item = subView.getNote();
            item.setSelected(false);

            if (!selected && item.contains(toImageX(ev.getX()), toImageY(ev.getY()))) {
                selected = true;
                if (item == selectedNote) {
                    item.setSelected(false);
                    item.refresh();

                    selectedNote = null;
                    notifyMenuDismiss();
                } else {
                    item.setSelected(true);
                    item.refresh();

                    selectedNote = item;
                    notifySelection();
                }
            }
        }
        return selected;
    }

    public DeviceInfo2.GestureListener gestureListener = new DeviceInfo2.SimpleGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {

            // A touch inside the selected note starts a drag and leaves lastX/lastY unchanged; a
            // touch elsewhere unmarks it and closes the menu.
            if (selectedNote != null) {
                if (selectedNote.contains(toImageX(e.getX()), toImageY(e.getY()))) {
                    dragging = true;
                    return false;
                } else {
                    selectedNote.setSelected(false);
                    selectedNote.refresh();

                    dragging = false;
                    notifyMenuDismiss();
                }
            } else {
                notifyMenuDismiss();
            }

            // Records the image-space start point that onScrollBegin and onScroll extend from.
            lastX = toImageX(e.getX());
            lastY = toImageY(e.getY());

            return false;
        }

        @Override
        public void onUp(MotionEvent e) {
            // End of a drag: the moved note gets its menu back and the setting listener hears of
            // the new position.
            if (dragging) {
                dragging = false;
                notifySelection();
                notifyNoteSelected(selectedNote);
                return;
            }

            if (pendingNote != null) {
                float toImgX = toImageX(e.getX());
                float toImgY = toImageY(e.getY());

                if (toImgX < 0) {
                    toImgX = 0;
                } else if (toImgX > getNoteMaxWidth()) {
                    toImgX = getNoteMaxWidth();
                }

                if (toImgY < 0) {
                    toImgY = 0;
                } else if (toImgY > getNoteMaxHeight()) {
                    toImgY = getNoteMaxHeight();
                }

                // Adds the final segment from the last recorded point to the clamped release
                // point, then hands the finished note to the listener and ends the stroke.
                pendingNote.extend(lastX, lastY, toImgX, toImgY);
                pendingNote.refresh();
                notifyNoteEdited(pendingNote);
                pendingNote = null;
            }
        }

        @Override
        public void onScrollBegin(MotionEvent e) {
            // Moving an existing note never starts a new one.
            if (dragging) {
                return;
            }

            // Every mode except 2 starts drawing a new note where the move begins
            if (config.type != 2) {
                NoteShape2 noteData = config.getNoteData();
                pendingNote = NoteFactory.createNoteItem(noteData);
                pendingNote.setStyle(noteData);
                pendingNote.getStyle().setColor(config.getColor());
                pendingNote.setSize(config.getStrokeWidth());
                pendingNote.startAt(toImageX(e.getX()), toImageY(e.getY()));
            }

            // For type 2, pendingNote is whatever onSingleTapUp left; if it is null nothing is
            // drawn. A new note starts and finishes at the same point until onScroll extends it.
            if (pendingNote != null) {
                pendingNote.finishAt(toImageX(e.getX()), toImageY(e.getY()));
                addNoteView(pendingNote);
                lastX = toImageX(e.getX());
                lastY = toImageY(e.getY());
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A hit on an existing note only changes selection; no new note is placed.
            if (selectNoteAt(e)) return true;

            if (config.type == 2) {
                // When an icon note is already pending or selected, a tap on empty space closes
                // its menu instead of placing another.
                if (pendingNote instanceof NoteIconShape
                        || selectedNote instanceof NoteIconShape) {
                    notifyMenuDismiss();
                    pendingNote = null;
                } else {
                    // Places an icon note at the tap, selects it and sets dragging, so a following
                    // move drags it rather than drawing, and opens its menu.
                    NoteShape2 noteData = config.getNoteData();
                    pendingNote = NoteFactory.createNoteItem(noteData);
                    pendingNote.setStyle(noteData);
                    pendingNote.setBitmap(getTagIcon());
                    pendingNote.startAt(toImageX(e.getX()), toImageY(e.getY()));
                    selectedNote = pendingNote;
                    dragging = true;
                    addNoteView(pendingNote);
                    notifyNoteEdited(pendingNote);
                    notifySelection();
                    return true;
                }
            }

            selectedNote = null;
            dragging = false;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (dragging) {
                notifyMenuDismiss();
                if (selectedNote != null) {
                    // The scroll distance is negated and converted to image units: with scale 2,
                    // ratio 1 and distanceX -40, the note moves 20 units along x.
                    float imageDx = -distanceX / viewport.scale * viewport.ratio;
                    float imageDy = -distanceY / viewport.scale * viewport.ratio;
                    selectedNote.translate(imageDx, imageDy);
                    selectedNote.invalidate();
                }
                return true;
            }

            if (pendingNote != null) {
                float toImgX = toImageX(e2.getX());
                float toImgY = toImageY(e2.getY());

                // The end point is clamped to the image, 0 to imgInitSize: with width 800, x 850
                // becomes 800 and x -5 becomes 0.
                if (toImgX < 0) {
                    toImgX = 0;
                } else if (toImgX > getNoteMaxWidth()) {
                    toImgX = getNoteMaxWidth();
                }

                if (toImgY < 0) {
                    toImgY = 0;
                } else if (toImgY > getNoteMaxHeight()) {
                    toImgY = getNoteMaxHeight();
                }

                pendingNote.extend(lastX, lastY, toImgX, toImgY);
                // Each call adds only the segment since the previous point, so the stroke grows
                // piece by piece.
                lastX = toImgX;
                lastY = toImgY;
                pendingNote.refresh();
            }
            return true;
        }
    };

    public interface NoteMenuListener {
        /**
         * Receives selectedNote, or a pending icon note when nothing is selected.
         */
        void onNoteMenuRequested(NoteShape note);

        void onMenuDismissed();
    }

    public interface NoteSettingListener {
        void onNoteSelected(BaseNoteShape note);

        void onNoteEdited(BaseNoteShape note);

        void onNoteRemoved(BaseNoteShape note);
    }

    public NoteMenuListener menuListener;

    public void setOnNoteMenuListener(NoteMenuListener noteMenuListener) {
        this.menuListener = noteMenuListener;
    }

    public NoteSettingListener settingListener;

    public void setOnNoteSettingListener(NoteSettingListener noteSettingListener) {
        this.settingListener = noteSettingListener;
    }
}
