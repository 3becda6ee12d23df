/*
 * Builds on PullToRefreshAndLoadListView, adding sliding rows: each ViewSwipeListItem on screen is
 * told whether it may slide, and opening one closes the others. The many short methods are further
 * names for the superclass's refresh, setup and paging calls, or for closeOpenedItems, so screens
 * written against different names can share this list. Ending a refresh through onRefreshComplete
 * also closes every open row.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pull-to-refresh, load-more list whose rows ({@link ViewSwipeListItem}) slide open to show
 * their menu; the swipe mode says whether rows may slide. Opening one row, refreshing or
 * scrolling closes the others through {@link #closeOpenedItems()}.
 */
public class SwipeListView extends PullToRefreshAndLoadListView {

    /**
     * Every mode other than SWIPE_MODE_NONE lets rows slide; the remaining names all share the
     * value 1.
     */
    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_DEFAULT = 1;
    public static final int SWIPE_MODE_LEFT = 1;
    public static final int SWIPE_MODE_ENABLED = 1;
    public static final int SWIPE_MODE_ITEM = 1;
    public static final int SWIPE_MODE = 1;
    public static final int MODE_SWIPE = 1;
    public static final int DEFAULT_SWIPE_MODE = SWIPE_MODE_DEFAULT;

    private int swipeMode = SWIPE_MODE_DEFAULT;
    private boolean openLongClickMod;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Installing the wrapper with no screen listener makes long-press opening work from the
        // start.
        setOnItemLongClickListener(null);
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
        // Any non-zero mode counts as sliding, so setSwipeMode(5) behaves like the default.
        boolean slideable = swipeMode != SWIPE_MODE_NONE;
        // Only rows attached now are updated; rows made later depend on the adapter.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ViewSwipeListItem) {
                ((ViewSwipeListItem) child).setSlideable(slideable);
            }
        }
    }

    public int getSwipeMode() {
        return swipeMode;
    }

    public void setSwipeEnabled(boolean enabled) {
        setSwipeMode(enabled ? SWIPE_MODE_DEFAULT : SWIPE_MODE_NONE);
    }

    public void enableSwipe() {
        setSwipeEnabled(true);
    }

    /** Long press opens a row instead of sliding it. */
    public void setOpenLongClickMod(boolean openLongClickMod) {
        this.openLongClickMod = openLongClickMod;
    }

    public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
        setOpenLongClickMod(openOnLongPress);
    }

    public boolean isItemOpened() {
        // Only rows on screen are checked, so an open row scrolled out of view is not found.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ViewSwipeListItem && ((ViewSwipeListItem) child).isOpen()) {
                return true;
            }
        }
        return false;
    }

    /** Closes every open row. */
    public void closeOpenedItems() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ViewSwipeListItem) {
                ((ViewSwipeListItem) child).close();
            }
        }
    }

    public void closeOpenedItem() {
        closeOpenedItems();
    }

    public void closeSlide() {
        closeOpenedItems();
    }

    public void closeSwipeMenu() {
        closeOpenedItems();
    }

    public void resetSwipe() {
        closeOpenedItems();
    }

    /** Opens the row at the adapter position, when it is on screen. */
    public void setSlidePosition(int position) {
        // The adapter position becomes a child index, e.g. position 12 with 9 first visible gives
        // child 3. An off-screen position gives an index with no child, and then nothing happens.
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child instanceof ViewSwipeListItem) {
            closeOpenedItems();
            ((ViewSwipeListItem) child).open();
        }
    }

    public void openSlide() {
        // With no selected row this is null, and the instanceof test skips it.
        View child = getSelectedView();
        if (child instanceof ViewSwipeListItem) {
            ((ViewSwipeListItem) child).open();
        }
    }

    /** With long-press opening on, a long press opens the row before the screen's own listener. */
    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // A handled long press returns true, so the screen's own listener is not called.
                if (openLongClickMod && view instanceof ViewSwipeListItem) {
                    closeOpenedItems();
                    ((ViewSwipeListItem) view).open();
                    return true;
                }
                // Without a screen listener the long press is left unconsumed.
                return listener != null && listener.onItemLongClick(parent, view, position, id);
            }
        });
    }

    // The names other screens use for pull-to-refresh and paging.

    public void setPullRefreshEnable(boolean enabled) {
        // These forward to the superclass's own refresh and paging methods under the names other
        // screens call.
        setPullRefreshEnabled(enabled);
    }

    public void setRefreshEnabled(boolean enabled) {
        setPullRefreshEnabled(enabled);
    }

    public void setCanRefresh(boolean enabled) {
        setPullRefreshEnabled(enabled);
    }

    public void enableRefresh() {
        setPullRefreshEnabled(true);
    }

    public void enablePullRefresh() {
        setPullRefreshEnabled(true);
    }

    public void setupPullRefresh() {
        setup();
    }

    public void initRefreshHeader() {
        setup();
    }

    public void initSearchList() {
        setup();
    }

    public void initFooter() {
        initLoadMore();
    }

    public void setPullLoadEnabled(boolean enabled) {
        setLoadMoreEnabled(enabled);
    }

    public void setLoadNextPageEnabled(boolean enabled) {
        setLoadMoreEnabled(enabled);
    }

    public void setFooterEnabled(boolean enabled) {
        setLoadMoreEnabled(enabled);
    }

    public void disableLoadMore() {
        setLoadMoreEnabled(false);
    }

    public boolean isLoading() {
        // Loading means the footer's status is STATUS_LOADING.
        return getFooter().getStatus() == ListFooter.STATUS_LOADING;
    }

    public void loadMore() {
        getFooter().loadMore();
    }

    public void setLoadMoreVisible(boolean visible) {
        if (visible) {
            getFooter().showFooter();
        } else {
            getFooter().hideFooter();
        }
    }

    public void setFooterVisible(boolean visible) {
        setLoadMoreVisible(visible);
    }

    public void hideFooter() {
        getFooter().hideFooter();
    }

    public void setFooterBackground(int color) {
        // The colour goes on the footer's content view, not on the footer itself.
        getFooter().contentView.setBackgroundColor(color);
    }

    /** Extra space (px) under the footer, so the last row can scroll above floating buttons. */
    public void setFooterPaddingBottom(int bottom) {
        View content = getFooter().contentView;
        // Only the bottom padding changes; the other three sides keep their values.
        content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(), bottom);
    }

    /** The page has come: hasMore tells whether another follows; a message replaces the footer. */
    public void onLoadPageComplete(boolean hasMore, String message) {
        // All of these names forward to setLoadFinished with the same arguments.
        setLoadFinished(hasMore, message);
    }

    public void loadMoreComplete(boolean hasMore, String message) {
        setLoadFinished(hasMore, message);
    }

    public void onLoadComplete(boolean hasMore, String message) {
        setLoadFinished(hasMore, message);
    }

    public void onLoadFinish(boolean hasMore, String message) {
        setLoadFinished(hasMore, message);
    }

    public void finishLoad(boolean hasMore, String message) {
        setLoadFinished(hasMore, message);
    }

    public void showFooter(boolean hasMore, String message) {
        setLoadFinished(hasMore, message);
    }

    public void updateFooter(boolean hasMore, String message) {
        setLoadFinished(hasMore, message);
    }

    public void setPullLoadState(boolean hasMore, String message) {
        setLoadFinished(hasMore, message);
    }

    /** The page has come and more may follow. */
    public void onLoadComplete() {
        // Both names tell the footer that the page finished, without a hasMore flag or message.
        getFooter().loadComplete();
    }

    public void onLoadMoreComplete() {
        getFooter().loadComplete();
    }

    /** Back to the start: no refresh shown, no row open. */
    public void resetState() {
        // This goes through the override below, so open rows are closed as well.
        onRefreshComplete();
    }

    public void resetScrollState() {
        closeOpenedItems();
    }

    @Override
    public void onRefreshComplete() {
        // The superclass ends the refresh first, then every visible row is shut.
        super.onRefreshComplete();
        closeOpenedItems();
    }
}
