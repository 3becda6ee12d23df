/*
 * A Drawable sized from its text: the width is the text width plus padding on both sides, and the
 * height is the font height plus one padding. draw fills a rounded rectangle across the full width
 * of the bounds, aligned to the top, and centres the text in it. Every setter invalidates the
 * drawable; a host that sizes it by intrinsic size must measure again after setText.
 */
package app.study.mobile.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * A short text (e.g. a time) on a rounded coloured badge; text size is in sp, the badge is sized to the text
 * plus padding.
 */
public class TextBadgeDrawable extends Drawable {
    private final Context context;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private final float padding;
    private final float radius;

    public TextBadgeDrawable(Context context) {
        this.context = context;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        badgePaint.setColor(Color.RED);
        // 4 dp of padding and a 3 dp corner radius, converted to pixels once when the object is
        // built.
        padding = dp(4);
        radius = dp(3);
        // Default text size is 12 sp.
        setTextSize(12);
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
    }

    public void setTextSize(int sp) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
        invalidateSelf();
    }

    public void setBadgeColor(int color) {
        badgePaint.setColor(color);
        invalidateSelf();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidateSelf();
    }

    public void setText(String text) {
        // Null becomes empty, so measureText and drawText never receive null.
        this.text = text == null ? "" : text;
        invalidateSelf();
    }

    public String getText() {
        return text;
    }

    @Override
    public int getIntrinsicWidth() {
        // For example, 40 px of text with 8 px padding (4 dp at density 2) gives 56.
        return (int) Math.ceil(textPaint.measureText(text) + 2 * padding);
    }

    @Override
    public int getIntrinsicHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Padding is counted once here: ascent -28 and descent 7 with 8 px padding give 43.
        return (int) Math.ceil(fm.descent - fm.ascent + padding);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Bounds taller than the intrinsic height keep the badge at that height, at the top;
        // shorter bounds shrink it.
        int h = Math.min(b.height(), getIntrinsicHeight());
        RectF badge = new RectF(b.left, b.top, b.right, b.top + h);
        canvas.drawRoundRect(badge, radius, radius, badgePaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Centres the glyph box on the badge: with centerY 21.5, ascent -28 and descent 7, the
        // baseline is 32.
        float baseline = badge.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text, badge.centerX(), baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        badgePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the badge gets the filter; the text keeps its own colour.
        badgePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always reports translucent, since the rounded corners leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
