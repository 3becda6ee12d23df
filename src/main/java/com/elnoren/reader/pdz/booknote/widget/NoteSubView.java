package com.elnoren.reader.pdz.booknote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import app.reader.lib.pdz.note.config.FileCleaner;
import notes.shape.BaseNoteShape;

/**
 * Shows one note of the note board: it covers the board and draws its note (page coordinates) through the
 * board's viewport (pan offset and zoom scale), clipped to the page image. Only touches on the note's hit
 * rectangle reach it.
 */
public class NoteSubView extends View {

    public BaseNoteShape note;
    public FileCleaner viewport = new FileCleaner();
    public int imgWidth;
    public int imgHeight;
    public float offsetX;
    public float offsetY;

    public NoteSubView(Context context) {
        super(context);
    }

    public NoteSubView setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
        return this;
    }

    public NoteSubView setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
        return this;
    }

    public NoteSubView setViewport(FileCleaner viewport) {
        this.viewport = viewport;
        return this;
    }

    public NoteSubView setNote(BaseNoteShape note) {
        this.note = note;
        return this;
    }

    public BaseNoteShape getNote() {
        return note;
    }

    public FileCleaner getNoteParams() {
        return viewport;
    }

    /** Takes the viewport's current pan and redraws. */
    public NoteSubView update() {
        offsetX = viewport.offsetX;
        offsetY = viewport.offsetY;
        invalidate();
        return this;
    }

    public void redraw() {
        invalidate();
    }

    public void refresh() {
        update();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (note == null) {
            return;
        }
        canvas.save();
        canvas.translate(viewport.offsetX, viewport.offsetY);
        canvas.scale(viewport.getScale(), viewport.getScale());
        if (imgWidth > 0 && imgHeight > 0) {
            canvas.clipRect(0, 0, imgWidth, imgHeight);
        }
        note.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (note == null || !note.getHitRect().contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
