package com.elnoren.reader.epub.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * Base of the reader's page-turn animations: holds the page size, the touch points, the turn
 * direction and the scroller that finishes a turn after the finger is lifted.
 */
public abstract class PageAnimation {

    public enum Direction {
        NONE, NEXT, PRE
    }

    /** Steps the pages while a turn is dragged: hasNext/hasPrevious move to that page. */
    public interface Listener {
        boolean hasNext();

        boolean hasPrevious();

        void rollback();
    }

    /** Callback of the book page view: asks for the neighbour pages and hears a cancelled turn. */
    public interface AnimationListener {
        boolean hasPrevPage();

        boolean hasNext();

        void pageCanceled();
    }

    public View view;
    public Scroller scroller;
    public Listener pageIterator;
    public AnimationListener animationListener;
    public Direction direction = Direction.NONE;
    public boolean animating;
    /** True while the scroller drives the offset (after the finger is lifted). */
    public boolean scrolling;

    public int screenWidth;
    public int screenHeight;
    public int marginWidth;
    public int marginHeight;
    public int viewWidth;
    public int viewHeight;

    public float startX;
    public float startY;
    public float touchX;
    public float touchY;
    /** Horizontal distance of the turn from its start point. */
    public float offset;

    public PageAnimation(int w, int h, int marginWidth, int marginHeight, View view, Listener listener) {
        this.screenWidth = w;
        this.screenHeight = h;
        this.marginWidth = marginWidth;
        this.marginHeight = marginHeight;
        this.viewWidth = w - marginWidth * 2;
        this.viewHeight = h - marginHeight * 2;
        this.view = view;
        this.pageIterator = listener;
        this.scroller = new Scroller(view.getContext());
    }

    public PageAnimation(int w, int h, View view, AnimationListener listener) {
        this(w, h, 0, 0, view, (Listener) null);
        this.animationListener = listener;
    }

    public abstract void draw(Canvas canvas);

    public abstract boolean onTouchEvent(MotionEvent event);

    public abstract Bitmap getNextBitmap();

    public abstract void abortScroll();

    public abstract void computeScroll();

    public void startTouch(int x, int y) {
        startX = x;
        startY = y;
        touchX = x;
        touchY = y;
        offset = 0;
        scrolling = false;
    }

    /** A touch point moves the offset from the start point; a scroller point is the offset itself. */
    public void updatePoint(int x, int y) {
        if (scrolling) {
            offset = x;
            touchX = startX + x;
        } else {
            touchX = x;
            offset = x - startX;
        }
        touchY = y;
    }

    public void startFlip(Direction direction) {
        this.direction = direction;
    }

    public void startScroll() {
        scrolling = true;
        animating = true;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setStartPoint(float x, float y) {
        startTouch((int) x, (int) y);
    }

    public void setTouchPoint(float x, float y) {
        updatePoint((int) x, (int) y);
    }

    public void startAnimation() {
        startScroll();
        view.invalidate();
    }

    public void abort() {
        abortScroll();
    }

    public boolean isRunning() {
        return animating;
    }
}
