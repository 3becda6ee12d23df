/*
 * Inflates a pull-to-refresh header layout into this FrameLayout and drives its arrow, spinner and
 * tip text through a small state machine. A host feeds touch events to handleTouch, passing
 * whether its list is scrolled to the top. Finger travel, divided by PULL_RATIO, moves the state
 * between done, pull to refresh and release to refresh. On up or cancel, finishPull either falls
 * back to done or enters refreshing and calls the listener, and setLastUpdatedTime later returns
 * it to done. pullDistance is only computed here, never applied to the layout, so the host must
 * read it.
 */
package com.elnoren.mobile.note.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.Date;

import app.log.Logger;

public class RefreshHeaderView extends FrameLayout {
    public static final String TAG = "RefreshHeaderView";

    /**
     * 下拉距离与头部偏移的比例
     */
    public static final int PULL_RATIO = 3;
    /**
     * 松开刷新
     */
    public static final int STATE_RELEASE_TO_REFRESH = 0;
    /**
     * 下拉刷新
     */
    public static final int STATE_PULL_TO_REFRESH = 1;
    /**
     * 正在刷新
     */
    public static final int STATE_REFRESHING = 2;
    /**
     * 刷新完成
     */
    public static final int STATE_DONE = 3;
    /**
     * 其他状态
     */
    public static final int STATE_OTHER = 4;
    //当前状态
    public int state;
    public boolean isTracking;//判断是否开始滑动

    /**
     * Y of the event that began tracking; every travel distance is measured from here.
     */
    public int startY;
    /**
     * Finger travel divided by PULL_RATIO while pulling, headerHeight while refreshing, 0 when
     * done.
     */
    public int pullDistance;

    /**
     * Measured once, at construction, from the inflated layout.
     */
    public int headerHeight;
    /**
     * inflate with a non-null root attaches the layout to that root and returns the root, so this
     * ends up referencing this view itself.
     */
    public View headerView;

    public ImageView arrowImageView;
    public ProgressBar progressBar;
    public TextView tipsTextView;
    public TextView lastUpdatedTextView;

    public RotateAnimation rotateUpAnimation;//向上旋转
    public RotateAnimation rotateDownAnimation;//向下旋转

    /**
     * Set when entering release to refresh, so that the next pull-to-refresh update plays the
     * reverse arrow rotation; cleared by that update and by finishPull.
     */
    public boolean shouldRotateBack;//判断是否需要从松开刷新翻转回下拉刷新

    public RefreshHeaderView(@NonNull Context context) {
        super(context);
        // Every constructor inflates, so the child views and animations exist before any other
        // method runs.
        inflateHeader();
    }

    public RefreshHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateHeader();
    }

    public RefreshHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateHeader();
    }

    /**
     * 加载headerview并获取其高度
     */
    private void inflateHeader() {
        this.headerView = LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_header1, this);

        initViews();
    }

    private void initViews() {
        this.arrowImageView = headerView.findViewById(R.id.head_arrowImageView);
        this.progressBar = headerView.findViewById(R.id.head_progressBar);
        this.tipsTextView = headerView.findViewById(R.id.head_tipsTextView);
        this.lastUpdatedTextView = headerView.findViewById(R.id.head_lastUpdatedTextView);
        // Measures before any layout pass so headerHeight is usable straight away, for example to
        // compare against travel on the first move.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        pullDistance = 0;
        this.headerView.invalidate();

        // Flips the arrow about its centre over 250 ms; fillAfter keeps it flipped until
        // clearAnimation is called.
        this.rotateUpAnimation = new RotateAnimation(0, 180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        this.rotateUpAnimation.setInterpolator(new LinearInterpolator());
        this.rotateUpAnimation.setDuration(250);
        this.rotateUpAnimation.setFillAfter(true);

        this.rotateDownAnimation = new RotateAnimation(180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        this.rotateDownAnimation.setInterpolator(new LinearInterpolator());
        this.rotateDownAnimation.setDuration(200);
        this.rotateDownAnimation.setFillAfter(true);
        // Starting in done means the first move with positive travel switches to pull to refresh.
        state = STATE_DONE;
    }

    /**
     * Measures a view that may not have been laid out yet, using match_parent width and
     * wrap_content height when it has no layout params.
     */
    public void measureView(View child) {
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A parent spec of 0 is UNSPECIFIED with size 0, so a match_parent or wrap_content width
        // leaves the child unconstrained, while a fixed width is passed as EXACTLY.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
        int heightSpec;
        // Only a positive fixed height is enforced; otherwise the child reports its natural
        // height.
        if (layoutParams.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, heightSpec);
    }

    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Meant for the end of a refresh: forces done, which collapses pullDistance to 0, and stamps
     * the time. It does nothing when already done, so repeated calls leave the timestamp
     * unchanged.
     */
    public void setLastUpdatedTime() {
        if (state == STATE_DONE) {
            return;
        }
        state = STATE_DONE;
        lastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
        updateHeaderByState();
    }

    /**
     * 停止下拉操作
     */
    public void finishPull() {
        // 正在刷新或其他状态，不处理
        if (state == STATE_REFRESHING || state == STATE_OTHER) {
            // Tracking is still cleared here, so the next gesture must begin again from the top.
            isTracking = false;
            shouldRotateBack = false;
            return;
        }

        // A pull that never reached the threshold is abandoned.
        if (state == STATE_PULL_TO_REFRESH) {
            state = STATE_DONE;
            updateHeaderByState();

            Logger.debug(TAG, "由下拉刷新状态，到done状态");
        }

        // Checked after the block above, which only ever sets done, so at most one of the two
        // transitions happens per call.
        if (state == STATE_RELEASE_TO_REFRESH) {
            state = STATE_REFRESHING;
            updateHeaderByState();
            // The header switches to refreshing before the listener runs, and the listener fires
            // once per release.
            notifyRefresh();
            Logger.debug(TAG, "由松开刷新状态，到done状态");
        }

        isTracking = false;
        shouldRotateBack = false;
    }

    /**
     * Always returns false, so the event is never consumed and the host's own scrolling still
     * receives it.
     */
    public boolean handleTouch(MotionEvent event, boolean isTop) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //手指刚触摸列表，判断是否开始刷新
                if (!isTracking && isTop) {
                    isTracking = true;
                    startY = (int) event.getY();
                    Logger.debug(TAG, "在down时候记录当前位置‘");
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int curY = (int) event.getY();
                //手指刚摁下，开始下拉
                if (!isTracking && isTop) {
                    Logger.debug(TAG, "在move时候记录下位置");
                    isTracking = true;
                    startY = curY;
                }

                //正在刷新、未开始跟踪或其他状态时不处理
                if (state == STATE_REFRESHING || !isTracking || state == STATE_OTHER)
                    break;
                //否则由松开刷新变成下拉刷新
                if (state == STATE_RELEASE_TO_REFRESH) {
                    //下拉刷新之后从上往下移动
                    if ((curY - startY) / PULL_RATIO < headerHeight && (curY - startY) > 0) {
                        state = STATE_PULL_TO_REFRESH;
                        updateHeaderByState();
                        Logger.debug(TAG, "由松开刷新状态转变到下拉刷新状态");
                    } else if (curY - startY <= 0) {
                        state = STATE_DONE;
                        updateHeaderByState();
                        Logger.debug(TAG, "由松开刷新状态转变到done状态");
                    }
                }
                //下拉刷新完毕，继续下拉
                if (state == STATE_PULL_TO_REFRESH) {
                    // Integer division: with headerHeight 60, travel 180 reaches the threshold but
                    // 179 (59) does not.
                    if ((curY - startY) / PULL_RATIO >= headerHeight) {
                        state = STATE_RELEASE_TO_REFRESH;
                        shouldRotateBack = true;
                        updateHeaderByState();
                        Logger.debug(TAG, "由done或者下拉刷新状态转变到松开刷新");
                    } else if (curY - startY <= 0) {
                        state = STATE_DONE;
                        updateHeaderByState();
                        Logger.debug(TAG, "由DOne或者下拉刷新状态转变到done状态");
                    }
                }
                //当前是done状态，点不放手继续下拉
                if (state == STATE_DONE) {
                    if (curY - startY > 0) {
                        state = STATE_PULL_TO_REFRESH;
                        updateHeaderByState();
                    }
                }
                //下拉或松开刷新状态时更新下拉距离
                if (state == STATE_RELEASE_TO_REFRESH || state == STATE_PULL_TO_REFRESH) {
                    // Not capped, so in release to refresh this keeps growing past headerHeight.
                    pullDistance = (curY - startY) / PULL_RATIO;
                }
                break;
            case MotionEvent.ACTION_UP:
            // Cancel is treated like a release, so a cancelled gesture past the threshold still
            // triggers a refresh.
            case MotionEvent.ACTION_CANCEL:
                finishPull();
        }
        return false;
    }

    /**
     * Syncs the views with state. pullDistance is also reset here, but only for the refreshing and
     * done states.
     */
    public void updateHeaderByState() {
        switch (state) {
            case STATE_RELEASE_TO_REFRESH:
                arrowImageView.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                tipsTextView.setVisibility(VISIBLE);
                // Clearing first restarts the rotation from its start angle even if the previous
                // one is still running.
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(rotateUpAnimation);
                tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_release_label2));
                Logger.debug(TAG, "当前状态，松开刷新");
                break;
            case STATE_PULL_TO_REFRESH:
                // Restores the arrow image, because done swaps it for the completed icon; release
                // to refresh relies on having passed through here first.
                arrowImageView.setImageResource(R.drawable.icon_refresh);
                progressBar.setVisibility(GONE);
                tipsTextView.setVisibility(VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.VISIBLE);
                // Plays the reverse rotation only when coming back from release to refresh;
                // otherwise the clearAnimation above has already reset the arrow.
                if (shouldRotateBack) {
                    shouldRotateBack = false;
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(rotateDownAnimation);
                    tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
                } else {
                    tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
                }
                Logger.debug(TAG, "当前状态，下拉刷新");
                break;
            case STATE_REFRESHING:
                //刷新头部会到一个完整的headerView的高度
                pullDistance = headerHeight;
                progressBar.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(GONE);
                tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_refreshing_label2));
                Logger.debug(TAG, "当前状态,正在刷新...");
                break;
            case STATE_DONE:
                //刷新完成之后缩回为0
                pullDistance = 0;
                progressBar.setVisibility(GONE);
                arrowImageView.clearAnimation();
                arrowImageView.setImageResource(R.drawable.refresh_completed);
                tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
                Logger.debug(TAG, "当前状态，done");
                break;
            default:
                break;
        }
    }

    /**
     * May be null; notifyRefresh checks for that.
     */
    public RefreshListener refreshListener;

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public interface RefreshListener {
        void onRefresh();
    }
}
