package app.core.live.chat.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image in chat text (a big emoji), aligned as ImageSpan aligns it, or centred on the text line with ALIGN_CENTER.
 */
public class DrawableSpan extends ImageSpan {
    public static final int ALIGN_CENTER = 2;

    public DrawableSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (mVerticalAlignment != ALIGN_CENTER) {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
            return;
        }
        Drawable d = getDrawable();
        canvas.save();
        float transY = top + (bottom - top - d.getBounds().height()) / 2f;
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
