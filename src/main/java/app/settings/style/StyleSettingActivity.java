/*
 * Settings screen with a theme style picker, a brightness slider, a push switch, cache clearing
 * and links to other screens. onCreate records the starting theme index, inflates the layout,
 * creates the gesture detector and binds the views. It posts the style button setup until after
 * the first layout pass. Choosing a style updates ThemeStyles.currentStyle and saves it, and
 * leaving through back or the done button sets an OK result with "isUpdate" only if that index
 * changed. Dragging the slider changes window brightness live, and the value is saved when the
 * drag ends.
 */
package app.settings.style;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.settings.ClearCacheService;
import com.elnoren.mobile.settings.RssDownloadActivity;
import com.elnoren.mobile.settings.RssDownloadSettingsActivity;
import com.elnoren.mobile.widget.RadioButtonCenter;
import com.elnoren.mobile.widget.SettingsItemView;
import com.google.inject.Inject;

import app.base.BaseActivity;
import app.shelf.ShelfDao;
import message.push.LoginHelper;
import app.core.mobile.push.PushPrefs;
import app.resource.table.ResourceDao;
import app.course.list.ResourceManager;
import rss.subscription.ResourceTimeStore;
import app.net.http2.DisplayUtils;
import app.net.http2.GestureCallback;
import app.log.Logger;
import app.net.http2.RssUtils;

public class StyleSettingActivity extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    public final String TAG = StyleSettingActivity.class.getSimpleName();

    public ResourceDao resourceDao;

    public ResourceManager resourceManager;

    @Inject
    public ShelfDao shelfDao;

    public Context context;

    public TextView titleView;

    public ScrollView scrollView;

    public GestureDetector gestureDetector;

    /**
     * Recomputed on every touch in dispatchTouchEvent: true while the top of the scroll content is
     * at or below the bottom of the title.
     */
    public boolean atTop = true;

    public SettingsItemView offlineDownloadItem;

    public SettingsItemView offlineDownloadSettingItem;

    public SettingsItemView cleanCacheItem;

    public SettingsItemView pushSwitchItem;

    public SettingsItemView accountBindItem;

    public SettingsItemView ratingItem;

    public SettingsItemView aboutItem;

    public SeekBar brightnessBar;

    /**
     * Set only between onStartTrackingTouch and onStopTrackingTouch. Because of this, the
     * setProgress call in injectViews, which also triggers onProgressChanged, does not change the
     * window brightness.
     */
    public boolean brightnessDragging = false;

    public ImageView doneButton;

    public RadioGroup styleGroup;

    /**
     * Snapshot of the style index taken in onCreate and compared in finishWithResult.
     */
    public int initialStyle;

    /**
     * Array position equals style index, from STYLE_BLUE at 0 to STYLE_PINK at 5; STYLE_GRAY has
     * no button here.
     */
    public final int[] styleButtonIds = {R.id.rbBlueStyle, R.id.rbGreenStyle, R.id.rbYellowStyle,
            R.id.rbRedStyle, R.id.rbPurpleStyle, R.id.rbPinkStyle};

    public TextView clearCacheProgressView;

    public ClearCacheService.CacheCleaner cacheCleaner;
    /**
     * Must run after layout because it needs the group's measured width. Each button is treated as
     * 24dp wide, and the rest of the width is split into count - 1 gaps. For example, 600px width,
     * 6 children and 48px per button at density 2 give (600 - 288) / 5 = 62.4, so each left margin
     * after the first is 62.
     */
    private void initStyleButtons() {
        // 根据按钮组宽度和按钮大小设置按钮间距
        int sw = styleGroup.getWidth();
        int count = styleGroup.getChildCount();
        float spacing = (float) (sw - DisplayUtils.dipToPx(this, 24.0F) * count)
                / (count - 1);
        // Bounded by both the style count (7) and the button ids (6), so only six buttons are set
        // up.
        for (int i = 0; i < ThemeStyles.getStyleCount() && i < styleButtonIds.length; i++) {
            RadioButtonCenter rb = (RadioButtonCenter) findViewById(styleButtonIds[i]);
            rb.setCenterDrawable(this.getResources().getDrawable(R.drawable.btn_select_style));
            RadioGroup.LayoutParams lp = (RadioGroup.LayoutParams) rb
                    .getLayoutParams();
            lp.leftMargin = i == 0 ? 0 : (int) spacing;
            rb.setLayoutParams(lp);
            // Checks the button for the current style before the listener is attached, so this
            // initial setup does not record or save a style change.
            if (ThemeStyles.currentStyle == i) {
                rb.setChecked(true);
            } else {
                rb.setChecked(false);
            }
        }
        styleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button id back to its index; an id that is not in the array
                // leaves the style unchanged.
                for (int i = 0; i < styleButtonIds.length; i++) {
                    if (checkedId == styleButtonIds[i]) {
                        ThemeStyles.currentStyle = i;
                        RssUtils.recordStyleChange(StyleSettingActivity.this);
                        ResourceTimeStore.saveStyle(context,
                                ThemeStyles.currentStyle);
                        break;
                    }
                }
            }
        });
    }

    private void initGestureDetector() {
        // The callback does nothing on a detected gesture.
        gestureDetector = new GestureDetector(this, new GestureCallback(this) {
            @Override
            public void onGestureDetected() {
            }
        });
    }

    private void injectViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(com.fanzhou.R.string.setting);
        doneButton = (ImageView) findViewById(R.id.btnDone);
        doneButton.setVisibility(View.GONE);
        doneButton.setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.svSetting);
        offlineDownloadItem = (SettingsItemView) findViewById(R.id.sivOfflineDownload);
        offlineDownloadItem.setTitle(com.fanzhou.R.string.offline_download);
        offlineDownloadItem.setRightArrowVisibility(View.VISIBLE);
        offlineDownloadItem.setOnClickListener(this);
        offlineDownloadSettingItem = (SettingsItemView) findViewById(R.id.sivOfflineDownloadSetting);
        offlineDownloadSettingItem.setTitle(R.string.offline_download_setting);
        offlineDownloadSettingItem.setRightArrowVisibility(View.VISIBLE);
        offlineDownloadSettingItem.setOnClickListener(this);

        cleanCacheItem = (SettingsItemView) findViewById(R.id.sivCleanCache);
        cleanCacheItem.setTitle(R.string.clear_cache);
        // Placeholder size text, set before any cache size is known.
        cleanCacheItem.setRightTitle("(0.00B)");
        cleanCacheItem.setRightTitleVisibility(View.VISIBLE);
        cleanCacheItem.setOnClickListener(this);

        pushSwitchItem = (SettingsItemView) findViewById(R.id.sivOpenPush);
        pushSwitchItem.setTitle(R.string.show_push_msg);
        pushSwitchItem.setSwitchVisibility(View.VISIBLE);
        pushSwitchItem.setSwitchCheckChangedListener(new PushSwitchListener());
        pushSwitchItem.setSwitchChecked(PushPrefs.getBoolean(context, "accept_push_msg"));

        accountBindItem = (SettingsItemView) findViewById(R.id.sivAccountBind);
        accountBindItem.setTitle(R.string.account_bind);
        accountBindItem.setRightArrowVisibility(View.VISIBLE);
        accountBindItem.setOnClickListener(this);

        ratingItem = (SettingsItemView) findViewById(R.id.sivRating);
        ratingItem.setTitle(R.string.go_rating);
        ratingItem.setRightArrowVisibility(View.VISIBLE);
        ratingItem.setOnClickListener(this);

        aboutItem = (SettingsItemView) findViewById(R.id.sivAbout);
        aboutItem.setTitle(R.string.about);
        aboutItem.setRightArrowVisibility(View.VISIBLE);
        aboutItem.setOnClickListener(this);

        brightnessBar = (SeekBar) findViewById(R.id.sbBrightness);
        brightnessBar.setOnSeekBarChangeListener(this);
        // Saved brightness is a fraction from 0 to 1.
        float bl = app.core.base.util.BrightnessReader.getBrightness(context);
        // -1 means no brightness was saved, so fall back to the system brightness
        if (bl == -1.0F) {
            // System brightness uses 0 to 255, so dividing by 255f turns it into the same
            // fraction, e.g. 128 becomes about 0.502.
            bl = app.core.base.util.BrightnessUtil.getInstance(context).getSystemBrightness() / 255f;
        }
        // Scales the fraction to the bar's range, e.g. 0.5 with a max of 100 sets progress 50.
        brightnessBar.setProgress((int) (bl * brightnessBar.getMax()));

        styleGroup = (RadioGroup) findViewById(R.id.rgSelectStyle);
        clearCacheProgressView = (TextView) findViewById(R.id.tvClearCacheProgress);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (gestureDetector != null) {
            // Every touch goes to the detector before normal dispatch, and the event is not
            // consumed here.
            gestureDetector.onTouchEvent(ev);
        }
        if (scrollView != null && scrollView.getChildAt(0) != null && titleView != null) {
            int[] location = new int[2];
            scrollView.getChildAt(0).getLocationInWindow(location);
            int scrollViewY = location[1];
            int[] title_location = new int[2];
            titleView.getLocationInWindow(title_location);
            // Uses the bottom edge of the title, in window coordinates, as the threshold for
            // atTop.
            int titleY = title_location[1] + titleView.getHeight();
            if (scrollViewY >= titleY) {
                atTop = true;
            } else {
                atTop = false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public class PushSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The preference is written before push is enabled or disabled, so it already holds
            // the new value when that call runs.
            PushPrefs.putBoolean(context, "accept_push_msg", isChecked);
            if (isChecked) {
                LoginHelper.getInstance().enablePush(context);
            } else {
                LoginHelper.getInstance().disablePush(context);
            }
        }
    }

    public void finishWithResult() {
        Intent intent = new Intent();
        // With no style change, no result is set, so the caller receives Android's default
        // canceled result without the extra.
        if (initialStyle != ThemeStyles.currentStyle) {
            intent.putExtra("isUpdate", true);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    public void openOfflineSettings() {
        Intent intent = new Intent(this, RssDownloadSettingsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sivOfflineDownload) {
            startActivity(new Intent(this, RssDownloadActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
        } else if (v.getId() == R.id.sivOfflineDownloadSetting) {
            openOfflineSettings();
        } else if (v.getId() == R.id.sivCleanCache) {
            // Cleaning only happens when a cleaner is set, but the cache-clear event is recorded
            // either way.
            if (cacheCleaner != null) {
                cacheCleaner.clean();
            }
            RssUtils.recordCacheClear(this);
        } else if (v.getId() == R.id.sivRating) {

        } else if (v.getId() == R.id.sivAbout) {
            // The About item opens FileUtils2 with the same slide transition as the other links.
            startActivity(new Intent(this, FileUtils2.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
        } else if (v.getId() == R.id.btnDone) {
            finishWithResult();
        }
    }

    @Override
    public void onContentChanged() {
        Logger.debug(TAG, "onContentChanged!");
        super.onContentChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Taken before the views exist, so it holds the style in effect when the screen opened.
        initialStyle = ThemeStyles.currentStyle;
        setContentView(R.layout.activity_setting);
        initGestureDetector();
        injectViews();
        // when Activity's onCreate is executed, the size of
        // RadioButton is zero.
        styleGroup.post(new Runnable() {
            @Override
            public void run() {
                initStyleButtons();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageResume in onResume.
        RssUtils.onPagePause(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes from code, or from taps outside a drag, do not alter brightness.
        if (brightnessDragging) {
            // Only the window brightness changes here; saving happens in onStopTrackingTouch.
            app.core.base.util.BrightnessUtil.setWindowBrightness(this,
                    (float) progress / (float) seekBar.getMax());
            RssUtils.recordBrightnessChange(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        RssUtils.onPageResume(this);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        brightnessDragging = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Saves the position as a fraction of max, e.g. 50 of 100 is saved as 0.5, the same scale
        // injectViews reads back.
        float progress = (float) seekBar.getProgress() / seekBar.getMax();
        app.core.base.util.BrightnessReader.saveBrightness(context, progress);
        brightnessDragging = false;
    }
}
