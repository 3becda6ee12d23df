/*
 * Draws a spinning ring: each onDraw paints a full ring in backgroundColor and an arc of
 * sweepAngle degrees from startAngle in progressColor. It then moves startAngle on by 10 and asks
 * for another draw 30 ms later, so the arc keeps turning. The ProgressBar progress value is not
 * read here, and super.onDraw is not called. One shared Paint is styled for each ring and reset
 * afterwards.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import app.net.http2.DisplayUtils;

/**
 * 圆形ProgressBar
 */
public class CircleProgressBar extends ProgressBar {
	
	public Paint paint;
	public RectF arcBounds;
	public int strokeWidth = 2;
	public int backgroundColor;
	public int progressColor;
	public int startAngle = 0;
	public int sweepAngle = 45;

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public CircleProgressBar(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		backgroundColor = Color.rgb(135, 138, 140);
		progressColor = Color.rgb(255, 255, 255);
		// strokeWidth starts at 2 and is replaced by the DisplayUtils.dp2px result; both the paint
		// and the arc inset in onDraw use that converted value.
		strokeWidth = DisplayUtils.dp2px(getContext(), (float) strokeWidth);
		arcBounds = new RectF();
		initPaint();
	}
	
	private void initPaint(){
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true); 
		paint.setColor(Color.TRANSPARENT);  
		paint.setDither(true);//防抖动
		paint.setFilterBitmap(true);//图像均衡绘制
	}
	
	/**
	 * Paint.reset clears style, colour and stroke width, and initPaint then re-applies the
	 * anti-alias, dither and filter flags, so each ring starts from the same base state.
	 */
	private void resetPaint() {
		paint.reset();
		initPaint();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// Insets the arc by strokeWidth plus padding on each side, so the stroke stays inside the
		// view; e.g. a 100x100 view with no padding and strokeWidth 4 gives bounds (4,4)-(96,96).
		arcBounds.set(strokeWidth + getPaddingLeft(),
				strokeWidth + getPaddingTop(),
				getWidth() - strokeWidth - getPaddingRight(),
				getHeight() - strokeWidth - getPaddingBottom());
		drawBackgroundRing(canvas, arcBounds);
		drawProgressArc(canvas, arcBounds);
		
		// The modulo keeps startAngle in 0..359, e.g. 350 + 10 = 360 becomes 0; the delayed
		// invalidate keeps the loop going while the view is drawn.
		startAngle += 10;
		postInvalidateDelayed(30);
		
		startAngle %= 360;
	}
	
	/**
	 * 绘制背景圆环
	 */
	private void drawBackgroundRing(Canvas canvas, RectF rectF) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(backgroundColor);
		paint.setStrokeWidth(strokeWidth);
		
		
		canvas.save();
		canvas.drawArc(rectF, 0, 360, false, paint);
		canvas.restore();
		
		// reset to default colors and strokeWidth
		resetPaint();
	}
	
	/**
	 * 绘制旋转的进度弧
	 */
	private void drawProgressArc(Canvas canvas, RectF rectF) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(progressColor);
		paint.setStrokeWidth(strokeWidth);
	    
		canvas.save();
		canvas.drawArc(rectF, startAngle, sweepAngle, false, paint);
		canvas.restore();
		
	    // reset to default colors and strokeWidth
		resetPaint();
	}
}
