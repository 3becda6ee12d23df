/*
 * Draws a mask over the banner that leaves the content visible inside a rounded rectangle and
 * paints the corners outside it white. The corners are made by filling an offscreen layer with
 * white and clearing a rounded rectangle from it. With a radius of 0 or less it draws nothing.
 */
package com.elnoren.mobile.study.home.mainpage.view.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class BannerOverlayView extends View {

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float cornerRadius;
    public RectF overlayBounds;
    public PorterDuffXfermode clearXfermode;

    public BannerOverlayView(Context context) {
        this(context, null);
    }

    public BannerOverlayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        // The colour is irrelevant under CLEAR mode; only the shape of the drawn rectangle
        // matters.
        paint.setColor(0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cornerRadius > 0) {
            if (overlayBounds == null) {
                // Bounds are created on the first draw and updated on every draw so they follow
                // any later resize.
                overlayBounds = new RectF();
            }
            overlayBounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
            // The offscreen layer keeps the CLEAR step confined to this view's own white fill
            // instead of wiping the pixels already drawn beneath it.
            canvas.saveLayer(overlayBounds, null, Canvas.ALL_SAVE_FLAG);
            canvas.drawColor(Color.WHITE);
            if (clearXfermode == null) {
                clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            }
            // CLEAR zeroes every pixel the rounded rectangle covers. Only the corner areas outside
            // the curve stay white.
            paint.setXfermode(clearXfermode);
            canvas.drawRoundRect(overlayBounds, cornerRadius, cornerRadius, paint);
            paint.setXfermode(null);
            // Restoring composites the layer back onto the canvas, producing white corners over
            // the banner.
            canvas.restore();
        }
    }

    /**
     * Takes effect on the next draw, because nothing here calls invalidate.
     */
    public void setRadius(int radius) {
        cornerRadius = radius;
    }
}
