/*
 * Draws a horizontal slider with seven evenly spaced ticks and a bitmap thumb, and turns the tick
 * the thumb rests on into a text zoom level from FontUtil.zoomLevels. onSizeChanged derives the
 * track geometry from the view width. onDraw paints the track, the ticks and the thumb.
 * onTouchEvent drags the thumb freely, then on release snaps it to a tick and reports the level to
 * the listener. Tick i means thumb x = i * segmentWidth and level FontUtil.zoomLevels[i];
 * setTextZoomLevel maps the other way, and a level set before layout is placed again once the size
 * is known.
 */
package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.reader.R;
import com.elnoren.reader.util.FontUtil;

public class TextZoomLevelView extends View {
    /**
     * The drawing and snapping code uses the literals 6 and 24 directly, so changing these
     * constants alone changes nothing on screen.
     */
    public static final int SEGMENT_COUNT = 6;
    public static final int THUMB_SIZE_DP = 24;

    public interface OnTextZoomLevelChangeListener {
        void onTextZoomLevelChanged(int level);
    }

    /**
     * Distance between neighbouring ticks, trackLength / 6; it stays zero until onSizeChanged
     * runs.
     */
    public float segmentWidth;
    public float viewHeight;
    public float centerY;
    /**
     * Largest left edge the thumb can take: view width minus thumb bitmap width, so a thumb at
     * trackLength still ends at the right edge.
     */
    public float trackLength;
    public float thumbWidth;
    public float thumbHeight;
    public Bitmap thumbBitmap;
    /**
     * Half the thumb width; ticks and track are shifted by it so a thumb whose left edge is at i *
     * segmentWidth is centred on tick i.
     */
    public float tickOffset;
    /**
     * Left edge of the thumb bitmap in view pixels; getTextZoomLevel maps it to a level only when
     * it equals an exact tick multiple.
     */
    public float thumbX;
    public int thumbBgColor;
    public OnTextZoomLevelChangeListener listener;
    // -4 means no level has been set yet
    public int textZoomLevel = -4;

    public TextZoomLevelView(Context context) {
        this(context, null);
    }

    public TextZoomLevelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextZoomLevelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initThumb();
    }

    private Paint createPaint() {
        // Flag 1 is Paint.ANTI_ALIAS_FLAG. Each draw call builds a fresh paint and sets its own
        // colour where needed.
        Paint paint = new Paint(1);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.lib_reader_thumb_white_color));
        paint.setDither(true);
        return paint;
    }

    /**
     * Runs on release. It snaps thumbX, caches the resulting level in textZoomLevel so a later
     * onSizeChanged can restore it, then reports the level to the listener if one is set.
     */
    private void snapThumb(float x) {
        this.thumbX = snapPosition(x);
        this.textZoomLevel = getTextZoomLevel();
        if (this.listener != null) {
            this.listener.onTextZoomLevelChanged(getTextZoomLevel());
        }
    }

    /**
     * Draws seven 8 px vertical marks, indices 0 to 6, centred on centerY at tickOffset + index *
     * segmentWidth.
     */
    private void drawTicks(Canvas canvas) {
        Paint paint = createPaint();
        paint.setColor(this.thumbBgColor);
        paint.setStrokeWidth(3.0f);
        float top = this.centerY - 4.0f;
        float bottom = this.centerY + 4.0f;
        int index = 0;
        while (index <= 6) {
            canvas.drawLine(this.tickOffset + (this.segmentWidth * ((float) index)), top,
                    this.tickOffset + (this.segmentWidth * ((float) index)), bottom, paint);
            index++;
        }
    }

    // Snaps a touch position to the nearest tick
    private float snapPosition(float x) {
        // Each half-segment range maps to the nearer tick, and ties go to the lower tick because
        // ranges end with <=. With segmentWidth 100: x 140 and x 150 give 100, x 160 gives 200,
        // negative x gives 0, and anything past 600 gives 600. The raw touch x is compared without
        // subtracting tickOffset.
        if ((x >= 0.0f && x <= this.segmentWidth / 2.0f) || x < 0.0f) {
            return 0.0f;
        }
        if (x > this.segmentWidth / 2.0f && x <= this.segmentWidth) {
            return this.segmentWidth;
        }
        if (x > this.segmentWidth && x <= this.segmentWidth * 1.5) {
            return this.segmentWidth;
        }
        if (x > this.segmentWidth * 1.5 && x <= this.segmentWidth * 2.0f) {
            return this.segmentWidth * 2.0f;
        }
        if (x > this.segmentWidth * 2.0f && x <= this.segmentWidth * 2.5) {
            return this.segmentWidth * 2.0f;
        }
        if (x > this.segmentWidth * 2.5 && x <= this.segmentWidth * 3.0f) {
            return this.segmentWidth * 3.0f;
        }
        if (x > this.segmentWidth * 3.0f && x <= this.segmentWidth * 3.5) {
            return this.segmentWidth * 3.0f;
        }
        if (x > this.segmentWidth * 3.5 && x <= this.segmentWidth * 4.0f) {
            return this.segmentWidth * 4.0f;
        }
        if (x > this.segmentWidth * 4.0f && x <= this.segmentWidth * 4.5) {
            return this.segmentWidth * 4.0f;
        }
        if (x > this.segmentWidth * 4.5 && x <= this.segmentWidth * 5.0f) {
            return this.segmentWidth * 5.0f;
        }
        if (x > this.segmentWidth * 5.0f && x <= this.segmentWidth * 5.5) {
            return this.segmentWidth * 5.0f;
        }
        if (x > this.segmentWidth * 5.5 && x <= this.segmentWidth * 6.0f) {
            return this.segmentWidth * 6.0f;
        }
        if (!(x > this.segmentWidth * 6.0f) && !(x >= this.trackLength)) {
            return x;
        }
        return this.segmentWidth * 6.0f;
    }

    /**
     * Clamps the dragged left edge. An x at or left of tickOffset pins it to 0, an x at or past
     * trackLength pins it to trackLength, and otherwise the left edge follows the finger.
     */
    private void moveThumb(float x) {
        if (x <= this.tickOffset) {
            this.thumbX = 0.0f;
        } else if (x >= this.trackLength) {
            this.thumbX = this.trackLength;
        } else {
            this.thumbX = x;
        }
    }

    /**
     * Every entry is scanned and each match assigns thumbX, so with duplicate levels the last
     * index wins; an unknown level leaves thumbX as it was. Before layout segmentWidth is 0, which
     * puts any match at 0; that is why onSizeChanged calls this again.
     */
    private void setAccuracyThumbPosition(int level) {
        int index = 0;
        while (index < FontUtil.zoomLevels.length) {
            if (level == FontUtil.zoomLevels[index]) {
                this.thumbX = ((float) index) * this.segmentWidth;
            }
            index++;
        }
        invalidate();
    }

    private void drawTrack(Canvas canvas) {
        Paint paint = createPaint();
        paint.setColor(this.thumbBgColor);
        // A 2 px bar centred on centerY. It spans from the first tick to the last because both
        // ends are shifted by half the thumb width.
        canvas.drawRect(
                new RectF(this.thumbWidth / 2.0f, this.centerY - 1.0f, this.trackLength + this.thumbWidth / 2.0f,
                        this.centerY + 1.0f), paint);
    }

    private void drawThumb(Canvas canvas) {
        // The bitmap's left edge is thumbX, and it is centred vertically in the view.
        canvas.drawBitmap(this.thumbBitmap, this.thumbX, (this.viewHeight - this.thumbHeight) / 2.0f, createPaint());
    }

    /**
     * Called from the constructor, so the thumb size is known before onSizeChanged uses it to
     * compute trackLength.
     */
    private void initThumb() {
        this.thumbBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.lib_reader_white_thumb);
        this.thumbWidth = (float) this.thumbBitmap.getWidth();
        this.thumbHeight = (float) this.thumbBitmap.getHeight();
        this.thumbX = 0.0f;
        this.tickOffset = this.thumbWidth / 2.0f;
    }

    /**
     * Uses an exact float comparison against i * segmentWidth, the same products snapPosition
     * returns. A thumb left between ticks falls back to zoomLevels[2].
     */
    public int getTextZoomLevel() {
        int level = FontUtil.zoomLevels[2];
        int index = 0;
        while (index < FontUtil.zoomLevels.length) {
            if (this.thumbX == ((float) index) * this.segmentWidth) {
                return FontUtil.zoomLevels[index];
            }
            index++;
        }
        return level;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The thumb is painted last so it covers the track and the ticks.
        drawTrack(canvas);
        drawTicks(canvas);
        drawThumb(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // In both modes the height is forced to
        // exactly 24dp, matching THUMB_SIZE_DP.
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0f, getContext().getResources().getDisplayMetrics()),
                            MeasureSpec.EXACTLY));
        } else {
            // An EXACTLY height from the parent is kept as given.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewHeight = (float) h;
        // Example: width 700 with a 100 px thumb gives trackLength 600 and segmentWidth 100, so
        // ticks sit at x 50, 150, and so on up to 650.
        this.trackLength = (float) (w - this.thumbBitmap.getWidth());
        this.segmentWidth = this.trackLength / 6.0f;
        this.centerY = this.viewHeight / 2.0f;
        // A level stored before layout is placed again now that segmentWidth is nonzero.
        if (this.textZoomLevel != -4) {
            setAccuracyThumbPosition(this.textZoomLevel);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On DOWN/MOVE the thumb follows the finger. On UP/CANCEL the thumb then snaps
        // to a tick and the listener fires.
        switch (event.getAction() & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                moveThumb(event.getX());
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // moveThumb clamps thumbX first, then snapThumb replaces it with the snapped tick
                // position.
                moveThumb(event.getX());
                snapThumb(event.getX());
                invalidate();
                break;
        }
        // Consuming every event keeps the following MOVE and UP events coming to this view.
        return true;
    }

    public void setOnTextZoomLevelChangeListener(OnTextZoomLevelChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the level so onSizeChanged can reapply it after layout, then positions the thumb and
     * redraws.
     */
    public void setTextZoomLevel(int textZoomLevel) {
        this.textZoomLevel = textZoomLevel;
        setAccuracyThumbPosition(textZoomLevel);
    }

    /**
     * Colour of the track and the ticks; the thumb bitmap is drawn untinted.
     */
    public void setThumbBgColor(int color) {
        this.thumbBgColor = color;
        invalidate();
    }

    /**
     * Only swaps the bitmap. thumbWidth, thumbHeight and tickOffset keep the sizes read in
     * initThumb, and no redraw is requested.
     */
    public void setThumbBitmap(Bitmap thumbBitmap) {
        this.thumbBitmap = thumbBitmap;
    }
}
