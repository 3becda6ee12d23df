/*
 * Inline text span that shows one drawable from a list of frames, picked by frameIndex.
 * advanceFrame steps the index and wraps to zero after the last frame, while resetFrame jumps back
 * to the first. getDrawable, getSize and draw all read whichever frame is current, so the list
 * needs at least one frame whose bounds are already set.
 */
package speech.wav.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.DynamicDrawableSpan;

import java.util.List;

public class AnimatedImageSpan extends DynamicDrawableSpan {


    public int frameIndex = 0;
    public List<Drawable> frames;

    public AnimatedImageSpan(List<Drawable> frames) {
        this.frames = frames;
    }

    public void advanceFrame() {
        this.frameIndex++;

        if (this.frameIndex >= this.frames.size()) {
            this.frameIndex = 0; // wrap
        }
    }

    public void resetFrame() {
        this.frameIndex = 0;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        // Moves the frame so its bottom edge sits on the line bottom, or for baseline alignment
        // lifts it by the font descent onto the baseline.
        int transY = bottom - b.getBounds().bottom;

        if (mVerticalAlignment == ALIGN_BASELINE) {
            transY -= paint.getFontMetricsInt().descent;
        }

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {
        return this.frames.get(this.frameIndex);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            // Reports the frame's whole height as ascent above the baseline so the line grows to
            // fit it; the width returned is the frame's right edge.
            fm.ascent = -rect.bottom;
            fm.descent = 0;

            fm.top = fm.ascent;
            fm.bottom = 0;
        }

        return rect.right;
    }

}
