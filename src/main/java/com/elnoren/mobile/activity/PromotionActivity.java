/*
 * Shows a full-screen startup promotion for the ad passed in the intent extra, with one paged
 * image per URL, then moves on to the main tab screen, adding the login screen when AccountManager
 * reports that a login is needed. The user leaves by tapping the jump view, by flinging left on
 * the last image, or by tapping an image, which opens the ad's target on top of the main tab. A
 * single-image ad also counts down once per second through MSG_COUNTDOWN messages handled in
 * handleMessage. If the count ends while the activity is paused, the exit waits in pendingActions
 * until onResume.
 */
package com.elnoren.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.rd.PageIndicatorView;

import app.lifecycle.BaseActivity;
import app.web.toolbar.StatusBarHelper;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动界面，推广页
 */
@Deprecated
public class PromotionActivity extends BaseActivity {

    /**
     * The what value of countdown messages; arg1 carries the seconds still to show.
     */
    public final static int MSG_COUNTDOWN = 0x2001;

    /**
     * Intent extra key under which the caller puts the parcelable Ad that onCreate reads.
     */
    public static String promotionDataExtra = "promotionData";
    public Ad ad;
    public View jumpView;
    /**
     * Exits deferred because the countdown ended while the activity was not resumed; onResume
     * posts them and then clears the list.
     */
    public List<Runnable> pendingActions = new ArrayList<>();
    /**
     * Set in onResume and cleared in onPause; it decides whether the end of the countdown leaves
     * at once or waits.
     */
    public boolean resumed;
    public ViewPager viewPager;
    public TextView skipButton;
    public PageIndicatorView pageIndicator;
    public GestureDetector gestureDetector;

    /**
     * Leaves for the main screen only when the tapped view is the jump view.
     */
    public View.OnClickListener jumpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.jump_view) {// 跳过广告图
                skipToMain(PromotionActivity.this);
            }
        }
    };

    public GestureDetector.OnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only the last page can be flung past; on earlier pages the fling is left to the
            // pager.
            if (viewPager.getCurrentItem() == ad.getImgs().size() - 1) {
                int flip = DisplayUtils.dp2px(PromotionActivity.this, 20.0F);
                // The gesture must be more horizontal than vertical and travel at least flip
                // pixels. e1 is the down point, so e1.x − e2.x is positive when the finger moved
                // left; for example, down at 500, up at 400 and flip 60 give 100, which skips.
                if ((Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) && (e1.getX() - e2.getX() <= -flip || (e1.getX() - e2.getX()) >= flip)) {
                    if (e1.getX() - e2.getX() >= flip) {//左滑跳过
                        skipToMain(PromotionActivity.this);
                        return true;
                    }
                }
            }
            // Rightward or short flings fall through and return false, so dispatchTouchEvent does
            // not cancel the event.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };

    public View.OnClickListener openClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores the tap when CommonUtils.isFastClick returns true.
            if (CommonUtils.isFastClick()) {
                return;
            }
            Intent intent = createAdIntent();
            if (intent != null) {
                // Drops the pending countdown message and the delayed jump-view reveal, so the
                // countdown cannot start the main screen again after this.
                getWeakHandler().removeCallbacksAndMessages(null);
                if (AccountManager.getInstance().needLogin()) {
                    // Puts the main tab at the bottom of the stack, then login, then the ad target
                    // on top, so backing out of the ad passes through login to the main tab.
                    startActivities(new Intent[]{createMainTabIntent(), createLoginIntent(), intent});
                    overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
                } else {
                    startActivities(new Intent[]{createMainTabIntent(), intent});
                    overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
                }
                finish();
            } else {
                // No usable target (an unknown type, empty fields, or a login needed for types 1
                // and 2), so the user goes to the main screen instead.
                skipToMain(PromotionActivity.this);
            }
        }
    };

    /**
     * With several images the label is plain skip text and nothing is scheduled, so only the user
     * can leave. With one image it shows the seconds left and schedules MSG_COUNTDOWN with time−1
     * one second later. For example, 3 shows 3s, 2s, 1s and 0s, then leaves about three seconds
     * after the first call.
     */
    private void startCountdown(int time) {
        if (ad.getImgs().size() > 1) {
            skipButton.setText("跳过");
        } else {
            skipButton.setText("跳过" + time + "s");
            if (time > 0) {
                Message msg = new Message();
                msg.what = MSG_COUNTDOWN;
                msg.arg1 = time - 1;
                getWeakHandler().sendMessageDelayed(msg, 1000);
            } else {
                // When the activity is not resumed, the exit is stored and runs only after
                // onResume posts it.
                if (resumed) {
                    launchMainAndFinish();
                } else {
                    pendingActions.add(new Runnable() {
                        @Override
                        public void run() {
                            skipToMain(PromotionActivity.this);
                        }
                    });
                }
            }
        }
    }

    /**
     * Removes all handler work first, so no countdown message or jump-view reveal runs after
     * finish. When login is needed it is started above the main tab, so it shows first.
     */
    private void launchMainAndFinish() {
        getWeakHandler().removeCallbacksAndMessages(null);
        if (AccountManager.getInstance().needLogin()) {
            startActivities(new Intent[]{createMainTabIntent(), createLoginIntent()});
        } else {
            startActivity(createMainTabIntent());
        }
        finish();
    }

    private Intent createLoginIntent() {
        return AccountManager.getInstance().getLoginIntent();
    }

    private Intent createMainTabIntent() {
        return new Intent(PromotionActivity.this, MainTabActivity.class);
    }

    private static void skipToMain(PromotionActivity activity) {
        activity.launchMainAndFinish();
    }


    /**
     * Maps the ad type to a destination: 0 is the ad link in the web viewer, with the title when
     * it is not blank; 1 is a group topic; 2 is a note. Types 1 and 2 also need an account that
     * needs no login, and any type returns null when its fields are empty.
     */
    private Intent createAdIntent() {
        Intent intent = null;
        switch (ad.getAdType()) {
            case 0: {
                String link = ad.getLink();
                String title = ad.getTitle();
                if (!StringUtils3.isEmpty(link)) {
                    WebViewerParams params = new WebViewerParams();
                    params.setUrl(link);
                    if (!StringUtils3.isBlank(title)) {
                        params.setTitle(title);
                    }
                    params.setUseClientTool(1);
                    intent = new Intent(PromotionActivity.this, WebAppViewerActivity.class);
                    intent.putExtra("webViewerParams", params);
                }
            }
            break;
            case 1: {
                String groupId = ad.getGroupId();
                String topicId = ad.getTopicId();
                // Long.parseLong throws on a non-numeric topic id; the catch leaves intent null,
                // so the click falls back to the main screen.
                try {
                    if (!StringUtils3.isEmpty(groupId) && !StringUtils3.isEmpty(topicId) && !AccountManager.getInstance().needLogin()) {
                        Bundle args = new Bundle();
                        args.putString("groupId", groupId);
                        args.putLong("topicId", Long.parseLong(topicId));
                        args.putInt("from", 2);
                        intent = new Intent(PromotionActivity.this, TopicBodyActivity.class);
                        intent.putExtra("args", args);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case 2: {
                String uid = ad.getNoteUid();
                String noteId = ad.getNoteCid();
                if (!StringUtils3.isEmpty(uid) && !StringUtils3.isEmpty(noteId) && !AccountManager.getInstance().needLogin()) {
                    intent = new Intent(PromotionActivity.this, ShowNoteActivity.class);
                    intent.putExtra("uId", uid);
                    intent.putExtra("noteId", noteId);
                    intent.putExtra("edit", 1);
                }
            }
            break;
            default:
                break;
        }
        return intent;
    }

    /**
     * Builds one ImageView per image URL in the same order as ad.getImgs(), so the adapter can
     * pair each view and URL by position.
     */
    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_promotion);
        List<ImageView> imageViews = new ArrayList<>();
        for (int i = 0; i < ad.getImgs().size(); i++) {
            ImageView jumpImage = new ImageView(this);
            jumpImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            jumpImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(jumpImage);
        }
        // The page limit equals the page count, so every page stays attached after it is first
        // instantiated.
        viewPager.setOffscreenPageLimit(imageViews.size());
        ImagePagerAdapter adapter = new ImagePagerAdapter(PromotionActivity.this, imageViews, ad.getImgs());
        viewPager.setAdapter(adapter);
        pageIndicator = (PageIndicatorView) findViewById(R.id.page_indicator);
        if (ad.getImgs().size() <= 1) {
            pageIndicator.setVisibility(View.GONE);
        }

        skipButton = (TextView) findViewById(R.id.btn_jump);

        jumpView = findViewById(R.id.jump_view);
        // The jump view starts invisible and appears 300 ms later, unless the activity is
        // finishing by then.
        jumpView.setVisibility(View.INVISIBLE);
        getWeakHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    jumpView.setVisibility(View.VISIBLE);
                }
            }
        }, 300L);
        jumpView.setOnClickListener(jumpClickListener);

        long currentMills = System.currentTimeMillis();
        int seconds = 3;
        // The countdown is 3 seconds by default. The ad's duration is used only while its expire
        // time is still in the future and the duration is positive; the duration is in
        // milliseconds and truncates, so 4500 gives 4.
        if (ad.getExpire() > currentMills && ad.getDuration() > 0) {
            seconds = (int) (ad.getDuration() / 1000L);
        }
        startCountdown(seconds);
    }

    /**
     * Pages the prebuilt ImageViews. imageUrls must be at least as long as imageViews, because one
     * position indexes both lists.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        public Context context;
        public List<String> imageUrls;
        public List<ImageView> imageViews;

        public ImagePagerAdapter(Context context, List<ImageView> imageViews, List<String> imageUrls) {
            this.context = context;
            this.imageViews = imageViews;
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object that instantiateItem returns is the page view itself, so an identity
            // check is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = imageViews.get(position);
            container.addView(imageView);
            ImageLoader2.loadImage(context, imageUrls.get(position), imageView);
            imageView.setOnClickListener(openClickListener);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(imageViews.get(position));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector consumes a fling, the event becomes ACTION_CANCEL before normal
        // dispatch, so the pager and image views drop the gesture instead of treating it as a
        // swipe or a tap.
        if (gestureDetector.onTouchEvent(ev)) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_COUNTDOWN: {
                int time = msg.arg1;
                startCountdown(time);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // On Android M and later, lays the content out behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        StatusBarHelper.with(this).setLightMode(false);
        ad = getIntent().getExtras().getParcelable(promotionDataExtra);
        if (ad == null || ad.getImgs() == null || ad.getImgs().isEmpty()) {//防止有数据没图片
            // An ad without images has nothing to show, so the activity goes straight on; the
            // return skips initViews and the detector.
            launchMainAndFinish();
            return;
        }
        initViews();
        // dispatchTouchEvent passes every touch through this detector.
        gestureDetector = new GestureDetector(this, flingListener);
    }

    @Override
    public void onBackPressed() {
        // 屏蔽back键
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // The list is copied and cleared before posting, so each deferred action is posted once.
        if (!pendingActions.isEmpty()) {
            List<Runnable> runnables = new ArrayList<>();
            runnables.addAll(pendingActions);
            pendingActions.clear();
            for (Runnable r : runnables) {
                getWeakHandler().post(r);
            }
        }
    }

    @Override
    public int getBaseStatusBarColor() {
        // A transparent bar lets the full-screen image show beneath the status bar.
        return Color.TRANSPARENT;
    }
}
