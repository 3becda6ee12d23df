package com.elnoren.reader.note;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Edits the text of a tag put on a PDF page. */
public class TagEditorPdf extends FrameLayout {

    private PdfNoteView pdfNoteView;

    public TagEditorPdf(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPdfNoteView(PdfNoteView pdfNoteView) {
        this.pdfNoteView = pdfNoteView;
    }
}
