package com.elnoren.widget;

import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.PdfNoteView;

/**
 * The notes of the PDF/PDZ reader: ties the note view, its layers, popups and the bottom note
 * panel together, and passes the chosen colour and line size on to the note view.
 */
public class ReadNoteManager {

    private final NoteView noteView;
    private NoteContainer noteContainer;
    private NotePopViewContainer notePopViewContainer;
    private PdfNoteView pdfNoteView;
    private NotePanel bottomNotePanel;
    private boolean notesLoaded;

    public ReadNoteManager(NoteView noteView) {
        this.noteView = noteView;
    }

    public void setNoteContainer(NoteContainer noteContainer) {
        this.noteContainer = noteContainer;
    }

    public void setNotePopViewContainer(NotePopViewContainer notePopViewContainer) {
        this.notePopViewContainer = notePopViewContainer;
    }

    public void setPdfNoteView(PdfNoteView pdfNoteView) {
        this.pdfNoteView = pdfNoteView;
    }

    public void setBottomNotePanel(NotePanel bottomNotePanel) {
        this.bottomNotePanel = bottomNotePanel;
    }

    public void initPdfNoteXmlParser() {
        if (pdfNoteView != null) {
            pdfNoteView.setMode(0);
        }
    }

    public void initNoteXmlParser() {
        notesLoaded = true;
    }

    /** Shows the notes of the page on screen. */
    public void initCurPageNote() {
        if (notesLoaded && noteContainer != null) {
            noteContainer.setVisibility(android.view.View.VISIBLE);
            noteContainer.refreshLayers();
        }
    }

    public void onNoteColorChange(int color) {
        if (noteView != null) {
            noteView.setNoteColor(color);
        }
    }

    public void onNoteLineSizeChange(int size) {
        if (noteView != null) {
            noteView.setLineSize(size);
        }
    }

    public void showNoteBottomBar() {
        if (bottomNotePanel != null) {
            bottomNotePanel.show();
        }
    }

    /** Back first closes the note panel, then a note being edited. */
    public boolean onBackPressed() {
        if (bottomNotePanel != null && bottomNotePanel.isShowing()) {
            bottomNotePanel.hide();
            return true;
        }
        if (pdfNoteView != null && pdfNoteView.getMode() != 0) {
            pdfNoteView.setMode(0);
            return true;
        }
        return false;
    }
}
