package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.note.NoteText;

import app.attachment.popup.DynamicEventListener;

/**
 * A text item of ContentView: an EditText that is editable only in edit mode. The typed text is
 * read back by ContentView.getContentItems; position is the item's index in the content.
 */
public class ContentTextView extends LinearLayout {

    /** Touches on the text of a note item (the editor uses them to place its tool bars). */
    public interface OnContentTouchListener {
        boolean onContentTouch(int position, MotionEvent event);
    }

    public EditText editText;
    public NoteText noteText;
    public int position;
    public boolean editMode;
    public DynamicEventListener contentItemListener;
    public OnContentTouchListener contentTouchListener;

    public ContentTextView(Context context) {
        super(context);
        editText = new EditText(context);
        editText.setBackgroundColor(0);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return contentTouchListener != null && contentTouchListener.onContentTouch(position, event);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editMode && contentItemListener != null) {
                    contentItemListener.onIndexChanged(position);
                }
            }
        });
        setEditMode(false);
    }

    public void setNoteText(NoteText noteText) {
        this.noteText = noteText;
        editText.setText(noteText.getText());
    }

    public String getText() {
        return editText.getText().toString();
    }

    public EditText getEditText() {
        return editText;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setMinHeight(int minHeight) {
        editText.setMinHeight(minHeight);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        editText.setFocusable(editMode);
        editText.setFocusableInTouchMode(editMode);
        editText.setCursorVisible(editMode);
    }

    public void setContentItemListener(DynamicEventListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public void setOnContentTouchListener(OnContentTouchListener listener) {
        this.contentTouchListener = listener;
    }

    @Override
    public boolean isFocused() {
        return editText.isFocused();
    }

    /** Focuses the text with the cursor at its end or start; nofindCur leaves the cursor where it is. */
    public void focusText(boolean atEnd, boolean nofindCur) {
        editText.requestFocus();
        if (!nofindCur) {
            editText.setSelection(atEnd ? editText.length() : 0);
        }
    }

    /** As focusText, but the cursor goes right after anchorText where the text holds it. */
    public void focusText(boolean atEnd, boolean nofindCur, String anchorText) {
        int index = anchorText == null || anchorText.isEmpty() ? -1 : getText().indexOf(anchorText);
        if (index < 0) {
            focusText(atEnd, nofindCur);
        } else {
            editText.requestFocus();
            editText.setSelection(index + anchorText.length());
        }
    }

    public void focusAtPosition(int position) {
        editText.requestFocus();
        editText.setSelection(Math.max(0, Math.min(position, editText.length())));
    }

    @Override
    public String toString() {
        return getText();
    }
}
