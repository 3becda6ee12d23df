/*
 * Shows a horizontally paging image carousel: a RecyclerView fills this RelativeLayout, with a
 * rounded-corner overlay and a page indicator row stacked over it. setImageUrls hands the URLs to
 * the adapter and sets looping, snapping, indicator count and auto-play eligibility from the item
 * count. A page listener moves the indicator selection as pages settle. Auto-play is a
 * self-reposting Runnable that smooth-scrolls to the layout manager's next position; touch,
 * attach/detach, window visibility and data changes start and stop it. The view's height is
 * derived from its measured width.
 */
package com.elnoren.mobile.study.home.mainpage.view.banner;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.speech.ScreenUtils;
import app.core.mobile.study.home.mainpage.widget.banner.BannerAdapter;
import app.core.mobile.study.home.mainpage.widget.banner.BannerImageLoader;
import app.core.mobile.study.home.mainpage.widget.banner.BannerPageListener;
import app.core.mobile.study.home.mainpage.widget.banner.BannerSnapHelper;
import app.core.mobile.study.home.mainpage.widget.banner.ImageLoadStrategy;

import java.util.List;

public class BannerView extends RelativeLayout implements BannerAdapter.OnItemClickListener {
    public BannerLayoutManager layoutManager;
    public BannerAdapter adapter;
    public OnBannerClickListener clickListener;
    public RecyclerView recyclerView;
    public BannerIndicators indicators;
    public BannerOverlayView overlayView;
    public BannerSnapHelper snapHelper;
    /**
     * Width divided by height. For example, a width of 1080 px gives 1080 / 3.409091 ≈ 316.8, so
     * the height is 316 px.
     */
    public float aspectRatio = 3.409091F;
    /**
     * Milliseconds between auto-scrolls. The task reads it on every repost, so a new value takes
     * effect from the next post.
     */
    public long intervalTime = 3000L;
    /**
     * True only when more than one image is set. It gates auto-play.
     */
    public boolean hasMultiplePages;
    public boolean autoPlay;
    /**
     * True while the scroll task is posted. It stops startAutoPlay from queuing a second copy,
     * which would double the scroll rate.
     */
    public boolean autoPlayRunning;
    public RecyclerView.OnScrollListener scrollListener = new BannerPageListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onPageSelected(int position) {
            // Selection moves only while the indicators are visible. Negative positions are
            // ignored.
            if (indicators != null && indicators.isIndicatorVisible()) {
                if (position >= 0) {
                    indicators.setSelectIndicator(position);
                }
            }
        }
    };

    public Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // The task stops the chain itself once either flag is false, so clearing a flag ends
            // it even without removeCallbacks.
            if (autoPlayRunning && hasMultiplePages) {
                int nextPosition = layoutManager.getNextPosition();
                // A negative next position skips this scroll, but the task is still rescheduled.
                if (nextPosition >= 0) {
                    recyclerView.smoothScrollToPosition(nextPosition);
                }
                postDelayed(this, intervalTime);
            }
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The recycler and overlay are added before the indicators, so the indicators draw on top of
     * both.
     */
    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRecyclerView();
        initIndicators();
    }

    private void initRecyclerView() {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.setHorizontalScrollBarEnabled(true);
        recyclerView.setHasFixedSize(true);

        snapHelper = new BannerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        layoutManager = new BannerLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Page changes reach onPageSelected in scrollListener, which updates the indicators.
        recyclerView.addOnScrollListener(scrollListener);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(params);
        adapter = new BannerAdapter(getContext());
        adapter.setImageLoader(new BannerImageLoader());
        // Adapter clicks come back to onItemClick, which forwards them to the registered
        // OnBannerClickListener.
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
        addView(recyclerView);

        overlayView = new BannerOverlayView(getContext());
        overlayView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(overlayView);
        // The overlay stays hidden until setCornerRadius is given a positive value.
        overlayView.setVisibility(GONE);
    }

    private void initIndicators() {
        indicators = new BannerIndicators(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicators.setLayoutParams(params);
        addView(indicators);
    }

    /**
     * autoPlay defaults to false, so setAutoPlay(true) must come before any trigger; setAutoPlay
     * alone posts nothing. The first scroll happens one interval after start.
     */
    private synchronized void startAutoPlay() {
        if (autoPlay && hasMultiplePages && !autoPlayRunning) {
            postDelayed(autoScrollTask, intervalTime);
            autoPlayRunning = true;
        }
    }

    private synchronized void stopAutoPlay() {
        // A task may still be running after autoPlay was turned off, so it is removed in that case too.
        if (autoPlay || autoPlayRunning) {
            removeCallbacks(autoScrollTask);
            autoPlayRunning = false;
        }
    }

    /**
     * Stopping auto-play here keeps the scroll task from running while the banner is gone.
     */
    public void hideBanner() {
        setVisibility(View.GONE);
        stopAutoPlay();
    }

    /**
     * Auto-play stops before the counts change and restarts afterward, so the schedule follows the
     * new data. Null is treated as empty. For one image, itemSize is 1, so hasMultiplePages is
     * false, looping and snapping are off, and startAutoPlay does nothing.
     */
    public void setImageUrls(List<String> images) {
        setVisibility(View.VISIBLE);
        stopAutoPlay();
        int itemSize = images == null ? 0 : images.size();
        hasMultiplePages = itemSize > 1;
        indicators.setIndicatorCount(itemSize);
        layoutManager.setInfiniteLoop(itemSize > 1);
        snapHelper.setSnapEnabled(itemSize > 1);
        adapter.setImageUrls(images);
        startAutoPlay();
    }

    /**
     * Paired with saveState. Both delegate to the layout manager, so only its scroll state is
     * kept.
     */
    public void restoreState(Parcelable state) {
        layoutManager.onRestoreInstanceState(state);
    }

    public Parcelable saveState() {
        return layoutManager.onSaveInstanceState();
    }

    public void setIntervalTime(long time) {
        this.intervalTime = time;
    }

    public void setAspectRatio(float aspect) {
        this.aspectRatio = aspect;
    }

    /**
     * Rounds each image through the adapter, whereas setCornerRadius masks the whole banner with
     * the overlay.
     */
    public void setImageCorner(int dp) {
        adapter.setImageCorner(dp);
    }

    public void setCornerRadius(int dp) {
        // Zero or a negative value hides the overlay instead of drawing a zero radius.
        if (dp <= 0) {
            overlayView.setVisibility(GONE);
        } else {
            overlayView.setRadius(dp);
            overlayView.setVisibility(VISIBLE);
        }
    }

    public void setOnBannerClickListener(OnBannerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before the children see the event. A press pauses auto-scroll so it does not fight
        // a drag, and release or cancel resumes it.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopAutoPlay();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                startAutoPlay();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoPlay();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Any non-visible window state stops the task. Becoming visible restarts it only if the
        // startAutoPlay conditions hold.
        if (visibility == VISIBLE) {
            startAutoPlay();
        } else {
            stopAutoPlay();
        }
    }

    public void setIndicatorMargin(float margin) {
        indicators.setIndicatorMargin(margin);
    }

    public void setIndicatorHeight(float height) {
        indicators.setIndicatorHeight(height);
    }

    public void setIndicatorWidth(float width) {
        indicators.setIndicatorWidth(width);
    }

    public void setIndicatorSelectedWidth(float width) {
        indicators.setIndicatorSelectedWidth(width);
    }

    public void setIndicatorNormalColor(String normal) {
        indicators.setNormalColor(normal);
    }

    public void setIndicatorSelectedColor(String color) {
        indicators.setSelectedColor(color);
    }

    @Override
    public void onItemClick(int position) {
        if (clickListener != null) {
            clickListener.onBannerClick(position);
        }
    }

    // Height follows the width divided by the aspect ratio.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The parent's height spec is ignored. For example, 720 / 3.409091 = 211.2, which
        // truncates to 211 and is forced as EXACTLY.
        int height = (int) (width / aspectRatio);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setIndicatorOffset(int marginRight, int marginBottom) {
        // The cast holds because initIndicators gives the indicators RelativeLayout params. The
        // null branch covers params that were never set.
        RelativeLayout.LayoutParams params = (LayoutParams) indicators.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        // These rules are added on top of existing ones and not cleared, unlike
        // setIndicatorPlacement. Margins are converted from dp to pixels.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = ScreenUtils.dpToPx(getContext(), marginRight);
        params.bottomMargin = ScreenUtils.dpToPx(getContext(), marginBottom);
        indicators.setLayoutParams(params);
    }

    public void setIndicatorPlacement(int position, int marginLeft, int marginRight, int marginBottom) {
        RelativeLayout.LayoutParams params = (LayoutParams) indicators.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // A verb of 0 clears the left, right and center rules first, so repeated calls do not pile
        // up conflicting alignments before the chosen rule is added.
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        // position must be a RelativeLayout rule constant, such as CENTER_HORIZONTAL, that takes
        // no anchor.
        params.addRule(position);
        params.rightMargin = ScreenUtils.dpToPx(getContext(), marginRight);
        params.bottomMargin = ScreenUtils.dpToPx(getContext(), marginBottom);
        params.leftMargin = ScreenUtils.dpToPx(getContext(), marginLeft);
        indicators.setLayoutParams(params);
    }

    /**
     * Receives the adapter position of the clicked banner image.
     */
    public interface OnBannerClickListener {
        void onBannerClick(int index);
    }

    public void setImageLoader(ImageLoadStrategy imageLoader) {
        // Null is ignored, so the BannerImageLoader set in initRecyclerView stays in use.
        if (imageLoader != null) {
            adapter.setImageLoader(imageLoader);
        }
    }
}
