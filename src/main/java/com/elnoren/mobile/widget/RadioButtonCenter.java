package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

/** A radio button that draws one drawable centred in itself (style pickers), state-aware. */
public class RadioButtonCenter extends AppCompatRadioButton {

    private Drawable centerDrawable;

    public RadioButtonCenter(Context c) {
        super(c);
    }

    public RadioButtonCenter(Context c, AttributeSet a) {
        super(c, a);
    }

    public void setCenterDrawable(Drawable drawable) {
        if (centerDrawable != null) {
            centerDrawable.setCallback(null);
        }
        centerDrawable = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
            drawable.setState(getDrawableState());
        }
        invalidate();
    }

    public Drawable getCenterDrawable() {
        return centerDrawable;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (centerDrawable != null) {
            centerDrawable.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == centerDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (centerDrawable != null) {
            int w = centerDrawable.getIntrinsicWidth(), h = centerDrawable.getIntrinsicHeight();
            if (w <= 0 || h <= 0) {
                w = getWidth();
                h = getHeight();
            }
            int left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
            centerDrawable.setBounds(left, top, left + w, top + h);
            centerDrawable.draw(canvas);
        }
    }
}
