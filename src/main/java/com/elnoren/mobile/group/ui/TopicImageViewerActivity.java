/*
 * Full-screen image pager for topic images, fed either by a plain URL list or by a list of
 * TopicImage items passed in an "args" bundle. While the cast manager reports status 1, it mirrors
 * the shown page to a remote screen and drives it with zoom, rotate and rocker-move requests.
 * onCreate reads the bundle, collects previewUrls and castMode, builds one fragment per image and
 * then installs the pager. Each network request runs through LoaderManager with a fixed loader id
 * per action and an ImageLoaderCallbacks instance holding the form fields; responses re-enable
 * buttons, rotate the page or change the pendingLoads counter. Edits reported by pages collect in
 * editedImages and are returned as the activity result on back.
 */
package com.elnoren.mobile.group.ui;

import com.elnoren.reminder.view.ImageViewPager;
import android.app.Activity;
import android.support.v4.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.Loader;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.RockerView;
import com.fanzhou.common.PreviewConfig;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

import app.net.http2.StatusBarUtil;
import app.net.util.HttpHelper;
import exam.face.capture.TickTimer;
import topic.body.TopicImageViewerFragment;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import org.json.JSONArray;
import app.api.ApiUrls2;
import app.base2.Codes;
import app.media.ListUtils;
import app.util2.CommonUtils2;
import app.lifecycle.AppManager;
import app.lifecycle.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题图片查看器
 */
public class TopicImageViewerActivity extends BaseActivity implements TopicImageViewerFragment.ImageChangeListener {

    // ==================== Loader IDs ====================
    public static final int LOADER_PREVIEW_INFO = 0x8979;
    /**
     * Each action owns one loader id. requestMove, requestZoom, requestRotate and sendPreviewInfo
     * call destroyLoader before initLoader, so LoaderManager creates a new loader with the new
     * fields instead of handing back the old one for that id.
     */
    public static final int LOADER_ZOOM = 0x8980;
    public static final int LOADER_ROTATE = 0x8981;
    public static final int LOADER_MOVE = 0x8982;

    // ==================== Cast Mode Constants ====================
    public static final int NOT_CASTING = -1;

    // ==================== Direction Constants ====================
    /** While the rocker is held in a direction, the move request repeats at this period (ms). */
    public static final long MOVE_REPEAT_PERIOD = 200L;
    /**
     * These values are sent as the "moveType" form field, for example "3" for left; requestMove is
     * also called with -1 when the rocker returns to the center.
     */
    public static final int DIRECTION_UP = 1;
    public static final int DIRECTION_DOWN = 2;
    public static final int DIRECTION_LEFT = 3;
    public static final int DIRECTION_RIGHT = 4;

    // ==================== Zoom Constants ====================
    public static final int ZOOM_OUT = 0;
    /**
     * The zoom mode has three jobs: it is sent as "zoomType", it picks the button in
     * setZoomButtonEnabled (0 small, 1 big), and after a successful response adjustPendingLoads
     * reads it as 0 = decrement, 1 = increment.
     */
    public static final int ZOOM_IN = 1;

    /**
     * Static and mutable; every animated launcher below reads these two values at call time.
     */
    public static int ENTER_ANIM = R.anim.fade_in;
    public static int EXIT_ANIM = R.anim.fade_out;

    // ==================== Views ====================
    public ImageViewPager viewPager;
    public ImageView rotateButton;
    public ImageView zoomSmallButton;
    public ImageView zoomBigButton;
    public View bottomBar;
    public ImageView closeButton;
    public RockerView rockerView;

    // ==================== Source Data ====================
    public ArrayList<String> imageUrls;
    /**
     * The two sources are checked in different ways. A non-empty imageUrls wins when fragments are
     * built and in currentImageUrl, but initPreviewState and previewUrlAt switch on imageUrls
     * being null, not empty.
     */
    public ArrayList<TopicImage> imageItems;

    // ==================== Page State ====================
    public List<TopicImageViewerFragment> pageFragments = new ArrayList<>();
    public FragmentStatePagerAdapter pagerAdapter;
    /**
     * Start page taken from "offset" and clamped in setupPager; page changes do not update it
     * afterwards.
     */
    public int currentIndex;
    public boolean canCheckOriImg;
    public boolean webpEnabled;
    /**
     * Passed through unchanged to every page fragment under Codes.EXTRA_FROM, as is jsonSource
     * under "jsonSrt".
     */
    public int sourceType;
    public String jsonSource;

    // ==================== Preview Report State ====================
    public int castMode = NOT_CASTING;
    /**
     * Sequence number written into imgPreviewInfo. It is read while the JSON is built and
     * incremented only after the loader starts, so the first report carries 0.
     */
    public int optNo = 0;
    /**
     * Holds only the http(s) entries of the source list, in order. When some entries are skipped,
     * an index here no longer matches the pager position of the same image.
     */
    public ArrayList<String> previewUrls = new ArrayList<>();
    /**
     * Holds at most one entry per page index, carrying that page's latest local path; it is the
     * "editImageList" result extra.
     */
    public ArrayList<TopicImage> editedImages = new ArrayList<>();

    // ==================== Loading Indicator ====================
    public int pendingLoads = 0;


    /**
     * Base color 0, passed to StatusBarUtil by setStatusBarColor in both of its branches.
     */
    @Override
    public int getBaseStatusBarColor() {
        return 0;
    }

    public int getLayoutId() {
        return R.layout.activity_topic_image_viewer;
    }

    /**
     * The RESULT_OK result is set only when at least one page was edited; otherwise the caller
     * gets the platform default RESULT_CANCELED. The close button and the missing-data path in
     * readIntentArgs also come through here.
     */
    @Override
    public void onBackPressed() {
        if (!editedImages.isEmpty()) {
            Intent result = new Intent();
            result.putExtra("editImageList", editedImages);
            setResult(Activity.RESULT_OK, result);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On exactly these two device models, hardware acceleration is forced on the window before
        // any content is set.
        if (TextUtils.equals("DUK-AL20", Build.MODEL) ||
                TextUtils.equals("HRY-AL00a", Build.MODEL)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        // From API 23, content is laid out behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        // On failure, readIntentArgs has already shown a toast and called onBackPressed. Returning
        // here skips bindViews, so every view field stays null.
        if (!readIntentArgs()) {
            finish();
            return;
        }

        bindViews();
        // Must run after bindViews, because it may show bottomBar. Must also run before
        // buildPreviewFragments, which reads the castMode set here.
        initPreviewState(1, 1);
        buildPreviewFragments();
        setupPager();
    }

    /**
     * The TickTimer is a shared singleton; stopping it and clearing its listener keeps rocker
     * ticks from calling requestMove on this finished activity. The final report goes out on its
     * own thread whatever castMode was.
     */
    @Override
    public void onDestroy() {
        TickTimer.getInstance().stop();
        TickTimer.getInstance().clearListener();
        new Thread(new PreviewReportTask()).start();
        super.onDestroy();
    }

    @Override
    public void setStatusBarColor() {
        // With protection mode on, the overload that takes AppManager's protection level is used;
        // otherwise only the base color is applied.
        if (AppManager.getInstance().isProtectionEnabled()) {
            StatusBarUtil.setColor(getWindow(), AppManager.getInstance().getProtectionLevel(), getBaseStatusBarColor(), false);
        } else {
            StatusBarUtil.setColor(getWindow(), getBaseStatusBarColor(), false);
        }
    }

    // ======== Initialization ========

    /**
     * 从 Intent 读取所有启动参数，返回 false 表示页面应直接退出
     */
    public boolean readIntentArgs() {
        // Reads the keys written by the launchers below. Missing values default to: offset 0,
        // canCheckOriImg false, webp true, from 0, jsonSrt "".
        Bundle args = getIntent().getBundleExtra("args");
        if (args == null) {
            ToastUtils2.show(this, "没有图片可以显示");
            onBackPressed();
            return false;
        }

        currentIndex = args.getInt("offset");
        canCheckOriImg = args.getBoolean("canCheckOriImg", false);
        webpEnabled = args.getBoolean("webp", true);
        imageUrls = args.getStringArrayList("imageUrlList");
        imageItems = args.getParcelableArrayList("imageItemList");
        sourceType = args.getInt(Codes.EXTRA_FROM);
        jsonSource = args.getString("jsonSrt", "");

        boolean noUrls = imageUrls == null || imageUrls.isEmpty();
        boolean noItems = imageItems == null || imageItems.isEmpty();
        // The screen is rejected only when both lists are null or empty. A non-null but empty URL
        // list together with items still passes, and the items are shown.
        if (noUrls && noItems) {
            ToastUtils2.show(this, "没有图片可以显示");
            onBackPressed();
            return false;
        }
        return true;
    }

    /**
     * 绑定视图组件和点击监听
     */
    public void bindViews() {
        viewPager = (ImageViewPager) findViewById(R.id.vpImage);
        rotateButton = (ImageView) findViewById(R.id.ivRotate);
        zoomSmallButton = (ImageView) findViewById(R.id.ivZoomSmall);
        zoomBigButton = (ImageView) findViewById(R.id.ivZoomBig);
        bottomBar = findViewById(R.id.rlBottomBar);
        closeButton = (ImageView) findViewById(R.id.ivClose);
        rockerView = (RockerView) findViewById(R.id.rocker_view);
        // The rocker is set to eight directions, but the listener below reacts only to the four
        // straight directions and the center. A diagonal just stops the repeat timer.
        rockerView.init(RockerView.DirectionMode.DIRECTION_8, rockerListener);

        // The close button gets its listener only in initPreviewState, and only while casting with
        // at least one preview URL.
        rotateButton.setOnClickListener(clickListener);
        zoomSmallButton.setOnClickListener(clickListener);
        zoomBigButton.setOnClickListener(clickListener);
    }

    /**
     * 投屏状态下显示底部操作栏
     */
    public void showCastControls() {
        // Shows the bar whenever castMode is 1, without the non-empty previewUrls check that
        // initPreviewState adds.
        if (castMode != NOT_CASTING && castMode == 1) {
            bottomBar.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(clickListener);
        }
    }

    /**
     * 初始化预览状态 — 提取图片URL、判断投屏模式、显示底部操作栏
     */
    private void initPreviewState(int screenId, int playlistId) {
        // Cleared first so a repeated call does not append the same URLs twice.
        previewUrls.clear();

        if(imageUrls == null) {
            if(imageItems == null) {
                return;
            }

            if(!imageItems.isEmpty()) {
                for (TopicImage image : imageItems) {
                    String imgStr = image.getImgUrl();
                    if(CommonUtils2.isEmpty(imgStr)) {
                        // An item with no imgUrl falls back to its litimg address.
                        imgStr = image.getLitimg();
                    }

                    if(!StringUtils3.isBlank(imgStr) && (imgStr.startsWith("http") || imgStr.startsWith("https"))) {
                        previewUrls.add(imgStr);
                    }
                }
            }

        } else {
            if(!imageUrls.isEmpty()) {
                for (String url : imageUrls) {
                    if(!StringUtils3.isBlank(url) && (url.startsWith("http") || url.startsWith("https"))) {
                        previewUrls.add(url);
                    }
                }
            }
        }

        // Only status 1 counts as casting anywhere in this class; every other value, including
        // NOT_CASTING, leaves the viewer local.
        castMode = ClassCastScreenManager.getInstance().getStatus();
        if (castMode != NOT_CASTING && castMode == 1) {
            if (!previewUrls.isEmpty()) {
                bottomBar.setVisibility(View.VISIBLE);
                closeButton.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * 构建图片预览 Fragment 列表 — 统一 URL 和 TopicImage 两种数据源
     */
    public void buildPreviewFragments() {
        // While casting, the original-image option is turned off for every page, whatever the
        // caller asked for.
        boolean allowOrig = canCheckOriImg;
        if (castMode != NOT_CASTING && castMode == 1) {
            allowOrig = false;
        }

        // The URL list takes precedence whenever it has entries; the items branch runs only
        // otherwise.
        if (imageUrls != null && !imageUrls.isEmpty()) {
            // 基于 URL 列表构建
            for (int i = 0; i < imageUrls.size(); i++) {
                // Each URL is wrapped in a new TopicImage whose PreviewConfig has edit 1 and
                // showOpt 1. On the items path, each item's own config is used as passed in.
                TopicImage topicImage = new TopicImage();
                PreviewConfig config = new PreviewConfig();
                config.setEdit(1);
                config.setShowOpt(1);
                topicImage.setConfig(config);
                topicImage.setImgUrl(imageUrls.get(i));

                Bundle args = new Bundle();
                args.putParcelable("imageItem", topicImage);
                // Each fragment learns its own index and the total, for example 2 of 5, and
                // reports edits back with that index through onImageChanged.
                args.putInt("offset", i);
                args.putInt("totalCount", imageUrls.size());
                args.putBoolean("canCheckOriImg", allowOrig);
                args.putBoolean("webp", webpEnabled);
                args.putBoolean("canClickClose", true);
                args.putInt(Codes.EXTRA_FROM, sourceType);
                args.putString("jsonSrt", jsonSource);

                // All fragments are built up front and kept in pageFragments. The adapter returns
                // these same instances, so pageFragments.get(position) is always the page shown at
                // that position.
                TopicImageViewerFragment fragment = TopicImageViewerFragment.newInstance(args);
                fragment.setImageChangeListener(this);
                pageFragments.add(fragment);
            }
        } else if (imageItems != null && !imageItems.isEmpty()) {
            // 基于 TopicImage 列表构建
            for (int i = 0; i < imageItems.size(); i++) {
                TopicImage topicImage = imageItems.get(i);

                Bundle args = new Bundle();
                args.putParcelable("imageItem", topicImage);
                args.putInt("offset", i);
                args.putInt("totalCount", imageItems.size());
                args.putBoolean("canCheckOriImg", allowOrig);
                args.putBoolean("webp", webpEnabled);
                args.putBoolean("canClickClose", true);
                args.putInt(Codes.EXTRA_FROM, sourceType);
                args.putString("jsonSrt", jsonSource);

                TopicImageViewerFragment fragment = TopicImageViewerFragment.newInstance(args);
                fragment.setImageChangeListener(this);
                pageFragments.add(fragment);
            }
        }
    }

    /**
     * 设置 ViewPager 适配器和页面切换行为
     */
    private void setupPager() {
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // While casting, each newly selected page resets its view and sends a report
                // containing only its own URL, with showIndex set to the pager position. For
                // example, page 3 sends urls [url3] with showIndex 3.
                if (castMode == 1) {
                    List<String> urls = new ArrayList<>();
                    TopicImageViewerFragment fragment = pageFragments.get(position);
                    fragment.initViewState();
                    // previewUrlAt reads the URL of this very page; it is null when the page has no
                    // http(s) address, and then nothing is sent.
                    String showUrl = previewUrlAt(position);
                    if (showUrl != null) {
                        urls.add(showUrl);
                        sendPreviewInfo(1, 1, urls, position);

                        // The cast target is sent a new image, so the local page returns to its
                        // initial scale to match.
                        if (position >= 0 && position < pageFragments.size() && fragment != null) { //切换图片，重置比例
                            fragment.restoreInitialScale();
                        }
                    }
                }

                // A new page starts with no zoom count. For example, two successful zoom-ins leave
                // pendingLoads at 2 with the rocker visible; a swipe resets it to 0 and hides the
                // rocker.
                pendingLoads = 0;
                updateRockerVisibility();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // An out-of-range offset falls back to the first page. For example, offset 5 with 3 pages
        // starts at 0.
        int targetIndex = currentIndex;
        if (targetIndex < 0 || targetIndex >= pageFragments.size()) {
            targetIndex = 0;
        }
        viewPager.setCurrentItem(targetIndex);
        currentIndex = targetIndex;

        if(targetIndex == 0) { //加载第一个资源，会出现上面切换图片不执行，所以手动上报
            // Unlike the per-page report, this one sends the whole previewUrls list with showIndex
            // 0; sendPreviewInfo drops it unless castMode is 1 and the list is non-empty.
            sendPreviewInfo(1, 1, previewUrls, targetIndex);
        }
    }

    // ======== Actions ========

    /**
     * 更新转轮可见性
     */
    private void updateRockerVisibility() {
        // The rocker is shown exactly while pendingLoads is above zero. A view in the INVISIBLE
        // state matches neither branch and is left as it is.
        if(pendingLoads <= 0) {
            if(rockerView.getVisibility() == View.VISIBLE) {
                rockerView.setVisibility(View.GONE);
            }
        } else {
            if(rockerView.getVisibility() == View.GONE) {
                rockerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 发起图片移动请求
     *
     * @param direction 移动方向
     */
    private void requestMove(final int direction) {
        // Empty URL means no request. While the rocker is held, this runs every MOVE_REPEAT_PERIOD
        // (200 ms), and each call destroys the previous move loader first, so only the newest
        // request reports back.
        String url = currentImageUrl();
        if(StringUtils3.isEmpty(url)) {
            return;
        }
        getSupportLoaderManager().destroyLoader(LOADER_MOVE);
        try {
            HashMap<String, String> fields = new HashMap<String, String>();
            fields.put("imgUrl", url);
            // The direction goes out as a decimal string: "1" to "4" for the four directions, "-1"
            // for the center.
            fields.put("moveType", direction + "");
            fields.put("controlMoveType ", "1");
            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", ApiUrls2.imageMoveUrl());
            // The direction travels with the callbacks, but handleResultMessage only shows a toast
            // for a failed status.
            getSupportLoaderManager().initLoader(LOADER_MOVE, bundle, new ImageLoaderCallbacks(fields, direction));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发起图片缩放请求
     */
    private void requestZoom(final int mode) {
        String url = currentImageUrl();
        if(StringUtils3.isEmpty(url)) {
            return;
        }
        // As with moves, a new zoom request replaces one still pending.
        getSupportLoaderManager().destroyLoader(LOADER_ZOOM);
        try {
            HashMap<String, String> fields = new HashMap<String, String>();
            fields.put("imgUrl", url);
            fields.put("zoomType", mode + "");
            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", ApiUrls2.imageZoomUrl());
            getSupportLoaderManager().initLoader(LOADER_ZOOM, bundle, new ImageLoaderCallbacks(fields, mode));
            // The button is disabled only after initLoader returns; handleMoveResult re-enables it
            // when the response arrives. If initLoader throws, the button stays enabled.
            setZoomButtonEnabled(mode, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前页图片 URL — 优先从 URL 列表获取，其次从 TopicImage 列表获取
     */
    private String currentImageUrl() {
        // Unlike previewUrlAt, there is no fallback to getLitimg and no http filter. The pager
        // position indexes the list directly, because fragments were built one per entry in list
        // order.
        int pos = viewPager.getCurrentItem();
        String imgStr;
        if(imageUrls != null && !imageUrls.isEmpty()) {
            imgStr = imageUrls.get(pos);
        } else if(imageItems != null && !imageItems.isEmpty()) {
            TopicImage topicImage = imageItems.get(pos);
            imgStr = topicImage.getImgUrl();
        } else {
            imgStr = "";
        }
        return imgStr;
    }

    /**
     * 获取指定页的投屏 URL，非 http(s) 时返回 null
     */
    private String previewUrlAt(int position) {
        // Bounds-checked, so a bad position gives null rather than an exception.
        String imgStr = null;
        if (imageUrls == null) {
            if (imageItems != null && position >= 0 && position < imageItems.size()) {
                TopicImage image = imageItems.get(position);
                imgStr = image.getImgUrl();
                if (CommonUtils2.isEmpty(imgStr)) {
                    imgStr = image.getLitimg();
                }
            }
        } else if (position >= 0 && position < imageUrls.size()) {
            imgStr = imageUrls.get(position);
        }
        // Same "http" prefix rule as initPreviewState, so this matches the previewUrls entry for
        // the same image when one exists.
        if (!StringUtils3.isBlank(imgStr) && imgStr.startsWith("http")) {
            return imgStr;
        }
        return null;
    }

    /**
     * 发起图片旋转请求
     */
    private void requestRotate() {
        String url = currentImageUrl();
        if(StringUtils3.isEmpty(url)) {
            return;
        }
        // Rotation has no direction, so the single-argument callbacks are used and requestType
        // stays 0.
        getSupportLoaderManager().destroyLoader(LOADER_ROTATE);
        try {
            HashMap<String, String> fields = new HashMap<String, String>();
            fields.put("imgUrl", url);
            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", ApiUrls2.imageRotateUrl());
            getSupportLoaderManager().initLoader(LOADER_ROTATE, bundle, new ImageLoaderCallbacks(fields));
            // Disabled only after the loader is started; handleRotateResult re-enables it on
            // success and on failure alike.
            rotateButton.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向当前页 Fragment 发送图片旋转
     */
    private void refreshCurrentImage() {
        // Called only after the server confirms a rotation, so the local page rotates to match the
        // cast screen.
        int pos = viewPager.getCurrentItem();
        if (pos < 0 || pos >= pageFragments.size()) {
            return;
        }
        TopicImageViewerFragment fragment = pageFragments.get(pos);
        // A page that reports it is finishing is not rotated.
        if (fragment != null && !fragment.isFinishing()) {
            fragment.rotateImage();
        }
    }


    // ======== Network ========

    /**
     * 上报预览信息 — HTTP 同步提交
     */
    private void submitPreviewInfo() {
        // The post is blocking, so this runs on the thread that onDestroy starts. With an empty
        // list, buildPreviewJson gives just {"type":1,"opt":0}; failures are only printed.
        try {
            Map<String, String> params = new HashMap<String, String>();
            String jsonStr = buildPreviewJson(1, 0, new ArrayList(), 0);
            params.put("jsonData", jsonStr);
            HttpHelper.postForm(ApiUrls2.resourceToScreenUrl(), params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理结果消息反馈
     *
     * @param result          请求结果
     * @param actionMode      移动方向
     */
    private void handleResultMessage(Result result, int actionMode) {
        // Move responses are silent on status 1; any other status shows the server's message.
        if (result.getStatus() != 1) {
            ToastUtils2.show(this, result.getMessage());
        }
    }

    /**
     * 处理 ZOOM 响应
     *
     * @param result          请求结果
     */
    private void handleMoveResult(Result result, int zoomMode) {
        // Handles zoom responses, despite its name. The button is re-enabled first whatever the
        // outcome. On success the zoom mode adjusts pendingLoads. For example, in, in, out gives 1
        // and the rocker stays visible; one more out gives 0 and hides it.
        setZoomButtonEnabled(zoomMode, true);
        if (result.getStatus() == 1) {
            adjustPendingLoads(zoomMode);
        } else {
            ToastUtils2.show(this, result.getMessage());
        }
    }

    /**
     * 处理 ROTATE 响应
     *
     * @param result 请求结果
     */
    private void handleRotateResult(Result result) {
        // Re-enabled before the status check, so a failed rotation can be retried at once.
        rotateButton.setEnabled(true);
        if (result.getStatus() == 1) {
            refreshCurrentImage();
        } else {
            ToastUtils2.show(this, result.getMessage());
        }
    }


    // ======== Img Change ========

    /**
     * 接收 Fragment 回调的编辑后图片路径
     */

    @Override
    public void onImageChanged(String modifyPath, int index) {
        // A repeated edit of the same page only replaces its path, so the result never holds two
        // entries for one index.
        for (TopicImage item : editedImages) {
            if (item.getPosition() == index) {
                item.setLocalPath(modifyPath);
                return;
            }
        }
        // A new entry keeps only the local path and position; no URL or config is copied from the
        // page's item.
        TopicImage lastItem = new TopicImage();
        lastItem.setLocalPath(modifyPath);
        lastItem.setPosition(index);
        editedImages.add(lastItem);
    }
    
    // ======== Preview Report ========

    /**
     * 调整转轮加载数 — type 0 = 减1, type 1 = 加1, 然后更新转轮显隐
     */
    public void adjustPendingLoads(int type) {
        // Any type other than 0 or 1 changes nothing. The counter is not clamped, so a zoom-out
        // from 0 makes it -1, and the next zoom-in brings it back to 0 with the rocker still
        // hidden.
        if(type == 0) {
            pendingLoads--;
            updateRockerVisibility();
        } else if(type == 1) {
            pendingLoads++;
            updateRockerVisibility();
        }
    }

    /**
     * 设置缩放按钮启用状态
     *
     * @param mode    缩放模式 (ZOOM_OUT / ZOOM_IN)
     * @param enabled 是否可点击
     */
    public void setZoomButtonEnabled(int mode, boolean enabled) {
        // Any mode other than 0 or 1 changes no button.
        if(mode == 0) {
            zoomSmallButton.setEnabled(enabled);
        } else if(mode == 1) {
            zoomBigButton.setEnabled(enabled);
        }
    }

    /**
     * 获取当前正在查看的 TopicImage
     */
    public TopicImage getCurrentTopicImage() {
        // Returns null when the screen was opened with a URL list only, since imageItems is then
        // null.
        try {
            if(imageItems != null) {
                // The pager position follows paging; an out-of-range index ends in the catch and
                // gives null.
                return imageItems.get(viewPager.getCurrentItem());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 构建预览信息 JSON 字符串
     *
     * @param playerType 类型
     * @param playerStatus 操作
     * @param fileList   预览文件 URL 列表
     * @param showIndex  当前展示页索引
     * @return JSON 字符串
     */
    private String buildPreviewJson(int playerType, int playerStatus, List<String> fileList, int showIndex) {
        // The "urls" and "imgPreviewInfo" keys are added only for a non-empty list. For example,
        // (1, 1, [u], 3) with optNo 4 gives
        // {"type":1,"opt":1,"urls":[u],"imgPreviewInfo":{"showIndex":3,"optNo":4}}.
        JSONObject json = new JSONObject();
        try {
            json.put("type", playerType);
            json.put("opt", playerStatus);
            JSONArray urls = new JSONArray();
            if(!fileList.isEmpty()) {
                for (String url : fileList) {
                    urls.put(url);
                }

                json.put("urls", urls);

                JSONObject infoObj = new JSONObject();
                infoObj.put("showIndex", showIndex);
                infoObj.put("optNo", optNo);
                json.put("imgPreviewInfo", infoObj);
            }
        } catch (JSONException e) {
            // On a JSON error, whatever keys were already put are still returned.
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 投屏状态下上报图片预览信息
     *
     * @param triggerMode 触发模式
     * @param playerStatus 操作
     * @param fileList    预览文件列表
     * @param showIndex   当前展示页索引
     */
    public void sendPreviewInfo(int triggerMode, int playerStatus, List<String> fileList, int showIndex) {
        // An empty list sends nothing and leaves optNo unchanged.
        if(fileList.isEmpty()) {
            return;
        }
        if (castMode != NOT_CASTING && castMode == 1) {
            // A report still in flight is replaced by this newer one.
            getSupportLoaderManager().destroyLoader(LOADER_PREVIEW_INFO);
            try {
                HashMap<String, String> fields = new HashMap<String, String>();
                String jsonStr = buildPreviewJson(triggerMode, playerStatus, fileList, showIndex);
                fields.put("jsonData", jsonStr);
                Bundle bundle = new Bundle();
                bundle.putString("apiUrl", ApiUrls2.resourceToScreenUrl());
                getSupportLoaderManager().initLoader(LOADER_PREVIEW_INFO, bundle, new ImageLoaderCallbacks(fields));
                // Incremented only after the loader starts without throwing, so optNo counts the
                // reports actually started.
                optNo++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 预览信息上报线程
     */
    public class PreviewReportTask implements Runnable {
        /**
         * Being an inner class, it calls the enclosing activity's submitPreviewInfo even after
         * onDestroy has run.
         */
        @Override
        public void run() {
            submitPreviewInfo();
        }
    }


    // ======== Launch ========

    /**
     * 通过 TopicImage 列表启动图片预览（不带动画）
     *
     * @param context         Activity 上下文
     * @param imageList       TopicImage 列表
     * @param startIndex      起始页索引
     * @param originImgEnable 是否允许查看原图
     */
    public static void launchWithItems(Context context, List<TopicImage> imageList, int startIndex, boolean originImgEnable) {
        // The list is copied into an ArrayList for the bundle. The context must be an Activity for
        // the cast in the transition call; passing 0, 0 turns the transition animation off.
        Bundle args = new Bundle();

        args.putParcelableArrayList("imageItemList", new ArrayList<>(imageList));
        args.putInt("offset", startIndex);
        args.putBoolean("canCheckOriImg", originImgEnable);

        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    /**
     * 通过 TopicImage 列表启动图片预览（带淡入淡出动画）
     *
     * @param context         Activity 上下文
     * @param imageList       TopicImage 列表
     * @param startIndex      起始页索引
     * @param originImgEnable 是否允许查看原图
     */
    public static void launchWithItemsAnim(Context context, List<TopicImage> imageList, int startIndex, boolean originImgEnable) {
        // Same bundle as launchWithItems, but with the fade animations from ENTER_ANIM and
        // EXIT_ANIM.
        Bundle args = new Bundle();

        args.putParcelableArrayList("imageItemList", new ArrayList<>(imageList));
        args.putInt("offset", startIndex);
        args.putBoolean("canCheckOriImg", originImgEnable);

        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(ENTER_ANIM, EXIT_ANIM);
    }

    /**
     * 通过 URL 列表启动图片预览
     *
     * @param context   Activity 上下文
     * @param urlList   图片 URL 列表
     * @param startIndex 起始页索引
     */
    public static void launchWithUrls(Context context, List<String> urlList, int startIndex) {
        // When ListUtils reports the list empty, nothing is copied; the empty extra then fails
        // readIntentArgs, which shows the toast and closes the screen.
        ArrayList<String> urls = new ArrayList<String>();
        if(!ListUtils.isEmpty(urlList)) {
            urls.addAll(urlList);
        }
        Bundle args = new Bundle();
        args.putStringArrayList("imageUrlList", urls);
        // No "canCheckOriImg" key is written, so readIntentArgs reads false.
        args.putInt("offset", startIndex);
        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(ENTER_ANIM, EXIT_ANIM);
    }

    /**
     * 通过 URL 列表启动图片预览，可设置是否允许查看原图
     *
     * @param context         Activity 上下文
     * @param urlList         图片 URL 列表
     * @param startIndex      起始页索引
     * @param originImgEnable 是否允许查看原图
     */
    public static void launchWithUrlsEdit(Context context, List<String> urlList, int startIndex, boolean originImgEnable) {
        ArrayList<String> urls = new ArrayList<String>();
        if(!ListUtils.isEmpty(urlList)) {
            urls.addAll(urlList);
        }
        Bundle args = new Bundle();
        args.putStringArrayList("imageUrlList", urls);
        args.putInt("offset", startIndex);
        // Same as launchWithUrls, but also passes the original-image flag.
        args.putBoolean("canCheckOriImg", originImgEnable);
        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(ENTER_ANIM, EXIT_ANIM);
    }

    /**
     * 通过 TopicImage 列表带来源信息启动图片预览
     *
     * @param context  Activity 上下文
     * @param images   TopicImage 列表
     * @param position 起始页索引
     * @param isCheck  是否允许查看原图
     * @param from     来源标识
     * @param jsonSrt  JSON 来源字符串
     */
    public static void launchWithSource(Context context, List<TopicImage> images, int position, boolean isCheck, int from, String jsonSrt) {
        // The from value and jsonSrt are handed on to every page fragment unchanged.
        Bundle args = new Bundle();

        args.putParcelableArrayList("imageItemList", new ArrayList<>(images));
        args.putInt("offset", position);
        args.putBoolean("canCheckOriImg", isCheck);
        args.putInt(Codes.EXTRA_FROM, from);
        args.putString("jsonSrt", jsonSrt);

        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(ENTER_ANIM, EXIT_ANIM);
    }

    /**
     * 通过 TopicImage 列表带来源信息启动图片预览（startForResult）
     *
     * @param activity    Activity 上下文
     * @param images      TopicImage 列表
     * @param position    起始页索引
     * @param isCheck     是否允许查看原图
     * @param from        来源标识
     * @param requestCode 请求码
     * @param jsonSrt     JSON 来源字符串
     */
    public static void startForResultWithSource(Activity activity, List<TopicImage> images, int position, boolean isCheck, int from, int requestCode, String jsonSrt) {
        Bundle args = new Bundle();

        args.putParcelableArrayList("imageItemList", new ArrayList<>(images));
        args.putInt("offset", position);
        args.putBoolean("canCheckOriImg", isCheck);
        args.putInt(Codes.EXTRA_FROM, from);
        args.putString("jsonSrt", jsonSrt);
        Intent intent = new Intent(activity, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        // When pages were edited, the caller's onActivityResult receives RESULT_OK with
        // "editImageList".
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(ENTER_ANIM, EXIT_ANIM);
    }

    /** Shows plain image urls, starting at position. */
    public static void start(Context context, List<String> urls, int position) {
        // Sets no transition, so the system default animation applies. A null list throws in the
        // ArrayList copy.
        Bundle args = new Bundle();
        args.putStringArrayList("imageUrlList", new ArrayList<>(urls));
        args.putInt("offset", position);
        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        context.startActivity(intent);
    }

    /** Shows topic images, starting at position; originImgEnable offers the original image. */
    public static void start(Context context, List<TopicImage> items, int position, boolean originImgEnable) {
        // Same as start for URLs, but passes TopicImage items and the original-image flag.
        Bundle args = new Bundle();
        args.putParcelableArrayList("imageItemList", new ArrayList<>(items));
        args.putInt("offset", position);
        args.putBoolean("canCheckOriImg", originImgEnable);
        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        context.startActivity(intent);
    }

    /**
     * 通过 TopicImage 列表启动图片预览（startForResult）
     *
     * @param activity    Activity 上下文
     * @param items       TopicImage 列表
     * @param position    起始页索引
     * @param originImgEnable 是否允许查看原图
     * @param requestCode 请求码
     */
    public static void startForResult(Activity activity, List<TopicImage> items, int position, boolean originImgEnable, int requestCode) {
        // The result-returning form of start for items; edits come back as "editImageList".
        Bundle args = new Bundle();

        args.putParcelableArrayList("imageItemList", new ArrayList<>(items));
        args.putInt("offset", position);
        args.putBoolean("canCheckOriImg", originImgEnable);

        Intent intent = new Intent(activity, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(ENTER_ANIM, EXIT_ANIM);
    }

    /**
     * 通过 Fragment 启动图片预览
     *
     * @param fragment        来源 Fragment
     * @param items           TopicImage 列表
     * @param position        初始页索引
     * @param originImgEnable 是否显示原图选项
     * @param requestCode     请求码
     */
    public static void startFromFragment(Fragment fragment, List<TopicImage> items, int position, boolean originImgEnable, int requestCode) {
        // Passes webp true, which is also the default readIntentArgs uses when the key is missing.
        TopicImageViewerActivity.startFromFragmentWithWebp(fragment, items, position, originImgEnable, true, requestCode);
    }

    /**
     * 通过 Fragment 启动图片预览（支持 WebP 控制）
     *
     * @param fragment        来源 Fragment
     * @param items           TopicImage 列表
     * @param position        初始页索引
     * @param originImgEnable 是否显示原图选项
     * @param webpEnabled     是否启用 WebP 格式
     * @param requestCode     请求码
     */
    public static void startFromFragmentWithWebp(Fragment fragment, List<TopicImage> items, int position, boolean originImgEnable, boolean webpEnabled, int requestCode) {
        // The result goes to the fragment's onActivityResult. The fragment must be attached, since
        // getContext and getActivity are used here.
        Bundle args = new Bundle();
        args.putParcelableArrayList("imageItemList", new ArrayList<>(items));
        args.putInt("offset", position);
        args.putBoolean("canCheckOriImg", originImgEnable);
        args.putBoolean("webp", webpEnabled);
        Intent intent = new Intent(fragment.getContext(), TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        fragment.startActivityForResult(intent, requestCode);
        fragment.getActivity().overridePendingTransition(ENTER_ANIM, EXIT_ANIM);
    }

    /**
     * 启动单张图片预览
     *
     * @param activity        Activity 上下文
     * @param topicImage      单张 TopicImage
     * @param originImgEnable 是否允许查看原图
     * @param requestCode     请求码
     */
    public static void launchSingle(Activity activity, TopicImage topicImage, boolean originImgEnable, int requestCode) {
        // Wraps the one image in a list and always starts at offset 0.
        Bundle args = new Bundle();
        List<TopicImage> images = new ArrayList<>();
        images.add(topicImage);
        args.putParcelableArrayList("imageItemList", new ArrayList<>(images));
        args.putInt("offset", 0);
        args.putBoolean("canCheckOriImg", originImgEnable);

        Intent intent = new Intent(activity, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(ENTER_ANIM, EXIT_ANIM);
    }


    // ======== Inner Classes ========

    /**
     * 摇杆方向事件
     */
    public RockerView.RockerListener rockerListener = new RockerView.RockerListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onDirection(RockerView.Direction direction) {
            // Stopping the timer first means at most one direction repeats at a time. A direction
            // the branches below do not handle leaves the image still.
            TickTimer.getInstance().stop();

            if (direction == RockerView.Direction.DIRECTION_UP) { // 上
                // The timer is started before its listener is replaced, on the shared singleton
                // that onDestroy stops and clears.
                TickTimer.getInstance().start(MOVE_REPEAT_PERIOD);
                TickTimer.getInstance().setListener(new TickTimer.TickListener() {
                    @Override
                    public void onTick() {
                        requestMove(DIRECTION_UP);
                    }
                });
            } else if (direction == RockerView.Direction.DIRECTION_DOWN) { // 下
                TickTimer.getInstance().start(MOVE_REPEAT_PERIOD);
                TickTimer.getInstance().setListener(new TickTimer.TickListener() {
                    @Override
                    public void onTick() {
                        requestMove(DIRECTION_DOWN);
                    }
                });
            } else if (direction == RockerView.Direction.DIRECTION_LEFT) { // 左
                TickTimer.getInstance().start(MOVE_REPEAT_PERIOD);
                TickTimer.getInstance().setListener(new TickTimer.TickListener() {
                    @Override
                    public void onTick() {
                        requestMove(DIRECTION_LEFT);
                    }
                });
            } else if (direction == RockerView.Direction.DIRECTION_RIGHT) { // 右
                TickTimer.getInstance().start(MOVE_REPEAT_PERIOD);
                TickTimer.getInstance().setListener(new TickTimer.TickListener() {
                    @Override
                    public void onTick() {
                        requestMove(DIRECTION_RIGHT);
                    }
                });
            } else if (direction == RockerView.Direction.DIRECTION_CENTER) { // 中
                // The center sends a single move with -1 and leaves the repeat timer stopped.
                requestMove(-1);
            }
        }
    };

    /**
     * 点击事件监听器 — 统一处理旋转、缩放按钮、关闭按钮
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views are matched by identity against the fields set in bindViews.
            if (v == rotateButton) {
                requestRotate();
            } else if (v == zoomSmallButton) {
                requestZoom(ZOOM_OUT);
            } else if (v == zoomBigButton) {
                requestZoom(ZOOM_IN);
            } else if (v == closeButton) {
                // Closing goes through onBackPressed, so edits are returned exactly as with the
                // back key.
                onBackPressed();
            }
        }
    };

    /**
     * ViewPager 适配器
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count is the number of fragments built up front.
            return pageFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pageFragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page count as changed whenever notifyDataSetChanged is
            // called.
            return POSITION_NONE;
        }

        /**
         * The base removal is never called, so fragments that leave the offscreen window stay in
         * the FragmentManager with their views.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    /**
     * LoaderManager 回调 — 处理预览信息上报 / 缩放 / 旋转 / 移动 四种 Loader
     */
    public class ImageLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public HashMap<String, String> fieldsMap;
        /**
         * Stays 0 when the one-argument constructor is used, as for rotate and preview reports.
         */
        public int requestType;//缩放模式或移动方向

        public ImageLoaderCallbacks(HashMap<String, String> fields) {
            fieldsMap = fields;
        }

        public ImageLoaderCallbacks(HashMap<String, String> fields, int type) {
            fieldsMap = fields;
            requestType = type;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The bundle given to initLoader already holds "apiUrl"; the form fields are added to
            // it here, so DataLoader gets both in one bundle.
            args.putSerializable("fieldsMap", fieldsMap);
            DataLoader loader = new DataLoader(TopicImageViewerActivity.this, args);
            loader.setOnCompleteListener(dataListener);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Each loader is destroyed as soon as its result arrives, so the next request for the
            // same action starts from a new loader.
            getSupportLoaderManager().destroyLoader(loader.getId());
            if (loader.getId() == LOADER_PREVIEW_INFO) {
                // 预览信息上报回调，不需处理

            } else if (loader.getId() == LOADER_ZOOM) {
                // Zoom results go to handleMoveResult together with the zoom mode kept in
                // requestType.
                handleMoveResult(result, requestType);

            } else if (loader.getId() == LOADER_ROTATE) {
                handleRotateResult(result);
            } else if (loader.getId() == LOADER_MOVE) {
                handleResultMessage(result, requestType);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * Zoom, rotate and move results go through DataParser.parseResultStatus here. Preview-info
     * results do not, which matches onLoadFinished ignoring them.
     */
    public DataLoader.OnCompleteListener dataListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(int id, Result data) {
            switch (id) {
                case LOADER_ZOOM:
                case LOADER_ROTATE:
                case LOADER_MOVE:
                    DataParser.parseResultStatus(getApplicationContext(), data);
                    break;
            }
        }
    };
}
