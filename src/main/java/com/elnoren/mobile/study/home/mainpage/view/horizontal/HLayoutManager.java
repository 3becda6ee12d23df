/*
 * A LinearLayoutManager that measures each child's offset as the distance of its centre from the
 * middle of the list, in item sizes. That offset is passed to the PageTransformer after each
 * layout and scroll, finds the item nearest the middle, and gives the smooth-scroll distance that
 * brings an item to the middle. currentPosition keeps the last settled item and is updated when
 * scrolling goes idle, while getCurrentPosition prefers the nearest laid-out item. onFling and
 * settleToCurrentPosition need the RecyclerView captured in onAttachedToWindow and do nothing
 * before it.
 */
package com.elnoren.mobile.study.home.mainpage.view.horizontal;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import base.common.ui.home.view.widget.gallery.layout.LayoutOrientation;
import view.transform.PageTransformer;

/**
 * Gallery layout of {@link HRecyclerView}: one item at a time sits in the middle, a fling moves to
 * the next or previous item, a drag settles on the item nearest the middle, and the transformer
 * is applied to every item by its distance from the middle (0 in the middle, ±1 one item away).
 * With infinite scroll the list starts at the adapter's middle position.
 */
public class HLayoutManager extends LinearLayoutManager {

    public interface ScrollStateListener {
        void onScrollStart();

        void onScrollEnd();

        void onCurrentItemChanged();

        void onDataSetChanged();

        void onScroll(float progress);

        void onInfiniteScrollChanged(boolean isInfiniteScroll);
    }

    /** The adapter position to start from (the middle of a looping adapter). */
    public interface MiddlePositionProvider {
        int getMiddlePosition();
    }

    private PageTransformer itemTransformer;
    private ScrollStateListener scrollStateListener;
    private boolean infiniteScroll;
    /**
     * The last settled position: NO_POSITION until an adapter is set, then 0 or the middle
     * position, and updated only when scrolling ends on a different item.
     */
    private int currentPosition = RecyclerView.NO_POSITION;
    /**
     * Captured on attach and used only for smooth scrolling.
     */
    private RecyclerView recyclerView;

    public HLayoutManager(Context context, LayoutOrientation orientation) {
        // Layout is never reversed.
        super(context, orientation.getOrientation(), false);
    }

    public void setItemTransformer(PageTransformer itemTransformer) {
        this.itemTransformer = itemTransformer;
    }

    /**
     * Takes effect at the next adapter change, where the start position is chosen; the listener is
     * told at once.
     */
    public void setInfiniteScroll(boolean infiniteScroll) {
        this.infiniteScroll = infiniteScroll;
        if (scrollStateListener != null) {
            scrollStateListener.onInfiniteScrollChanged(infiniteScroll);
        }
    }

    public void setScrollStateListener(ScrollStateListener scrollStateListener) {
        this.scrollStateListener = scrollStateListener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        // The middle position is used only when infinite scroll is on and the adapter implements
        // MiddlePositionProvider, otherwise the list starts at 0, so setInfiniteScroll must be
        // called before the adapter is set.
        currentPosition = infiniteScroll && newAdapter instanceof MiddlePositionProvider
                ? ((MiddlePositionProvider) newAdapter).getMiddlePosition() : 0;
        scrollToPosition(currentPosition);
        if (scrollStateListener != null) {
            scrollStateListener.onDataSetChanged();
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // Transforming after layout gives offsets to items placed without any scroll, such as on
        // first layout.
        transformChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        // Runs after the base class has moved the children, so the offsets reflect the new
        // positions.
        onScrolled();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        onScrolled();
        return scrolled;
    }

    private void onScrolled() {
        transformChildren();
        if (scrollStateListener != null) {
            View middle = findViewByPosition(getCurrentPosition());
            // Reports the middle item's fractional offset, such as -0.3 when its centre sits 30%
            // of its size before the middle, or 0 if that item has no view.
            scrollStateListener.onScroll(middle == null ? 0f : offsetOf(middle));
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (scrollStateListener == null) {
            return;
        }
        if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
            scrollStateListener.onScrollStart();
        } else if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // On idle the item nearest the middle becomes current; onCurrentItemChanged fires only
            // when it differs, while onScrollEnd fires every time.
            int nearest = nearestPosition();
            if (nearest != RecyclerView.NO_POSITION && nearest != currentPosition) {
                currentPosition = nearest;
                scrollStateListener.onCurrentItemChanged();
            }
            scrollStateListener.onScrollEnd();
        }
    }

    /** The item in (or nearest to) the middle. */
    public int getCurrentPosition() {
        int nearest = nearestPosition();
        // Falls back to the stored position when no child is laid out.
        return nearest == RecyclerView.NO_POSITION ? currentPosition : nearest;
    }

    /** A fling moves one item in its direction. */
    public void onFling(int velocityX, int velocityY) {
        int velocity = getOrientation() == HORIZONTAL ? velocityX : velocityY;
        // Positive velocity targets the next position, negative the previous, and zero re-centres
        // the current one; smoothTo checks bounds, so a fling past either end does nothing.
        int target = getCurrentPosition() + (velocity > 0 ? 1 : velocity < 0 ? -1 : 0);
        smoothTo(target);
    }

    /** Scrolls so that the nearest item sits in the middle. */
    public void settleToCurrentPosition() {
        smoothTo(getCurrentPosition());
    }

    private void smoothTo(int position) {
        if (recyclerView == null || position < 0 || position >= getItemCount()) {
            return;
        }
        View view = findViewByPosition(position);
        if (view == null) {
            // An item that is not laid out has no offset to measure, so RecyclerView's own smooth
            // scroll brings it into view without centring it.
            recyclerView.smoothScrollToPosition(position);
            return;
        }
        // Offset times size gives pixels: a 200 px item whose centre lies 100 px past the middle
        // has offset 0.5, so the list scrolls 100 px and that centre reaches the middle.
        int distance = (int) (offsetOf(view) * size(view));
        if (getOrientation() == HORIZONTAL) {
            recyclerView.smoothScrollBy(distance, 0);
        } else {
            recyclerView.smoothScrollBy(0, distance);
        }
    }

    private int nearestPosition() {
        int best = RecyclerView.NO_POSITION;
        float bestOffset = Float.MAX_VALUE;
        // Scans the laid-out children; on a tie the earlier child wins because the comparison is
        // strict.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float offset = Math.abs(offsetOf(child));
            if (offset < bestOffset) {
                bestOffset = offset;
                best = getPosition(child);
            }
        }
        return best;
    }

    /** How many item sizes the child's centre lies after the middle of the list. */
    private float offsetOf(View child) {
        float size = size(child);
        // A zero-sized child would divide by zero, so it is treated as centred.
        if (size == 0) {
            return 0f;
        }
        // Decorated bounds include item decorations, so decoration insets count toward the centre.
        float centre = getOrientation() == HORIZONTAL
                ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
                : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f;
        float middle = getOrientation() == HORIZONTAL ? getWidth() / 2f : getHeight() / 2f;
        // With width 1080 the middle is 540; a 300 px item spanning 690 to 990 has centre 840 and
        // offset (840 - 540) / 300 = 1.0.
        return (centre - middle) / size;
    }

    private float size(View child) {
        return getOrientation() == HORIZONTAL ? getDecoratedMeasuredWidth(child) : getDecoratedMeasuredHeight(child);
    }

    private void transformChildren() {
        if (itemTransformer == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Offsets are passed unclamped, so items farther away get values beyond ±1.
            itemTransformer.transformPage(child, offsetOf(child));
        }
    }
}
