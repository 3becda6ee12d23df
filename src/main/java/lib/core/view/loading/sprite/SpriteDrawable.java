/*
 * A base for time-driven loading animations. start() sets running and records the uptime in
 * startTime, elapsed() gives the milliseconds since then, and draw() calls the subclass's drawSelf
 * to paint the frame for that moment. Colour, alpha and colour filter all go onto the one shared
 * paint, and each change asks for a redraw through invalidateSelf.
 */
package lib.core.view.loading.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A loading sign that animates by time while it runs: draw() paints drawSelf(canvas) in the bounds,
 * with the paint's colour. The view that shows it redraws it while it runs.
 */
public abstract class SpriteDrawable extends Drawable implements Animatable {

    /**
     * Subclasses draw with this paint. It is anti-aliased and white until setColor is called.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public boolean running;
    public long startTime;

    public SpriteDrawable() {
        paint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        // Paint.setColor also replaces the alpha with the colour's own, so the alpha is saved and
        // put back. With alpha 128, setColor(0xFFFF0000) still draws at alpha 128.
        int alpha = paint.getAlpha();
        paint.setColor(color);
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void start() {
        // A second start while running keeps the earlier startTime, so the animation does not jump
        // back to its first frame.
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** Milliseconds since start. */
    public long elapsed() {
        // When stopped this is 0, so drawSelf paints its first frame.
        return running ? SystemClock.uptimeMillis() - startTime : 0;
    }

    @Override
    public void draw(Canvas canvas) {
        drawSelf(canvas);
    }

    public abstract void drawSelf(Canvas canvas);

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent, since drawSelf need not cover the bounds and the alpha can be
        // lowered.
        return PixelFormat.TRANSLUCENT;
    }
}
