package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The text recognized from voice input: centred while it is short and still being spoken, else from the start,
 * scrolled to its last line.
 */
public class RecordTextView extends TextView {

    public RecordTextView(Context context) {
        super(context);
    }

    public RecordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecordText(CharSequence text, boolean centerText) {
        setGravity(centerText ? Gravity.CENTER : Gravity.START | Gravity.TOP);
        setText(text);
        post(new Runnable() {
            @Override
            public void run() {
                if (getLayout() != null) {
                    int bottom = getLayout().getLineTop(getLineCount()) - (getHeight() - getPaddingTop() - getPaddingBottom());
                    scrollTo(0, Math.max(0, bottom));
                }
            }
        });
    }
}
