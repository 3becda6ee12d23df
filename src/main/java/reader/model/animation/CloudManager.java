/*
 * Slides the turn: both bitmaps shift by the same offset, one screen width apart, and getEndOffset
 * sets where the release scroll stops.
 */
package reader.model.animation;

import android.graphics.Canvas;
import android.view.View;

/**
 * Slide page turn: both pages move together, the turned-to page pushing the current one out.
 */
public class CloudManager extends BitmapPageAnimation {

    public CloudManager(int w, int h, View view, AnimationListener listener, boolean enabled) {
        super(w, h, view, listener, enabled);
    }

    @Override
    public void drawMoving(Canvas canvas) {
        int dx = (int) offset;
        if (direction == Direction.NEXT) {
            canvas.drawBitmap(currentBitmap, dx, 0, null);
            // At width 1080 and offset -1080, the next page sits at x 0 and the current one is off
            // screen to the left.
            canvas.drawBitmap(nextBitmap, screenWidth + dx, 0, null);
        } else {
            canvas.drawBitmap(currentBitmap, dx, 0, null);
            canvas.drawBitmap(nextBitmap, dx - screenWidth, 0, null);
        }
    }

    @Override
    public int getEndOffset() {
        // A cancelled turn scrolls back to offset 0, which puts the current page back in place.
        if (cancelled) {
            return 0;
        }
        return direction == Direction.NEXT ? -screenWidth : screenWidth;
    }
}
