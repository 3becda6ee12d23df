/*
 * Provides a text view capped at two lines that, when auto-sizing is on, shows each new text at a
 * maximum pixel size and drops to a minimum size if the text wraps. The sizes come from XML
 * attributes, defaulting to 18dp and 14dp, and the line count is checked on a Handler 100 ms after
 * setText.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.fanzhou.R;

import app.util2.ImageLoader2;
import app.net.http2.DisplayUtils;

public class AutoSizeTextView extends android.support.v7.widget.AppCompatTextView {
    public int lastWidthSpec;
    public int lastHeightSpec;

    public int maxTextSize;
    public int minTextSize;
    public boolean autoSizeEnabled = false;
    public Handler handler = new Handler();

    public AutoSizeTextView(Context context) {
        this(context, null);
    }

    public AutoSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(2);
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoSizeTextView);
            // Both sizes are stored in pixels, so later setTextSize calls use COMPLEX_UNIT_PX.
            maxTextSize = typedArray.getDimensionPixelSize(R.styleable.AutoSizeTextView_maxTextSize,
                    DisplayUtils.dpToPx(getContext(), 18));
            minTextSize = typedArray.getDimensionPixelSize(R.styleable.AutoSizeTextView_minTextSize,
                    DisplayUtils.dpToPx(getContext(), 14));
            typedArray.recycle();
            // The clamp is applied only on the attribute path; the defaults already satisfy max ≥
            // min.
            if (maxTextSize < minTextSize) {
                maxTextSize = minTextSize;
            }
        } else {
            maxTextSize = DisplayUtils.dpToPx(getContext(), 18);
            minTextSize = DisplayUtils.dpToPx(getContext(), 14);
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        lastWidthSpec = widthMeasureSpec;
        lastHeightSpec = heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Affects only later setText calls; text already shown keeps its current size.
     */
    public void setAutoSizeEnable(boolean enabled) {
        autoSizeEnabled = enabled;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if (autoSizeEnabled) {
            // Resetting to the maximum first keeps an earlier shrink from carrying over to short
            // new text.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
            if (null != handler) {
                // The delay gives layout time to run, so getLineCount reflects the new text at the
                // maximum size.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ImageLoader2.isInvalidContext(getContext())) {
                            return;
                        }
                        // Shrink to the minimum size when the text wraps
                        if (getLineCount() > 1) {
                            setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
                        }
                    }
                }, 100);
            }
        }
    }
}
