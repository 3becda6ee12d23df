package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The container of a note feed's {@link FloatListView} and the views floating over it.
 */
public class FloatListRelativeLayout extends RelativeLayout {

    public FloatListRelativeLayout(Context context) {
        super(context);
    }

    public FloatListRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
