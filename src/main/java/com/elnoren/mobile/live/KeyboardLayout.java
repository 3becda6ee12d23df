package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the replay window that the soft keyboard resizes; a tap on its empty area closes the chat
 * and report overlays (the replay sets the click listener).
 */
public class KeyboardLayout extends RelativeLayout {

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
