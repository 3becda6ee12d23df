/*
 * A reusable view that draws one bitmap at its own origin and places it over the page through
 * scale and translation. reset returns it to an empty, untransformed state so it can be used
 * again.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/** One note drawn over a book page; it follows the page's zoom and offset. */
public class NoteLayer extends View {

    protected Bitmap content;

    public NoteLayer(Context context) {
        super(context);
    }

    public void setContent(Bitmap content) {
        this.content = content;
        invalidate();
    }

    /** Empty again, for the pool. */
    public void reset() {
        // The pivot keeps whatever applyTransform set. With scale 1 and no translation, the pivot
        // has no effect until the next transform.
        content = null;
        setScaleX(1f);
        setScaleY(1f);
        setTranslationX(0f);
        setTranslationY(0f);
    }

    public void refresh() {
        invalidate();
    }

    public void applyTransform(float scale, float offsetX, float offsetY) {
        // With the pivot at 0,0, a bitmap point x lands at offsetX + x*scale from the view's
        // layout position. For example, x=100 with scale 1.5 and offset 20 gives 170.
        setPivotX(0f);
        setPivotY(0f);
        setScaleX(scale);
        setScaleY(scale);
        setTranslationX(offsetX);
        setTranslationY(offsetY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (content != null) {
            // The bitmap is drawn unscaled at 0,0, because the view's own scale and translation
            // properties do the placing.
            canvas.drawBitmap(content, 0, 0, null);
        }
    }
}
