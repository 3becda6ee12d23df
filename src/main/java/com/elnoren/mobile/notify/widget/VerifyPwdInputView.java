package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Six boxes that show a verification code as it is typed, one character a box.
 */
public class VerifyPwdInputView extends LinearLayout {
    private static final int LENGTH = 6;
    private final StringBuilder text = new StringBuilder();
    private final TextView[] boxes = new TextView[LENGTH];

    public VerifyPwdInputView(Context context) {
        this(context, null);
    }

    public VerifyPwdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(20);
            GradientDrawable border = new GradientDrawable();
            border.setStroke((int) density, 0xFF999999);
            box.setBackground(border);
            LayoutParams lp = new LayoutParams(0, (int) (44 * density), 1);
            lp.setMargins((int) (2 * density), 0, (int) (2 * density), 0);
            addView(box, lp);
            boxes[i] = box;
        }
    }

    private void show() {
        for (int i = 0; i < LENGTH; i++) {
            boxes[i].setText(i < text.length() ? String.valueOf(text.charAt(i)) : "");
        }
    }

    /** Adds characters, up to six in all. */
    public void append(String input) {
        for (int i = 0; i < input.length() && text.length() < LENGTH; i++) {
            text.append(input.charAt(i));
        }
        show();
    }

    public void deleteLast() {
        if (text.length() > 0) {
            text.deleteCharAt(text.length() - 1);
            show();
        }
    }

    public void clear() {
        text.setLength(0);
        show();
    }

    public String getInputText() {
        return text.toString();
    }
}
