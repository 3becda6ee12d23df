/*
 * TextView that paints a grey filled dot at its left edge. initPaint sets up the paint and dot
 * radius and reserves left padding so the text starts after the dot; onDraw draws the text first
 * and then the dot.
 */
package com.elnoren.mobile.main.branch.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import app.net.http2.DisplayUtils;

/**
 * 自定义 TextView，在文字前绘制一个小圆点。
 */
public class YoungsterTextView extends AppCompatTextView {

    public Paint paint;
    public int   dotRadius;

    public YoungsterTextView(Context context) {
        this(context, null);
    }

    public YoungsterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /** 初始化画笔与圆点的基础位置，并预留内边距给文字。 */
    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff999999);
        dotRadius = DisplayUtils.dp2px(getContext(), 5.0F);
        // Left padding is the dot diameter plus a 10dp gap: with a 5dp radius that is 10 + 10 =
        // 20dp, so the text starts clear of the dot.
        setPadding(dotRadius * 2 + DisplayUtils.dp2px(getContext(), 10.0F), 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The centre sits half a line height below the top, beside the first line, and its x
        // equals the radius so the dot touches the left edge.
        int drawPointY = getLineHeight() / 2;
        canvas.drawCircle(dotRadius, drawPointY, dotRadius, paint);
    }
}
