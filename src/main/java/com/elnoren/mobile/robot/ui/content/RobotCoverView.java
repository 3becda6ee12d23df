/*
 * Placeholder content view holding one centred TextView with a fixed greeting string. It takes no
 * data, and all of its setup happens in the two-argument constructor.
 */
package com.elnoren.mobile.robot.ui.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The robot dialog's start view: a greeting until the first answer arrives.
 */
public class RobotCoverView extends BaseContentView {

    public RobotCoverView(Context context) {
        this(context, null);
    }

    /**
     * Calls the three-argument super with style 0, so both constructors reach the same FrameLayout
     * setup.
     */
    public RobotCoverView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TextView greeting = new TextView(context);
        greeting.setGravity(Gravity.CENTER);
        greeting.setText(R.string.robot_cover_greeting);
        addView(greeting, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
