/*
 * Draws a span's text over a rounded rectangle in a background colour, as a badge inside a line of
 * text. getSize measures the text, adds padding on both sides and caches that width, and draw then
 * uses it for the rectangle, so the measuring call must come before drawing.
 */
package app.note.forward;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class BadgeSpan extends ReplacementSpan {
    private int   padding;      //圆角半径，同时是文本两侧间距
    private int   backgroundColor;
    private int   textColor;
    private int   extraSpace;
    private int   textWidth;    //包含文本+两边背景宽度

    public BadgeSpan(int backgroundColor, int textColor, int padding) {
        super();
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.padding = padding;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        RectF rect = new RectF(x, y + paint.ascent(), x + textWidth, y+ paint.descent());
        // 设置背景颜色
        paint.setColor(backgroundColor);
        paint.setAntiAlias(true);

        // 绘制圆角矩形，第二个参数是x半径，第三个参数是y半径
        canvas.drawRoundRect(rect,padding, padding, paint);
        paint.setColor(textColor);
        // 绘制文本
        canvas.drawText(text, start, end, x + padding, y, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Example: text measuring 40.6 px with padding 8 gives (int)(40.6 + 16) = 56. The font
        // metrics are left as passed.
        textWidth = (int) (paint.measureText(text, start, end) + padding * 2);
        return textWidth;
    }
}
