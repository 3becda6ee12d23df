package com.elnoren.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A text sticker laid over the edited image: the text is drawn centred at (drawX, drawY) in view coordinates,
 * scaled by drawScale and rotated by drawAngle degrees; dragging moves it. drawText draws the same text on any
 * canvas, which is how the save task bakes it into the bitmap.
 */
public class TextStickerView extends View {

    public int drawX;
    public int drawY;
    public float drawScale = 1f;
    public float drawAngle = 0f;

    private String text = "";
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    private boolean positioned;
    private float lastX, lastY;

    public TextStickerView(Context context) {
        this(context, null);
    }

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(24 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public int getTextColor() {
        return textPaint.getColor();
    }

    public void clearText() {
        setText("");
    }

    /** Puts the sticker back in the middle, unscaled and unrotated. */
    public void resetView() {
        positioned = false;
        drawScale = 1f;
        drawAngle = 0f;
        centre();
        invalidate();
    }

    private void centre() {
        drawX = getWidth() / 2;
        drawY = getHeight() / 2;
    }

    /** Draws the text centred at (x, y), scaled and rotated about that point. */
    public void drawText(Canvas canvas, int x, int y, float scale, float angle) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        canvas.save();
        canvas.scale(scale, scale, x, y);
        canvas.rotate(angle, x, y);
        canvas.drawText(text, x, y + bounds.height() / 2f, textPaint);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!positioned) {
            centre();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawText(canvas, drawX, drawY, drawScale, drawAngle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                drawX += (int) (event.getX() - lastX);
                drawY += (int) (event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                positioned = true;
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
