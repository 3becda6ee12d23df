package reader.model.animation;

import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Cover page turn: turning forward the current page slides away to the left over the next one;
 * turning back the previous page slides in from the left over the current one. The moving edge
 * casts a shadow.
 */
public class FileUtils2 extends BitmapPageAnimation {

    public static final int SHADOW_WIDTH = 30;

    public final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            new int[]{0x66000000, 0x00000000});

    public FileUtils2(int w, int h, View view, AnimationListener listener, boolean enabled) {
        super(w, h, view, listener, enabled);
    }

    @Override
    public void drawMoving(Canvas canvas) {
        int dx = (int) offset;
        int edge;
        if (direction == Direction.NEXT) {
            canvas.drawBitmap(nextBitmap, 0, 0, null);
            canvas.drawBitmap(currentBitmap, dx, 0, null);
            edge = screenWidth + dx;
        } else {
            canvas.drawBitmap(currentBitmap, 0, 0, null);
            canvas.drawBitmap(nextBitmap, dx - screenWidth, 0, null);
            edge = dx;
        }
        shadow.setBounds(edge, 0, edge + SHADOW_WIDTH, screenHeight);
        shadow.draw(canvas);
    }

    @Override
    public int getEndOffset() {
        if (cancelled) {
            return 0;
        }
        return direction == Direction.NEXT ? -screenWidth : screenWidth;
    }
}
