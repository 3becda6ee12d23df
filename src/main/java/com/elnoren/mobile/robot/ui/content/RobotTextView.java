/*
 * Wraps one centred TextView so callers can set its text either as a string or as a string
 * resource id, and read the current text back.
 */
package com.elnoren.mobile.robot.ui.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * An AI assistant answer (or prompt) shown as text.
 */
public class RobotTextView extends BaseContentView {
    /**
     * Created once in the constructor; both setContent overloads and getContent go through it.
     */
    private final TextView textView;

    public RobotTextView(Context context) {
        this(context, null);
    }

    public RobotTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setContent(String text) {
        textView.setText(text);
    }

    /**
     * resId must name a string resource. An int argument selects this overload, so a number meant
     * as text must be converted to a String first.
     */
    public void setContent(int resId) {
        textView.setText(resId);
    }

    public CharSequence getContent() {
        return textView.getText();
    }
}
