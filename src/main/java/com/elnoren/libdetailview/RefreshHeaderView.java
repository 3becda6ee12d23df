/*
 * A pull-to-refresh header that inflates its own layout, measures its natural height and runs a
 * four-state machine (done, pull, release, refreshing) from touch events a host passes to
 * handleTouchEvent along with a reach flag. Finger travel from startY is divided by three and
 * stored in the public offset field; the view does not apply that offset to its own layout.
 * Letting go past headerHeight moves it to refreshing and fires the OnRefreshListener, and
 * refreshComplete later returns it to done and stamps the update time. Every state change is
 * followed by updateHeaderByState, which syncs the arrow, progress bar, tips text and offset with
 * state.
 */
package com.elnoren.libdetailview;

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

public class RefreshHeaderView extends FrameLayout {
    public final static String TAG = "RefreshHeaderView";

    /**
     * 手指移动距离与实际下拉距离的比例
     */
    public final static int RATIO = 3;
    /**
     * 释放刷新
     */
    public final static int STATE_RELEASE_TO_REFRESH = 0;
    /**
     * 下拉刷新
     */
    public final static int STATE_PULL_TO_REFRESH = 1;
    /**
     * 刷新中
     */
    public final static int STATE_REFRESHING = 2;
    /**
     * 刷新完成或是没有刷新
     */
    public final static int STATE_DONE = 3;

    /**
     * Pull distance in pixels: finger distance / 3 while dragging, headerHeight while refreshing,
     * 0 once done.
     */
    public int offset;//当前的偏移量

    public View contentView;
    public ImageView arrowImageView;
    public RotateAnimation flipUpAnimation;
    public RotateAnimation flipDownAnimation;
    /**
     * Set on entering release so that dropping back to pull plays flipDownAnimation to undo the
     * flipped arrow; cleared on every release.
     */
    public boolean shouldFlipBack;

    public TextView tipsTextView;
    public TextView lastUpdatedTextView;
    public ProgressBar progressBar;

    public int state;//当前状态

    /**
     * Measured once in initViews and never updated; it is both the release threshold and the
     * largest offset while refreshing.
     */
    public int headerHeight;//headerView可以调整的高度

    /**
     * True from the first down or move seen with reach set until up or cancel; startY is the raw Y
     * all distances are measured from.
     */
    public boolean tracking;

    public int startY;

    public OnRefreshListener refreshListener;

    public RefreshHeaderView(@NonNull Context context) {
        super(context);
        inflateLayout();
    }

    public RefreshHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflateLayout();
    }

    public RefreshHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflateLayout();
    }

    private void inflateLayout() {
        // With a non-null root, inflate attaches the layout to this view and returns the root, so
        // contentView is this header itself.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_header1, this);
        initViews();
    }

    private void initViews() {
        arrowImageView = contentView.findViewById(R.id.head_arrowImageView);
        progressBar = contentView.findViewById(R.id.head_progressBar);
        tipsTextView = contentView.findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = contentView.findViewById(R.id.head_lastUpdatedTextView);

        // Measuring here lets headerHeight be known in the constructor, before the view is ever
        // laid out.
        measureView(contentView);
        headerHeight = contentView.getMeasuredHeight();

        offset = 0;

        contentView.invalidate();

        flipUpAnimation = new RotateAnimation(0f, 180f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(250);
        // Fill-after keeps the arrow at 180 degrees after the animation ends, which is why later
        // states call clearAnimation before changing the arrow.
        flipUpAnimation.setFillAfter(true);

        flipDownAnimation = new RotateAnimation(180f, 0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(200);
        flipDownAnimation.setFillAfter(true);

        // Starts idle with offset 0.
        state = STATE_DONE;
    }

    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Measures a view against an unconstrained width spec; a positive fixed height is kept
     * exactly, otherwise height is unspecified so wrap_content yields the natural height.
     */
    public void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0,
                p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            // 如果是指定高度
            childHeightSpec = MeasureSpec.makeMeasureSpec(
                    lpHeight, MeasureSpec.EXACTLY);
        } else {
            //wrap_content ，设置成unspecified模式
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    public void updateHeaderByState() {
        switch (state) {
            case STATE_REFRESHING:
                // Pins the header fully open for the length of the refresh.
                offset = headerHeight;
                progressBar.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.GONE);
                tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_refreshing_label2));
                break;
            case STATE_PULL_TO_REFRESH:
                arrowImageView.setImageResource(R.drawable.icon_refresh);

                progressBar.setVisibility(View.GONE);
                tipsTextView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.VISIBLE);
                // Only taken when coming back from release, so the arrow rotates back down instead
                // of snapping.
                if (shouldFlipBack) {
                    shouldFlipBack = false;
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(flipDownAnimation);
                    tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
                } else {
                    tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
                }
                break;
            case STATE_RELEASE_TO_REFRESH:
                arrowImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tipsTextView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(flipUpAnimation);
                tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_release_label2));
                break;
            case STATE_DONE:
                // Collapses the header; the arrow swaps to the completed icon.
                offset = 0;
                progressBar.setVisibility(View.GONE);
                arrowImageView.clearAnimation();
                arrowImageView.setImageResource(R.drawable.refresh_completed);
                tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
                break;
        }
    }

    /**
     * Always returns false, leaving the event for other handlers. Tracking only starts while reach
     * is true, but once started it continues regardless of reach until up or cancel.
     */
    public boolean handleTouchEvent(MotionEvent motionEvent, boolean reach) {
        int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (reach) {
                    if (!tracking) {
                        tracking = true;
                        startY = (int) motionEvent.getRawY();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int y = (int) motionEvent.getRawY();
                if (!tracking && reach) {
                    tracking = true;
                    startY = y;
                }
                // The three state checks run in sequence, so one move can change state once and
                // still set offset below, e.g. done with a positive distance goes to pull and then
                // offset is set.
                if (state != STATE_REFRESHING && tracking) {
                    if (state == STATE_RELEASE_TO_REFRESH) {
                        // With headerHeight 60: a distance of 150 gives 50, below 60, so release
                        // falls back to pull; 180 gives 60, which stays in release. Integer
                        // division means 179 still counts as 59.
                        if ((y - startY) / 3 < headerHeight && y - startY > 0) {
                            state = STATE_PULL_TO_REFRESH;
                            updateHeaderByState();
                        } else if (y - startY <= 0) {
                            state = STATE_DONE;
                            updateHeaderByState();
                        }
                    }

                    // 如果下拉距离没达到释放刷新的距离
                    if (state == STATE_PULL_TO_REFRESH) {
                        //(y - startY) / 3代表的是下拉时候实际的距离，除以3是为了让下拉时手指移动距离大于实际的距离
                        // 下拉距离（y-startY)除以3后达到headerHeight则改变state
                        if ((y - startY) / 3 >= headerHeight) {
                            state = STATE_RELEASE_TO_REFRESH;
                            shouldFlipBack = true;
                            updateHeaderByState();
                        } else if (y - startY <= 0) {//拉到了头，恢复状态
                            state = STATE_DONE;
                            updateHeaderByState();
                        }
                    }

                    // done状态下
                    if (state == STATE_DONE) {
                        if (y - startY > 0) {
                            state = STATE_PULL_TO_REFRESH;
                            updateHeaderByState();
                        }
                    }
                    if ((state == STATE_PULL_TO_REFRESH || state == STATE_RELEASE_TO_REFRESH)) {
                        // For example, 90 px of finger travel gives an offset of 30.
                        offset = (y - startY) / 3;
                    }
                } else if (state == STATE_REFRESHING && tracking) {
                    // While refreshing, each move nudges offset by the step since startY. startY
                    // advances only by the consumed multiple of 3, so the truncated remainder
                    // carries into the next move. Example: offset 60, header 60, finger up 10 px:
                    // oy is -3, startY moves by -9, offset becomes 57; the result is clamped to
                    // 0..headerHeight.
                    int oy = (y - startY) / 3;
                    startY += oy * 3;
                    oy = offset + oy;
                    if (oy < 0) {
                        offset = 0;
                    } else if (oy > headerHeight) {
                        offset = headerHeight;
                    } else {
                        offset = oy;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            // Cancel is treated the same as lifting the finger.
            case MotionEvent.ACTION_UP:
                handleRelease();
                break;
        }
        return false;
    }

    /**
     * Not far enough (pull) collapses to done; past the threshold (release) starts refreshing and
     * notifies the listener once. A drag during refreshing leaves the state alone.
     */
    public void handleRelease() {
        if (state != STATE_REFRESHING) {
            if (state == STATE_PULL_TO_REFRESH) {
                state = STATE_DONE;
                updateHeaderByState();
            }
            if (state == STATE_RELEASE_TO_REFRESH) {
                state = STATE_REFRESHING;
                updateHeaderByState();
                notifyRefresh();
            }
        }
        tracking = false;
        shouldFlipBack = false;
    }

    /**
     * Ignored when already done, so a second call does not overwrite the timestamp.
     */
    public void refreshComplete() {
        if (state != STATE_DONE) {
            state = STATE_DONE;
            lastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
            updateHeaderByState();
        }
    }

    public void setRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Called once each time a release enters refreshing; the host should call refreshComplete when
     * its work finishes.
     */
    public static interface OnRefreshListener {
        void onRefresh();
    }
}
