/*
 * Lays out a horizontal RecyclerView banner and scrolls it, optionally looping forever. The first
 * layout pass centres one item and fills to the right; after that it is skipped until
 * layoutComplete is reset. Drags go through scrollByOffset into fillRight or fillLeft, which
 * recycle views that leave the screen, add views at the open edge (wrapping positions in loop
 * mode), shift every child, and clamp the distance at the ends when not looping.
 * smoothScrollToPosition works out a pixel distance from the centred item's edges and sends it to
 * the RecyclerView's internal flinger by reflection. Saved state carries only the centred
 * position.
 */
package com.elnoren.mobile.study.home.mainpage.view.banner;

import android.content.Context;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * <pre>
 *     desc   : 水平无限轮播的LayoutManager
 * </pre>
 */

public class BannerLayoutManager extends RecyclerView.LayoutManager implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    /**
     * Read by the fill and smooth-scroll code on every call; setInfiniteLoop also clears
     * layoutComplete so the next layout pass runs again.
     */
    public boolean infiniteLoop = true;

    public SavedState pendingSavedState;       // savedState
    public int pendingPosition;                // 待布局到的position（跳转或恢复时使用）
    public boolean layoutComplete;             // 是否布局结束

    public Context context;
    public OrientationHelper orientationHelper;
    /**
     * Taken from the first item measured in layoutChildren and used as the step for every item
     * placed there and for smooth-scroll distances, so it assumes items of equal width.
     */
    public int decoratedChildWidth;        //每个item的宽度

    public static final int SCROLL_DURATION_MS = 400;     //滑动时长：默认毫秒

    public BannerLayoutManager(Context context) {
        this.context = context;
        orientationHelper = OrientationHelper.createHorizontalHelper(this);
        pendingSavedState = null;
        pendingPosition = RecyclerView.NO_POSITION;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        layoutChildren(recycler, state);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // Pending jump and restore targets are used by a single layout pass only, then cleared.
        pendingPosition = RecyclerView.NO_POSITION;
        pendingSavedState = null;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        if (state instanceof SavedState) {
            // The restored position is read by layoutChildren, which only runs again while
            // layoutComplete is false.
            pendingSavedState = (SavedState) state;
            requestLayout();
        }
    }

    @Nullable
    @Override
    public Parcelable onSaveInstanceState() {
        SavedState savedState = new SavedState();
        // NO_POSITION is saved when there are no children, and layoutChildren then falls back to
        // item 0.
        savedState.setPosition(getCenterPosition());
        return savedState;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        // With zero or one item the banner neither scrolls nor loops.
        return getItemCount() > 1;          // item size大于1即可滑动轮播
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollByOffset(dx, recycler);
    }

    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        if (pendingSavedState != null) {
            // Clears the restored position so that layoutChildren, which prefers saved state, does
            // not override this explicit jump.
            pendingSavedState.setPosition(RecyclerView.NO_POSITION);
        }
        // Forces layoutChildren to rebuild at pendingPosition on the requested layout.
        layoutComplete = false;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (!infiniteLoop && (position < 0 || position > getItemCount() - 1)) {
            return;
        }
        if (infiniteLoop && getItemCount() > 0) {
            // Maps any index into the range 0 to count-1. For example, with 5 items, -1 becomes
            // ((-1 % 5) + 5) % 5 = 4, and 7 becomes 2.
            position = ((position % getItemCount()) + getItemCount()) % getItemCount();
        }
        recyclerView.requestFocus();
        int currentPosition = getCenterPosition();
        View currentPositionView = findViewByPosition(currentPosition);
        int scrollDistance = 0;
        // Wrapping from the last item to item 0 is treated as one step forward. The distance is
        // the current item's right edge relative to the start, or one item width if its view is
        // not attached.
        if (currentPosition == getItemCount() - 1 && position == 0 && infiniteLoop) {
            if (currentPositionView == null) {
                scrollDistance = decoratedChildWidth;
            } else {
                scrollDistance += getDecoratedRight(currentPositionView) - orientationHelper.getStartAfterPadding();
            }
        } else {
            if (currentPositionView == null) {
                // Without an attached view the distance is a plain multiple of item width,
                // positive for forward and negative for backward.
                scrollDistance = decoratedChildWidth * (position - currentPosition);
            } else {
                // Forward scrolling starts at the current item's right edge relative to the start,
                // and then adds one full item width for each further step; backward scrolling
                // starts at its left edge and subtracts one item width per step.
                if (position <= currentPosition) {
                    scrollDistance = getDecoratedLeft(currentPositionView) - orientationHelper.getStartAfterPadding()
                            + (position - currentPosition) * decoratedChildWidth;
                } else {
                    // Example: start padding 0, current item at 0..1000, decoratedChildWidth 1000,
                    // target three ahead. That gives 1000 + 2 * 1000 = 3000 px. Two back from the
                    // same item gives 0 + (-2) * 1000 = -2000 px.
                    scrollDistance = getDecoratedRight(currentPositionView) - orientationHelper.getStartAfterPadding();
                    if (position - currentPosition > 1) {
                        scrollDistance += (position - currentPosition - 1) * decoratedChildWidth;
                    }
                }
            }
        }
        try {
            // Looks up RecyclerView's private field and method by name to scroll with the fixed
            // SCROLL_DURATION_MS. Any exception from the lookup or the invoke is caught and
            // ignored, and then no scroll happens.
            Field field = RecyclerView.class.getDeclaredField("mViewFlinger");
            field.setAccessible(true);
            Object mViewFlinger = field.get(recyclerView);
            Method method = mViewFlinger.getClass().getDeclaredMethod("smoothScrollBy", int.class, int.class, int.class);
            method.invoke(mViewFlinger, scrollDistance, 0, SCROLL_DURATION_MS);
        } catch (Exception e) {
        }
    }

    @Nullable
    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return null;
    }

    /**
     * 布局
     */
    private void layoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Once the initial fill has run, later layout passes leave the children where scrolling
        // put them.
        if (layoutComplete) {
            return;
        }
        // An empty adapter or a pre-layout pass clears every view and leaves layoutComplete false,
        // so a later pass can still build the banner.
        if (getItemCount() == 0 || state.isPreLayout()) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        detachAndScrapAttachedViews(recycler);
        if (pendingSavedState != null) {
            // A restored position takes priority over pendingPosition.
            pendingPosition = pendingSavedState.position;
        }
        // Values of 0 or less and values outside the item count fall back to 0. For example,
        // NO_POSITION (-1) gives 0.
        int currentPosition = pendingPosition > 0 && pendingPosition < getItemCount() ? pendingPosition : 0;
        View scrap = recycler.getViewForPosition(currentPosition);
        measureChildWithMargins(scrap, 0, 0);
        decoratedChildWidth = getDecoratedMeasuredWidth(scrap);
        // Left offset that centres the item. For example, total space 1080 and item width 900 give
        // (1080 - 900) / 2 = 90.
        int currentOffset = (orientationHelper.getTotalSpace() - orientationHelper.getDecoratedMeasurement(scrap)) / 2;
        //从居中位置开始向右布局
        while (currentPosition < getItemCount() && currentOffset <= orientationHelper.getTotalSpace()) {
            // Items are added to the right until the running offset passes the total space or the
            // last adapter item is placed, so no wrapped items appear to the left of the first one
            // yet.
            View currentScrap = recycler.getViewForPosition(currentPosition);
            addView(currentScrap);
            measureChildWithMargins(currentScrap, 0, 0);
            currentOffset += layoutItemAt(currentScrap, currentOffset);
            currentPosition++;
        }
        layoutComplete = true;
    }

    /**
     * 布局每个item
     *
     * @return item的宽度
     */
    private int layoutItemAt(View view, int startLeft) {
        // The width comes from decoratedChildWidth rather than this view's own measurement, and
        // the item is centred vertically within the padded height.
        layoutDecoratedWithMargins(view, startLeft, getCenteredTop(view),
                startLeft + decoratedChildWidth,
                getCenteredTop(view) + getDecoratedMeasuredHeight(view));
        return decoratedChildWidth;
    }

    private int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getCenteredTop(View view) {
        return getPaddingTop() + (getContentHeight() - getDecoratedMeasuredHeight(view)) / 2;
    }

    private int scrollByOffset(int i, RecyclerView.Recycler recycler) {
        // A dx of 0 returns 0 without changing anything. Otherwise the returned value is the
        // distance actually consumed, which is clamped at the ends when not looping.
        int n = i;
        if (i > 0) {
            n = fillRight(i, recycler, i);
        }
        if (i < 0) {
            n = fillLeft(i, recycler, i);
        }
        return n;
    }

    /**
     * Checks children in order and returns the first one that lies fully inside the padded area or
     * crosses its start edge. It returns NO_POSITION when there are no children.
     */
    public int getCenterPosition() {
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            if (getDecoratedLeft(childAt) >= orientationHelper.getStartAfterPadding()
                    && getDecoratedRight(childAt) <= orientationHelper.getStartAfterPadding() + orientationHelper.getTotalSpace()) {
                return getPosition(childAt);
            }
            if (getDecoratedLeft(childAt) < orientationHelper.getStartAfterPadding()
                    && getDecoratedRight(childAt) > orientationHelper.getStartAfterPadding()) {
                return getPosition(childAt);
            }
        }
        return RecyclerView.NO_POSITION;
    }

    private int fillRight(int n, RecyclerView.Recycler recycler, int n2) {
        // Children whose right edge would fall past the left edge after the shift are recycled
        // before new ones are added.
        recycleOffscreenViews(recycler, n);
        View childAt;
        int dx = n2;
        while (true) {
            childAt = this.getChildAt(this.getChildCount() - 1);
            int n3 = this.getDecoratedRight(childAt);
            // Keeps appending after the last child until its right edge, once shifted by n, would
            // pass the total space.
            if (n3 - n > this.orientationHelper.getTotalSpace()) {
                break;
            }
            int n4 = getPosition(childAt);
            if (!infiniteLoop && n4 == this.getItemCount() - 1) {
                break;
            }
            if (infiniteLoop) {
                // In loop mode the item after the last one is item 0, so with 3 items, position 2
                // is followed by 0.
                n4 = (n4 + 1) % this.getItemCount();
            } else {
                ++n4;
            }
            childAt = recycler.getViewForPosition(n4);
            this.addView(childAt);
            this.measureChildWithMargins(childAt, 0, 0);
            this.layoutDecoratedWithMargins(childAt, n3, this.getCenteredTop(childAt), n3 + this.getDecoratedMeasuredWidth(childAt), this.getCenteredTop(childAt) + this.getDecoratedMeasuredHeight(childAt));
        }
        childAt = this.getChildAt(this.getChildCount() - 1);
        int n5 = this.getDecoratedLeft(childAt);
        // When the last adapter item would move past the left edge, dx is reduced to its left edge
        // so that it stops at 0. For example, a left edge of 300 with dx 500 gives dx 300.
        if (this.getPosition(childAt) == this.getItemCount() - 1 && n5 - n < 0) {
            dx = n5;
        }
        // Every child moves left by the consumed distance, which is the value RecyclerView
        // receives back.
        this.offsetChildrenHorizontal(-dx);
        return dx;
    }

    private int fillLeft(int n, RecyclerView.Recycler recycler, int n2) {
        View childAt;
        // Here n is negative, so children whose left edge plus |n| passes the total space are
        // recycled.
        recycleOffscreenViews(recycler, n);
        int dx = n2;
        while (true) {
            childAt = this.getChildAt(0);
            int n3 = this.getDecoratedLeft(childAt);
            // Prepends items while the first child's left edge, once shifted right by |n|, is
            // still at or beyond the left padding.
            if (n3 - n < this.getPaddingLeft()) {
                break;
            }
            int n4 = this.getPosition(childAt);
            if (!this.infiniteLoop && n4 == 0) {
                break;
            }
            if (this.infiniteLoop) {
                // Adding the item count before the modulo keeps the result non-negative, so 0
                // wraps to count-1.
                n4 = (n4 - 1 + this.getItemCount()) % this.getItemCount();
            } else {
                --n4;
            }
            childAt = recycler.getViewForPosition(n4);
            // Index 0 keeps the child order matching screen order, which fillLeft and
            // getCenterPosition rely on.
            this.addView(childAt, 0);
            this.measureChildWithMargins(childAt, 0, 0);
            this.layoutDecoratedWithMargins(childAt, n3 - this.getDecoratedMeasuredWidth(childAt), this.getCenteredTop(childAt), n3, this.getCenteredTop(childAt) + this.getDecoratedMeasuredHeight(childAt));
        }
        childAt = this.getChildAt(0);
        int n5 = this.getDecoratedRight(childAt);
        // Clamps so that item 0's right edge stops at the total space. For example, total 1080,
        // right edge 900 and n -300 give 1200 > 1080, so dx becomes -180.
        if (this.getPosition(childAt) == 0 && Math.abs(n) + n5 > this.orientationHelper.getTotalSpace()) {
            dx = -(this.orientationHelper.getTotalSpace() - n5);
        }
        this.offsetChildrenHorizontal(-dx);
        return dx;
    }

    public int getNextPosition() {
        int currentPosition = getCenterPosition();
        if (currentPosition >= 0) {
            // The last item wraps to 0 whatever infiniteLoop is, and NO_POSITION is returned
            // unchanged.
            currentPosition = currentPosition == getItemCount() - 1 ? 0 : currentPosition + 1;
        }
        return currentPosition;
    }

    private void recycleOffscreenViews(RecyclerView.Recycler recycler, int n) {
        for (int i = 0; i < this.getChildCount(); ++i) {
            View view = this.getChildAt(i);
            // For a forward scroll (n > 0), children that would end left of 0 are removed. For a
            // backward scroll, children that would start past the total space are removed.
            if (n > 0) {
                if (this.getDecoratedRight(view) - n < 0) {
                    this.removeAndRecycleView(view, recycler);
                }
            } else if (this.getDecoratedLeft(view) - n > this.orientationHelper.getTotalSpace()) {
                this.removeAndRecycleView(view, recycler);
            }
        }
    }

    public void setInfiniteLoop(boolean infiniteLoop) {
        this.infiniteLoop = infiniteLoop;
        layoutComplete = false;
    }

    /**
     * Parcelable state that holds only the centred adapter position.
     */
    public static class SavedState implements Parcelable {

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public int position;

        public SavedState() {
        }

        public SavedState(Parcel in) {
            position = in.readInt();
        }


        public SavedState(SavedState other) {
            position = other.position;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(position);
        }
    }
}
