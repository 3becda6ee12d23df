package com.elnoren.misavio.aphone.ui.chapter.detail.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The card pager of a chapter. Besides page changes it reports a swipe past the last card (load
 * the next chapter) or before the first card (load the previous chapter).
 */
public class ChapterViewPager extends ViewPager {

    public interface ChapterLoadListener {
        void onPageSelected(int index);

        /** true: go to the next chapter, false: to the previous one. */
        void onChapterLoad(boolean next);
    }

    /** How far (px) a swipe has to go past the edge to change chapter. */
    private static final int EDGE_SWIPE = 120;

    private ChapterLoadListener listener;
    private float downX;
    private boolean edgeHandled;

    public ChapterViewPager(Context context) {
        this(context, null);
    }

    public ChapterViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    listener.onPageSelected(position);
                }
            }
        });
    }

    public void setOnChapterLoadListener(ChapterLoadListener listener) {
        this.listener = listener;
    }

    public int getCurrentPage() {
        return getCurrentItem();
    }

    /** Forgets the cards (a new chapter is about to be shown). */
    public void resetPages() {
        setAdapter(null);
        edgeHandled = false;
    }

    /** Whether a horizontal swipe of dx (positive: finger moved right) leaves the card range. */
    public static Boolean edgeDirection(int current, int count, float dx) {
        if (count <= 0) {
            return null;
        }
        if (current == count - 1 && dx < -EDGE_SWIPE) {
            return Boolean.TRUE;
        }
        if (current == 0 && dx > EDGE_SWIPE) {
            return Boolean.FALSE;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                edgeHandled = false;
                break;
            case MotionEvent.ACTION_UP:
                if (!edgeHandled && listener != null && getAdapter() != null) {
                    Boolean next = edgeDirection(getCurrentItem(), getAdapter().getCount(), ev.getX() - downX);
                    if (next != null) {
                        edgeHandled = true;
                        listener.onChapterLoad(next);
                    }
                }
                break;
            default:
                break;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
