/*
 * Draws a row of star icons as a rating control whose value is an integer progress from 0 to max.
 * onMeasure fixes starSpacing from the measured width, and both drawing and touch mapping read it,
 * so both assume a measure pass has run. onDraw paints every empty star first, then paints full
 * stars over them and clips the last one to show a fraction. A touch is turned into a progress
 * value, passed through setProgress for clamping and redraw, then reported to the listener.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.elnoren.mobile.R;

/**
 * 自定义评分控件
 */
public class ElnoRenScoreRatingBar extends View {

    public interface OnProgressChangeListener {
        void onProgressChanged(int progress);
    }

    /**
     * Defaults to 100; with the default five stars each star covers max / numStars = 20 progress
     * units.
     */
    public int max;                        //进度最大值
    public Drawable fullStar;
    public Drawable emptyStar;
    public int progress;                   //当前进度
    /**
     * Recomputed on every measure pass and not read from attributes.
     */
    public int starSpacing;                //星星间距
    public int numStars;                   //星星的数量
    /**
     * X of the last ACTION_DOWN, which updateDragging compares against to tell a tap from a drag.
     */
    public float touchDownX;
    /**
     * Set once movement or time passes the threshold; cleared on ACTION_DOWN, ACTION_CANCEL and a
     * tap's ACTION_UP.
     */
    public boolean isDragging;

    public OnProgressChangeListener progressChangeListener;

    public ElnoRenScoreRatingBar(Context context) {
        this(context, null);
    }

    public ElnoRenScoreRatingBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.max = 100;
        this.numStars = 5;
        this.isDragging = false;

        fullStar = AppCompatResources.getDrawable(context, R.drawable.star_yellow);
        emptyStar = AppCompatResources.getDrawable(context, R.drawable.star_grey);
    }

    /**
     * Lays out numStars empty stars from x = 0, each shifted by one star width plus starSpacing,
     * so they sit under the full stars drawn afterward at the same positions.
     */
    private void drawEmptyStars(Canvas canvas){
        Rect curRect = new Rect(0, 0, emptyStar.getIntrinsicWidth(), emptyStar.getIntrinsicHeight());
        for (int i = 0; i < numStars; i++) {
            emptyStar.setBounds(curRect);
            emptyStar.draw(canvas);

            curRect.offset(emptyStar.getIntrinsicWidth() + starSpacing, 0);
        }
    }

    private void drawFullStars(Canvas canvas) {
        // Integer division floors: progress 50, max 100 and five stars give 2 whole stars.
        int numFullStar = progress * numStars / max;        //满星的数量
        Rect rect = new Rect(0, 0, fullStar.getIntrinsicWidth(), fullStar.getIntrinsicHeight());
        //绘制满星
        for (int i = 0; i < numFullStar; i++) {
            fullStar.setBounds(rect);
            fullStar.draw(canvas);

            rect.offset(fullStar.getIntrinsicWidth() + starSpacing, 0);
        }
        //绘制半星
        int progressPerStar = getProgressPerStar();
        // Fraction of the next star: with 20 units per star, progress 50 leaves 50 % 20 = 10, so
        // partWidth is half a star width; at progress == max the remainder is 0 and the clip is
        // empty.
        int partWidth = progress % progressPerStar * fullStar.getIntrinsicWidth() / progressPerStar;
        rect.right = rect.left + partWidth;
        // The canvas is moved to the next star's left edge and clipped to partWidth, so the whole
        // star drawn at the origin shows only its left part; restore undoes both.
        canvas.save();
        canvas.translate(rect.left, 0);
        canvas.clipRect(0, 0, partWidth, rect.bottom);
        fullStar.setBounds(0, 0, fullStar.getIntrinsicWidth(), fullStar.getIntrinsicHeight());
        fullStar.draw(canvas);
        canvas.restore();
    }

    /**
     * Integer division, so max 100 with three stars gives 33 units per star.
     */
    private int getProgressPerStar() {
        return max / numStars;
    }

    /**
     * synchronized like setMax and setProgress, so a read sees a value written by another thread.
     */
    public synchronized int getMax() {
        return max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawEmptyStars(canvas);
        drawFullStars(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Modes other than EXACTLY size the view to the stars placed edge to edge, which makes
        // starSpacing 0.
        int widthSize;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            widthSize = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            widthSize = fullStar.getIntrinsicWidth() * numStars;
        }

        int heightSize;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            heightSize = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            heightSize = fullStar.getIntrinsicHeight();
        }

        setMeasuredDimension(widthSize, heightSize);

        // Spare width is spread over the numStars - 1 gaps; width 300, star width 40 and five
        // stars give (300 - 200) / 4 = 25.
        starSpacing = (widthSize - fullStar.getIntrinsicWidth() * numStars) / (numStars - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        boolean completeStar = false;

        // DOWN and CANCEL return early; a MOVE before the drag threshold is consumed without
        // changing progress; an UP with no drag counts as a tap.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                isDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!updateDragging(event)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!updateDragging(event)) {
                    completeStar = true;
                    isDragging = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                return true;
        }
        //计算第几颗星星
        int curStarNum = (int) ((x + starSpacing) / (fullStar.getIntrinsicWidth() + starSpacing));
        int targetProgress = curStarNum * getProgressPerStar();

        // Negative when x lies in the preceding gap, so only whole stars count. Width 40, spacing
        // 10, 20 units per star: x = 120 gives slot 2 and offset 20, so a drag yields 40 + 20 * 20
        // / 40 = 50 and a tap yields 40 + 20 = 60.
        float offset = x - (fullStar.getIntrinsicWidth() + starSpacing) * curStarNum;        //计算偏移量
        if (offset > 0) {
            if (completeStar) {
                targetProgress += getProgressPerStar();
            } else {
                targetProgress += (int) (offset * getProgressPerStar() / fullStar.getIntrinsicWidth());
            }
        }
        // setProgress clamps to 0..max, and the listener receives the clamped value.
        setProgress(targetProgress);
        if (progressChangeListener != null) {
            progressChangeListener.onProgressChanged(getProgress());
        }
        return true;

    }

    /**
     * whether slide
     */
    private boolean updateDragging(MotionEvent event) {
        if (isDragging) {
            return true;
        } else {
            isDragging = Math.abs(event.getX() - touchDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop() ||
                    event.getEventTime() - event.getDownTime() > ViewConfiguration.getLongPressTimeout();
            return isDragging;
        }
    }

    /**
     * Neither clamps the current progress nor redraws.
     */
    public synchronized void setMax(int max) {
        this.max = max;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener progressChangeListener) {
        this.progressChangeListener = progressChangeListener;
    }

    /**
     * postInvalidate schedules the redraw on the UI thread, so this can be called from other
     * threads; it does not notify the listener.
     */
    public synchronized void setProgress(int progress) {
        if (progress > max) {
            progress = max;
        } else if (progress < 0) {
            progress = 0;
        }
        this.progress = progress;

        postInvalidate();
    }




}
