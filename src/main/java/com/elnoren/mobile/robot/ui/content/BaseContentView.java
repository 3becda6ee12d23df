package com.elnoren.mobile.robot.ui.content;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the views that show one kind of AI assistant answer in the robot dialog.
 */
public class BaseContentView extends FrameLayout {

    public BaseContentView(Context context) {
        this(context, null);
    }

    public BaseContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
