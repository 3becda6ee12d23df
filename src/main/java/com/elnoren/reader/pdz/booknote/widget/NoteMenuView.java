package com.elnoren.reader.pdz.booknote.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnoren.reader.R;

import app.reader.lib.pdz.note.board.NoteShape;
import notes.shape.BaseNoteShape;
import notes.shape.NoteIconShape;

/**
 * Popup of a note picked on the note board, shown in the board's container with its arrow pointing at the
 * note: a text note shows its text to edit and save; every note can be deleted.
 */
public class NoteMenuView extends LinearLayout {

    public NoteWrapperView container;
    public NoteShape note;
    public View contentView;
    public ImageView arrowView;
    public EditText textView;

    public NoteMenuView(Context context) {
        super(context);
    }

    public NoteMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = findViewById(R.id.note_menu_content);
        arrowView = findViewById(R.id.note_menu_arrow);
        textView = findViewById(R.id.note_menu_text);
        findViewById(R.id.note_menu_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NoteShape target = note;
                dismiss();
                target.removeFromParent();
            }
        });
        findViewById(R.id.note_menu_save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                note.setContent(textView.getText().toString());
                // a stored note that changed: the board reports it as after a move (an update, not a new note)
                container.noteView.notifyNoteSelected((BaseNoteShape) note);
                dismiss();
            }
        });
    }

    public NoteMenuView setContainer(NoteWrapperView container) {
        this.container = container;
        return this;
    }

    public NoteMenuView setNote(NoteShape note) {
        this.note = note;
        boolean textNote = note instanceof NoteIconShape;
        textView.setText(textNote ? note.getContent() : "");
        textView.setVisibility(textNote ? VISIBLE : GONE);
        findViewById(R.id.note_menu_save).setVisibility(textNote ? VISIBLE : GONE);
        return this;
    }

    public NoteMenuView setContentBackground(int resId) {
        contentView.setBackgroundResource(resId);
        return this;
    }

    public NoteMenuView setArrowDrawable(int resId) {
        arrowView.setImageResource(resId);
        return this;
    }

    /** Adds the popup to the container just above the note, centred on it and kept inside the container. */
    public void show() {
        Rect hit = note.getHitRect();
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = Math.max(0, Math.min(hit.centerX() - getMeasuredWidth() / 2, container.getWidth() - getMeasuredWidth()));
        lp.topMargin = Math.max(0, hit.top - getMeasuredHeight());
        container.addView(this, lp);
    }

    public void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
