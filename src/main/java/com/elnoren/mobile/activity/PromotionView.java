/*
 * Shows an ad's images full-screen in a ViewPager and reports either a skip or an image tap to a
 * registered callback. setData refills two lists that the inner adapter reads directly, then calls
 * notifyDataSetChanged so the pager rebuilds its pages. One Handler drives both the delayed reveal
 * of the skip area and a once-per-second countdown. Skipping, tapping an image, detaching and
 * loading new data each clear the Handler's queue, so no stale tick fires afterwards. Touches pass
 * through a gesture detector first, so a leftward fling on the last page also skips.
 */
package com.elnoren.mobile.activity;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.rd.PageIndicatorView;

import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class PromotionView extends FrameLayout {
    /**
     * The adapter holds these same list objects, so they must be cleared and refilled in place
     * rather than replaced.
     */
    public List<String> imageUrls;
    public List<ImageView> imageViews;
    public PromotionPagerAdapter adapter;
    public Ad ad;
    public Handler handler = new Handler();
    public GestureDetector gestureDetector;
    public PromotionCallback callback;

    public ViewPager viewPager;
    public TextView skipButton;
    public PageIndicatorView pageIndicator;
    public View jumpView;

    private void initData() {
        imageUrls = new ArrayList<>();
        imageViews = new ArrayList<>();
        gestureDetector = new GestureDetector(getContext(), flingListener);
    }

    public PromotionView(@NonNull Context context) {
        this(context, null);
    }

    public PromotionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initData must run before initViews, because the adapter is built from the lists it creates.
     */
    public PromotionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData();
        initViews();
    }

    private void initViews() {
        FrameLayout.inflate(getContext(), R.layout.activity_promotion, this);

        viewPager = (ViewPager) findViewById(R.id.vp_promotion);
        adapter = new PromotionPagerAdapter(getContext(), imageViews, imageUrls);
        viewPager.setAdapter(adapter);

        pageIndicator = (PageIndicatorView) findViewById(R.id.page_indicator);
        pageIndicator.setVisibility(GONE);

        jumpView = findViewById(R.id.jump_view);
        jumpView.setOnClickListener(v -> skip());
        // Stays hidden until setData reveals it 300 ms later.
        jumpView.setVisibility(INVISIBLE);
        skipButton = (TextView) findViewById(R.id.btn_jump);
    }

    public GestureDetector.OnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only the last page reacts to a fling. With no images the index size - 1 is -1, so
            // this never matches.
            if (viewPager.getCurrentItem() == imageViews.size() - 1) {
                int flip = DisplayUtils.dp2px(getContext(), 20.0F);
                // The drag must be mostly horizontal and cover at least 20dp. Only a leftward drag
                // skips: at 3x density the threshold is 60px, so going from x=500 to x=400 gives
                // 100 >= 60 and skips, while a rightward drag falls through.
                if ((Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) && (e1.getX() - e2.getX() <= -flip || (e1.getX() - e2.getX()) >= flip)) {
                    if (e1.getX() - e2.getX() >= flip) {//左滑跳过
                        skip();
                        return true;
                    }
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };

    private void onImageClicked(ImageView imageView) {
        // Cancels the countdown so a tap is not followed by an automatic skip.
        handler.removeCallbacksAndMessages(null);
        if (callback != null) {
            callback.onImageClick(imageView, ad);
        }
    }

    private void skip() {
        handler.removeCallbacksAndMessages(null);
        if (callback != null) {
            callback.onSkip();
        }
    }

    private void showSkipText() {
        skipButton.setText("跳过");
    }

    /**
     * Counts down by reposting itself each second. Starting at 3 it shows 3s, 2s, 1s and 0s, then
     * calls skip. A start of 0 or below skips at once.
     */
    private void setJumpOverButton(int time) {
        skipButton.setText("跳过" + time + "s");
        if (time > 0) {
            int t = time - 1;
            handler.postDelayed(() -> setJumpOverButton(t), 1000);
        } else {
            skip();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A handled event, such as the skip fling, is turned into a cancel so the pager and its
        // children abandon the gesture instead of also acting on it.
        if (gestureDetector.onTouchEvent(ev)) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 设置数据
     */
    public void setData(@Nullable Ad ad) {
        this.ad = ad;
        // this.ad is still stored, but with no ad or no images the view skips immediately.
        if (ad == null || ad.getImgs() == null || ad.getImgs().isEmpty()) {//防止有数据没图片
            skip();
            return;
        }
        handler.removeCallbacksAndMessages(null);
        // Posted after the queue is cleared, so this reveal survives.
        handler.postDelayed(() -> jumpView.setVisibility(VISIBLE), 300);
        // Calling this again rebuilds the pages; ticks from an earlier call were cleared above.
        imageUrls.clear();
        imageUrls.addAll(ad.getImgs());
        imageViews.clear();
        for (int i = 0; i < imageUrls.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);
        }
        adapter.notifyDataSetChanged();
        // Setting the limit to the page count keeps every page attached.
        viewPager.setOffscreenPageLimit(imageUrls.size());
        pageIndicator.setViewPager(viewPager);
        // Several pages show a plain skip label with no countdown. A single page counts down
        // instead.
        if (imageUrls.size() > 1) {
            pageIndicator.setVisibility(VISIBLE);
            showSkipText();
        } else {
            pageIndicator.setVisibility(GONE);
            long currentMills = System.currentTimeMillis();
            int seconds = 3;
            // The ad's duration is used only while the ad is unexpired and the duration is
            // positive. Milliseconds are truncated to whole seconds, so 4500 gives 4; otherwise
            // the default is 3.
            if (ad.getExpire() > currentMills && ad.getDuration() > 0) {
                seconds = (int) (ad.getDuration() / 1000L);
            }
            setJumpOverButton(seconds);
        }
    }

    public void setPromotionCallback(PromotionCallback callback) {
        this.callback = callback;
    }

    public interface PromotionCallback {

        void onSkip();

        void onImageClick(ImageView view, final Ad ad);
    }

    /**
     * Inner class, so its click handler can reach onImageClicked. It reads the outer view's lists
     * by reference.
     */
    public class PromotionPagerAdapter extends PagerAdapter {
        public Context context;
        public List<String> imageUrls;
        public List<ImageView> imageViews;

        public PromotionPagerAdapter(Context context, List<ImageView> imageViews, List<String> imageUrls) {
            this.context = context;
            this.imageViews = imageViews;
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            return imageViews == null ? 0 : imageViews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Reuses the view built in setData and reloads its image every time the page is
            // instantiated.
            final ImageView imageView = imageViews.get(position);
            container.addView(imageView);
            ImageLoader2.loadImage(context, imageUrls.get(position), imageView);
            imageView.setOnClickListener((v) -> {
                // Rapid repeat taps are dropped.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                onImageClicked(imageView);
            });
            return imageView;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Views no longer in the list get POSITION_NONE, which makes the pager discard them
            // after setData rebuilds the pages.
            return imageViews.contains(object) ? imageViews.indexOf(object) : POSITION_NONE;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only detaches the view. The ImageView stays in imageViews for reuse.
            container.removeView((View) object);
        }
    }
}
