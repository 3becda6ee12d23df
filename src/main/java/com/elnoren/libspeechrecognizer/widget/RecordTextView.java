package com.elnoren.libspeechrecognizer.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The recognised text of a voice recording: shown as it grows, and editable once recognition has stopped.
 */
public class RecordTextView extends AppCompatEditText {

    public RecordTextView(Context context) {
        super(context);
    }

    public RecordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the text with the cursor at its end; editable says whether the user may change it.
     */
    public void setVoiceText(CharSequence text, boolean editable) {
        setText(text);
        setFocusable(editable);
        setFocusableInTouchMode(editable);
        setCursorVisible(editable);
        if (text != null && getText() != null) {
            setSelection(getText().length());
        }
    }
}
