/*
 * Seek bar that draws an animated loading sprite next to the thumb while buffering lags behind.
 * onDraw lets SeekBar draw first. drawBuffer then checks shouldShowBuffer and either starts,
 * positions and draws the sprite or stops it. Each sprite draw requests another invalidate, which
 * keeps frames coming while the sprite is shown.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

import lib.core.view.loading.sprite.SpriteDrawable;
import lib.core.view.loading.style.LoadingSpriteDrawable;

public class BufferedSeekBar extends SeekBar {

    public boolean enableBuffer = true;

    /**
     * When true, the sprite shows whenever buffering is incomplete, not only once progress has
     * caught up with the buffered position.
     */
    public boolean showOnBuffing;

    public SpriteDrawable bufferDrawable;

    public BufferedSeekBar(Context context) {
        super(context);
        initBufferDrawable();
    }

    public BufferedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBufferDrawable();
    }

    public BufferedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBufferDrawable();
    }

    public void initBufferDrawable() {
        bufferDrawable = new LoadingSpriteDrawable() {
            @Override
            public void drawSelf(Canvas canvas) {
                super.drawSelf(canvas);
                // Requesting another frame after each sprite draw keeps the animation moving.
                postInvalidate();
            }
        };
    }

    public boolean shouldShowBuffer() {
        // Example: with max 100 and secondary 60, progress 65 shows the sprite, while progress 50
        // shows it only with showOnBuffing. A secondary of 100 never shows it.
        return enableBuffer && isEnabled() && getSecondaryProgress() < getMax()
                && (showOnBuffing || getProgress() >= getSecondaryProgress());
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBuffer(canvas);
    }

    public void setEnableBuffer(boolean enableBuffer) {
        this.enableBuffer = enableBuffer;
        invalidate();
    }

    public void setShowOnBuffing(boolean showOnBuffing) {
        this.showOnBuffing = showOnBuffing;
        invalidate();
    }

    public void setSpriteColor(int color) {
        bufferDrawable.setColor(color);
    }

    public void drawBuffer(Canvas canvas) {

        if (shouldShowBuffer()) {

            if (!bufferDrawable.isRunning()) {
                bufferDrawable.start();
            }
            // getThumb needs API 16, so on older versions the sprite is started but never drawn.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Drawable d = getThumb();
                if (d != null) {
                    Rect bounds = d.getBounds();
                    int thumbWidth = getThumb().getIntrinsicWidth();
                    // The sprite is shifted right by one thumb width minus the thumb offset, inset
                    // 2dp top and bottom and pulled in 4dp on the right. Example: thumb bounds 100
                    // to 140 by 0 to 40, thumb width 40, offset 20 and density 2 give a rect from
                    // 120,4 to 152,36.
                    Rect rect = new Rect(bounds.left + thumbWidth - getThumbOffset(), bounds.top + dpToPx(2),
                            bounds.right + thumbWidth - getThumbOffset() - dpToPx(4), bounds.bottom - dpToPx(2));
                    bufferDrawable.setBounds(rect);
                    bufferDrawable.draw(canvas);
                }
            }
        } else {
            bufferDrawable.stop();
        }

    }

    private int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel for non-negative values. For
        // example, 2dp at density 1.5 gives 3.5, which truncates to 3.
        return (int) (getResources().getDisplayMetrics().density * dp + 0.5f);
    }
}
