/*
 * Shows one live stream in a view that switches between a strip with a 16:9 height and a
 * full-window layout, and renders chat and danmaku over the video. The player is held by the
 * shared LivePlayerManager instance; this view hands it the TextureView surface and reacts to
 * prepare, size, buffering and error callbacks through PlayerListener. A five-second status poll
 * on pollHandler feeds reloadStatus, which shows the cover or starts, interrupts or ends playback.
 * A thirty-second heartbeat runs on timeoutHandler, and the auto-hide of controls and the delayed
 * switch to the large layout run on controlHandler. Public hooks such as openLive, onPause,
 * onResume, onDestroy, onLandscape, onPortrait and onBackPressed drive it, along with EventBus
 * events. The context must be an Activity that is also a LifecycleOwner, because it is cast to
 * both.
 */
package com.elnoren.mobile.live;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.live.voicelive.DanmakuTagModel;
import com.elnoren.mobile.torvilin.TorviLin;
import com.elnoren.mobile.torvilin.TorviLinListActivity;
import com.elnoren.mobile.torvilin.TorviLinParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.Result;
import com.google.gson.Gson;
import com.ksyun.media.player.IMediaPlayer;

import app.core.AppConfig;
import json.JsonParser;
import app.common.storage.PathUtils;
import com.android.common.utils.CommonUtils;
import app.net.http2.StatusBarUtil;
import app.net.http2.StringUtils3;
import app.core.util.KeyboardUtils;
import app.log.Logger;
import app.network.ApiClients;
import app.network.Resource2;
import app.util2.OverlayPermission;
import app.widget.ToastUtils2;
import app.misavio.ServerUrls;
import app.mobile.jobs.events.handlers.course.chapter.JobFinishedEvent;
import app.net.http2.DisplayUtils;
import app.editor.html.ForwardSelectionHolder;
import app.api.ApiUrls2;
import course.api.LiveApi;
import app.base2.Codes;
import app.forward.AttachmentFactory;
import app.live.player.BigEmoji;
import app.live.player.LiveLauncher;
import app.live.player.LiveOperationAdapter;
import app.live.player.LivePlayerManager;
import app.live.player.LiveStateListener;
import app.main.ui.live.OnPlayerStateListener;
import app.live.player.StreamCallbackAdapter;
import app.mobile.study.live.LiveDialogParams;
import app.mobile.study.live.LiveReplayDialog;
import app.live.player.TimeUtils;
import e.g.u.b1.livemodel.CheckBean;
import e.g.u.b1.livemodel.LoginEvent;
import e.g.u.b1.livemodel.NameBean;
import e.g.u.b1.livemodel.RefreshEvent;
import e.g.u.b1.livemodel.ReloadEvent;
import e.g.u.b1.livemodel.ShareInfo;
import e.g.u.b1.livemodel.StopEvent;
import e.g.u.b1.livemodel.TextBean;
import e.g.u.b1.livemodel.VisibleBean;
import app.group.dynamic.request.NoteLauncher;
import app.user.detail.UserInfoLauncher;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 直播全屏、小屏播放器
 */
public class LivePlayer extends RelativeLayout implements NoteLauncher.NoteLaunchListener {
    // 未获取到直播状态
    public static final int STATE_NONE = 0xF10;

    /**
     * Read once in initVariables. smallScreen subtracts it from the display height in its fallback
     * width, and largeScreen subtracts it from the display height it fits the video into.
     */
    public int statusBarHeight;

    /**
     * Used only by the volume gesture, which reads and writes the STREAM_MUSIC stream.
     */
    public AudioManager audioManager;

    // 是否开启打赏
    public boolean reward;
    // 是否开启转发
    public boolean forward;

    /**
     * Holds the last menu created by showMenu, replaced on each call. onLandscape and onPortrait
     * dismiss it so it does not outlive a rotation.
     */
    public LiveReplayDialog menuPopup;

    /**
     * Container around the video. smallScreen sets its height to playerHeight and largeScreen
     * makes it fill the parent (-1 is MATCH_PARENT). Its measured size is what
     * pullListener.onWindowChanged receives.
     */
    public View playerContent;

    /**
     * Sized by smallScreen and largeScreen to the video's aspect ratio inside playerContent. Its
     * SurfaceTexture becomes the player's output surface.
     */
    public TextureView videoView;

    /**
     * Non-null only between onSurfaceTextureAvailable and onSurfaceTextureDestroyed.
     */
    public SurfaceTexture surfaceTexture;

    /**
     * Wraps surfaceTexture. It is created at most once per texture and released and set to null
     * when the texture is destroyed.
     */
    public Surface surface;

    /**
     * Overlay for the loading spinner, tip text and retry button. Buffering, reload and status
     * changes show or hide it.
     */
    public LiveStatusView statusView;

    public KeyboardLayout keyboardLayout;

    public LivePlayerOperationLayout operationLayout;

    // 举报
    public LiveReportView reportView;

    // 屏幕亮度
    public LiveBrightnessView brightnessView;

    // 声音大小
    public LiveVolumeView volumeView;

    // 直播封面
    public LiveCover liveCover;

    /**
     * Set by openLive. Several methods return early when it is null, but shareToNote,
     * openRewardList, openReward, startPlay and PlayerListener.onError dereference it directly, so
     * they assume openLive has run.
     */
    public volatile LiveParams liveParams;

    /**
     * Opaque origin string given to openLive. It is passed on unchanged to the forward attachment
     * and to onLiveTitleChanged.
     */
    public String source;

    /**
     * Measured once at construction. It is not updated on rotation; largeScreen measures the
     * display again into locals instead.
     */
    public int screenWidth;

    public int screenHeight;

    /**
     * Launches the note editor in shareToNote. Its completion comes back through onFinished.
     */
    public NoteLauncher shareManager;

    /**
     * Host callbacks set by setOnPullListener. Every use is null-checked, so the view still works
     * without a listener but never reports state or layout changes.
     */
    public LiveStateListener pullListener;

    /**
     * Written only by smallScreen and largeScreen. setWindowStyle(LARGE) therefore leaves it at
     * NORMAL until the delayed switch actually runs largeScreen.
     */
    public WindowStyle windowStyle = WindowStyle.NORMAL;

    /**
     * When true, onPause pauses the player. minimize and topBar set it to false when overlay
     * drawing is allowed, so playback keeps running once the host minimizes the view.
     */
    public boolean resumeOnShow = true;

    /**
     * Starts at 640 but initPlayerSize replaces it at once with 9/16 of the screen width, for
     * example 1080 px wide gives 607 px.
     */
    public int playerHeight = 640;

    /**
     * Flipped by every showControls call, in both branches. A tap passes it to updateControls:
     * after smallScreen shows the controls it is false, so the next tap hides them and sets it
     * true, and the tap after that shows them again.
     */
    public boolean controlsShown = true;

    /**
     * Added to LivePlayerManager in initKSYPlayer and removed in onDestroy.
     */
    public final OnPlayerStateListener playerListener = new PlayerListener();

    /**
     * Runs the status poll. reloadStatus clears it before posting statusRunnable, so only one poll
     * is pending at a time.
     */
    public final Handler pollHandler = new Handler();

    /**
     * Runs the heartbeat. Every reschedule clears it first, so at most one heartbeatRunnable is
     * queued.
     */
    public final Handler timeoutHandler = new Handler();

    /**
     * Runs the ten-second auto-hide of controls and the 200 ms delay before switching to the large
     * layout.
     */
    public final Handler controlHandler = new Handler();

    /**
     * Whether the danmaku report bubble is closed. largeScreen restores the bubble from it after a
     * relayout, and smallScreen forces it back to true.
     */
    public boolean reportDismissed = true;

    /**
     * True while the emoji panel is the open input. The keyboard observer then does not collapse
     * the chat input when the soft keyboard closes.
     */
    public boolean isChat = false;

    // 直播预约封面
    public String reservationUrl = "";
    /**
     * Reservation date taken from the live detail. When it is blank, the cover hides its date
     * line.
     */
    public String reservationDate = "";
    /**
     * Last status received, 0 until the first reply. A value of 0 shows the reservation cover and
     * hides the reward button, and the heartbeat is sent only when it is neither 0 nor STATE_NONE.
     */
    public int lastLiveState = 0;

    /**
     * Posted by reloadStatus five seconds later, so each reply schedules the next check and the
     * poll keeps itself running.
     */
    public final Runnable statusRunnable = new Runnable() {
        @Override
        public void run() {
            checkLiveStatus();
        }
    };

    /**
     * Posted every 30 seconds by updateLiveHeartbeat, which reposts itself, forming the heartbeat
     * loop.
     */
    public final Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            updateLiveHeartbeat();
        }
    };

    /**
     * Binds the TextureView's output to the shared player while the texture exists, and detaches
     * it before the texture goes away.
     */
    public final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            surfaceTexture = surface;
            // A Surface is only created when none exists. If no player exists yet, the new surface
            // is kept in the field and is not handed over here.
            if (LivePlayer.this.surface == null) {
                LivePlayer.this.surface = new Surface(surfaceTexture);
                if (LivePlayerManager.getInstance().hasPlayer()) {
                    LivePlayerManager.getInstance().getPlayer().setSurface(LivePlayer.this.surface);
                }
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The player is detached first so that it holds no surface that is about to be
            // released.
            if (LivePlayerManager.getInstance().hasPlayer()) {
                LivePlayerManager.getInstance().getPlayer().setSurface(null);
            }
            if (LivePlayer.this.surface != null) {
                LivePlayer.this.surface.release();
                LivePlayer.this.surface = null;
            }
            surfaceTexture = null;
            // Returning true lets the TextureView release the SurfaceTexture itself once this
            // callback ends.
            return true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // After a resize during playback the player gets scaling mode 1 again, the same mode
            // onPrepared and onVideoSizeChanged set.
            if (LivePlayerManager.getInstance().hasPlayer() && LivePlayerManager.getInstance().getPlayer().isPlaying()) {
                LivePlayerManager.getInstance().getPlayer().setVideoScalingMode(1);
            }
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    // 打赏人数请求中
    public boolean giftShown = false;

    /**
     * Posted ten seconds after controls are shown. It passes autoHide true, so in the large layout
     * the chat, praise and reward buttons stay while the bars hide.
     */
    public final Runnable controlsRunnable = new Runnable() {
        @Override
        public void run() {
            showControls(false, true);
        }
    };

    /**
     * Posted by scheduleStatusCheck three seconds after the buffering spinner appears. If playback
     * is still active it reopens the same data source to restart the stream; otherwise it just
     * hides the status overlay.
     */
    public final Runnable statusHide = new Runnable() {
        @Override
        public void run() {
            if (LivePlayerManager.getInstance().isPrepared() && !LivePlayerManager.getInstance().isPaused()) {
                try {
                    if (LivePlayerManager.getInstance().hasPlayer()) {
                        // softReset runs before open and prepareAsync so the player can be
                        // prepared again for the data source it already had.
                        LivePlayerManager.getInstance().getPlayer().softReset();
                        LivePlayerManager.getInstance().open(LivePlayerManager.getInstance().getPlayer().getDataSource());
                        LivePlayerManager.getInstance().getPlayer().prepareAsync();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                statusView.setVisibility(View.GONE);
            }
        }
    };

    // 是否禁止聊天
    public boolean chatForbidden = false;

    /**
     * Set by onSend in the large layout. The next ShareInfo event is then drawn as a danmaku even
     * if the view is not shown, and the flag is cleared.
     */
    public boolean onclickDanmaku = false;

    public LivePlayer(Context context) {
        super(context);

        initialize();
    }

    public LivePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public LivePlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize();
    }

    /**
     * The order matters: initViews must run before initEvents, which attaches listeners to the
     * inflated views, and initKSYPlayer comes last so the player listener is added once the views
     * exist.
     */
    private void initialize() {
        initVariables();

        initPlayerSize();

        initEventBus();

        initViews();

        initEvents();

        initKSYPlayer();
    }

    /**
     * The NoteLauncher made here is the shareManager used by shareToNote.
     */
    private void initVariables() {
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        statusBarHeight = StatusBarUtil.getStatusBarHeight(getContext());

        shareManager = new NoteLauncher(getContext());
    }

    /**
     * The display size is read once. With a 1080 x 2340 display this gives screenWidth 1080,
     * screenHeight 2340 and playerHeight 607.
     */
    private void initPlayerSize() {
        playerHeight = 640;

        WindowManager mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // If the WindowManager is missing the metrics stay zero, which makes screenWidth and
        // playerHeight 0.
        if (mWindowManager != null) {
            mWindowManager.getDefaultDisplay().getMetrics(metrics);
        }
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        playerHeight = (int) (screenWidth * 9.0F / 16);
    }

    private void initEventBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Inflates the layout and hides every overlay, leaving only the video and operation layout on
     * screen until a status or gesture shows them.
     */
    private void initViews() {
        inflate(getContext(), R.layout.view_player_window, this);

        keyboardLayout = (KeyboardLayout) findViewById(R.id.keyboard_layout);

        playerContent = findViewById(R.id.player_content);

        videoView = (TextureView) findViewById(R.id.sv_player);

        statusView = (LiveStatusView) findViewById(R.id.view_status);
        statusView.setVisibility(View.GONE);

        operationLayout = (LivePlayerOperationLayout) findViewById(R.id.operation_layout);
        // The chat bar starts with the large-layout styling, and its header is set up with chat
        // and praise disabled; initChatForbidden enables them when a StopEvent arrives.
        operationLayout.getChatView().setBackground(getResources().getDrawable(R.drawable.live_bg_bottom_bar));
        operationLayout.getChatView().getChatHeader().setEmojiBackground(R.drawable.live_chat_big_emoj).setKeyboardBackground(R.drawable.live_big_keyboard);
        operationLayout.getChatView().setLargeScreenHeaderStatus(LiveChatView.PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_DEFAULT_HEADER_STATUS, reward);
        operationLayout.getChatView().getChatHeader().setup().setChatEnabled(false).setPraiseEnabled(false).setInputBackground(R.drawable.bg_live_chat_input2);
        // Chat stays hidden until showControls makes it visible in the large layout.
        operationLayout.getChatView().setVisibility(View.GONE);
        operationLayout.getDanmakuProxy().addDanmakuPlayer(5);

        reportView = (LiveReportView) findViewById(R.id.view_report);
        reportView.setVisibility(View.GONE);

        brightnessView = (LiveBrightnessView) findViewById(R.id.brightness);
        brightnessView.setVisibility(View.GONE);

        volumeView = (LiveVolumeView) findViewById(R.id.volume);
        volumeView.setVisibility(View.GONE);

        liveCover = (LiveCover) findViewById(R.id.live_cover);
        liveCover.setVisibility(View.GONE);
    }

    private void initEvents() {
        // A tap on the outer layout only posts a LoginEvent; controls are toggled by the operation
        // layout's single tap.
        keyboardLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new LoginEvent());
            }
        });

        operationLayout.setOnLiveOperationListener(new LiveOperationAdapter() {
            // Gesture state kept for one volume drag. onVolumeGestureStart resets it, and each
            // onVolumeSlide adds to currentVolume.
            public float initialVolume = 0;
            public float currentVolume = 0;
            public float maxVolume = 0;

            @Override
            public void onSingleTap() {
                super.onSingleTap();
                updateControls(controlsShown);
                EventBus.getDefault().post(new LoginEvent());
            }

            @Override
            public void onScreenShotClick() {
                super.onScreenShotClick();
                shareScreenShot();
            }

            @Override
            public void onVolumeGestureStart() {
                super.onVolumeGestureStart();
                // 获取当前系统的音量值
                initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                currentVolume = initialVolume;
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }

            @Override
            public void onForwardClick() {
                super.onForwardClick();
                forwardLive();
            }

            @Override
            public void onMoreClick() {
                super.onMoreClick();
                showMenu();
            }

            @Override
            public void onRewardCountClick() {
                super.onRewardCountClick();
                openRewardList();
            }

            @Override
            public void onVolumeSlide(float verticalOffset) {
                super.onVolumeSlide(verticalOffset);
                currentVolume += verticalOffset * maxVolume * 1.7f;
                if (currentVolume > maxVolume) {
                    currentVolume = maxVolume;
                }

                if (currentVolume < 0) {
                    currentVolume = 0;
                }

                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) currentVolume, 0);

                // The percentage uses the fractional volume, so the bar can move smoothly while
                // the stream volume changes in whole steps.
                volumeView.setVolume((int) (currentVolume / maxVolume * 100));

                // The mute icon appears once the volume reaches zero.
                volumeView.setVolumeImage(currentVolume <= 0 ? R.drawable.video_volume_icon_mute : R.drawable.video_volume_icon);

                // The fade-in runs only when the view first appears in a gesture, not on every
                // slide.
                if (volumeView.getVisibility() != View.VISIBLE) {
                    volumeView.setVisibility(View.VISIBLE);
                    Animation showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                    showAnimation.setDuration(300);
                    volumeView.startAnimation(showAnimation);
                }
            }

            @Override
            public void onBrightnessSlide(float verticalOffset) {
                super.onBrightnessSlide(verticalOffset);
                float brightness = ((Activity) getContext()).getWindow().getAttributes().screenBrightness;
                if (brightness <= 0.f) {
                    brightness = 0.5f;
                } else if (brightness < 0.01f) {
                    brightness = 0.01f;
                }
                WindowManager.LayoutParams lpa = ((Activity) getContext()).getWindow().getAttributes();
                lpa.screenBrightness = brightness + verticalOffset;
                if (lpa.screenBrightness > 1.0f) {
                    lpa.screenBrightness = 1.0f;
                } else if (lpa.screenBrightness < 0.01f) {
                    lpa.screenBrightness = 0.01f;
                }
                brightnessView.setBrightness((int) (lpa.screenBrightness * 100));

                if (brightnessView.getVisibility() != View.VISIBLE) {
                    brightnessView.setVisibility(View.VISIBLE);
                    Animation showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                    showAnimation.setDuration(300);
                    brightnessView.startAnimation(showAnimation);
                }
                ((Activity) getContext()).getWindow().setAttributes(lpa);
            }

            @Override
            public void onWriteNoteClick() {
                super.onWriteNoteClick();
                shareNote();
            }

            @Override
            public void onFullScreenClick() {
                super.onFullScreenClick();
                toggleWindowStyle();
            }

            @Override
            public void onBackClick() {
                super.onBackClick();
                topBar();
            }

            @Override
            public void onGestureEnd() {
                super.onGestureEnd();
                Animation hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
                hideAnimation.setDuration(300);
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        brightnessView.setVisibility(View.GONE);
                        volumeView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                if (brightnessView.getVisibility() == View.VISIBLE) {
                    brightnessView.startAnimation(hideAnimation);
                }
                if (volumeView.getVisibility() == View.VISIBLE) {
                    volumeView.startAnimation(hideAnimation);
                }
            }
        });

        // The status overlay's finish action has the same effect as the public finish method.
        statusView.setOnLiveStatusListener(new LiveStatusView.OnLiveStatusListener() {

            @Override
            public void onFinish() {
                finishLive();
            }
        });

        operationLayout.getChatView().setOnLiveChatHeaderListener(new LiveChatBaseHeader.EmptyLiveChatHeaderListener() {
            // Opening the emoji panel sets isChat so that the keyboard observer does not collapse
            // the input while the soft keyboard is closed.
            @Override
            public void onEmojiClick() {
                super.onEmojiClick();
                isChat = true;
                operationLayout.getChatView().setLargeScreenHeaderStatus(LiveChatView.PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_EMOJI_HEADER_STATUS, reward);
                operationLayout.getChatView().showEmojiPanel();
                operationLayout.getChatView().setBackgroundColor(getResources().getColor(R.color.bg_note_linker));
                operationLayout.getChatView().getChatHeader().setEmojiBackground(R.drawable.live_chat_emoj).setKeyboardBackground(R.drawable.live_keyboard);
            }

            @Override
            public void onKeyboardClick() {
                super.onKeyboardClick();
                isChat = false;
                operationLayout.getChatView().setLargeScreenHeaderStatus(LiveChatView.PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_KEYBOARD_HEADER_STATUS, reward);
                operationLayout.getChatView().showKeyboard();
                operationLayout.getChatView().setBackgroundColor(getResources().getColor(R.color.bg_note_linker));
                operationLayout.getChatView().getChatHeader().setEmojiBackground(R.drawable.live_chat_emoj).setKeyboardBackground(R.drawable.live_keyboard);
            }

            @Override
            public void onTextChanged(CharSequence text) {
                super.onTextChanged(text);
                operationLayout.getChatView().setLargeScreenHeaderStatus(LiveChatView.PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_EDIT_HEADER_STATUS, reward);
            }

            @Override
            public void onSend(CharSequence text) {
                super.onSend(text);
                if (WindowStyle.LARGE.equals(windowStyle)) {
                    onclickDanmaku = true;
                    if (!BigEmoji.containsCode(text == null ? "" : text.toString())) {
                        operationLayout.getChatView().getEditText().setText("");
                        isChat = false;
                        operationLayout.getChatView().hideInput();
                        operationLayout.getChatView().setLargeScreenHeaderStatus(LiveChatView.PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_DEFAULT_HEADER_STATUS, reward);
                        operationLayout.getChatView().setBackground(getResources().getDrawable(R.drawable.live_bg_bottom_bar));
                        operationLayout.getChatView().getChatHeader().setEmojiBackground(R.drawable.live_chat_big_emoj).setKeyboardBackground(R.drawable.live_big_keyboard);
                    }
                    EventBus.getDefault().post(new TextBean(text));
                }
            }

            @Override
            public void onHeaderReset() {
                super.onHeaderReset();
                operationLayout.getChatView().getChatHeader().animatePraise();
                EventBus.getDefault().post(new ReloadEvent());
            }

            @Override
            public void onAvatarClick() {
                super.onAvatarClick();
                if (!AccountManager.getInstance().isGuest() && liveParams != null) {
                    if (StringUtils3.isBlank(liveParams.getLiveId())) {
                        ApiClients.createRequest("https://stream-c.example/")
                                .create(LiveApi.class)
                                .getLiveDetail(liveParams.getStreamName(), liveParams.getVdoid())
                                .observe((LifecycleOwner) getContext(), new Observer<Resource2<String>>() {
                                    @Override
                                    public void onChanged(@Nullable Resource2<String> stringResource) {
                                        // Only successful replies are read; an error or a reply
                                        // without an integer liveId opens nothing.
                                        if (stringResource.isSuccess()) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(stringResource.data);
                                                int liveId = jsonObject.getInt("liveId");
                                                openReward("live" + liveId);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                    } else {
                        openReward("live" + liveParams.getLiveId());
                    }
                }
            }
        });

        // Reacts to the soft keyboard. Closing it while the emoji panel is not in use restores the
        // default chat bar. In the large layout, the screenshot and note buttons hide while typing
        // or while the emoji panel is open. Returning false leaves the change to other handlers.
        KeyboardUtils.observe((Activity) getContext(), new KeyboardUtils.ActivityCallback() {
            @Override
            public boolean onKeyboardChanged(Activity activity, boolean isKeyboardShowing, int keyboardHeight) {
                if (!isKeyboardShowing && !isChat) {
                    operationLayout.getChatView().setBackground(getResources().getDrawable(R.drawable.live_bg_bottom_bar));
                    operationLayout.getChatView().getChatHeader().setEmojiBackground(R.drawable.live_chat_big_emoj).setKeyboardBackground(R.drawable.live_big_keyboard);
                    operationLayout.getChatView().setLargeScreenHeaderStatus(LiveChatView.PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_DEFAULT_HEADER_STATUS, reward);
                    operationLayout.getChatView().hideInput();
                }
                if (windowStyle == WindowStyle.LARGE) {
                    operationLayout.setScreenShotVisibility(isKeyboardShowing || isChat ? View.GONE : View.VISIBLE)
                            .setWriteNoteVisibility(isKeyboardShowing || isChat ? View.GONE : View.VISIBLE);
                }
                return false;
            }
        });

        // The surface listener is attached last in initEvents, after all views have their
        // listeners.
        videoView.setSurfaceTextureListener(surfaceTextureListener);

        // Taps on empty danmaku space hide the report bubble. Taps on a message open the report
        // bubble for it.
        operationLayout.getDanmakuProxy().setClickListener(new IDanmakuView.OnDanmakuClickListener() {
            @Override
            public boolean onViewClick(IDanmakuView view) {
                reportView.setVisibility(GONE);
                EventBus.getDefault().post(new LoginEvent());
                return false;
            }

            @Override
            public boolean onDanmakuClick(IDanmakus touchedDanmakus) {
                if (windowStyle == WindowStyle.LARGE) {
                    final BaseDanmaku item = touchedDanmakus.last();
                    if (item != null) {
                        Object tag = item.getTag(1);
                        if (tag instanceof DanmakuTagModel) {
                            DanmakuTagModel danmakuTag = (DanmakuTagModel) tag;
                            if (AccountManager.getInstance().getAccount().getUid().equals(String.valueOf(danmakuTag.getSendUid()))) {
                                return true;
                            }
                            reportView.setReportText(item.text.toString());
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            // The bubble sits 50 dp below the message's top, horizontally centred;
                            // a message at top 120 px is placed at 120 px plus 50 dp.
                            layoutParams.setMargins(0, (int) item.getTop() + DisplayUtils.dp2px(getContext(), 50), 0, 0);
                            reportView.setLayoutParams(layoutParams);
                            reportView.setVisibility(View.VISIBLE);
                            // The bubble grows from zero to full size around its own centre over
                            // 500 ms.
                            ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                            scaleAnimation.setDuration(500);
                            reportView.setAnimation(scaleAnimation);
                            reportView.startAnimation(scaleAnimation);
                            reportDismissed = false;
                            // Reporting closes the bubble and opens the report screen for this
                            // danmaku item.
                            reportView.setOnReportListener(new LiveReportView.OnReportListener() {
                                @Override
                                public void onReport() {
                                    reportDismissed = true;
                                    startGroupReport(false, item);
                                    reportView.setVisibility(GONE);
                                }
                            });
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean onDanmakuLongClick(IDanmakus touchedDanmakus) {
                return false;
            }
        });
        // Registers this view for note completion through onFinished; onDestroy clears it.
        NoteLauncher.setCallback(this);
    }

    /**
     * Shows or hides the controls without the auto-hide variant of the hide branch.
     */
    private void updateControls(boolean showControls) {
        showControls(showControls, false);
    }

    /**
     * Any pending auto-hide is cancelled first, so showing the controls again restarts the
     * ten-second timer rather than adding a second one.
     */
    private void showControls(boolean showControls, boolean autoHide) {
        controlHandler.removeCallbacks(controlsRunnable);
        if (showControls) {
            controlsShown = !controlsShown;

            // The strip layout shows the bars but never chat, praise, reward or the note button.
            // The screenshot button depends on AppConfig.TOOLS_ENABLED, and forward depends on the
            // detail's forward flag.
            if (WindowStyle.NORMAL.equals(windowStyle)) {
                operationLayout.setTopBarVisibility(View.VISIBLE)
                        .setForwardVisibility(forward ? View.VISIBLE : View.GONE)
                        .setBottomBarVisibility(View.VISIBLE)
                        .setScreenShotVisibility(AppConfig.TOOLS_ENABLED ? View.VISIBLE : View.GONE)
                        .setWriteNoteVisibility(View.GONE)
                        .setRewardVisibility(View.GONE)
                        .setPraiseVisibility(View.GONE)
                        .setChatVisibility(View.GONE);

            } else if (WindowStyle.LARGE.equals(windowStyle)) {
                // The large layout hides the bottom bar and shows chat and praise. The reward
                // button appears only when reward is on and the status is not 0.
                operationLayout.setTopBarVisibility(View.VISIBLE)
                        .setForwardVisibility(forward ? View.VISIBLE : View.GONE)
                        .setBottomBarVisibility(View.GONE)
                        .setScreenShotVisibility(AppConfig.TOOLS_ENABLED ? View.VISIBLE : View.GONE)
                        .setWriteNoteVisibility(AppConfig.TOOLS_ENABLED ? View.VISIBLE : View.GONE)
                        .setRewardVisibility((lastLiveState != 0 && reward) ? View.VISIBLE : View.GONE)
                        .setPraiseVisibility(View.VISIBLE)
                        .setChatVisibility(View.VISIBLE);
                // The chat input is collapsed and restyled each time the large controls show,
                // which also ends any emoji panel session.
                isChat = false;
                operationLayout.getChatView().setLargeScreenHeaderStatus(LiveChatView.PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_DEFAULT_HEADER_STATUS, lastLiveState != 0 && reward);
                operationLayout.getChatView().hideInput();
                operationLayout.getChatView().setBackground(getResources().getDrawable(R.drawable.live_bg_bottom_bar));
                operationLayout.getChatView().getChatHeader().setEmojiBackground(R.drawable.live_chat_big_emoj).setKeyboardBackground(R.drawable.live_big_keyboard);
                operationLayout.getChatView().getEditText().requestFocus();
            }

            // Status 0 shows the reservation cover with its date inset 10 by 15 dp in the strip or
            // 9 by 65 dp in the large layout. Any other status hides the cover.
            if (lastLiveState == 0) {
                liveCover.setCover(reservationUrl)
                        .setReserveDate(reservationDate)
                        .setDateVisibility(StringUtils3.isBlank(reservationDate) ? View.GONE : View.VISIBLE)
                        .setDateMargins(windowStyle == WindowStyle.NORMAL ? DisplayUtils.dp2px(getContext(), 10) : DisplayUtils.dp2px(getContext(), 9),
                                windowStyle == WindowStyle.NORMAL ? DisplayUtils.dp2px(getContext(), 15) : DisplayUtils.dp2px(getContext(), 65))
                        .setVisibility(View.VISIBLE);
            } else {
                liveCover.setVisibility(View.GONE);
            }

            // The controls hide automatically after ten seconds through controlsRunnable.
            controlHandler.postDelayed(controlsRunnable, 10000);
        } else {
            // Hiding always removes the top and bottom bars and the screenshot and note buttons.
            controlsShown = !controlsShown;
            operationLayout.setTopBarVisibility(View.GONE)
                    .setBottomBarVisibility(View.GONE)
                    .setScreenShotVisibility(View.GONE)
                    .setWriteNoteVisibility(View.GONE);
            if (WindowStyle.LARGE.equals(windowStyle)) {
                // In the large layout the automatic hide keeps chat, praise and reward on screen,
                // while a manual hide also removes them and the cover date.
                if (autoHide) {
                    operationLayout.setRewardVisibility((lastLiveState != 0 && reward) ? View.VISIBLE : View.GONE)
                            .setPraiseVisibility(View.VISIBLE)
                            .setChatVisibility(View.VISIBLE);
                } else {
                    operationLayout.setRewardVisibility(View.GONE)
                            .setPraiseVisibility(View.GONE)
                            .setChatVisibility(View.GONE);
                    liveCover.setDateVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fetches the live detail and copies the reservation cover and date, reward and forward flags,
     * and, when missing, the pull address into this view. It refreshes the controls when either
     * flag is on and shows the deleted dialog when deleteInfo is non-zero.
     */
    private void getLiveDetail() {
        if (liveParams == null) {
            return;
        }
        ApiClients.createRequest("https://stream-b.example")
                .create(LiveApi.class)
                .getLiveDetail(liveParams.getStreamName(), liveParams.getVdoid())
                .observe((LifecycleOwner) getContext(), new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> stringResource) {
                        if (stringResource.isSuccess()) {
                            try {
                                JSONObject jsonObject = new JSONObject(stringResource.data);
                                // The data field is itself a JSON string, so it is parsed a second
                                // time, and its description is a JSON string read by Gson as
                                // LiveParams.
                                JSONObject data = new JSONObject(jsonObject.getString("data"));
                                String description = data.optString("description");
                                LiveParams liveParamsTmp = JsonParser.getGson().fromJson(description, LiveParams.class);
                                // A detail without a description parses to null.
                                if (liveParamsTmp == null) {
                                    return;
                                }
                                reservationUrl = liveParamsTmp.getCoverImgUrl();
                                reservationDate = liveParamsTmp.getYgDate();
                                // Only a value of exactly 1 turns reward or forward on.
                                reward = liveParamsTmp.getReward() == 1;
                                forward = liveParamsTmp.getForward() == 1;
                                // A live opened by its link knows only its stream; its pull address comes with the detail.
                                if (liveParams.getPullUrl() == null) {
                                    liveParams.setPullUrl(liveParamsTmp.getPullUrl());
                                }

                                if (reward || forward) {
                                    // The controls are re-shown so the newly allowed reward or
                                    // forward button appears.
                                    updateControls(true);
                                }
                                if (liveParamsTmp.getDeleteInfo() != 0) {
                                    dealLiveDeleted();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Asks for the live status and passes it to reloadStatus. An empty livestatus or a failed
     * request counts as STATE_NONE, which still keeps the poll going.
     */
    private void checkLiveStatus() {
        if (liveParams == null) {
            return;
        }

        // The stream name is captured at request time so reloadStatus can drop a reply that
        // belongs to a stream opened earlier.
        final String streamName = liveParams.getStreamName();
        ApiClients.createRequest("https://stream-c.example/")
                .create(LiveApi.class)
                .getLiveStatus(streamName, liveParams.getVdoid())
                .observe((LifecycleOwner) getContext(), new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> stringResource) {
                        if (stringResource.isSuccess()) {
                            try {
                                JSONObject jsonObject = new JSONObject(stringResource.data);
                                String liveStatus = jsonObject.optString("livestatus");
                                if (!StringUtils3.isEmpty(liveStatus)) {
                                    reloadStatus(streamName, Integer.parseInt(liveStatus));
                                } else {
                                    reloadStatus(streamName, STATE_NONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (stringResource.isError()) {
                            reloadStatus(streamName, STATE_NONE);
                        }
                    }
                });
    }

    /**
     * Sends an online heartbeat every 30 seconds while the status is neither 0 nor STATE_NONE. In
     * those two states it only reschedules itself. Guests and an unset liveParams neither send nor
     * reschedule, so the loop stops until the next onResume.
     */
    private void updateLiveHeartbeat() {
        if (liveParams != null && !AccountManager.getInstance().isGuest()) {
            int state = lastLiveState;
            if (state != 0 && state != STATE_NONE) {
                ApiClients.createRequest("https://stream-c.example/")
                        .create(LiveApi.class)
                        .updateOnlineCount(
                                liveParams.getStreamName(),
                                liveParams.getVdoid(),
                                AccountManager.getInstance().getAccount().getPuid(),
                                StringUtils3.isBlank(AccountManager.getInstance().getAccount().getPic()) ? "" : AccountManager.getInstance().getAccount().getPic(),
                                StringUtils3.isBlank(AccountManager.getInstance().getAccount().getName()) ? "" : AccountManager.getInstance().getAccount().getName(),
                                LivePlayerManager.getInstance().isReloading() ? "0" : "1",
                                StringUtils3.isBlank(liveParams.getCourseId()) ? "" : liveParams.getCourseId(),
                                StringUtils3.isBlank(liveParams.getFunconfig()) ? "" : liveParams.getFunconfig())
                        .observe((LifecycleOwner) getContext(), new Observer<Resource2<String>>() {
                            @Override
                            public void onChanged(@Nullable Resource2<String> stringResource) {
                                if (stringResource.isSuccess()) {
                                    // A successful heartbeat clears the resumable flag. Success
                                    // and error both reschedule the next beat after 30 seconds.
                                    LivePlayerManager.getInstance().setResumable(false);
                                    timeoutHandler.removeCallbacksAndMessages(null);
                                    timeoutHandler.postDelayed(heartbeatRunnable, 30 * 1000);
                                } else if (stringResource.isError()) {
                                    timeoutHandler.removeCallbacksAndMessages(null);
                                    timeoutHandler.postDelayed(heartbeatRunnable, 30 * 1000);
                                }
                            }
                        });
                return;
            }
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler.postDelayed(heartbeatRunnable, 30 * 1000);
        }
    }

    /**
     * Reports a watch of the live by its id. A true argument, which openLive passes from its
     * danmaku flag, skips the report. The reply is ignored.
     */
    private void updateLiveWatch(boolean isReset) {
        if (isReset) {
            return;
        }
        if (liveParams == null) {
            return;
        }

        ApiClients.createRequest("https://stream-a.example/")
                .create(LiveApi.class)
                .updateLiveWatch(liveParams.getLiveId())
                .observe((LifecycleOwner) getContext(), new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> stringResource) {

                    }
                });
    }

    /**
     * Reports the end of watching for this stream. Called when the status becomes 4 and from
     * onDestroy. The reply is ignored.
     */
    private void endWatch() {
        if (liveParams == null) {
            return;
        }

        ApiClients.createRequest("https://stream-a.example/")
                .create(LiveApi.class)
                .endWatch(liveParams.getStreamName(), liveParams.getVdoid())
                .observe((LifecycleOwner) getContext(), new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> stringResource) {

                    }
                });
    }

    /**
     * Stops playback and every timer so that polling, heartbeat and auto-hide stop while the
     * deleted notice is shown. The dialog cannot be cancelled, and confirming hands control to
     * pullListener with the manager marked as reloading.
     */
    private void dealLiveDeleted() {
        releaseControls();
        resetControls();

        controlHandler.removeCallbacksAndMessages(null);
        pollHandler.removeCallbacksAndMessages(null);
        timeoutHandler.removeCallbacksAndMessages(null);

        // 取消屏幕常亮
        this.setKeepScreenOn(false);

        final CustomerDialog customerDialog = new CustomerDialog(getContext());
        customerDialog.setTitleRes(R.string.live_tip);
        customerDialog.setMessageRes(R.string.live_deleted);
        customerDialog.setCancelable(false);
        customerDialog.setConfirmButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (pullListener != null) {
                    LivePlayerManager.getInstance().setReloading(true);
                    pullListener.onLiveStateChanged(liveParams);
                }
            }
        });
        customerDialog.show();
    }

    /**
     * Clears the anchor avatar and name and hides the status overlay; openLive fills the anchor in
     * again afterwards.
     */
    private void resetControls() {
        operationLayout.setAnchor("", null, "", null);

        statusView.setVisibility(GONE);
    }

    private void showVideoView() {
        videoView.setVisibility(View.VISIBLE);
    }

    private void hideVideoView() {
        videoView.setVisibility(View.GONE);
    }

    // 缓冲提示显示后延时重新拉流，当前未被调用
    private void scheduleStatusCheck() {
        controlHandler.removeCallbacksAndMessages(statusHide);
        if (LivePlayerManager.getInstance().isPrepared() && !LivePlayerManager.getInstance().isPaused()) {
            statusView.setBackgroundRes(R.color.transparent).setLoadingVisibility(View.VISIBLE).setTipVisibility(GONE).setRetryVisibility(GONE).setVisibility(View.VISIBLE);
            controlHandler.postDelayed(statusHide, 3000);
        }
    }

    /**
     * Applies one status reply. A reply of 1 for the open stream, with the player not yet
     * prepared, starts playback and schedules the next check in five seconds. A reply of 4 ends
     * playback and stops the poll.
     */
    private void reloadStatus(String streamName, int state) {
        // The state is recorded before the finishing check, so showControls and the heartbeat see
        // it even when the reply arrives while the activity closes.
        lastLiveState = state;
        if (CommonUtils.isFinishing(getContext())) {
            return;
        }

        // A reply for another stream is ignored, including for rescheduling, so a stale poll does
        // not restart the loop.
        if (liveParams != null && StringUtils3.isEqual(streamName, liveParams.getStreamName())) {
            if (state != STATE_NONE) {
                // 判断是否是自己的直播
                if (isSelfLive(liveParams)) {
                    return;
                }

                // Status 0 shows the reservation cover and stops any playback.
                if (state == 0) {
                    liveCover.setCover(reservationUrl)
                            .setReserveDate(reservationDate)
                            .setDateVisibility(StringUtils3.isBlank(reservationDate) ? View.GONE : View.VISIBLE)
                            .setDateMargins(windowStyle == WindowStyle.NORMAL ? DisplayUtils.dp2px(getContext(), 10) : DisplayUtils.dp2px(getContext(), 9),
                                    windowStyle == WindowStyle.NORMAL ? DisplayUtils.dp2px(getContext(), 15) : DisplayUtils.dp2px(getContext(), 65))
                            .setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                    releaseControls();
                } else if (state == 1) {
                    liveCover.setVisibility(View.GONE);
                    if (!LivePlayerManager.getInstance().isPrepared()) {
                        statusView.setBackgroundRes(R.color.transparent).setLoadingVisibility(View.VISIBLE).setTipVisibility(GONE).setRetryVisibility(GONE).setVisibility(View.VISIBLE);
                        startPlay();
                        statusView.setVisibility(View.GONE);
                    }
                } else if (state == 3) {
                    liveCover.setVisibility(View.GONE);
                    statusView.setBackgroundRes(R.color.black).setLoadingVisibility(View.VISIBLE).setTipVisibility(View.VISIBLE).setMessage(R.string.live_interrupting).setRetryVisibility(GONE).setVisibility(View.VISIBLE);
                    releaseControls();
                    reportJobFinished();
                } else if (state == 4) {
                    liveCover.setVisibility(View.GONE);
                    statusView.setBackgroundRes(R.color.black).setLoadingVisibility(View.GONE).setTipVisibility(View.VISIBLE).setMessage(R.string.live_finished).setRetryVisibility(View.VISIBLE).setVisibility(View.VISIBLE);
                    releaseControls();
                    endWatch();
                    reportJobFinished();
                }
            }

            // Every status except 4 schedules the next check in five seconds, after clearing any
            // check already queued.
            if (state != 4) {
                pollHandler.removeCallbacksAndMessages(null);
                pollHandler.postDelayed(statusRunnable, 5000);
            }
        }
    }

    /**
     * Sends the completion request named by jobFinishedUrl in funconfig. The manager's jobFinished
     * flag limits this to one success. A failed or unsuccessful response leaves the flag unset, so
     * a later status 3 or 4 tries again.
     */
    private void reportJobFinished() {
        if (!LivePlayerManager.getInstance().isJobFinished()) {
            if (liveParams == null) {
                return;
            }
            String funconfig = liveParams.getFunconfig();
            if (!StringUtils3.isEmpty(funconfig)) {
                try {
                    String jobFinishedUrl = new JSONObject(funconfig).optString("jobFinishedUrl");
                    if (!StringUtils3.isEmpty(jobFinishedUrl)) {
                        ApiClients.createRequest(ServerUrls.BASE_URL)
                                .create(LiveApi.class)
                                .fetchUrlBody(jobFinishedUrl)
                                .enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        if (response.isSuccessful()) {
                                            // The event is posted before the flag is set, both
                                            // only after an HTTP success.
                                            EventBus.getDefault().post(new JobFinishedEvent(liveParams));
                                            LivePlayerManager.getInstance().setJobFinished(true);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    }
                                });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Turns the params' puid into a string by concatenation; null params give null.
     */
    private String getPuid2(LiveParams liveParamsTmp) {
        if (liveParamsTmp == null) {
            return null;
        }
        return liveParamsTmp.getPuid() + "";
    }

    /**
     * Compares the anchor puid of these params with the current account's puid.
     */
    private boolean isSelfLive(LiveParams liveParams) {
        return liveParams != null && StringUtils3.isEqual(getPuid2(liveParams), AccountManager.getInstance().getAccount().getPuid());
    }

    /**
     * Does nothing unless the manager is prepared. Otherwise it stops the player and clears the
     * prepared flag, so a later status 1 starts playback again through startPlay.
     */
    private void releaseControls() {
        if (!LivePlayerManager.getInstance().isPrepared()) {
            return;
        }
        if (LivePlayerManager.getInstance().hasPlayer()) {
            LivePlayerManager.getInstance().getPlayer().stop();
        }
        LivePlayerManager.getInstance().setPrepared(false);
    }

    /**
     * Stops playback and clears the anchor before handing the params to pullListener with the
     * manager marked as reloading, then lets the screen sleep.
     */
    private void stopLive() {
        releaseControls();
        resetControls();
        if (pullListener != null) {
            LivePlayerManager.getInstance().setReloading(true);
            pullListener.onLiveStateChanged(liveParams);
        }
        setKeepScreenOn(false);
    }

    private void finishLive() {
        stopLive();
    }

    public void finish() {
        finishLive();
    }

    /**
     * Only while the player is prepared, not paused and actually playing, and with a listener set,
     * this asks the host to minimize through onLiveTitleChanged. resumeOnShow is cleared when
     * overlay drawing is allowed, so onPause will not pause playback.
     */
    private void minimize() {
        if (LivePlayerManager.getInstance().isPrepared() && !LivePlayerManager.getInstance().isPaused()
                && LivePlayerManager.getInstance().hasPlayer() && LivePlayerManager.getInstance().getPlayer().isPlaying()
                && pullListener != null) {
            resumeOnShow = !OverlayPermission.canDrawOverlays(getContext());
            pullListener.onLiveTitleChanged(liveParams, source);
        }
    }

    /**
     * Returns the player's current position formatted by TimeUtils, or "0" when no player exists.
     */
    public String getDanmakuTimeBySecond() {
        return LivePlayerManager.getInstance().hasPlayer()
                ? TimeUtils.formatSeconds(LivePlayerManager.getInstance().getPlayer().getCurrentPosition()) : "0";
    }

    /**
     * A RefreshEvent minimizes the player when it is playing.
     */
    @Subscribe
    public void closeLive(RefreshEvent refreshEvent) {
        minimize();
    }

    /**
     * A StopEvent enables chat, praise and emoji in the chat header and switches the input
     * background.
     */
    @Subscribe
    public void initChatForbidden(StopEvent stopEvent) {
        operationLayout.getChatView().getChatHeader().setup()
                .setChatEnabled(true).setPraiseEnabled(true).setEmojiEnabled(true)
                .apply().setInputBackground(R.drawable.bg_live_chat_input);
    }

    /**
     * The checked flag of the event decides whether chat input is blocked.
     */
    @Subscribe
    public void updateChatForbidden(CheckBean checkBean) {
        chatForbidden = checkBean.getChecked();

        setChatForbidden();
    }

    /**
     * The event's name carries the praise count text that is shown.
     */
    @Subscribe
    public void updatePraiseCount(NameBean praiseCountEvent) {
        operationLayout.setPraiseCount(praiseCountEvent.getName());
    }

    /**
     * A visible flag switches the chat header between the verifiable and not verifiable states.
     */
    @Subscribe
    public void updateVerifiableStatus(VisibleBean verifiableEvent) {
        operationLayout.getChatView().setHeaderStatus(verifiableEvent.getVisible()
                ? LiveChatView.HeaderStatus.CHAT_VERIFIABLE : LiveChatView.HeaderStatus.CHAT_NOT_VERIFIABLE);
    }

    /**
     * Forbidding chat also collapses any open input; allowing it leaves the input as it is.
     */
    private void setChatForbidden() {
        if (chatForbidden) {
            operationLayout.getChatView().setHeaderStatus(LiveChatView.HeaderStatus.PULL_CHAT_FORBIDDEN);
            operationLayout.getChatView().hideInput();
        } else {
            operationLayout.getChatView().setHeaderStatus(LiveChatView.HeaderStatus.PULL_CHAT_NOT_FORBIDDEN);
        }
    }

    /**
     * ShareInfo fields carry a chat message: the title is the text, the url is the sender uid and
     * the cover is the message id, stored in the danmaku tag that onDanmakuClick and toMessageJson
     * read.
     */
    @Subscribe
    public void onAddDanmakuEvent(ShareInfo info) {
        final CharSequence content = info.getTitle();
        final String name = info.getUrl();
        final String imgPath = info.getCover();

        // The echo of the viewer's own message is drawn even when the view is not shown, and the
        // flag is consumed whichever layout is active.
        if (onclickDanmaku) {
            if (WindowStyle.LARGE.equals(windowStyle)) { // 大屏
                BaseDanmaku item = operationLayout.getDanmakuProxy().createDanmaku(content);
                DanmakuTagModel danmakuTag = new DanmakuTagModel();
                danmakuTag.setMessageId(imgPath);
                danmakuTag.setMessage(content);
                danmakuTag.setSendUid(name);
                item.setTag(1, danmakuTag);
                operationLayout.getDanmakuProxy().addDanmaku(item);
            }
            onclickDanmaku = false;
        } else {
            // Other messages are drawn only while the view is shown and in the large layout.
            if (isShown()) {
                if (WindowStyle.LARGE.equals(windowStyle)) { // 大屏
                    CharSequence add = info.getTitle();
                    BaseDanmaku item = operationLayout.getDanmakuProxy().createDanmaku(add);
                    DanmakuTagModel danmakuTag = new DanmakuTagModel();
                    danmakuTag.setMessageId(imgPath);
                    danmakuTag.setMessage(content);
                    danmakuTag.setSendUid(name);
                    item.setTag(1, danmakuTag);
                    operationLayout.getDanmakuProxy().addDanmaku(item);
                }
            }
        }
    }

    /**
     * Unregisters from EventBus when the view leaves the window; the player itself is released
     * only by onDestroy.
     */
    @Override
    public void onDetachedFromWindow() {
        unregisterEventBus();
        super.onDetachedFromWindow();
    }

    public void setOnPullListener(LiveStateListener pullListener) {
        this.pullListener = pullListener;
    }

    /**
     * Back handling. In the large layout a landscape video only notifies the listener, while a
     * portrait video also returns to the strip. In the strip, active playback asks the host to
     * minimize. Otherwise the live is finished.
     */
    private void topBar() {
        if (WindowStyle.LARGE.equals(windowStyle)) {
            if (LivePlayerManager.getInstance().getVideoWidth() > LivePlayerManager.getInstance().getVideoHeight()) {
                if (pullListener != null) {
                    pullListener.onControlsChanged(true, false, false, false);
                }
            } else {
                if (pullListener != null) {
                    pullListener.onControlsChanged(true, false, false, false);
                }
                setWindowStyle(WindowStyle.NORMAL);
            }
        } else if (LivePlayerManager.getInstance().isPrepared() && !LivePlayerManager.getInstance().isPaused()
                && LivePlayerManager.getInstance().hasPlayer() && LivePlayerManager.getInstance().getPlayer().isPlaying()) {
            if (pullListener != null) {
                resumeOnShow = !OverlayPermission.canDrawOverlays(getContext());
                pullListener.onLiveTitleChanged(liveParams, source);
            }
        } else {
            finishLive();
        }
    }

    /**
     * Back is always consumed, so the host should not handle it again.
     */
    public boolean onBackPressed() {
        topBar();
        return true;
    }

    /**
     * Guests cannot forward. With overlay drawing allowed the live is forwarded and minimized.
     * With the float view setting off it is forwarded without minimizing. Otherwise overlay
     * permission is requested; cancelling turns the float view setting off, and neither callback
     * forwards.
     */
    private void forwardLive() {
        if (!AccountManager.getInstance().isGuest()) {
            if (OverlayPermission.canDrawOverlays(getContext())) {
                forwardToChat();
                minimize();
            } else if (!LiveLauncher.isFloatViewOpen(getContext())) {
                forwardToChat();
            } else {
                OverlayPermission.requestOverlayPermission(getContext(), new OverlayPermission.OverlayCallback() {
                    @Override
                    public void onCancel() {
                        LiveLauncher.setFloatViewOpen(getContext(), false);
                    }

                    @Override
                    public void onConfirm() {
                    }
                });
            }
        }
    }

    /**
     * Wraps the params and source as a chat attachment with source type 9 and opens the forward
     * flow.
     */
    private void forwardToChat() {
        Attachment attachment = AttachmentFactory.liveParamsAttachment(liveParams, source);
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(attachment);
        AttachmentFactory.forward(getContext(), sourceData);
    }

    /**
     * Uses the same permission check as forwardLive, then shares a note with a screenshot, without
     * minimizing.
     */
    private void shareScreenShot() {
        if (OverlayPermission.canDrawOverlays(getContext())) {
            shareToNote(true);
        } else if (!LiveLauncher.isFloatViewOpen(getContext())) {
            shareToNote(true);
        } else {
            OverlayPermission.requestOverlayPermission(getContext(), new OverlayPermission.OverlayCallback() {
                @Override
                public void onCancel() {
                    LiveLauncher.setFloatViewOpen(getContext(), false);
                }

                @Override
                public void onConfirm() {
                }
            });
        }
    }

    /**
     * Uses the same permission check, then shares a note without a screenshot.
     */
    private void shareNote() {
        if (OverlayPermission.canDrawOverlays(getContext())) {
            shareToNote(false);
        } else if (!LiveLauncher.isFloatViewOpen(getContext())) {
            shareToNote(false);
        } else {
            OverlayPermission.requestOverlayPermission(getContext(), new OverlayPermission.OverlayCallback() {
                @Override
                public void onCancel() {
                    LiveLauncher.setFloatViewOpen(getContext(), false);
                }

                @Override
                public void onConfirm() {
                }
            });
        }
    }

    /**
     * The note source id joins stream name and vdoid, for example "abc" and 7 give "abc_7". The
     * screenshot is saved under a name that carries the elapsed realtime, and it is attached only
     * when a player exists.
     */
    private void shareToNote(boolean withScreenShot) {
        String sourceId = liveParams.getStreamName() + "_" + liveParams.getVdoid();
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(AttachmentFactory.liveAttachment(new Gson().toJson(liveParams), liveParams.getLiveTitle()));
        ArrayList<ForwardPictureInfo> pictures = new ArrayList<>();
        if (withScreenShot) {
            ForwardPictureInfo picInfo = new ForwardPictureInfo();
            if (LivePlayerManager.getInstance().hasPlayer()) {
                Bitmap screenShot = LivePlayerManager.getInstance().getPlayer().getScreenShot();
                String path = PathUtils.getImagePath("live_screenshot_" + SystemClock.elapsedRealtime());
                CommonUtils.saveBitmap(screenShot, path);
                picInfo.setLocalPath(path);
                pictures.add(picInfo);
            }
        }
        // When a forward selection callback is waiting, the attachments and pictures go to it and
        // the view minimizes instead of opening the note editor.
        if (ForwardSelectionHolder.getInstance().getCallback() != null) {
            ForwardSelectionHolder.getInstance().getCallback().onForwardSelected(pictures, attachments);
            minimize();
            return;
        }
        shareManager.launchNote(11, sourceId, attachments, false, true, true, false, true, pictures, Codes.FROM_LIVE);
    }

    /**
     * Builds the menu from the current orientation, layout style and danmaku setting. Changing the
     * danmaku setting stores it in the manager and shows or hides danmaku at once. The report item
     * opens a live report for the liveId.
     */
    private void showMenu() {
        LiveDialogParams menuParams = new LiveDialogParams();
        WindowManager mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        boolean landscape = metrics.widthPixels > metrics.heightPixels;
        menuParams.setLandscape(landscape);
        menuParams.setWindowStyle(windowStyle);
        menuParams.setLiveType(LiveType.PLAY);
        menuParams.setDanmakuEnabled(LivePlayerManager.getInstance().isDanmakuEnabled());
        // Size by case: landscape gives playerHeight by -1, the portrait strip gives -1 by 118 dp,
        // and the portrait large layout gives -1 by playerHeight.
        menuParams.setSize(landscape ? new int[]{playerHeight, -1}
                : WindowStyle.NORMAL == windowStyle ? new int[]{-1, DisplayUtils.dp2px(getContext(), 118.0F)} : new int[]{-1, playerHeight});
        menuPopup = new LiveReplayDialog(getContext(), menuParams, new StreamCallbackAdapter() {
            @Override
            public void onStateChanged(boolean enabled) {
                super.onStateChanged(enabled);
                LivePlayerManager.getInstance().setDanmakuEnabled(enabled);
                if (enabled) {
                    operationLayout.getDanmakuProxy().showDanmaku();
                } else {
                    operationLayout.getDanmakuProxy().hideDanmaku();
                }
            }

            @Override
            public void onClose() {
                super.onClose();
                if (menuPopup != null) {
                    menuPopup.dismissDialog();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (menuPopup != null) {
                    menuPopup.dismissDialog();
                }
                startGroupReport(true, liveParams.getLiveId());
            }
        });
        menuPopup.showDialog();
        // Opening the menu hides the controls.
        updateControls(false);
    }

    /**
     * Opens the reward list for this stream. The count is read back from the shown text by
     * dropping its last character, so "12人" set by getRewardCount gives 12.
     */
    private void openRewardList() {
        Intent intent = new Intent(getContext(), TorviLinListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("byUid", null);
        bundle.putString("byPuid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putInt("category", 12);
        bundle.putString("sid", liveParams.getStreamName());
        bundle.putInt("torviLinCount", Integer.valueOf(operationLayout.getRewardCount().subSequence(0, operationLayout.getRewardCount().length() - 1).toString()));
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    /**
     * Flips between the strip and the large layout; the large switch runs after a 200 ms delay.
     */
    private void toggleWindowStyle() {
        if (WindowStyle.NORMAL.equals(windowStyle)) {
            setWindowStyle(WindowStyle.LARGE);
        } else {
            setWindowStyle(WindowStyle.NORMAL);
        }
    }

    /**
     * Pauses the player only when resumeOnShow is set and the player is prepared. The status poll,
     * heartbeat and danmaku are always paused.
     */
    public void onPause() {
        if (resumeOnShow && LivePlayerManager.getInstance().hasPlayer() && LivePlayerManager.getInstance().isPrepared()) {
            LivePlayerManager.getInstance().getPlayer().pause();
            LivePlayerManager.getInstance().setPaused(true);
        }
        timeoutHandler.removeCallbacksAndMessages(null);
        pollHandler.removeCallbacksAndMessages(null);
        operationLayout.getDanmakuProxy().pauseDanmaku();
    }

    /**
     * Restarts a prepared player, then starts the status check and heartbeat immediately instead
     * of waiting for their timers, and resumes danmaku.
     */
    public void onResume() {
        if (LivePlayerManager.getInstance().hasPlayer() && LivePlayerManager.getInstance().isPrepared()) {
            LivePlayerManager.getInstance().getPlayer().start();
            LivePlayerManager.getInstance().setPaused(false);
        }
        checkLiveStatus();
        updateLiveHeartbeat();
        operationLayout.getDanmakuProxy().resumeDanmaku();
    }

    /**
     * Rotation to landscape always applies the large layout and reports the new container size to
     * the listener.
     */
    public void onLandscape() {
        if (menuPopup != null) {
            menuPopup.dismissDialog();
        }
        largeScreen();
        if (pullListener != null) {
            pullListener.onWindowChanged(liveParams, windowStyle, playerContent.getWidth(), playerContent.getHeight());
        }
    }

    /**
     * Rotation to portrait returns to the strip, which reports its own size.
     */
    public void onPortrait() {
        if (menuPopup != null) {
            menuPopup.dismissDialog();
        }
        smallScreen();
    }

    /**
     * Called when the note editor finishes; the view minimizes only if overlay drawing is allowed.
     */
    @Override
    public void onFinished() {
        if (OverlayPermission.canDrawOverlays(getContext())) {
            minimize();
        }
    }

    /**
     * Stops all three timers, ends the watch, removes the player listener, releases the shared
     * player and the danmaku views, and clears the note callback. EventBus is unregistered
     * separately in onDetachedFromWindow.
     */
    public void onDestroy() {
        controlHandler.removeCallbacksAndMessages(null);
        pollHandler.removeCallbacksAndMessages(null);
        timeoutHandler.removeCallbacksAndMessages(null);
        endWatch();
        LivePlayerManager.getInstance().removeListener(playerListener);
        if (LivePlayerManager.getInstance().hasPlayer()) {
            LivePlayerManager.getInstance().release();
        }
        operationLayout.getDanmakuProxy().releaseDanmaku();
        NoteLauncher.clearCallback();
    }

    /**
     * NORMAL applies the strip at once. LARGE posts a LoginEvent and switches after 200 ms, so
     * windowStyle still reads NORMAL during that delay.
     */
    private void setWindowStyle(final WindowStyle newStyle) {
        switch (newStyle) {
            case NORMAL:
                smallScreen();
                break;
            case LARGE:
                EventBus.getDefault().post(new LoginEvent());
                controlHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchToLarge();
                    }
                }, 200);
                break;
            default:
                break;
        }
    }

    /**
     * For a landscape video only the listener is told, with onControlsChanged(false, false, true,
     * false); largeScreen is not called here, and onLandscape is the path that calls it. A
     * portrait or unknown-size video gets the large layout here at once.
     */
    private void switchToLarge() {
        if (LivePlayerManager.getInstance().getVideoWidth() > LivePlayerManager.getInstance().getVideoHeight()) {
            if (pullListener != null) {
                pullListener.onControlsChanged(false, false, true, false);
            }
        } else {
            if (pullListener != null) {
                pullListener.onControlsChanged(true, false, false, false);
            }
            largeScreen();
            if (pullListener != null) {
                pullListener.onWindowChanged(liveParams, windowStyle, playerContent.getWidth(), playerContent.getHeight());
            }
        }
    }

    /**
     * With a known video size the video takes the strip height and a width from the aspect ratio,
     * scaled down if wider than the screen. On a 1080 px screen with playerHeight 607, a 1920x1080
     * video becomes 1079 by 607, a 720x1280 video 341 by 607, and a 2560x1080 video 1080 by 455.
     */
    private void smallScreen() {
        windowStyle = WindowStyle.NORMAL;
        if (LivePlayerManager.getInstance().getVideoWidth() > 0 && LivePlayerManager.getInstance().getVideoHeight() > 0) {
            int width = playerHeight;
            int height = playerHeight;
            width = (int) (height * ((float) LivePlayerManager.getInstance().getVideoWidth() / (float) LivePlayerManager.getInstance().getVideoHeight()));
            if (width > screenWidth) {
                height = (int) (height * ((float) screenWidth / (float) width));
                width = screenWidth;
            }
            ViewGroup.LayoutParams layoutParams1 = playerContent.getLayoutParams();
            layoutParams1.width = -1;
            layoutParams1.height = playerHeight;
            playerContent.setLayoutParams(layoutParams1);
            playerContent.setBackgroundColor(getContext().getResources().getColor(R.color.black));

            ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            videoView.setLayoutParams(layoutParams);
            showVideoView();
            playerContent.invalidate();
        } else {
            // Before the size is known the width follows the screen's ratio: 1080 x 2340 with an
            // 80 px status bar gives 1080 * 607 / 2260 = 290.
            int height = playerHeight;
            int width = (int) ((float) screenWidth * (float) height / (screenHeight - statusBarHeight));

            ViewGroup.LayoutParams layoutParams1 = playerContent.getLayoutParams();
            layoutParams1.width = -1;
            layoutParams1.height = playerHeight;
            playerContent.setLayoutParams(layoutParams1);
            playerContent.setBackgroundColor(getContext().getResources().getColor(R.color.black));

            ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            videoView.setLayoutParams(layoutParams);
            showVideoView();
            playerContent.invalidate();
        }

        // Leaving the large layout closes any report bubble, hides danmaku and shows the controls
        // again.
        reportDismissed = true;

        operationLayout.getDanmakuProxy().hideDanmaku();
        reportView.setVisibility(View.GONE);
        updateControls(true);

        if (pullListener != null) {
            // The reported height is playerHeight rather than the measured height, because the new
            // layout params may not be measured yet.
            pullListener.onWindowChanged(liveParams, windowStyle, playerContent.getWidth(), playerHeight);
        }
    }

    /**
     * Fills the window with the video scaled to the display minus the status bar. Danmaku follows
     * the manager setting, and the report bubble comes back if it was open.
     */
    private void largeScreen() {
        windowStyle = WindowStyle.LARGE;

        // These locals shadow the fields, so the fresh measurement after rotation does not change
        // the stored screen size.
        int screenWidth = 0;
        int screenHeight = 0;

        WindowManager mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (mWindowManager != null) {
            mWindowManager.getDefaultDisplay().getMetrics(metrics);
        }
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels - statusBarHeight;

        int videoWidth = screenWidth;
        int videoHeight = screenHeight;

        ViewGroup.LayoutParams layoutParams1 = playerContent.getLayoutParams();
        layoutParams1.width = -1;
        layoutParams1.height = -1;
        playerContent.setLayoutParams(layoutParams1);
        playerContent.setBackgroundColor(getContext().getResources().getColor(R.color.black));


        playerContent.invalidate();

        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();

        // The video takes the available height and a width from its aspect ratio, capped at the
        // screen width. On a 2340 x 1080 display with an 80 px status bar, a 1920x1080 video
        // becomes 1777 by 1000.
        videoWidth = (int) (screenHeight * ((float) LivePlayerManager.getInstance().getVideoWidth() / (float) LivePlayerManager.getInstance().getVideoHeight()));
        if (videoWidth > screenWidth) {
            videoHeight = (int) (screenHeight * ((float) screenWidth / (float) videoWidth));
            videoWidth = screenWidth;
        }

        layoutParams.width = videoWidth;
        layoutParams.height = videoHeight;
        videoView.setLayoutParams(layoutParams);
        showVideoView();

        if (LivePlayerManager.getInstance().isDanmakuEnabled()) {
            operationLayout.getDanmakuProxy().showDanmaku();
        } else {
            operationLayout.getDanmakuProxy().hideDanmaku();
        }
        reportView.setVisibility(reportDismissed ? View.GONE : View.VISIBLE);

        // 获取打赏人数
        getRewardCount();

        updateControls(true);
    }

    /**
     * Requests the number of reward senders for this stream and shows it with a "人" suffix, for
     * example an allCount of 12 shows "12人", which openRewardList parses back.
     */
    private void getRewardCount() {
        if (liveParams == null) {
            return;
        }
        // giftShown guards against overlapping reward-count requests. It is set before the request
        // and cleared when a reply arrives or the request fails.
        if (giftShown) {
            return;
        }
        // 请求进行中，避免重复请求
        giftShown = true;

        ApiClients.createAuthorizedRequest("https://wallet.example/", true)
                .create(LiveApi.class)
                .getRewardUserList(AccountManager.getInstance().getAccount().getUid(), "12", liveParams.getStreamName(), "1", "3")
                .observe((LifecycleOwner) getContext(), new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> stringResource) {
                        // The guard is cleared on any success, and again on a parsed status of 1,
                        // so the next request is allowed even when the reply cannot be parsed.
                        if (stringResource.isSuccess()) {
                            giftShown = false;
                            if (!StringUtils3.isEmpty(stringResource.data)) {
                                Result result = new Result();
                                result.setRawData(stringResource.data);
                                DataParser.parseList(getContext(), result, TorviLin.class);
                                if (result.getStatus() == 1) {
                                    ListData listData = (ListData) result.getData();
                                    operationLayout.setRewardCount(listData.getAllCount() + "人");
                                    giftShown = false;
                                }
                            }
                        } else if (stringResource.isError()) {
                            giftShown = false;
                        }
                    }
                });
    }

    /**
     * Both the avatar and the name open the same user page for the anchor puid.
     */
    private void showAnchorInfo(final String puid, String iconUrl, String userName) {
        operationLayout.setAnchor(iconUrl, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserInfo(puid);
            }
        }, userName, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserInfo(puid);
            }
        });
    }

    /**
     * Guests get nothing. Otherwise it uses the same overlay permission check as forwardLive: with
     * permission it opens the profile and minimizes, with the float view off it only opens the
     * profile, and otherwise it asks for permission.
     */
    private void openUserInfo(String puid) {
        if (!AccountManager.getInstance().isGuest()) {
            if (OverlayPermission.canDrawOverlays(getContext())) {
                UserInfoLauncher.openUserInfoByIds(getContext(), null, puid);
                minimize();
            } else if (!LiveLauncher.isFloatViewOpen(getContext())) {
                UserInfoLauncher.openUserInfoByIds(getContext(), null, puid);
            } else {
                OverlayPermission.requestOverlayPermission(getContext(), new OverlayPermission.OverlayCallback() {
                    @Override
                    public void onCancel() {
                        LiveLauncher.setFloatViewOpen(getContext(), false);
                    }

                    @Override
                    public void onConfirm() {
                    }
                });
            }
        }
    }

    /**
     * Opens the reward web page with POST fields: the anchor puid from getPuid2, the given sid
     * such as "live42", and the reward params serialized as JSON. Any exception is only printed,
     * so the page then simply does not open.
     */
    private void openReward(String url) {
        try {
            TorviLinParam torviLinParam = new TorviLinParam();
            torviLinParam.setAppid("1");
            torviLinParam.setName(liveParams.getViewerName());
            torviLinParam.setDiscription(getContext().getString(R.string.live_reward));
            torviLinParam.setStype("8");
            torviLinParam.setSid(liveParams.getStreamName());
            torviLinParam.setLiveInfo(liveParams);

            Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
            WebViewerParams webViewerParams = new WebViewerParams();
            webViewerParams.setTitle(getContext().getString(R.string.common_reward));
            webViewerParams.setUrl(ApiUrls2.getPurseUrl());
            webViewerParams.setUseClientTool(2);
            HashMap<String, String> postMap = new LinkedHashMap<>();
            postMap.put("category", "12");
            postMap.put("puid", getPuid2(liveParams));
            postMap.put("sid", url);
            postMap.put("res", JsonParser.getGson().toJson(torviLinParam));
            webViewerParams.setPostFields(postMap);

            intent.putExtra("webViewerParams", webViewerParams);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null argument only shows a toast. Otherwise it stores the params and source, applies the
     * strip and shows the anchor, then requests the live detail and the watch report.
     */
    public void openLive(LiveParams liveParams, String source, boolean danmaku) throws LiveException {
        if (liveParams == null) {
            ToastUtils2.showToast(getContext(), R.string.live_params_empty);
            return;
        }

        this.liveParams = liveParams;
        this.source = source;

        if (pullListener != null) {
            pullListener.onControlsChanged(true, false, false, false);
        }

        // The strip is applied before the anchor is reset and filled in.
        setWindowStyle(WindowStyle.NORMAL);

        resetControls();

        showAnchorInfo(getPuid2(this.liveParams), this.liveParams.getIconUrl(), this.liveParams.getUserName());
        // 加载动画
        if (!LivePlayerManager.getInstance().isPrepared()) {
            statusView.setBackgroundRes(R.color.transparent).setLoadingVisibility(View.VISIBLE).setTipVisibility(GONE).setRetryVisibility(GONE).setVisibility(View.VISIBLE);
            hideVideoView();
        }
        getLiveDetail();
        updateLiveWatch(danmaku);
    }

    /**
     * Opens the report screen for either the live, with the liveId as the source id, or a danmaku,
     * with the tag's message id. Both carry the params as JSON, and a danmaku also carries its
     * message. Other targets, or a danmaku without a tag, send only the account and type.
     */
    private <T> void startGroupReport(boolean isLive, T target) {
        Intent intent = new Intent(getContext(), GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type", isLive ? "live" : "danmaku");
        if (target instanceof String) {
            bundle.putString("sourceIdstr", String.valueOf(target));
            try {
                JSONObject object = new JSONObject();
                object.putOpt("liveParams", new JSONObject(JsonParser.getGson().toJson(liveParams, LiveParams.class)));
                bundle.putString("sourceContent", object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (target instanceof BaseDanmaku) {
            Object tag = ((BaseDanmaku) target).getTag(1);
            if (tag instanceof DanmakuTagModel) {
                DanmakuTagModel danmakuTag = (DanmakuTagModel) tag;
                bundle.putString("sourceIdstr", danmakuTag.getMessageId());
                try {
                    JSONObject object = new JSONObject();
                    object.putOpt("liveParams", new JSONObject(JsonParser.getGson().toJson(liveParams, LiveParams.class)));
                    object.putOpt("message", toMessageJson(danmakuTag));
                    bundle.putString("sourceContent", object.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        intent.putExtra("args", bundle);
        getContext().startActivity(intent);
    }

    /**
     * The message text is split at the full-width colon, and the part after it is kept. For
     * example "sender：hello" gives "hello". Text with no colon or with more than one colon adds no
     * message key, while a null message adds an empty one.
     */
    private JSONObject toMessageJson(DanmakuTagModel danmakuTag) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("sendUid", danmakuTag.getSendUid());
            object.put("messageId", danmakuTag.getMessageId());
            if (danmakuTag.getMessage() != null) {
                // 消息格式为“发送人：内容”
                String[] parts = danmakuTag.getMessage().toString().split("\uff1a");
                if (parts.length == 2) {
                    object.put("message", parts[1]);
                }
            } else {
                object.put("message", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Creates the shared player for this context and registers playerListener; onDestroy undoes
     * both.
     */
    private void initKSYPlayer() {
        // 初始化Player
        LivePlayerManager.getInstance().initPlayer(getContext());
        LivePlayerManager.getInstance().addListener(playerListener);
    }

    private void startPlay() {
        // Before its detail arrives a live opened by its link has no pull address; a later status poll plays it.
        playUrl(liveParams.getPullUrl() == null ? null : liveParams.getPullUrl().getRtmpPullUrl());
    }

    /**
     * Blank addresses, or no player, start nothing. The prepared flag is set right after
     * prepareAsync, before onPrepared arrives, so status polls during preparation do not start a
     * second time. Exceptions are only logged.
     */
    private void playUrl(String url) {
        try {
            if (url != null && url.trim().length() != 0 && LivePlayerManager.getInstance().hasPlayer()) {
                LivePlayerManager.getInstance().open(url);
                LivePlayerManager.getInstance().getPlayer().prepareAsync();
                LivePlayerManager.getInstance().setPrepared(true);
            }
        } catch (Exception e) {
            Logger.error("live_tag", Log.getStackTraceString(e));
        }
    }

    /**
     * Applies the player's callbacks to this view: layout on size, overlay on buffering and
     * reload, and a reload of the pull address on error.
     */
    public class PlayerListener implements OnPlayerStateListener {
        @Override
        public void onCompletion() {
        }

        @Override
        public void onPrepared() {
            statusView.setVisibility(View.GONE);
            if (LivePlayerManager.getInstance().hasPlayer()) {
                LivePlayerManager.getInstance().setVideoWidth(LivePlayerManager.getInstance().getPlayer().getVideoWidth());
                LivePlayerManager.getInstance().setVideoHeight(LivePlayerManager.getInstance().getPlayer().getVideoHeight());
                if (LivePlayerManager.getInstance().getVideoWidth() > 0 && LivePlayerManager.getInstance().getVideoHeight() > 0) {
                    // Reapplying NORMAL also makes the video visible again after openLive hid it.
                    setWindowStyle(windowStyle);
                }
                Logger.debug("live_tag", "Video Width : " + LivePlayerManager.getInstance().getVideoWidth() + " Height : " + LivePlayerManager.getInstance().getVideoHeight());
                LivePlayerManager.getInstance().getPlayer().setVideoScalingMode(1);
                LivePlayerManager.getInstance().getPlayer().start();
            }
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
            if (width > 0 && height > 0 && (width != LivePlayerManager.getInstance().getVideoWidth() || height != LivePlayerManager.getInstance().getVideoHeight())) {
                LivePlayerManager.getInstance().setVideoWidth(iMediaPlayer.getVideoWidth());
                LivePlayerManager.getInstance().setVideoHeight(iMediaPlayer.getVideoHeight());
                switch (windowStyle) {
                    case LARGE:
                        if (LivePlayerManager.getInstance().getVideoWidth() > LivePlayerManager.getInstance().getVideoHeight()) {
                            largeScreen();
                            if (pullListener != null) {
                                pullListener.onWindowChanged(liveParams, windowStyle, playerContent.getWidth(), playerContent.getHeight());
                            }
                            if (pullListener != null) {
                                pullListener.onControlsChanged(false, false, true, false);
                            }
                        } else {
                            EventBus.getDefault().post(new LoginEvent());
                            largeScreen();
                            if (pullListener != null) {
                                pullListener.onWindowChanged(liveParams, windowStyle, playerContent.getWidth(), playerContent.getHeight());
                            }
                        }
                        break;
                    case NORMAL:
                        smallScreen();
                        break;
                    default:
                        break;
                }

                if (LivePlayerManager.getInstance().hasPlayer()) {
                    LivePlayerManager.getInstance().getPlayer().setVideoScalingMode(1);
                }
            }
        }

        @Override
        public void onError(int what, int extra) {
            if (LivePlayerManager.getInstance().hasPlayer()) {
                LivePlayerManager.getInstance().getPlayer().reload(liveParams.getPullUrl().getRtmpPullUrl(), false);
            }
        }

        @Override
        public void onReloadStart() {
            if (LivePlayerManager.getInstance().getPlayer() == null) {
                return;
            }

            statusView.setBackgroundRes(R.color.transparent).setLoadingVisibility(View.VISIBLE).setTipVisibility(GONE).setRetryVisibility(GONE).setVisibility(View.VISIBLE);
        }

        @Override
        public void onReloadSuccess() {
            statusView.setVisibility(View.GONE);
        }

        @Override
        public void onBufferingStart() {
            statusView.setBackgroundRes(R.color.transparent).setLoadingVisibility(View.VISIBLE).setTipVisibility(GONE).setRetryVisibility(GONE).setVisibility(View.VISIBLE);
        }

        @Override
        public void onBufferingEnd() {
            statusView.setVisibility(View.GONE);
        }
    }
}
