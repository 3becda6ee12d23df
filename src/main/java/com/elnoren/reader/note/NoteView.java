/*
 * A view that holds note drawing settings (zoom, colour and line width) together with links to the
 * note and popup containers and the book's id and start page. Only a zoom change asks for a
 * redraw. The colour and line size are stored and read back through their getters.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The view the PDF/PDZ reader's notes are drawn in, at the page's zoom, with the chosen colour and line size. */
public class NoteView extends View {

    private NoteContainer noteContainer;
    private NotePopViewContainer notePopViewContainer;
    private String bookId;
    private int startPage;
    private float zoom = 1f;
    /**
     * Opaque red written as ARGB: alpha FF, red FF, green and blue 00.
     */
    private int noteColor = 0xFFFF0000;
    private int lineSize = 2;

    public NoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoteContainer(NoteContainer noteContainer) {
        this.noteContainer = noteContainer;
    }

    public void setNotePopViewContainer(NotePopViewContainer notePopViewContainer) {
        this.notePopViewContainer = notePopViewContainer;
    }

    public void setBookInfo(String bookId, int startPage) {
        this.bookId = bookId;
        this.startPage = startPage;
    }

    public void setmZoomCurValue(float zoom) {
        this.zoom = zoom;
        // This is the only setter here that calls invalidate. The colour and line size setters do
        // not request a redraw.
        invalidate();
    }

    public float getZoom() {
        return zoom;
    }

    public void setNoteColor(int noteColor) {
        this.noteColor = noteColor;
    }

    public int getNoteColor() {
        return noteColor;
    }

    public void setLineSize(int lineSize) {
        this.lineSize = lineSize;
    }

    public int getLineSize() {
        return lineSize;
    }
}
