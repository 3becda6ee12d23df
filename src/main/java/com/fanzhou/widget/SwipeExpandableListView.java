/*
 * An ExpandableListView that combines three features. A header grown by onTouchEvent drives
 * pull-to-refresh, with the refreshing flag blocking pulls until stopRefreshing or
 * completeLoading. A ListFooter added at construction reports paging. A wrapped long-click
 * listener can open ViewSwipeListItem rows, with each opening closing the others first. The swipe
 * mode decides whether visible rows may slide.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fanzhou.refresh.PullToRefreshExpandableListView;

/**
 * An ExpandableListView with rows that slide open (ViewSwipeListItem rows, in SWIPE_MODE_NORMAL;
 * SWIPE_MODE_CHOICE keeps them shut for picking), pull-to-refresh from its top and a footer while
 * more data can be loaded.
 */
public class SwipeExpandableListView extends ExpandableListView {

    public static final int SWIPE_MODE_NORMAL = 0;
    public static final int SWIPE_MODE_CHOICE = 1;
    public static final int FOOTER_STATE_NONE = 0;

    /**
     * Rows may slide only in SWIPE_MODE_NORMAL; SWIPE_MODE_CHOICE closes them.
     */
    public int swipeMode = SWIPE_MODE_NORMAL;
    public boolean openLongClickMod;
    public TextView headerView;
    public int headerHeight;
    public ListFooter footer;
    public boolean refreshing;
    /**
     * The y where the current pull began, or -1 when none is tracked.
     */
    public float startY = -1;
    public PullToRefreshExpandableListView.OnRefreshListener onRefreshListener;

    public SwipeExpandableListView(Context context) {
        this(context, null);
    }

    public SwipeExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The refresh header's full height is 50dp in pixels; a pull of half that many pixels of
        // finger travel times two arms the refresh.
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setTextColor(Color.parseColor("#999999"));
        headerView.setHeight(0);
        // The header starts at height 0, so it is unseen until pulled, and it cannot be selected.
        addHeaderView(headerView, null, false);
        footer = new ListFooter(context);
        addFooterView(footer, null, false);
        // The footer is added once and hidden until a screen shows it.
        hideFooter();
        // Installing the wrapper with no screen listener still lets long-press opening work.
        setOnItemLongClickListener(null);
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ViewSwipeListItem) {
                ((ViewSwipeListItem) child).setSlideable(swipeMode == SWIPE_MODE_NORMAL);
            }
        }
    }

    /** Long press opens a row instead of the screen's own long-press action. */
    public void setOpenLongClickMod(boolean openLongClickMod) {
        this.openLongClickMod = openLongClickMod;
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        super.setOnItemLongClickListener((parent, view, position, id) -> {
            // A long press opens the row only with the option on, in normal mode, and on a sliding
            // row.
            if (openLongClickMod && swipeMode == SWIPE_MODE_NORMAL && view instanceof ViewSwipeListItem) {
                // Other rows are shut first so at most one visible row is open.
                closeSwipeItem();
                ((ViewSwipeListItem) view).open();
                return true;
            }
            // With no screen listener the long press is not consumed.
            return listener != null && listener.onItemLongClick(parent, view, position, id);
        });
    }

    public void closeSwipeItem() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ViewSwipeListItem) {
                ((ViewSwipeListItem) child).close();
            }
        }
    }

    public void setOnRefreshListener(PullToRefreshExpandableListView.OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void stopRefreshing() {
        // Clearing startY means a later move without a fresh down on the top row is not taken as a
        // pull.
        refreshing = false;
        startY = -1;
        headerView.setHeight(0);
    }

    /** The footer shows while more can be loaded. */
    public void setHasMoreData(boolean hasMore) {
        footer.setLoadEnable(hasMore);
    }

    public void hideFooter() {
        footer.hideFooter();
    }

    /** The footer shows the loading row while the list's data is fetched. */
    public void showLoading() {
        footer.showFooter();
        footer.showLoading();
    }

    /** Loading is over: pull-to-refresh stops and the footer leaves the loading state. */
    public void completeLoading() {
        // Loading over also ends any refresh header that is showing.
        stopRefreshing();
        footer.hideLoading();
    }

    /** Shows the footer: hasMore enables loading more, a message (e.g. a count) is shown in it. */
    public void showFooter(boolean hasMore, String message) {
        footer.showFooter();
        footer.setLoadEnable(hasMore);
        // A null message leaves the footer's current text in place.
        if (message != null) {
            footer.showMessage(message);
        }
    }

    /** Back to rest: rows shut, no refresh showing, no footer. */
    public void reset() {
        closeSwipeItem();
        stopRefreshing();
        hideFooter();
    }

    /** Opens every group, as the lists show them. */
    public void refreshGroupState() {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        // Without an adapter there are no groups to open.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            expandGroup(i);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Pulls are tracked only with a refresh listener set and no refresh running.
        if (onRefreshListener != null && !refreshing) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (startY >= 0) {
                        int pulled = (int) ((ev.getY() - startY) / 2);
                        if (pulled > 0) {
                            headerView.setText(pulled >= headerHeight ? "松开刷新" : "下拉刷新");
                            // Unlike the finger, the header stops growing at its full height.
                            headerView.setHeight(Math.min(pulled, headerHeight));
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The release point decides. For example, with a 100px header, a start of 50
                    // and a release at 260, the pull is (260-50)/2 = 105 and a refresh begins;
                    // otherwise the header is hidden.
                    if (startY >= 0 && (ev.getY() - startY) / 2 >= headerHeight) {
                        refreshing = true;
                        headerView.setText("正在刷新...");
                        headerView.setHeight(headerHeight);
                        onRefreshListener.onRefresh();
                    } else {
                        stopRefreshing();
                    }
                    break;
                default:
                    break;
            }
        }
        // The event still reaches the list, so it scrolls while a pull is tracked.
        return super.onTouchEvent(ev);
    }
}
