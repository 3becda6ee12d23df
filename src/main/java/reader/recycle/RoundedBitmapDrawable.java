/*
 * Draws a bitmap clipped to a rounded rectangle or an oval, with an optional stroked border, by
 * filling the shape with a BitmapShader. When the bounds or the scale type change, updateDrawRect
 * places the bitmap inside the bounds according to the ImageView ScaleType. It stores the border
 * and fill rectangles and the shader matrix. draw then rebuilds the shader only while shaderDirty
 * is set. The static helpers turn other Drawables, including each layer of a LayerDrawable, into
 * this type by rendering them to a bitmap first.
 */
package reader.recycle;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.ColorInt;
import android.widget.ImageView.ScaleType;

/**
 * 圆角图
 *
 */

public class RoundedBitmapDrawable extends Drawable {

    public final static String TAG = "RoundedDrawable";

    /**
     * Fallback border color when the color list has no entry for the current state, used at
     * construction and in setBorderColors.
     */
    public static final int DEFAULT_BORDER_COLOR = Color.BLACK;

    /**
     * Current bounds, copied in onBoundsChange; empty until bounds are first set.
     */
    public final RectF viewRect = new RectF();
    /**
     * Area filled with the bitmap; it is set to a copy of borderRect at the end of updateDrawRect.
     */
    public final RectF drawRect = new RectF();
    /**
     * Whole bitmap in its own pixel coordinates, the source rectangle for every shader matrix.
     */
    public final RectF bitmapRect = new RectF();
    public final Paint bitmapPaint;
    public final Bitmap bitmap;
    public final Paint borderPaint;

    /**
     * Rectangle the border stroke is centred on, inset by half the border width from the placed
     * image or view.
     */
    public final RectF borderRect = new RectF();
    /**
     * Maps bitmap pixels into drawRect; applied to the shader only when both tile modes are CLAMP.
     */
    public final Matrix shaderMatrix = new Matrix();

    public final int bitmapWidth;
    public final int bitmapHeight;
    public Shader.TileMode tileModeX = Shader.TileMode.CLAMP;
    public Shader.TileMode tileModeY = Shader.TileMode.CLAMP;

    public BitmapShader shader;
    /**
     * Set whenever the matrix or a tile mode changes; draw recreates the shader and clears the
     * flag.
     */
    public boolean shaderDirty = true;

    public float cornerRadius = 0;
    public boolean oval = false;
    public float borderWidth = 0;
    public ColorStateList borderColor = ColorStateList.valueOf(DEFAULT_BORDER_COLOR);

    public ScaleType scaleType = ScaleType.FIT_CENTER;


    /**
     * bitmap 到 自定义图
     */
    public static RoundedBitmapDrawable fromBitmap(Bitmap bitmap) {
        if(bitmap!=null) {
            return new RoundedBitmapDrawable(bitmap);
        } else {
            return null;
        }
    }

    /**
     * 转圆角图
     */
    public static Drawable toRounded(Drawable drawable) {
        if(drawable==null) {
            return null;
        }

        // Drawables that are already rounded are returned as they are instead of being rendered
        // again.
        if(drawable instanceof RoundedBitmapDrawable) {
            return drawable;
        }

        // Each layer is converted recursively and swapped in by its id, so the same LayerDrawable
        // comes back holding rounded children.
        if(drawable instanceof LayerDrawable) {
            LayerDrawable ld = (LayerDrawable) drawable;
            int layerCount = ld.getNumberOfLayers();
            for (int i = 0; i < layerCount; i++) {
                Drawable d = ld.getDrawable(i);
                ld.setDrawableByLayerId(ld.getId(i), toRounded(d));
            }
            return ld;
        }

        // Drawables that cannot be rendered to a bitmap are returned unchanged.
        Bitmap bm = drawableToBitmap(drawable) ;
        if(bm!=null) {
            // 圆角图
            return new RoundedBitmapDrawable(bm);
        } else {
            return drawable ;
        }
    }

    /**
     * The bitmap must be non-null, which fromBitmap checks. The border color is resolved against
     * the drawable's state at construction, falling back to black.
     */
    public RoundedBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;

        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        bitmapRect.set(0, 0, bitmapWidth, bitmapHeight);

        bitmapPaint = new Paint();
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor.getColorForState(getState(), DEFAULT_BORDER_COLOR));
        borderPaint.setStrokeWidth(borderWidth);
    }

    /**
     * Recomputes borderRect, drawRect and shaderMatrix from viewRect, the bitmap size and the
     * border width, then marks the shader for rebuilding. It runs only on bounds and scale-type
     * changes, so a border width set later changes the inset only after the next such change.
     */
    private void updateDrawRect() {
        switch (scaleType) {
            // The three FIT_ cases first fit the bitmap into the view, then shrink that rectangle
            // by half the border and stretch the bitmap over it. Example: a 100x50 bitmap in a
            // 200x200 view with border 4 fits to 0,50,200,150 and insets to 2,52,198,148. It then
            // scales by 1.96 across and 1.92 down. Unlisted scale types fall into this case.
            case FIT_CENTER:
            default:
                borderRect.set(bitmapRect);
                shaderMatrix.setRectToRect(bitmapRect, viewRect, ScaleToFit.CENTER);
                shaderMatrix.mapRect(borderRect);
                borderRect.inset(borderWidth / 2, borderWidth / 2);
                shaderMatrix.setRectToRect(bitmapRect, borderRect, ScaleToFit.FILL);
                break;
            case FIT_END:
            {
                borderRect.set(bitmapRect);
                shaderMatrix.setRectToRect(bitmapRect, viewRect, ScaleToFit.END);
                shaderMatrix.mapRect(borderRect);
                borderRect.inset(borderWidth / 2, borderWidth / 2);
                shaderMatrix.setRectToRect(bitmapRect, borderRect, ScaleToFit.FILL);
            }
                break;
            case FIT_START:
            {
                borderRect.set(bitmapRect);
                shaderMatrix.setRectToRect(bitmapRect, viewRect, ScaleToFit.START);
                shaderMatrix.mapRect(borderRect);
                borderRect.inset(borderWidth / 2, borderWidth / 2);
                shaderMatrix.setRectToRect(bitmapRect, borderRect, ScaleToFit.FILL);
            }
                break;
            // Stretches the bitmap over the whole inset view, ignoring its aspect ratio.
            case FIT_XY:
                borderRect.set(viewRect);
                borderRect.inset(borderWidth / 2, borderWidth / 2);
                shaderMatrix.reset();
                shaderMatrix.setRectToRect(bitmapRect, borderRect, ScaleToFit.FILL);
                break;
            case CENTER_INSIDE:
            {
                shaderMatrix.reset();
                float scale;
                float dx;
                float dy;

                // Bitmaps that fit keep their size and larger ones shrink to fit. A 400x100 bitmap
                // in a 200x200 view gives scale 0.5, dx 0 and dy 75, with the offsets rounded to
                // whole pixels.
                if (bitmapWidth <= viewRect.width() && bitmapHeight <= viewRect.height()) {
                    scale = 1.0f;
                } else {
                    scale = Math.min(viewRect.width() / (float) bitmapWidth,
                            viewRect.height() / (float) bitmapHeight);
                }

                dx = (int) ((viewRect.width() - bitmapWidth * scale) * 0.5f + 0.5f);
                dy = (int) ((viewRect.height() - bitmapHeight * scale) * 0.5f + 0.5f);

                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate(dx, dy);

                borderRect.set(bitmapRect);
                shaderMatrix.mapRect(borderRect);
                borderRect.inset(borderWidth / 2, borderWidth / 2);
                shaderMatrix.setRectToRect(bitmapRect, borderRect, ScaleToFit.FILL);
            }
                break;
            case CENTER:
            {
                // Draws the bitmap at its own size, centred using the inset rectangle's width and
                // height; parts outside the shape are cut off.
                borderRect.set(viewRect);
                borderRect.inset((borderWidth / 2), (borderWidth / 2));
                shaderMatrix.reset();
                shaderMatrix
                        .setTranslate(
                                (int) (((borderRect.width() - bitmapWidth) * 0.5f) + 0.5f),
                                (int) (((borderRect.height() - bitmapHeight) * 0.5f) + 0.5f));
            }
                break;
            case CENTER_CROP:
            {
                borderRect.set(viewRect);
                borderRect.inset((borderWidth / 2), (borderWidth / 2));

                shaderMatrix.reset();

                float dx;
                float dy;
                float scale;
                // Compares aspect ratios by cross-multiplying. A relatively wider bitmap is scaled
                // to the height and centred across, otherwise it is scaled to the width and
                // centred vertically. A 200x100 bitmap in a 100x100 area with no border gets scale
                // 1 and dx -50, which becomes a shift of -49 after rounding.
                if (bitmapWidth * borderRect.height() > borderRect.width() * bitmapHeight) {
                    scale = borderRect.height() / (float) bitmapHeight;
                    dx = (borderRect.width() - bitmapWidth * scale) * 0.5f;
                    dy = 0;
                } else {
                    scale = borderRect.width() / (float) bitmapWidth;
                    dx = 0;
                    dy = (borderRect.height() - bitmapHeight * scale) * 0.5f;
                }

                shaderMatrix.setScale(scale, scale);
                // Half the border width is added to each offset to line the image up with the
                // inset rectangle.
                shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth / 2,
                        (int) (dy + 0.5f) + borderWidth / 2);
            }
                break;
        }

        // Fill and border share one rectangle, so the inner half of the stroke overlaps the edge
        // of the image.
        drawRect.set(borderRect);
        shaderDirty = true;
    }

    public float getBorderWidth(){
        return borderWidth;
    }

    public float getCornerRadius(){
        return cornerRadius;
    }

    @Override
    public void draw(Canvas canvas) {

        // The shader is rebuilt only after a layout or tile-mode change, not on every frame.
        if (shaderDirty) {
            shader = new BitmapShader(bitmap, tileModeX, tileModeY);
            // With a repeating or mirrored tile mode no matrix is set, so the bitmap tiles at its
            // own size from the canvas origin.
            if (tileModeX == Shader.TileMode.CLAMP && tileModeY == Shader.TileMode.CLAMP) {
                shader.setLocalMatrix(shaderMatrix);
            }
            bitmapPaint.setShader(shader);
            shaderDirty = false;
        }


        if (oval) {
            // The border is stroked after the fill, so it is drawn on top of the image.
            if (borderWidth > 0) {
                canvas.drawOval(drawRect, bitmapPaint);
                canvas.drawOval(borderRect, borderPaint);
            } else {
                canvas.drawOval(drawRect, bitmapPaint);
            }
        } else {
            if (borderWidth > 0) {
                canvas.drawRoundRect(drawRect, Math.max(cornerRadius, 0), Math.max(cornerRadius, 0), bitmapPaint);
                canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
            } else {
                canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, bitmapPaint);
            }
        }
    }

    public ScaleType getScaleType(){
        return scaleType;
    }

    public Shader.TileMode getTileModeX(){
        return tileModeX;
    }

    public Shader.TileMode getTileModeY(){
        return tileModeY;
    }

    @Override
    public int getAlpha() {
        return bitmapPaint.getAlpha();
    }

    @Override
    public ColorFilter getColorFilter() {
        return bitmapPaint.getColorFilter();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmapHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmapWidth;
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because pixels outside the rounded shape are left unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    public boolean isOval() {
        return oval;
    }

    /**
     * Renders this drawable through drawableToBitmap, which resets its bounds to 0,0 and its
     * intrinsic size and so recomputes the layout as a side effect.
     */
    public Bitmap getBitmap2(){
        return drawableToBitmap(this) ;
    }

    @Override
    public boolean isStateful() {
        // State callbacks are needed only when the border color list varies by state.
        return borderColor.isStateful();
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        viewRect.set(bounds);
        updateDrawRect();
    }

    @Override
    public boolean onStateChange(int[] state) {
        // Unmatched states map to 0, a transparent border, unlike the black fallback used
        // elsewhere; returning true asks the owner to redraw.
        int newColor = borderColor.getColorForState(state, 0);
        if (borderPaint.getColor() != newColor) {
            borderPaint.setColor(newColor);
            return true;
        } else {
            return super.onStateChange(state);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        bitmapPaint.setColorFilter(cf);
        invalidateSelf();
    }

    public void setDither(boolean dither) {
        bitmapPaint.setDither(dither);
        invalidateSelf();
    }

    public void setFilterBitmap(boolean filter) {
        bitmapPaint.setFilterBitmap(filter);
        invalidateSelf();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned directly rather than drawn into a new one.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Drawables without an intrinsic size report -1, so each side is clamped to at least 2
        // pixels. The drawable must not be null.
        int dw = Math.max(drawable.getIntrinsicWidth(),2);
        int dh = Math.max(drawable.getIntrinsicHeight(), 2);
        Bitmap bitmap = null;
        try{
            bitmap = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Changes the passed drawable's bounds to the new canvas size so that it fills the
            // bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }catch (Exception e){
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Takes effect on the next draw, because no invalidate is issued here.
     */
    public RoundedBitmapDrawable setCornerRadius(float radius) {
        cornerRadius = radius;
        return this;
    }

    public ColorStateList getBorderColors(){
        return borderColor;
    }

    /**
     * Updates only the stroke; the inset computed in updateDrawRect is not redone and nothing is
     * invalidated here.
     */
    public RoundedBitmapDrawable setBorderWidth(float width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(borderWidth);
        return this;
    }

    public RoundedBitmapDrawable setTileModeY(Shader.TileMode tileModeY){
        // A value equal to the current one skips the shader rebuild and the redraw.
        if(this.tileModeY != tileModeY){
            this.tileModeY = tileModeY;
            shaderDirty = true;
            invalidateSelf();
        }
        return this;
    }

    public int getBorderColor(){
        return borderColor.getDefaultColor();
    }

    public RoundedBitmapDrawable setBorderColorValue(@ColorInt int color){
        // Wraps a single color in a list with no state variants.
        return setBorderColors(ColorStateList.valueOf(color));
    }

    public RoundedBitmapDrawable setBorderColors(ColorStateList colors) {
        // A null list becomes color 0, an invisible border.
        borderColor = colors == null ? ColorStateList.valueOf(0) : colors;
        borderPaint.setColor(borderColor.getColorForState(getState(), DEFAULT_BORDER_COLOR));
        return this;
    }

    public RoundedBitmapDrawable setOval(boolean oval) {
        // Oval mode ignores cornerRadius and draws an ellipse inscribed in drawRect.
        this.oval = oval;
        return this;
    }

    public RoundedBitmapDrawable setScaleType(ScaleType scaleType) {
        // Null is treated as FIT_CENTER, and the layout is recomputed only when the type actually
        // changes.
        if (scaleType == null) {
            scaleType = ScaleType.FIT_CENTER;
        }
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;
            updateDrawRect();
        }
        return this;
    }

    public RoundedBitmapDrawable setTileModeX(Shader.TileMode tileModeX){
        // Changing the tile mode forces a new shader and a redraw.
        if(this.tileModeX != tileModeX){
            this.tileModeX = tileModeX;
            shaderDirty = true;
            invalidateSelf();
        }
        return this;
    }
}
