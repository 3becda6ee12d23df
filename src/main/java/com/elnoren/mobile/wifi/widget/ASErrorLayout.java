package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The empty or failed state of an attendance list: an icon over a message.
 */
public class ASErrorLayout extends LinearLayout {
    private final ImageView iconView;
    private final TextView messageView;

    public ASErrorLayout(Context context) {
        this(context, null);
    }

    public ASErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        addView(iconView);
        addView(messageView);
    }

    public ASErrorLayout setIcon(int resId) {
        iconView.setImageResource(resId);
        return this;
    }

    public ASErrorLayout setErrorIcon(int resId) {
        return setIcon(resId);
    }

    public ASErrorLayout setMessage(int resId) {
        messageView.setText(resId);
        return this;
    }

    public ASErrorLayout setErrorText(int resId) {
        return setMessage(resId);
    }
}
