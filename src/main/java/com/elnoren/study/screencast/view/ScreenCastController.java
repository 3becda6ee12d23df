/*
 * Provides a floating cast-control overlay: a draggable word-cloud toggle button, a drag panel
 * whose taps and long presses drive pen, spotlight, pointer and erase options, and a one-time
 * guide page. Most behaviour is gated on ClassCastScreenManager's status being 1; otherwise the
 * panel and button stay hidden. The constructor inflates the layout and then calls init(), which
 * wires the drag panel to OptionListener through CountdownTimer. The word button moves itself
 * within the screen bounds and reports clicks to WordCloudListener, with wordOn shared between the
 * touch handler and the icon update.
 */
package com.elnoren.study.screencast.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.R;

import app.alarm.AlertManager;
import app.alarm.CountdownTimer;
import app.util2.CommonUtils2;
import app.net.http2.DisplayUtils;
import app.util2.SharedPrefs;
import app.widget.ToastUtils2;
import json.gson.GsonProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 投屏控制器
 */
public class ScreenCastController extends FrameLayout {
    public ScreenCastDragView dragView;
    public View controllerView;
    public View rockerContainer;
    public ImageView screenUpView;
    public ImageView screenDownView;
    public RockerView rockerView;
    public ImageView wordView;
    public View guidePage;
    /**
     * Passed to SharedPrefs both on its own and as the suffix of the per-account key
     * puid_show_screen_tips, so the guide is dismissed per account.
     */
    public String tipsKey = "show_screen_tips";

    public OptionListener optionListener;
    public WordCloudListener wordCloudListener;

    /**
     * Flipped only by a click on the word button; decides which icon updateWordIcon shows.
     */
    public boolean wordOn = false;
    /**
     * True from ACTION_DOWN until the finger moves past the touch slop or lifts, so at ACTION_UP
     * it means the gesture stayed a tap.
     */
    public boolean touching = false;

    public int downRawX;
    public int downRawY;
    public float downX;
    public float downY;
    public long downTime;
    /**
     * Raw position of the previous event, so each ACTION_MOVE shifts the button by only the
     * distance since the last move.
     */
    public int lastRawX;
    public int lastRawY;
    public int screenWidth;
    public int screenHeight;
    /**
     * Stays 0 when the system status bar dimension cannot be found, letting the button go to the
     * full screen height.
     */
    public int statusBarHeight = 0;

    public DirectionListener directionListener;

    public OptionListener getOnOptionListener() {
        return optionListener;
    }

    public void setOnOptionListener(OptionListener l) {
        this.optionListener = l;
    }

    public void setOnWordCloudListener(WordCloudListener l) {
        this.wordCloudListener = l;
    }

    public interface WordCloudListener {
        void onWordCloudToggled(boolean on);
    }

    public interface DirectionListener {
        void onDirectionChanged(RockerView.Direction direction);
    }

    /**
     * What the panel's options do. The pen-tool screens (course chapters, chapter detail, the page
     * bridge) take the pen/erase/spotlight/pointer options; the course chat's cast panel takes the
     * camera and board options and the stop; each listens to its own set only.
     */
    public interface OptionListener {
        /**
         * operation is 1 for a single tap and 2 for each countdown tick while the option is
         * long-pressed; the same holds for the erase, spotlight and pointer callbacks.
         */
        default void onPenOption(int operation) {
        }

        default void onEraseOption(int operation) {
        }

        default void onSpotlightOption(int operation) {
        }

        default void onPointerOption(int operation) {
        }

        default void onOptionsDismissed() {
        }

        default void onCameraStateChanged(int option) {
        }

        default void onCameraSwitch(int option) {
        }

        default void onBoardStateChanged(int option) {
        }

        default void onBoardSwitch(int option) {
        }

        default void onCastStop() {
        }
    }

    /**
     * Visibility still depends on the cast status: with any status other than 1 the button is
     * hidden whatever showWord says.
     */
    public void setShowWord(boolean showWord) {
        refreshWordCloudIcon(showWord);
    }

    public void setmOnDirectionListener(DirectionListener directionListener) {
        this.directionListener = directionListener;
    }

    public ScreenCastController(Context context) {
        this(context, null);
    }

    public ScreenCastController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so init runs once per instance however the view is created.
     */
    public ScreenCastController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Attaches the inflated layout to this view, so controllerView is this controller itself
        // and every lookup below searches its children.
        controllerView = LayoutInflater.from(context).inflate(R.layout.study_screencast_screen_cast_controller, this, true);
        rockerContainer = controllerView.findViewById(R.id.screen_cast_control_rock);
        rockerContainer.setVisibility(View.GONE);
        guidePage = controllerView.findViewById(R.id.guide_page);
        guidePage.setVisibility(GONE);
        screenUpView = (ImageView) controllerView.findViewById(R.id.iv_screen_up);
        screenDownView = (ImageView) controllerView.findViewById(R.id.iv_screen_down);
        rockerView = (RockerView) controllerView.findViewById(R.id.rocker_view);
        wordView = (ImageView) controllerView.findViewById(R.id.ivWord);
        screenWidth = DisplayUtils.getScreenWidthPixels(getContext());
        screenHeight = DisplayUtils.getScreenHeightPixels(getContext());
        dragView = (ScreenCastDragView) controllerView.findViewById(R.id.screen_cast_control);
        // Reads the platform status_bar_height dimension by name; a result of 0 means not found,
        // and statusBarHeight keeps its default.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        // The cast assumes wordView's parent in the layout is a FrameLayout; the button is pinned
        // to the right edge, 150dp from the top and 15dp from the right.
        FrameLayout.LayoutParams lp = (LayoutParams) wordView.getLayoutParams();
        lp.gravity = Gravity.RIGHT;
        lp.topMargin = DisplayUtils.dpToPx(getContext(), 150.0F);
        lp.rightMargin = DisplayUtils.dpToPx(getContext(), 15.0F);
        wordView.setLayoutParams(lp);
        wordView.setOnTouchListener(touchListener);
        // Runs the status-dependent setup only after every view reference above is assigned, since
        // it uses guidePage and dragView.
        init();
    }

    /**
     * Public so it can be run again when the cast status changes; each call replaces the guide
     * page and drag panel listeners.
     */
    public void init() {
        int trigger = ClassCastScreenManager.getInstance().getStatus();
        if (trigger == 1) {
            // The guide is shown only until it has been tapped once for the current account; the
            // tap handler below stores true under the same key.
            if (!SharedPrefs.getBoolean2(getContext(), tipsKey, AccountManager.getInstance().getAccount().getPuid() + "_" + tipsKey, false)) {
                guidePage.setVisibility(VISIBLE);
            } else {
                guidePage.setVisibility(GONE);
            }
            guidePage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPrefs.putBoolean(getContext(), tipsKey, AccountManager.getInstance().getAccount().getPuid() + "_" + tipsKey, true);
                    guidePage.setVisibility(GONE);
                }
            });
            dragView.setVisibility(View.VISIBLE);
            // The setting is read once here, so a later change to the vibration setting takes
            // effect only on the next call to init().
            final boolean vibrator = isVibrator();
            dragView.setOnTouchListener(new ScreenCastDragView.DragListener() {
                @Override
                public void onSingleTap(int option) {
                    // Options 1 to 4 map to pen, spotlight, pointer and erase; pen and spotlight
                    // also show a hint toast, but only when a listener is set.
                    if (option == 1) {
                        if (vibrator)
                            AlertManager.vibrate(getContext(), 50L);
                        if (optionListener != null) {
                            optionListener.onPenOption(1);
                            ToastUtils2.showToast(getContext(), "长按启用激光笔");
                        }
                    } else if (option == 2) {
                        if (vibrator)
                            AlertManager.vibrate(getContext(), 50L);
                        if (optionListener != null) {
                            optionListener.onSpotlightOption(1);
                            ToastUtils2.showToast(getContext(), "长按启用聚光灯");
                        }
                    } else if (option == 3) {
                        if (vibrator)
                            AlertManager.vibrate(getContext(), 50L);
                        if (optionListener != null) {
                            optionListener.onPointerOption(1);
                        }
                    } else if (option == 4) {
                        if (vibrator)
                            AlertManager.vibrate(getContext(), 50L);
                        if (optionListener != null) {
                            optionListener.onEraseOption(1);
                        }
                    }
                }

                @Override
                public void onLongPress(final int option) {
                    if (vibrator)
                        AlertManager.vibrate(getContext(), 50L);
                    // Each tick resends operation 2 for the pressed option. Because CountdownTimer
                    // is a shared instance, this replaces any listener set earlier.
                    CountdownTimer.getInstance().setListener(new CountdownTimer.CountdownTickListener() {
                        @Override
                        public void onTick(int remainSec) {
                            if (option == 1) {
                                if (optionListener != null) {
                                    optionListener.onPenOption(2);
                                }
                            } else if (option == 2) {
                                if (optionListener != null) {
                                    optionListener.onSpotlightOption(2);
                                }
                            } else if (option == 3) {
                                if (optionListener != null) {
                                    optionListener.onPointerOption(2);
                                }
                            } else if (option == 4) {
                                if (optionListener != null) {
                                    optionListener.onEraseOption(2);
                                }
                            }
                        }
                    });
                    CountdownTimer.getInstance().start();
                }

                @Override
                public void onRelease() {
                    // Stopping the timer ends the stream of operation 2 callbacks before listeners
                    // are told the options are dismissed.
                    CountdownTimer.getInstance().stop();
                    if (optionListener != null) {
                        optionListener.onOptionsDismissed();
                    }
                }
            });
        } else {
            // When the status is not 1 no drag listener is attached, so a panel left from an
            // earlier call keeps its old listener while hidden.
            dragView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the client settings JSON stored under config_<puid>, takes its setting_class_task
     * entry as a JSON string, and returns true unless enableShake is other than 1. For example,
     * enableShake 0 or 2 gives false, while 1 or a missing field gives true. An empty stored value
     * leaves the map empty, and any exception while reading the entry also falls back to true.
     */
    private boolean isVibrator() {
        String value = SharedPrefs.getString2(getContext(), SP_CLIENT_SETTING, buildUserKey(CONFIG), "");
        Map map = new HashMap<>();
        if (!CommonUtils2.isBlank(value)) {
            map = GsonProvider.fromJson(value, Map.class);
        }
        boolean flag = true;
        try {
            String classSetting = (String) map.get("setting_class_task");
            JSONObject setting = new JSONObject(classSetting);
            int enableShake = setting.optInt("enableShake", 1);
            flag = enableShake == 1 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
            flag = true;
        }

        return flag;
    }

    public static final String SP_CLIENT_SETTING = "sp_client_setting_";
    public static final String CONFIG = "config";

    /**
     * For example, prefix config gives config_ followed by the account's puid.
     */
    public String buildUserKey(String prefix) {
        return prefix + "_" + AccountManager.getInstance().getAccount().getPuid();
    }

    /**
     * Attached to wordView only, and it returns true for every event, so the button consumes its
     * whole gesture and no other click handling on it runs.
     */
    public OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    downX = event.getX();
                    downTime = event.getEventTime();
                    downY = event.getY();
                    downRawX = lastRawX;
                    downRawY = lastRawY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Deltas come from raw screen coordinates because getX and getY are relative
                    // to the button, which moves during the drag.
                    int dx = (int) (event.getRawX() - lastRawX);
                    int dy = (int) (event.getRawY() - lastRawY);
                    // Once the finger leaves the slop around the down point, the gesture counts as
                    // a drag for the rest of the touch, even if it comes back.
                    if (Math.abs(event.getX() - downX) > ViewConfiguration.getTouchSlop()
                            || Math.abs(event.getY() - downY) > ViewConfiguration.getTouchSlop()) {
                        touching = false;
                    }
                    int left = v.getLeft() + dx;
                    int top = v.getTop() + dy;
                    int right = v.getRight() + dx;
                    int bottom = v.getBottom() + dy;
                    // Each clamp keeps the width or height unchanged. For example, with
                    // screenWidth 1080, a 100px-wide button at left 1000 moved by dx 50 gives
                    // right 1150, which is clamped to right 1080 and left 980.
                    if (left < 0) {
                        left = 0;
                        right = left + v.getWidth();
                    }
                    if (right > screenWidth) {
                        right = screenWidth;
                        left = right - v.getWidth();
                    }
                    if (top < 0) {
                        top = 0;
                        bottom = top + v.getHeight();
                    }
                    // The lower bound subtracts the status bar height, since screenHeight covers
                    // the whole display.
                    if (bottom > screenHeight - statusBarHeight) {
                        bottom = screenHeight - statusBarHeight;
                        top = bottom - v.getHeight();
                    }
                    // Moves the button directly with layout() instead of changing its
                    // LayoutParams.
                    v.layout(left, top, right, bottom);
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (Math.abs(event.getX() - downX) > ViewConfiguration.getTouchSlop()
                            || Math.abs(event.getY() - downY) > ViewConfiguration.getTouchSlop()) {
                        touching = false;
                    }
                    // a short tap without dragging counts as a click
                    if (touching && (event.getEventTime() - downTime) <= ViewConfiguration.getLongPressTimeout()) {
                        wordOn = !wordOn;
                        int trigger = ClassCastScreenManager.getInstance().getStatus();
                        // The icon changes only while the status is 1, but the listener is told
                        // about the new wordOn state in every case.
                        if (trigger == 1)
                            updateWordIcon();
                        if (wordCloudListener != null)
                            wordCloudListener.onWordCloudToggled(wordOn);
                    }
                    touching = false;
                    break;
            }
            return true;
        }
    };

    /**
     * Unlike setShowWord, this ignores the cast status and shows or hides the button exactly as
     * asked.
     */
    public void showWordView(boolean show) {
        updateWordIcon();
        if (show) {
            wordView.setVisibility(VISIBLE);
        } else {
            wordView.setVisibility(GONE);
        }
    }

    private void refreshWordCloudIcon(boolean show) {
        int trigger = ClassCastScreenManager.getInstance().getStatus();
        updateWordIcon();
        if (trigger == 1) {
            if (show) {
                wordView.setVisibility(VISIBLE);
            } else {
                wordView.setVisibility(GONE);
            }
        } else {
            wordView.setVisibility(GONE);
        }
    }

    /**
     * While wordOn is true the _close drawable is shown; otherwise the plain word drawable is
     * shown.
     */
    private void updateWordIcon() {
        if (wordOn)
            wordView.setImageResource(R.drawable.study_screencast_img_topic_screen_word_close);
        else
            wordView.setImageResource(R.drawable.study_screencast_img_topic_screen_word);
    }
}
