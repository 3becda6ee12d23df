/*
 * Draws four colour swatches in a row and reports the one the user lifts a finger over.
 * setThemeColor loads the colours. The selection comes from setSelectColor or from touch. Each
 * onDraw paints the circles and also rebuilds the four hit rectangles that selectAt tests on
 * ACTION_UP. Those rectangles start empty, so a touch before the first draw selects nothing. A
 * selectedIndex of -1 means nothing is selected.
 */
package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.reader.epub.util.ColorHelper;

/**
 * 颜色选择器
 * 4个颜色
 */

public class EpubColorSelectorView extends View {
  /**
   * 默认宽度 dp
   */
  public static final int DEFAULT_WIDTH = 150;
  /**
   * 默认高度 dp
   */
  public static final int DEFAULT_HEIGHT = 40;
  /**
   * drawSwatches handles only positions 0 to 3.
   */
  public static final int SWATCH_COUNT = 4;
  /** 圆之间的距离  */
  public static final int SPACING_DP = 20;
  /** 圆的半径  */
  public static final int RADIUS_DP = 10;
  /**
   * Raw pixels, not scaled by density, for the selection ring stroke.
   */
  public static final int SELECTED_STROKE_WIDTH = 4;
  /**
   * The ring's radius is radius + 7 raw pixels, while radius itself is density-scaled.
   */
  public static final int SELECTED_RING_OFFSET = 7;
  /**
   * Gap between neighbouring circle edges in pixels, e.g. 60 at density 3.
   */
  public int spacing;
  public int radius;

  public ColorSelectListener colorSelectListener;
  /**
   * -1 for none, else a swatch position 0 to 3.
   */
  public int selectedIndex = -1;
  /**
   * Half the spacing, so neighbouring hit boxes meet without overlapping.
   */
  public int hitPadding;
  /**
   * These stay 0 until setThemeColor runs; colorZero is also the starting colour in createPaint.
   */
  public int colorZero;
  public int colorOne;
  public int colorTwo;
  public int colorThree;

  /**
   * Circles are centred vertically on half of this.
   */
  public int viewHeight;
  public RectF zeroBounds, oneBounds, twoBounds, threeBounds;

  /**
   * The id is a swatch position; setSelectColor maps ColorHelper ordinals to positions.
   */
  public interface ColorSelectListener {
    /**
     * 选择的颜色索引
     *
     * @param id 颜色索引
     */
    void onColorSelected(int id);
  }

  public EpubColorSelectorView(Context context) {
    this(context, null);
  }

  public EpubColorSelectorView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EpubColorSelectorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initDimensions();
  }

  /**
   * A new Paint is built for every draw.
   */
  private Paint createPaint() {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setStrokeWidth(2);
    paint.setColor(colorZero);
    return paint;
  }

  /**
   * Pixel sizes are cut to int: at density 1.5, spacing 30, radius 15 and hitPadding 15.
   */
  private void initDimensions() {
    DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
    float density = displayMetrics.density;
    spacing = (int) (SPACING_DP * density);
    radius = (int) (RADIUS_DP * density);
    zeroBounds = new RectF();
    oneBounds = new RectF();
    twoBounds = new RectF();
    threeBounds = new RectF();
    hitPadding = spacing / 2;
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    drawSwatches(canvas, selectedIndex);
  }

  /**
   * An AT_MOST or UNSPECIFIED side becomes exactly 150 x 40 dp, e.g. 300 x 80 px at density 2. The
   * parent's AT_MOST bound is not applied.
   */
  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int height = MeasureSpec.getMode(heightMeasureSpec);
    int width = MeasureSpec.getMode(widthMeasureSpec);
    if (height == MeasureSpec.AT_MOST || height == MeasureSpec.UNSPECIFIED) {
      heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_HEIGHT, getContext().getResources().getDisplayMetrics()),
          MeasureSpec.EXACTLY);
    }

    if (width == MeasureSpec.AT_MOST || width == MeasureSpec.UNSPECIFIED) {
      widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_WIDTH, getContext().getResources().getDisplayMetrics()),
          MeasureSpec.EXACTLY);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    viewHeight = h;
  }

  /** 抬起时按点击位置选择颜色  */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Only the release selects, so the release point decides; returning true keeps the whole
    // gesture here.
    switch (event.getAction()) {
      case MotionEvent.ACTION_UP:
        selectAt(event.getX(), event.getY());
        break;
    }
    return true;
  }

  public void setOnColorSelectChangeListener(ColorSelectListener listener) {
    this.colorSelectListener = listener;
  }

  /**
   * An unknown id clears the selection. The listener is not told.
   */
  public void setSelectColor(int colorId) {
    selectedIndex = -1;
    if (colorId == ColorHelper.COLOR.TWO.ordinal()) {
      selectedIndex = 2;
    } else if (colorId == ColorHelper.COLOR.ZERO.ordinal()) {
      selectedIndex = 0;
    } else if (colorId == ColorHelper.COLOR.THREE.ordinal()) {
      selectedIndex = 3;
    } else if (colorId == ColorHelper.COLOR.ONE.ordinal()) {
      selectedIndex = 1;
    }
    invalidate();
  }

  /**
   * Does not invalidate, so the new colours show on the next draw.
   */
  public void setThemeColor(int theme) {
    colorTwo = getContext().getResources().getColor(
        ColorHelper.getThemeColor(theme, ColorHelper.COLOR.TWO.ordinal()));
    colorThree = getContext().getResources().getColor(
        ColorHelper.getThemeColor(theme, ColorHelper.COLOR.THREE.ordinal()));
    colorZero = getContext().getResources().getColor(
        ColorHelper.getThemeColor(theme, ColorHelper.COLOR.ZERO.ordinal()));
    colorOne = getContext().getResources().getColor(
        ColorHelper.getThemeColor(theme, ColorHelper.COLOR.ONE.ordinal()));
  }

  /**
   * Draws swatches to the given Canvas.
   */
  private void drawSwatches(Canvas canvas, int selectedIndex) {
    // Centres start at radius + 10 raw pixels and step by spacing + 2 * radius: at density 2 they
    // sit at 30, 110, 190 and 270, so the last circle ends at 290, inside the 300 px default
    // width.
    float x = radius + 10, y = viewHeight / 2f;
    Paint paint = createPaint();
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    for (int i = 0; i < SWATCH_COUNT; i++) {
      switch (i) {
        // FILL_AND_STROKE fills each circle. When selected, the ring is a disc in colorTwo of
        // radius + 7, visible only as the band outside the black radius + 4 disc; otherwise a
        // white radius + 4 disc rings the swatch.
        case 0:
          if (i == selectedIndex) {
            paint.setColor(colorTwo);
            paint.setStrokeWidth(SELECTED_STROKE_WIDTH);
            canvas.drawCircle(x, y, radius + SELECTED_RING_OFFSET, paint);
            paint.setStrokeWidth(2);
            paint.setColor(Color.BLACK);
            canvas.drawCircle(x, y, radius + 4, paint);
          } else {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, radius + 4, paint);
          }
          paint.setColor(colorZero);
          // Hit boxes reach radius + hitPadding on every side of the centre, so they are centred
          // on the circle: at density 2 the first box spans x -10..70 and the second 70..150.
          zeroBounds = new RectF(x - radius - hitPadding, y - radius - hitPadding,
              x + radius + hitPadding, y + radius + hitPadding);
          canvas.drawCircle(x, y, radius, paint);
          break;
        case 1:
          x += spacing + radius * 2;
          oneBounds = new RectF(x - radius - hitPadding, y - radius - hitPadding,
              x + radius + hitPadding, y + radius + hitPadding);
          if (i == selectedIndex) {
            paint.setColor(colorTwo);
            paint.setStrokeWidth(SELECTED_STROKE_WIDTH);
            canvas.drawCircle(x, y, radius + SELECTED_RING_OFFSET, paint);
            paint.setStrokeWidth(2);
            paint.setColor(Color.BLACK);
            canvas.drawCircle(x, y, radius + 4, paint);
          } else {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, radius + 4, paint);
          }
          paint.setColor(colorOne);
          canvas.drawCircle(x, y, radius, paint);
          break;
        case 2:
          x += spacing + radius * 2;
          twoBounds = new RectF(x - radius - hitPadding, y - radius - hitPadding,
              x + radius + hitPadding, y + radius + hitPadding);
          if (i == selectedIndex) {
            paint.setColor(colorTwo);
            paint.setStrokeWidth(SELECTED_STROKE_WIDTH);
            canvas.drawCircle(x, y, radius + SELECTED_RING_OFFSET, paint);
            paint.setStrokeWidth(2);
            paint.setColor(Color.BLACK);
            canvas.drawCircle(x, y, radius + 4, paint);
          } else {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, radius + 4, paint);
          }
          // The fill of swatch 2 uses colorTwo, the same colour as the selection ring.
          paint.setColor(colorTwo);
          canvas.drawCircle(x, y, radius, paint);
          break;

        case 3:
          x += spacing + radius * 2;
          threeBounds = new RectF(x - radius - hitPadding, y - radius - hitPadding,
              x + radius + hitPadding, y + radius + hitPadding);
          if (i == selectedIndex) {
            paint.setColor(colorTwo);
            paint.setStrokeWidth(SELECTED_STROKE_WIDTH);
            canvas.drawCircle(x, y, radius + SELECTED_RING_OFFSET, paint);
            paint.setStrokeWidth(2);
            paint.setColor(Color.BLACK);
            canvas.drawCircle(x, y, radius + 4, paint);
          } else {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, radius + 4, paint);
          }

          paint.setColor(colorThree);
          canvas.drawCircle(x, y, radius, paint);
          break;
        default:
          break;
      }
    }
  }

  /**
   * 记录选择的颜色
   *
   * @param x 触点的x坐标
   * @param y 触点的y坐标
   */
  public void selectAt(float x, float y) {
    // RectF.contains includes the left edge but not the right, so in the density-2 example a touch
    // at x = 70 selects swatch 1, not swatch 0.
    if (zeroBounds.contains(x, y)) {
      selectedIndex = 0;
      invalidate();
    } else if (oneBounds.contains(x, y)) {
      selectedIndex = 1;
      invalidate();
    } else if (twoBounds.contains(x, y)) {
      selectedIndex = 2;
      invalidate();
    } else if (threeBounds.contains(x, y)) {
      selectedIndex = 3;
      invalidate();
    }
    // A release outside every box leaves selectedIndex unchanged, and the listener is still told
    // that index whenever one is set.
    if (colorSelectListener != null && selectedIndex != -1) {
      colorSelectListener.onColorSelected(selectedIndex);
    }
  }
}
