package com.davemorrissey.labs.subscaleview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Page image view of the book reader: a SubsamplingScaleImageView that reports a failed draw
 * (e.g. a page bitmap recycled while still shown) to its OnHandleErrorListener instead of crashing,
 * so the page can be redrawn or reloaded.
 */
public class BookSubsamplingScaleImageView extends SubsamplingScaleImageView {

    public interface OnHandleErrorListener {
        void onBitmapError();
    }

    private OnHandleErrorListener onHandleErrorListener;

    public BookSubsamplingScaleImageView(Context context) {
        super(context);
    }

    public BookSubsamplingScaleImageView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public void setOnHandleErrorListener(OnHandleErrorListener listener) {
        this.onHandleErrorListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (RuntimeException e) {
            if (onHandleErrorListener == null) {
                throw e;
            }
            onHandleErrorListener.onBitmapError();
        }
    }
}
