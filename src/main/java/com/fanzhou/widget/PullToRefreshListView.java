/*
 * A ListView that draws its own pull-to-refresh header and runs it from onTouchEvent. A drag down
 * from the top grows a header row and moves a state from done to pull to release; lifting in
 * release calls startRefresh, which shows "refreshing" and calls the listener. The state stays
 * refreshing, and further pulls are ignored, until onRefreshComplete (or any of its alias methods)
 * hides the header again. Many public methods are aliases for setup, startRefresh, showRefreshing
 * or onRefreshComplete.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that refreshes when pulled down from its top: pulling shows a header, letting go past
 * the header's height starts the refresh and calls the {@link OnRefreshListener}; the list calls
 * {@link #onRefreshComplete()} when the new data is in.
 */
public class PullToRefreshListView extends ListView {

    /**
     * The pull states: RELEASE means the pull has passed the header's height, and REFRESHING
     * blocks new pulls.
     */
    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private TextView headerView;
    private int headerHeight;
    private int state = STATE_DONE;
    /**
     * The y where the current pull started; -1 means no pull is being tracked.
     */
    private float startY = -1;
    private boolean refreshEnabled = true;
    private OnRefreshListener onRefreshListener;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    /** Adds the refresh header (once). */
    public void setup() {
        // The constructors already call setup, so the aliases below do not add a second header.
        if (headerView != null) {
            return;
        }
        // The header's full height is 50dp in pixels, e.g. 100px at density 2; a pull past it arms
        // the refresh.
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        headerView = new TextView(getContext());
        headerView.setGravity(Gravity.CENTER);
        headerView.setTextColor(Color.parseColor("#999999"));
        headerView.setHeight(0);
        // A height-0 header stays invisible until a pull sizes it, and false keeps it from being
        // selectable.
        addHeaderView(headerView, null, false);
    }

    public void prepare() {
        setup();
    }

    public void initRefreshView() {
        setup();
    }

    public void initHeader() {
        setup();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
        // Turning pulls off also hides any refresh header that is showing.
        if (!enabled) {
            onRefreshComplete();
        }
    }

    public void setRefreshEnable(boolean enabled) {
        setPullRefreshEnabled(enabled);
    }

    public void disableRefresh() {
        setPullRefreshEnabled(false);
    }

    public boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    /** Shows the refresh header and calls the listener, as a pull would. */
    public void startRefresh() {
        showRefreshing();
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    public void refresh() {
        startRefresh();
    }

    /** Shows the refresh header without calling the listener. */
    public void showRefreshing() {
        state = STATE_REFRESHING;
        headerView.setText("正在刷新...");
        headerView.setHeight(headerHeight);
    }

    public void prepareForRefresh() {
        showRefreshing();
    }

    /** Hides the header: the refresh is over. */
    public void onRefreshComplete() {
        state = STATE_DONE;
        startY = -1;
        if (headerView != null) {
            headerView.setHeight(0);
        }
    }

    public void stopRefresh() {
        onRefreshComplete();
    }

    public void refreshComplete() {
        onRefreshComplete();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While a refresh runs, touches are not tracked, so one pull cannot start a second
        // refresh.
        if (refreshEnabled && state != STATE_REFRESHING) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull is tracked only when the list is at its first row.
                    startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag that starts mid-list begins its pull once the list has scrolled back
                    // to its top.
                    if (startY < 0 && getFirstVisiblePosition() == 0) {
                        startY = ev.getY();
                    }
                    if (startY >= 0) {
                        // The header grows at half the finger's travel: a 240px drag gives 120,
                        // which with a 100px header means release; upward moves leave it as it
                        // was.
                        int pulled = (int) ((ev.getY() - startY) / 2);
                        if (pulled > 0) {
                            state = pulled >= headerHeight ? STATE_RELEASE : STATE_PULL;
                            headerView.setText(state == STATE_RELEASE ? "松开刷新" : "下拉刷新");
                            headerView.setHeight(pulled);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (state == STATE_RELEASE) {
                        // A pull that never passed the header's height is dropped and the header
                        // is hidden.
                        startRefresh();
                    } else if (state == STATE_PULL) {
                        onRefreshComplete();
                    }
                    startY = -1;
                    break;
                default:
                    break;
            }
        }
        // The event always goes to the ListView too, so the list still scrolls during a pull.
        return super.onTouchEvent(ev);
    }

    /** Called when the user has pulled the list to refresh. */
    public interface OnRefreshListener {
        void onRefresh();
    }
}
