package com.elnoren.reader.note;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import reader.bitmap.BitmapManager;

/**
 * The notes layer of a PDF page. Mode 0 reads; mode 1 puts a tag where the page is tapped (the
 * tap is then handled here and not by the reader).
 */
public class PdfNoteView extends View {

    private BitmapManager bitmapManager;
    private TagEditorPdf tagEditor;
    private NotePopViewContainer notePopViewContainer;
    private int readMode;
    private int mode;

    public PdfNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmapManager(BitmapManager bitmapManager) {
        this.bitmapManager = bitmapManager;
    }

    public void setTagEditor(TagEditorPdf tagEditor) {
        this.tagEditor = tagEditor;
    }

    public void setNotePopViewContainer(NotePopViewContainer notePopViewContainer) {
        this.notePopViewContainer = notePopViewContainer;
    }

    public void setReadMode(int readMode) {
        this.readMode = readMode;
        invalidate();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** In tag mode a tap opens the tag editor at that point; true when the tap was taken. */
    public boolean handleTouch(MotionEvent e) {
        if (mode != 1 || tagEditor == null) {
            return false;
        }
        tagEditor.setX(e.getX());
        tagEditor.setY(e.getY());
        tagEditor.setVisibility(VISIBLE);
        return true;
    }
}
