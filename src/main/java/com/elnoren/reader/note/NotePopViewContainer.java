/*
 * A frame layout for note popups that keeps a reference to the note view and the open book's id
 * and start page. Each setter only stores its values, without drawing or laying anything out.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Holds the popups of notes (their text) over the book page. */
public class NotePopViewContainer extends FrameLayout {

    private NoteView noteView;
    private String bookId;
    private int startPage;

    public NotePopViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmNoteView(NoteView noteView) {
        this.noteView = noteView;
    }

    public void setBookInfo(String bookId, int startPage) {
        this.bookId = bookId;
        this.startPage = startPage;
    }
}
