/*
 * Wraps the note board: after inflation it finds the NoteView child by id and becomes its menu
 * listener, opening or closing a popup menu for the chosen note. It also sizes itself to given
 * dimensions, falling back to the screen size.
 */
package com.elnoren.reader.pdz.booknote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.elnoren.reader.R;

import app.reader.model.ScreenMetrics;
import app.reader.lib.pdz.note.board.NoteShape;

public class NoteWrapperView extends RelativeLayout
        implements NoteView.NoteMenuListener {

    public NoteView noteView;
    public NoteMenuView menuView;

    public NoteWrapperView(Context context) {
        this(context, null);
    }

    public NoteWrapperView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoteWrapperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void bindViews() {
        // Needs a NoteView child with this id in the inflated layout; otherwise bindListeners
        // fails on null.
        noteView = (NoteView) findViewById(R.id.pdg_note_board);
    }

    private void bindListeners() {
        noteView.setOnNoteMenuListener(this);
    }

    public int rotateOrientation = 1;

    public void setRotateOrientation(int orientation) {
        rotateOrientation = orientation;
    }

    public void setNoteSize(int width, int height) {
        // A zero width or height uses the screen size instead, with width and height swapped when
        // rotateOrientation is not 1.
        if (width == 0 || height == 0) {
            width = rotateOrientation == 1 ?
                    ScreenMetrics.getInstance().getScreenWidth() : ScreenMetrics.getInstance().getScreenHeight();
            height = rotateOrientation == 1 ?
                    ScreenMetrics.getInstance().getScreenHeight() : ScreenMetrics.getInstance().getScreenWidth();
        }
        // Layout params must already exist and be RelativeLayout.LayoutParams, or the cast fails.
        LayoutParams lp = (LayoutParams) this.getLayoutParams();
        lp.width = width;
        lp.height = height;

        this.setLayoutParams(lp);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        bindViews();
        bindListeners();
    }

    @Override
    public void onNoteMenuRequested(NoteShape note) {
        showMenu(note);
    }

    @Override
    public void onMenuDismissed() {
        hideMenu();
    }

    public void showMenu(NoteShape note) {
        // Closes any open popup first, so at most one menu exists at a time.
        hideMenu();
        menuView = (NoteMenuView) LayoutInflater.from(getContext())
                .inflate(R.layout.lib_reader_pdz_popup_triangle_view, null);
        menuView.setContainer(this).setNote(note).setContentBackground(R.drawable.lib_reader_pdz_popup_content_bg_white).setArrowDrawable(R.drawable.lib_reader_pdz_popup_arrow_down_white).show();
    }

    public void hideMenu() {
        if (menuView != null) {
            menuView.dismiss();
            menuView = null;
        }
    }
}
