package reader.model.animation;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Simulation page turn: the current page is folded from its right edge like a paper page; the
 * folded part narrows towards the spine with a fold shadow, and the turned-to page shows beside it.
 */
public class FileCleaner extends BitmapPageAnimation {

    public static final int FOLD_SHADOW_WIDTH = 40;

    public final GradientDrawable foldShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
            new int[]{0x88000000, 0x00000000});
    public final Rect src = new Rect();
    public final Rect dst = new Rect();

    public FileCleaner(int w, int h, View view, AnimationListener listener, boolean enabled) {
        super(w, h, view, listener, enabled);
    }

    @Override
    public void drawMoving(Canvas canvas) {
        // fold = x position of the fold line; the part of the page right of it is turned over.
        int fold;
        if (direction == Direction.NEXT) {
            fold = Math.max(0, Math.min(screenWidth, screenWidth + (int) offset));
            canvas.drawBitmap(nextBitmap, 0, 0, null);
            src.set(0, 0, fold, screenHeight);
            dst.set(0, 0, fold, screenHeight);
            canvas.drawBitmap(currentBitmap, src, dst, null);
        } else {
            fold = Math.max(0, Math.min(screenWidth, (int) offset));
            canvas.drawBitmap(currentBitmap, 0, 0, null);
            src.set(0, 0, fold, screenHeight);
            dst.set(0, 0, fold, screenHeight);
            canvas.drawBitmap(nextBitmap, src, dst, null);
        }
        foldShadow.setBounds(Math.max(0, fold - FOLD_SHADOW_WIDTH), 0, fold, screenHeight);
        foldShadow.draw(canvas);
    }

    @Override
    public int getEndOffset() {
        if (cancelled) {
            return 0;
        }
        return direction == Direction.NEXT ? -screenWidth : screenWidth;
    }
}
