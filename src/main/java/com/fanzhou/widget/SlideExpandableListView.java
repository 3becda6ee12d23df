/*
 * An ExpandableListView that switches its ViewSwipeListItem rows between sliding and fixed, and
 * can shut them all at once.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose rows (ViewSwipeListItem) slide open in MODE_SLIDE and stay shut in
 * MODE_NORMAL.
 */
public class SlideExpandableListView extends ExpandableListView {

    public static final int MODE_NORMAL = 0;
    public static final int MODE_SLIDE = 1;

    /**
     * Read by adapters when they build rows; setSlideMode only updates rows already on screen.
     */
    public int slideMode = MODE_NORMAL;

    public SlideExpandableListView(Context context) {
        super(context);
    }

    public SlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlideMode(int slideMode) {
        this.slideMode = slideMode;
        // Only the attached children are visited, and a row set unslideable is closed too.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ViewSwipeListItem) {
                ((ViewSwipeListItem) child).setSlideable(slideMode == MODE_SLIDE);
            }
        }
    }

    public void closeSlideItem() {
        // Rows of any other view type are skipped.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ViewSwipeListItem) {
                ((ViewSwipeListItem) child).close();
            }
        }
    }
}
