package com.elnoren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The bottom panel of the PDF/PDZ reader's note tools (colour and line size). */
public class NotePanel extends LinearLayout {

    public NotePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
