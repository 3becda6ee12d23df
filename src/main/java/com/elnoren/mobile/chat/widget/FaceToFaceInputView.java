package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The digit boxes of the face-to-face group code: keys from the number pad fill the boxes left to
 * right; once all are filled the code is complete and further keys are ignored until reset.
 */
public class FaceToFaceInputView extends LinearLayout {

    public static final int CODE_LENGTH = 4;

    private final TextView[] boxes = new TextView[CODE_LENGTH];
    private final StringBuilder input = new StringBuilder();

    public FaceToFaceInputView(Context context) {
        this(context, null);
    }

    public FaceToFaceInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (48 * density);
        int margin = (int) (6 * density);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            box.setTextColor(0xFF333333);
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            border.setStroke((int) density, 0xFFCCCCCC);
            box.setBackground(border);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            addView(box, lp);
            boxes[i] = box;
        }
    }

    /** Adds the key; true when this key completed the code. */
    public boolean checkInput(String key) {
        if (key == null || key.length() == 0 || input.length() >= CODE_LENGTH) {
            return false;
        }
        boxes[input.length()].setText(key);
        input.append(key);
        return input.length() == CODE_LENGTH;
    }

    public void reset() {
        input.setLength(0);
        for (TextView box : boxes) {
            box.setText("");
        }
    }

    public String getInputText() {
        return input.toString();
    }
}
