/*
 * Plays one video source through the engine that getVideoManager returns, draws it on a
 * TextureView made fresh for each prepare, and runs the on-screen controls over it. A play request
 * goes startPlayLogic, then an optional Wi-Fi dialog, then startPrepare. startPrepare makes this
 * view the engine's listener, resets the previous listener if it is another player of this type,
 * and sets PREPARING; engine callbacks (onPrepared, onInfo, onError, onAutoCompletion) then move
 * currentState. Every state change passes through setStateAndUi, which mirrors the state to the
 * engine, starts or stops the 300 ms progress poll and picks the control layout. The seek bar and
 * a horizontal drag on the picture both seek only when canSeek allows it.
 */
package com.elnoren.videoplayer.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.view.CXSpeedView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import app.core.player.listener.callback.ScreenshotCallback;
import app.core.video.manager.IjkVideoManager;
import app.core.video.manager.VideoManager;
import app.core.video.player.listener.VideoAllCallBack;
import app.core.video.player.listener.VideoProgressListener;
import app.core.video.player.listener.VisibilityListener;
import app.study.videoplayer.dialog.WifiDialogListener;
import lib.media.player.engine.manager.MediaPlayerListener;
import lib.media.player.engine.manager.VideoModel;

/**
 * The video player view: it drives the shared engine (IjkVideoManager.instance()), shows the
 * picture on a TextureView and runs the controls (start, seek bar, times, lock, speed,
 * screenshot, thumb, loading) with the control states of the player family:
 * 0 normal, 1 preparing, 2 playing, 3 buffering, 5 paused, 6 completed, 7 error.
 * The on*Shown / on*Hidden methods are the points where subclasses add their own views.
 */
public class ABSBaseVideoPlayer extends FrameLayout implements MediaPlayerListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Control states held in currentState. isInPlayingState counts every non-negative value other
     * than NORMAL, AUTO_COMPLETE and ERROR as playing. canSeek narrows that to PLAYING, PAUSE and
     * BUFFERING, and also needs hadPlay.
     */
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_BUFFERING = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    /** The speeds of R.array.video_speed_float, in its order. */
    private static final float[] SPEEDS = {0.75f, 1f, 1.25f, 1.5f, 2f};

    public Context mContext;
    /**
     * Stays -1 until init calls setStateAndUi(NORMAL); isInPlayingState rejects negative values,
     * so the player never counts as playing before then.
     */
    public int currentState = -1;
    /**
     * Holds the state saved when the engine reported buffering start. At buffering end a saved
     * PAUSE goes back to PAUSE and any other value to PLAYING.
     */
    public int etContent = -1;
    /**
     * setUpWithCache sets url and originUrl to the same value. startPrepare prepares url and
     * isLocalSource checks it; originUrl is what callbacks receive and what a repeated setUp is
     * compared against.
     */
    public String url;
    public String originUrl;
    public String title;
    public Map<String, String> headers;
    public boolean looping;
    /**
     * Rate passed to prepare and the VideoModel. It is 1f when init builds the speed list, so the
     * list starts on index 1 of SPEEDS.
     */
    public float speed = 1f;
    public boolean cacheWithPlay;
    public File cachePath;
    /**
     * Position in ms to jump to right after the first start. onPrepared seeks only when it is
     * above 0 and then sets it to 0, so -1 and 0 both mean no jump and later prepares do not
     * repeat the seek.
     */
    public long seekOnStart = -1;
    /**
     * Set when the engine reports prepared in PREPARING; cleared each time the state returns to
     * NORMAL. canSeek requires it.
     */
    public boolean hadPlay;
    /**
     * Rebuilt from the current url, headers, looping, speed and cache fields by setUpWithCache and
     * again by startPrepare.
     */
    public VideoModel currentModel;
    /**
     * Kept so onPrepared can load the same subtitle into each newly prepared engine.
     */
    public String subtitleUrl;

    /**
     * Made from the TextureView's SurfaceTexture once it is available. Cleared when that texture
     * is destroyed, on release and on reset.
     */
    public Surface surface;
    /**
     * addTextureView replaces the view it holds; onVideoPause and takeScreenshot read frames from
     * it.
     */
    public RenderProxy renderProxy = new RenderProxy();
    public ViewGroup textureViewContainer;
    public ViewGroup topView;
    public ViewGroup topContainer;
    public ViewGroup controlContainer;
    public ViewGroup bottomLayout;
    public ViewGroup portBottomContainer;
    public ViewGroup landBottomContainer;
    /**
     * The result of inflating the subclass layout into the portrait bottom container, or that
     * container itself when no layout is given.
     */
    public View portBottomLayout;
    public View landBottomLayout;
    public ViewGroup clarityContainer;
    /** The side panel over the right of the picture (clarity list, menus the players put in). */
    public ViewGroup rightMenuContainer;
    /**
     * initViews points this, clarityContainer and rightMenuContainer at the same
     * vp_clarity_container view.
     */
    public View clarityLayout;
    public View loadingView;
    public ImageView startButton;
    public ImageView coverLayout;
    /**
     * Max is the duration and progress the position, both in ms, as set by setProgressAndTime.
     */
    public SeekBar progressBar;
    public ProgressBar bottomProgressBar;
    public TextView currentTimeTextView;
    /** A time display of its own in the fullscreen bar, for layouts that have one (vp_layout_bottom serves both here). */
    public ViewGroup fullscreenTimeContainer;
    public TextView fullscreenCurrentTimeTextView;
    public TextView totalTimeText;
    public TextView titleTextView;
    public TextView subtitleView;
    public ImageView backButton;
    public ImageView fullscreenButton;
    public TextView speedTextView;
    /** The speed list (CXSpeedView) the speed button opens in the right container. */
    public View speedView;
    /** The position the seek gesture points at, shown by the progress dialog. */
    public TextView seekDialog;
    public ImageView lockButton;
    public ImageView shotScreenButton;
    public ViewGroup thumbImageViewLayout;
    /**
     * The view last passed to setThumbImageView, hosted inside thumbImageViewLayout.
     */
    public View thumbImageView;
    public ViewGroup upperView;

    public boolean fullscreen;
    public boolean lockFullscreen;
    public boolean rotateAuto = true;
    public boolean lockLand;
    public boolean rotateWithSystem = true;
    public boolean needLockFull;
    public boolean showFullAnimation = true;
    public boolean autoFullWithSize;
    public boolean hideKey = true;
    public boolean touchWidget = true;
    public boolean touchWidgetFull = true;
    public boolean needShowWifiTip = true;
    public boolean startAfterPrepared = true;
    public boolean releaseWhenLossAudio = true;
    public boolean fullHideActionBar;
    public boolean fullHideStatusBar;
    public boolean shotscreenEnable;
    public boolean showPauseCover = true;
    public boolean showCenterPlayButton = true;
    public boolean showBottomProgressBar;
    public boolean topbarVisible = true;
    public boolean bottombarVisible = true;
    public boolean thumbPlay;
    public boolean controlsVisible;
    /**
     * While true, setProgressAndTime leaves the seek bar and the current time alone, so the 300 ms
     * poll does not overwrite a position the user is still choosing.
     */
    public boolean touchingProgressBar;
    /** A horizontal drag on the picture chose a new position (seekTimePosition) not yet sought. */
    public boolean pendingState;
    /**
     * Target of the current drag in ms, clamped to 0..duration.
     */
    public int seekTimePosition;
    /** The finger is down and its first move, which decides what the drag does, is still to come. */
    public boolean noticeListAdapter;
    /**
     * A drag across the full width moves duration / seekRatio. With 5 and a 600000 ms video, half
     * the width moves 0.5 * 600000 / 5 = 60000 ms.
     */
    public float seekRatio = 5;
    /**
     * Delay in ms before dismissTask hides the controls.
     */
    public int dismissControlTime = 2500;
    public int enlargeImageRes = R.drawable.video_enlarge;
    public int shrinkImageRes = R.drawable.video_shrink;
    public String playTag = "";
    public int playPositionTag = -22;

    public VideoAllCallBack videoCallback;
    public VideoProgressListener videoProgressListener;
    public VisibilityListener lockClickListener;
    public WifiDialogListener wifiDialogListener;
    public View.OnClickListener fullscreenButtonListener;
    public View.OnClickListener shotScreenButtonListener;

    /**
     * Runs the progress poll, the auto-hide timer and the subtitle result on the main thread,
     * where they may touch views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public GestureDetector gestureDetector;
    public AudioManager audioManager;
    /**
     * Engine position in ms when the finger went down; each drag offset is added to it rather than
     * to the previous drag step.
     */
    public int downPosition;

    /**
     * Auto-hide. In NORMAL, ERROR and completed states it does nothing, so the controls stay up
     * there.
     */
    public final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            // The state is checked when the task runs, not when it was posted.
            if (currentState != CURRENT_STATE_NORMAL && currentState != CURRENT_STATE_ERROR
                    && currentState != CURRENT_STATE_AUTO_COMPLETE) {
                onControlsHidden();
                onRightButtonHide();
            }
        }
    };

    /**
     * Progress poll. It reposts itself every 300 ms while PLAYING, PAUSE or BUFFERING and stops at
     * the first run in any other state. setStateAndUi and syncPlayback remove it before posting it
     * again, so repeated calls do not start extra chains.
     */
    public final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE
                    || currentState == CURRENT_STATE_BUFFERING) {
                updateProgress();
                handler.postDelayed(this, 300);
            }
        }
    };

    /**
     * Permanent loss either releases or pauses, depending on releaseWhenLossAudio; transient loss
     * pauses. Any other focus change, including a regain, does nothing, so playback does not
     * resume by itself.
     */
    public final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (releaseWhenLossAudio) {
                    release();
                } else {
                    onVideoPause();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                onVideoPause();
            }
        }
    };

    /** Holds the view the picture is drawn on. */
    public static class RenderProxy {
        /**
         * A new TextureView is stored here by each addTextureView call.
         */
        public TextureView textureView;

        public View getShowView() {
            return textureView;
        }
    }

    public ABSBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public ABSBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * A null fullFlag counts as false. The field is set before init so setIfCurrentIsFullscreen
     * picks the landscape bottom bar.
     */
    public ABSBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        fullscreen = fullFlag != null && fullFlag;
        init(context);
    }

    /**
     * The order matters: the base layout must be inflated before initViews looks up its views, the
     * fullscreen bar choice needs the bottom containers, and setStateAndUi(NORMAL) then sets the
     * first state and layout.
     */
    private void init(Context context) {
        mContext = context;
        // Taken from the application context, so the service does not hold on to this view's
        // context.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        View.inflate(context, R.layout.view_video_player_base, this);
        initViews(context);
        setIfCurrentIsFullscreen(fullscreen);
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void initViews(Context context) {
        textureViewContainer = findViewById(R.id.vp_surface_container);
        coverLayout = findViewById(R.id.vp_cover);
        thumbImageViewLayout = findViewById(R.id.vp_thumb);
        upperView = findViewById(R.id.vp_upper);
        controlContainer = findViewById(R.id.vp_control_container);
        subtitleView = findViewById(R.id.vp_subtitle);
        topView = findViewById(R.id.vp_layout_top);
        backButton = findViewById(R.id.vp_back);
        titleTextView = findViewById(R.id.vp_title);
        topContainer = findViewById(R.id.vp_top_container);
        bottomLayout = findViewById(R.id.vp_layout_bottom);
        currentTimeTextView = findViewById(R.id.vp_current);
        progressBar = findViewById(R.id.vp_progress);
        totalTimeText = findViewById(R.id.vp_total);
        speedTextView = findViewById(R.id.vp_speed);
        fullscreenButton = findViewById(R.id.vp_fullscreen);
        portBottomContainer = findViewById(R.id.vp_port_bottom);
        landBottomContainer = findViewById(R.id.vp_land_bottom);
        bottomProgressBar = findViewById(R.id.vp_bottom_progressbar);
        startButton = findViewById(R.id.vp_start);
        loadingView = findViewById(R.id.vp_loading);
        lockButton = findViewById(R.id.vp_lock);
        shotScreenButton = findViewById(R.id.vp_shot);
        clarityContainer = findViewById(R.id.vp_clarity_container);
        // The clarity view, the right menu and the clarity container are one view;
        // getRightContainer therefore returns the clarity container too.
        clarityLayout = clarityContainer;
        rightMenuContainer = clarityContainer;

        // The base getters return 0, so nothing is inflated here unless a subclass supplies layout
        // ids.
        inflateInto(topContainer, getTopViewId());
        inflateInto(controlContainer, getControlContainerId());
        // View.inflate with a parent returns that parent, so with a layout id these also hold the
        // container itself. They are null only when the id is 0 or the container is missing, and
        // the fallback below covers that case.
        portBottomLayout = inflateInto(portBottomContainer, getBottomPortViewId());
        landBottomLayout = inflateInto(landBottomContainer, getBottomLandViewId());
        if (portBottomLayout == null) {
            portBottomLayout = portBottomContainer;
        }
        if (landBottomLayout == null) {
            landBottomLayout = landBottomContainer;
        }

        startButton.setOnClickListener(v -> clickStart());
        // With thumbPlay on and nothing loaded, a tap on the thumb starts playback. Otherwise it
        // toggles the controls, which does nothing unless the player is in a playing state.
        thumbImageViewLayout.setOnClickListener(v -> {
            if (thumbPlay && currentState == CURRENT_STATE_NORMAL) {
                startPlayLogic();
            } else {
                toggleControls();
            }
        });
        fullscreenButton.setOnClickListener(v -> {
            if (fullscreenButtonListener != null) {
                fullscreenButtonListener.onClick(v);
            }
        });
        shotScreenButton.setOnClickListener(v -> {
            if (shotScreenButtonListener != null) {
                shotScreenButtonListener.onClick(v);
            }
        });
        // Flips the lock, swaps the icon and hides or restores the controls. The listener is told
        // the new lock value after the views have changed.
        lockButton.setOnClickListener(v -> {
            lockFullscreen = !lockFullscreen;
            lockButton.setImageResource(lockFullscreen ? R.drawable.video_lock_closed : R.drawable.video_lock_open);
            if (lockFullscreen) {
                onInteractionDisabled();
            } else {
                onInteractionEnabled();
            }
            if (lockClickListener != null) {
                lockClickListener.onLockClick(v, lockFullscreen);
            }
        });
        seekDialog = findViewById(R.id.vp_seek_dialog);
        CXSpeedView speedList = new CXSpeedView(context);
        // SPEEDS is sorted ascending, as binarySearch needs; with speed at 1f the search returns
        // 1.
        speedList.setSelectedPosition(Arrays.binarySearch(SPEEDS, speed));
        // Picking a speed applies it at once and closes the right panel that holds the list.
        speedList.setSpeedListener(newValue -> {
            setSpeed(newValue, true);
            changeViewVisibility(getRightContainer(), GONE);
        });
        speedView = speedList;
        // The right container is emptied before the list goes in, so the clarity list or another
        // menu never shows beside it.
        speedTextView.setOnClickListener(v -> {
            onControlsHidden();
            getRightContainer().removeAllViews();
            getRightContainer().addView(speedView);
            getRightContainer().setVisibility(VISIBLE);
            if (videoCallback != null) {
                videoCallback.onSpeedClick(originUrl, title, this);
            }
        });
        progressBar.setOnSeekBarChangeListener(this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown keeps the detector receiving the rest of the gesture,
                // which it needs to report taps and scrolls.
                touchSurfaceDown(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                toggleControls();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap acts as the start button unless the lock is on.
                if (!lockFullscreen) {
                    clickStart();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (videoCallback != null) {
                    videoCallback.onLongPress(e);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Only horizontal drags seek. The scroll is ignored when touch is off for the
                // current mode, the lock is on, seeking is not allowed, the view has no width yet,
                // or the vertical travel exceeds the horizontal.
                boolean enabled = fullscreen ? touchWidgetFull : touchWidget;
                if (!enabled || lockFullscreen || !canSeek() || e1 == null || getWidth() == 0
                        || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                int duration = getDuration();
                // Travel is measured from the down point (e1), not per event, so each call
                // recomputes the target from downPosition instead of accumulating.
                float deltaX = e2.getX() - e1.getX();
                // For example, width 1080, deltaX 540, duration 600000 and seekRatio 5 give 540 /
                // 1080 * 600000 / 5 = 60000 ms. A downPosition of 100000 then targets 160000.
                float delta = deltaX / getWidth() * duration / seekRatio;
                noticeListAdapter = false;
                pendingState = true;
                // Clamps the target, so dragging past either end stops at 0 or at the duration.
                seekTimePosition = (int) Math.max(0, Math.min(duration, downPosition + delta));
                showProgressDialog(deltaX, formatTime(seekTimePosition), seekTimePosition, formatTime(duration), duration);
                return true;
            }
        });
    }

    private View inflateInto(ViewGroup container, int layoutId) {
        // Returns null without inflating when the container is missing or the id is 0, which means
        // no layout.
        if (container == null || layoutId == 0) {
            return null;
        }
        return View.inflate(getContext(), layoutId, container);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector, and true is always returned so this view keeps the
        // whole gesture.
        gestureDetector.onTouchEvent(event);
        // The detector has no callback for the end of a scroll, so the finger leaving the screen
        // is caught here to finish a drag seek.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touchSurfaceUp();
        }
        return true;
    }

    // ---- seeking: the seek bar, and a horizontal drag on the picture ----

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the time text here; during playback the poll writes it through
        // setProgressAndTime.
        if (fromUser) {
            currentTimeTextView.setText(formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Setting the flag stops the poll from moving the thumb under the finger, and cancelling
        // the timer keeps the controls up while dragging.
        touchingProgressBar = true;
        cancelDismissTimer();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek happens only if canSeek allows it, but the callback below fires either way,
        // provided this view is the engine listener.
        touchingProgressBar = false;
        if (canSeek()) {
            getVideoManager().seekTo(seekBar.getProgress());
            onSeekProgress();
        }
        if (videoCallback != null && isCurrentMediaListener()) {
            if (isFullscreen()) {
                videoCallback.onClickSeekbarFullscreen(originUrl, seekBar.getProgress(), true);
            } else {
                videoCallback.onClickSeekbar(originUrl, seekBar.getProgress(), true);
            }
        }
        // Restarts auto-hide now that the drag is over.
        startDismissTimer();
    }

    public void touchSurfaceDown(float x, float y) {
        // Gives 0 outside PLAYING, PAUSE and BUFFERING; onScroll refuses to seek in those states
        // anyway.
        downPosition = getCurrentPositionWhenPlaying();
        // Cleared so a plain tap seeks nothing. noticeListAdapter stays true until the first
        // accepted scroll clears it.
        pendingState = false;
        noticeListAdapter = true;
    }

    /** The drag points at seekTimePosition: the bar, the time and the dialog show it. */
    public void showProgressDialog(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {
        // Setting touchingProgressBar keeps the poll from overwriting the previewed position while
        // the dialog is up.
        touchingProgressBar = true;
        progressBar.setProgress(seekTimePosition);
        currentTimeTextView.setText(seekTime);
        seekDialog.setText(seekTime + " / " + totalTime);
        seekDialog.setVisibility(VISIBLE);
    }

    public void dismissProgressDialog() {
        // Clearing the flag lets the poll write the bar and time again.
        touchingProgressBar = false;
        changeViewVisibility(seekDialog, GONE);
    }

    /** The finger left the picture: a drag that chose a position seeks there. */
    public void touchSurfaceUp() {
        touchingProgressBar = false;
        dismissProgressDialog();
        // The state may have changed during the drag, so canSeek is checked again before seeking
        // to the chosen position.
        if (pendingState && canSeek()) {
            getVideoManager().seekTo(seekTimePosition);
            onSeekProgress();
        }
        // Reset so the next gesture starts without a pending seek.
        pendingState = false;
    }

    /** Layouts the subclasses add into the top bar, over the picture and into the bottom bars. */
    public int getTopViewId() {
        // 0 means no layout; inflateInto skips it.
        return 0;
    }

    public int getControlContainerId() {
        return 0;
    }

    public int getBottomPortViewId() {
        return 0;
    }

    public int getBottomLandViewId() {
        return 0;
    }

    public VideoManager getVideoManager() {
        // All engine calls in this class go through this one shared engine. Only one player at a
        // time is its listener, checked with isCurrentMediaListener.
        return IjkVideoManager.instance();
    }

    /** The player that shows the video now: the fullscreen copy while there is one. */
    public ABSBaseVideoPlayer getCurrentPlayer() {
        // Gives this view itself.
        return this;
    }

    public boolean isCurrentMediaListener() {
        // An identity check. Most engine calls in this class are guarded by it, so a view that
        // lost the engine stops pushing state, surface or speed to it.
        return getVideoManager().listener() == this;
    }

    // ---- source and playback ----

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        // Same as the four-argument form with no cache path.
        return setUpWithCache(url, cacheWithPlay, null, title);
    }

    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        return setUpWithCache(url, cacheWithPlay, cachePath, title);
    }

    public boolean setUpWithCache(String url, boolean cacheWithPlay, File cachePath, String title) {
        // Setting up the url this view is already playing returns false and leaves playback
        // untouched. Otherwise the fields are replaced and the view goes back to NORMAL without
        // stopping the engine.
        if (isCurrentMediaListener() && url != null && url.equals(this.originUrl) && isInPlayingState()) {
            return false;
        }
        this.originUrl = url;
        this.url = url;
        this.cacheWithPlay = cacheWithPlay;
        this.cachePath = cachePath;
        this.title = title;
        // Headers, looping and speed are captured at this moment, so set them before calling
        // setUp.
        currentModel = new VideoModel(url, headers, looping, speed, cacheWithPlay, cachePath);
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void startPlayLogic() {
        // Off Wi-Fi, a remote source first asks for confirmation. OK notifies the listener and
        // prepares; cancel only notifies, and the state stays as it was.
        if (needShowWifiTip && !isLocalSource() && !isWifiConnected()) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.video_wifi_tip)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        if (wifiDialogListener != null) {
                            wifiDialogListener.onConfirm();
                        }
                        startPrepare();
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        if (wifiDialogListener != null) {
                            wifiDialogListener.onCancel();
                        }
                    })
                    .show();
            return;
        }
        startPrepare();
    }

    public void startPrepare() {
        // An empty or null url goes straight to the error state and the engine is not touched.
        if (url == null || url.isEmpty()) {
            onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        VideoManager manager = getVideoManager();
        MediaPlayerListener previous = manager.listener();
        // The previous listener is reset before this view takes the engine, so it returns to
        // NORMAL and drops its picture rather than showing a stale state.
        if (previous instanceof ABSBaseVideoPlayer && previous != this) {
            ((ABSBaseVideoPlayer) previous).onPlayerReset();
        }
        // The listener is set before init and prepare so every engine callback for this source
        // reaches this view.
        manager.setListener(this);
        manager.init(getContext());
        // Requests transient focus for music; audioFocusListener handles the losses.
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        currentModel = new VideoModel(url, headers, looping, speed, cacheWithPlay, cachePath);
        // The new TextureView must exist before prepare; its surface arrives later through
        // onSurfaceTextureAvailable.
        addTextureView();
        // PREPARING has to be set before prepare, because onPrepared drops the event in any other
        // state.
        setStateAndUi(CURRENT_STATE_PREPARING);
        manager.prepare(url, headers, looping, speed, cacheWithPlay, cachePath, null);
        // surface is non-null only if the texture callback has already run; otherwise that
        // callback attaches it once the new view has a texture.
        if (surface != null) {
            manager.setDisplay(surface);
        }
    }

    public void clickStart() {
        // NORMAL, ERROR and completed start from scratch, PLAYING pauses and PAUSE resumes. Taps
        // in PREPARING or BUFFERING do nothing.
        if (currentState == CURRENT_STATE_NORMAL || currentState == CURRENT_STATE_ERROR
                || currentState == CURRENT_STATE_AUTO_COMPLETE) {
            startPlayLogic();
        } else if (currentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
        } else if (currentState == CURRENT_STATE_PAUSE) {
            onVideoResume();
        }
    }

    public void onVideoPause() {
        if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_BUFFERING
                || currentState == CURRENT_STATE_PREPARING) {
            // The current frame is copied into the cover before pausing, so the paused screen can
            // show it over the picture.
            if (showPauseCover && renderProxy.textureView != null && renderProxy.textureView.isAvailable()) {
                coverLayout.setImageBitmap(renderProxy.textureView.getBitmap());
            }
            getVideoManager().pause();
            // PREPARING is accepted here too, so a pause while preparing moves to PAUSE.
            setStateAndUi(CURRENT_STATE_PAUSE);
            onPlayerPaused();
        }
    }

    public void onVideoResume() {
        // Only a paused player resumes; any other state ignores the call.
        if (currentState == CURRENT_STATE_PAUSE) {
            getVideoManager().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
            onPlayerResumed();
        }
    }

    public void release() {
        // The view is always reset, but the engine and audio focus are released only when this
        // view is the listener, so releasing an idle view does not stop another player.
        handler.removeCallbacks(progressTask);
        cancelDismissTimer();
        if (isCurrentMediaListener()) {
            getVideoManager().release();
            getVideoManager().setListener(null);
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        textureViewContainer.removeAllViews();
        surface = null;
        setStateAndUi(CURRENT_STATE_NORMAL);
        onPlayerReleased();
    }

    public void seekTo(long position) {
        if (canSeek()) {
            getVideoManager().seekTo(position);
        }
    }

    /**
     * hadPlay keeps seeking off until the engine has reported prepared for this source.
     */
    public boolean canSeek() {
        return hadPlay && (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE
                || currentState == CURRENT_STATE_BUFFERING);
    }

    public boolean isInPlayingState() {
        // The check for >= 0 excludes the -1 that comes before init.
        return currentState >= 0 && currentState != CURRENT_STATE_NORMAL
                && currentState != CURRENT_STATE_AUTO_COMPLETE && currentState != CURRENT_STATE_ERROR;
    }

    /** True while this player holds the engine with a video opened in it. */
    public boolean isActive() {
        return isCurrentMediaListener() && isInPlayingState();
    }

    public int getCurrentState() {
        return currentState;
    }

    public int getDuration() {
        // Gives 0 when another player holds the engine, so the bars here never show its duration.
        return isCurrentMediaListener() ? getVideoManager().getDuration() : 0;
    }

    public int getCurrentPositionWhenPlaying() {
        if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE
                || currentState == CURRENT_STATE_BUFFERING) {
            return getVideoManager().getCurrentPosition();
        }
        return 0;
    }

    public int getCurrentVideoWidth() {
        return getVideoManager().getVideoWidth();
    }

    public int getCurrentVideoHeight() {
        return getVideoManager().getVideoHeight();
    }

    public void setSpeed(float speed, boolean keepAspect) {
        this.speed = speed;
        if (speedTextView != null) {
            // %s on a float prints its Java string form, so 1.25 shows as "1.25X" and 1 as "1.0X".
            speedTextView.setText(String.format(Locale.US, "%sX", speed));
        }
        if (isCurrentMediaListener()) {
            getVideoManager().setSpeed(speed);
        }
    }

    /** After the engine changed under this view: picks up its position and keeps it running. */
    public void syncPlayback() {
        // Removing the poll first keeps one chain running after the post below.
        handler.removeCallbacks(progressTask);
        // Starts the engine only when this view believes it is playing but the engine is not, then
        // shows the current position and restarts the poll.
        if (currentState == CURRENT_STATE_PLAYING && !getVideoManager().isPlaying()) {
            getVideoManager().start();
        }
        updateProgress();
        handler.post(progressTask);
    }

    public void loadSubtitle(final String subtitleUrl) {
        this.subtitleUrl = subtitleUrl;
        // The url is stored even when empty, which clears the one onPrepared would reload.
        if (subtitleUrl == null || subtitleUrl.isEmpty()) {
            return;
        }
        // Work runs on a new background thread; any failure is printed and no subtitle appears.
        new Thread(() -> {
            try {
                File file;
                // A value starting with "/" is read as a local file path. Anything else is
                // downloaded into the cache directory under a name made from its hashCode in hex,
                // so the same url always writes to the same file.
                if (subtitleUrl.startsWith("/")) {
                    file = new File(subtitleUrl);
                } else {
                    file = new File(getContext().getCacheDir(), "subtitle_" + Integer.toHexString(subtitleUrl.hashCode()) + ".srt");
                    try (InputStream in = new URL(subtitleUrl).openStream(); FileOutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
                final File subtitleFile = file;
                // Attaching touches the media player and views, so it is posted back to the main
                // thread.
                handler.post(() -> attachSubtitle(subtitleFile));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    private void attachSubtitle(File file) {
        VideoManager manager = getVideoManager();
        // Works only with an IjkVideoManager whose mediaPlayer is set; otherwise the subtitle is
        // dropped without notice.
        if (!(manager instanceof IjkVideoManager) || ((IjkVideoManager) manager).mediaPlayer == null) {
            return;
        }
        MediaPlayer player = ((IjkVideoManager) manager).mediaPlayer;
        try {
            player.addTimedTextSource(file.getAbsolutePath(), MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
            MediaPlayer.TrackInfo[] tracks = player.getTrackInfo();
            // Searching from the end selects the last timed-text track in the list.
            for (int i = tracks.length - 1; i >= 0; i--) {
                if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    player.selectTrack(i);
                    break;
                }
            }
            // Each cue the player reports is shown on subtitleView.
            player.setOnTimedTextListener((mp, text) -> showSubtitle(text));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSubtitle(TimedText text) {
        // A null cue or cue text hides the subtitle line.
        if (text == null || text.getText() == null) {
            subtitleView.setVisibility(GONE);
        } else {
            subtitleView.setText(text.getText());
            subtitleView.setVisibility(VISIBLE);
        }
    }

    public void takeScreenshot(ScreenshotCallback callback) {
        TextureView view = renderProxy.textureView;
        // The callback receives null when there is no texture view or its texture is not
        // available.
        Bitmap bitmap = view != null && view.isAvailable() ? view.getBitmap() : null;
        if (callback != null) {
            callback.onScreenshot(bitmap);
        }
    }

    // ---- picture ----

    public void addTextureView() {
        // Any earlier texture view is removed, so one picture view exists at a time.
        if (textureViewContainer.getChildCount() > 0) {
            textureViewContainer.removeAllViews();
        }
        TextureView textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                // The surface goes to the engine only if this view still holds it.
                surface = new Surface(texture);
                if (isCurrentMediaListener()) {
                    getVideoManager().setDisplay(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (isCurrentMediaListener()) {
                    // Detaching the display first keeps the engine from drawing into a surface
                    // that is going away.
                    getVideoManager().setDisplay(null);
                }
                surface = null;
                // Returning true lets the TextureView release its SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        renderProxy.textureView = textureView;
        // Starts at full size; fitVideoSize shrinks it once the video size is known.
        textureViewContainer.addView(textureView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        fitVideoSize();
    }

    private void fitVideoSize() {
        TextureView view = renderProxy.textureView;
        int videoWidth = getCurrentVideoWidth();
        int videoHeight = getCurrentVideoHeight();
        // Returns early, keeping the current layout, while the video size or this view's size is
        // still 0.
        if (view == null || videoWidth <= 0 || videoHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // Letterboxing: the smaller ratio fits the whole picture in. A 1080x1080 view and a
        // 1920x1080 video give min(0.5625, 1.0) = 0.5625, so 1080x607 centred.
        float scale = Math.min((float) getWidth() / videoWidth, (float) getHeight() / videoHeight);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) (videoWidth * scale), (int) (videoHeight * scale), Gravity.CENTER);
        view.setLayoutParams(params);
    }

    // ---- engine events ----

    @Override
    public void onPrepared() {
        // A prepared event after the state moved on (paused, reset, released) is ignored, and
        // hadPlay stays false.
        if (currentState != CURRENT_STATE_PREPARING) {
            return;
        }
        hadPlay = true;
        fitVideoSize();
        if (startAfterPrepared) {
            getVideoManager().start();
            // The seek follows start so it applies to the running player, and seekOnStart is
            // zeroed so it happens once.
            if (seekOnStart > 0) {
                getVideoManager().seekTo(seekOnStart);
                seekOnStart = 0;
            }
            setStateAndUi(CURRENT_STATE_PLAYING);
        } else {
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
        // Each prepare gets a new engine player, so the subtitle is attached again.
        if (subtitleUrl != null) {
            loadSubtitle(subtitleUrl);
        }
        // Both callbacks fire even when startAfterPrepared left the player paused.
        if (videoCallback != null) {
            videoCallback.onPrepared(originUrl, title, this);
            videoCallback.onPlayStarted(originUrl, title, this);
        }
    }

    @Override
    public void onAutoCompletion() {
        onPlayerStopped();
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // The buffered part is shown in ms. A 600000 ms video at 25 percent gives 150000.
        progressBar.setSecondaryProgress(getDuration() * percent / 100);
        bottomProgressBar.setSecondaryProgress(getDuration() * percent / 100);
    }

    @Override
    public void onSeekComplete() {
        // Hides the loading view that onSeekProgress showed.
        loadingView.setVisibility(GONE);
    }

    @Override
    public void onError(int what, int extra) {
        // The error state is set first, and the engine is released only if this view holds it.
        setStateAndUi(CURRENT_STATE_ERROR);
        if (isCurrentMediaListener()) {
            getVideoManager().release();
        }
        if (videoCallback != null) {
            videoCallback.onPlayError(originUrl, title, this);
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            // Saves the state before any change, so buffering end knows where to return.
            etContent = currentState;
            // Buffering is shown only over playback; a paused player keeps its layout.
            if (currentState == CURRENT_STATE_PLAYING) {
                setStateAndUi(CURRENT_STATE_BUFFERING);
            }
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            if (currentState == CURRENT_STATE_BUFFERING) {
                setStateAndUi(etContent == CURRENT_STATE_PAUSE ? CURRENT_STATE_PAUSE : CURRENT_STATE_PLAYING);
            }
        }
    }

    @Override
    public void onVideoSizeChanged() {
        fitVideoSize();
    }

    // ---- control state and views ----

    public void setStateAndUi(int state) {
        // The state is stored before anything else, since every step below reads it.
        currentState = state;
        if (isCurrentMediaListener()) {
            // Mirrored to the engine only by its current listener, so an idle view cannot
            // overwrite the state of the one playing.
            getVideoManager().setPlayState(state);
        }
        // Any pending poll is removed and a single one posted for the states that show progress.
        handler.removeCallbacks(progressTask);
        if (state == CURRENT_STATE_PLAYING || state == CURRENT_STATE_PAUSE || state == CURRENT_STATE_BUFFERING) {
            handler.post(progressTask);
        }
        // Back at NORMAL the bars and times read zero and seeking is off until the next prepare.
        if (state == CURRENT_STATE_NORMAL) {
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
            bottomProgressBar.setProgress(0);
            currentTimeTextView.setText(formatTime(0));
            totalTimeText.setText(formatTime(0));
            hadPlay = false;
        }
        updateControlState();
    }

    /** Shows the controls that fit the current state. */
    public void updateControlState() {
        // PREPARING and BUFFERING share the loading layout. PLAYING keeps whichever of shown or
        // hidden controls was current.
        switch (currentState) {
            case CURRENT_STATE_NORMAL:
                onNormalShown();
                break;
            case CURRENT_STATE_PREPARING:
            case CURRENT_STATE_BUFFERING:
                onLoadingShown();
                break;
            case CURRENT_STATE_PLAYING:
                if (controlsVisible) {
                    onStartShown();
                } else {
                    onControlsHidden();
                }
                break;
            case CURRENT_STATE_PAUSE:
                onPauseShown();
                break;
            case CURRENT_STATE_ERROR:
                onErrorShown();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                onCompletionShown();
                break;
            default:
                break;
        }
        // Called after the layout is chosen, for every state.
        onDanmuStateChange();
    }

    public void toggleControls() {
        // Outside a playing state taps do nothing.
        if (!isInPlayingState()) {
            return;
        }
        // Under the lock a tap only shows or hides the lock button.
        if (lockFullscreen) {
            changeViewVisibility(lockButton, lockButton.getVisibility() == VISIBLE ? GONE : VISIBLE);
            return;
        }
        if (controlsVisible) {
            onControlsHidden();
        } else if (currentState == CURRENT_STATE_PAUSE) {
            onPauseShown();
        } else {
            onStartShown();
        }
    }

    private void showBars(boolean show) {
        // controlsVisible records the result, and the bar setters and toggleControls read it.
        controlsVisible = show;
        changeViewVisibility(topView, show && topbarVisible ? VISIBLE : GONE);
        changeViewVisibility(bottomLayout, show && bottombarVisible ? VISIBLE : GONE);
        // The thin bottom progress bar is the inverse of the bars: it shows only while they are
        // hidden, if enabled and in a playing state.
        changeViewVisibility(bottomProgressBar, !show && showBottomProgressBar && isInPlayingState() ? VISIBLE : GONE);
        changeViewVisibility(lockButton, show && fullscreen ? VISIBLE : GONE);
        changeViewVisibility(shotScreenButton, show && shotscreenEnable ? VISIBLE : GONE);
    }

    public void onNormalShown() {
        // showBars makes the bottom bar visible and the next line hides it again, so in NORMAL
        // only the top bar shows.
        showBars(true);
        changeViewVisibility(bottomLayout, GONE);
        changeViewVisibility(loadingView, GONE);
        changeViewVisibility(coverLayout, GONE);
        changeViewVisibility(thumbImageViewLayout, VISIBLE);
        changeViewVisibility(startButton, VISIBLE);
        startButton.setImageResource(R.drawable.video_view_play);
    }

    public void onLoadingShown() {
        // The start button is hidden so it cannot be tapped while loading.
        changeViewVisibility(loadingView, VISIBLE);
        changeViewVisibility(startButton, GONE);
        onRightButtonHidden();
    }

    public void onStartShown() {
        // The centre button shows the pause icon here, and auto-hide is armed.
        showBars(true);
        changeViewVisibility(loadingView, GONE);
        changeViewVisibility(coverLayout, GONE);
        changeViewVisibility(thumbImageViewLayout, GONE);
        changeViewVisibility(startButton, showCenterPlayButton ? VISIBLE : GONE);
        startButton.setImageResource(R.drawable.video_view_pause);
        startDismissTimer();
    }

    public void onControlsHidden() {
        showBars(false);
        // The loading view, cover and thumb are hidden only while PLAYING, so a hidden-controls
        // state while buffering keeps the spinner.
        changeViewVisibility(startButton, GONE);
        if (currentState == CURRENT_STATE_PLAYING) {
            changeViewVisibility(loadingView, GONE);
            changeViewVisibility(coverLayout, GONE);
            changeViewVisibility(thumbImageViewLayout, GONE);
        }
        cancelDismissTimer();
    }

    public void onPauseShown() {
        showBars(true);
        changeViewVisibility(loadingView, GONE);
        // The cover shows only if onVideoPause captured a frame into it.
        changeViewVisibility(coverLayout, showPauseCover && coverLayout.getDrawable() != null ? VISIBLE : GONE);
        changeViewVisibility(startButton, VISIBLE);
        startButton.setImageResource(R.drawable.video_view_play);
        // A paused player keeps its controls up, so no auto-hide.
        cancelDismissTimer();
    }

    public void onErrorShown() {
        // Auto-hide is not armed, and dismissTask skips ERROR anyway.
        showBars(true);
        changeViewVisibility(loadingView, GONE);
        changeViewVisibility(startButton, VISIBLE);
        startButton.setImageResource(R.drawable.video_view_play);
    }

    public void onCompletionShown() {
        showBars(true);
        changeViewVisibility(loadingView, GONE);
        // The thumb comes back over the last frame.
        changeViewVisibility(thumbImageViewLayout, VISIBLE);
        changeViewVisibility(startButton, VISIBLE);
        startButton.setImageResource(R.drawable.video_view_play);
        changeViewVisibility(bottomProgressBar, GONE);
    }

    /** The lock is on: only the lock button stays. */
    public void onInteractionDisabled() {
        // Cleared so the bar setters keep the bars hidden while locked.
        controlsVisible = false;
        changeViewVisibility(topView, GONE);
        changeViewVisibility(bottomLayout, GONE);
        changeViewVisibility(startButton, GONE);
        changeViewVisibility(shotScreenButton, GONE);
        changeViewVisibility(lockButton, VISIBLE);
    }

    public void onInteractionEnabled() {
        // Restores the layout for the current state, then shows the full controls when playing or
        // paused.
        updateControlState();
        if (isInPlayingState()) {
            if (currentState == CURRENT_STATE_PAUSE) {
                onPauseShown();
            } else {
                onStartShown();
            }
        }
    }

    /** The controls went away by themselves after dismissControlTime. */
    public void onRightButtonHide() {
        // Closes the side panel together with the controls when they hide.
        changeViewVisibility(clarityContainer, GONE);
    }

    /** Loading: the side panels are closed. */
    public void onRightButtonHidden() {
        changeViewVisibility(clarityContainer, GONE);
    }

    /** The play state changed; danmaku players follow it. */
    public void onDanmuStateChange() {
    }

    public void onPlayerPaused() {
    }

    public void onPlayerResumed() {
    }

    /** The video played to its end. */
    public void onPlayerStopped() {
        // Audio focus is dropped but the engine is not released, so the player can be started
        // again through clickStart.
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        audioManager.abandonAudioFocus(audioFocusListener);
        if (videoCallback != null) {
            videoCallback.onAutoComplete(originUrl, title, this);
        }
    }

    /** Another player took the engine: this one goes back to its start state. */
    public void onPlayerReset() {
        // The engine is left alone, since another player now owns it; only this view's poll,
        // picture and state are reset.
        handler.removeCallbacks(progressTask);
        textureViewContainer.removeAllViews();
        surface = null;
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void onPlayerReleased() {
    }

    /** The user moved the seek bar and the engine was told the new position. */
    public void onSeekProgress() {
        // The loading view stays until the engine reports onSeekComplete.
        loadingView.setVisibility(VISIBLE);
        startDismissTimer();
    }

    public void updateProgress() {
        // Duration is 0 when another player holds the engine, so the bars then show nothing.
        setProgressAndTime(getDuration(), getCurrentPositionWhenPlaying(), getVideoManager().getBufferedPercentage());
    }

    /** Shows the position (ms) of a video of the given duration (ms) with the given part buffered (%). */
    public void setProgressAndTime(int duration, int position, int bufferedPercentage) {
        // The seek bar and time skip updates while the user drags; the bottom bar and total time
        // are always written.
        if (!touchingProgressBar) {
            progressBar.setMax(duration);
            progressBar.setProgress(position);
            currentTimeTextView.setText(formatTime(position));
        }
        bottomProgressBar.setMax(duration);
        bottomProgressBar.setProgress(position);
        totalTimeText.setText(formatTime(duration));
        // The listener hears nothing while the duration is 0, so it never divides by an unknown
        // length.
        if (videoProgressListener != null && duration > 0) {
            videoProgressListener.onProgress(bufferedPercentage, position, duration);
        }
    }

    public void startDismissTimer() {
        // Cancelling first leaves at most one hide pending, timed from the latest call.
        cancelDismissTimer();
        handler.postDelayed(dismissTask, dismissControlTime);
    }

    public void cancelDismissTimer() {
        handler.removeCallbacks(dismissTask);
    }

    public void changeViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static String formatTime(int millis) {
        // Negative values read as 0. 75000 gives "01:15", and 3725000 gives "1:02:05" once an hour
        // is reached.
        int seconds = Math.max(0, millis) / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public boolean isLocalSource() {
        // A url starting with "/" or a cache file that already exists counts as local, so no Wi-Fi
        // prompt.
        return (url != null && url.startsWith("/")) || (cacheWithPlay && cachePath != null && cachePath.isFile());
    }

    public boolean isWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when the service or an active network is missing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public Activity getActivity() {
        Context context = getContext();
        // Unwraps nested ContextWrappers until an Activity appears; returns null when the chain
        // ends without one.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    // ---- fullscreen state of this view ----

    public void setIfCurrentIsFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        setFullscreenButtonImage(fullscreen ? shrinkImageRes : enlargeImageRes);
        // Fullscreen shows the landscape bottom bar and hides the portrait one, and the reverse
        // otherwise.
        changeViewVisibility(portBottomContainer, fullscreen ? GONE : VISIBLE);
        changeViewVisibility(landBottomContainer, fullscreen ? VISIBLE : GONE);
    }

    public boolean isIfCurrentIsFullscreen() {
        return fullscreen;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreenButtonImage(int res) {
        // A resource id of 0 is ignored, leaving the current icon.
        if (fullscreenButton != null && res != 0) {
            fullscreenButton.setImageResource(res);
        }
    }

    // ---- settings ----

    public ViewGroup getRightContainer() {
        // The same view as clarityContainer, so the speed list and the clarity list replace each
        // other.
        return rightMenuContainer;
    }

    public ImageView getStartButton() {
        return startButton;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getSpeedButton() {
        return speedTextView;
    }

    public ImageView getShotScreenButton() {
        return shotScreenButton;
    }

    public View getLoadingView() {
        return loadingView;
    }

    public ViewGroup getThumbImageViewLayout() {
        return thumbImageViewLayout;
    }

    public ViewGroup getUpperView() {
        return upperView;
    }

    public void setUpperView(View view) {
        // Passing null empties the container but leaves its visibility as it was.
        upperView.removeAllViews();
        if (view != null) {
            upperView.addView(view);
            upperView.setVisibility(VISIBLE);
        }
    }

    public void setThumbImageView(View view) {
        thumbImageView = view;
        thumbImageViewLayout.removeAllViews();
        if (view != null) {
            // A view can have only one parent, so it is detached from any old one before being
            // added.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            thumbImageViewLayout.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        this.videoCallback = callBack;
    }

    public void setVideoProgressListener(VideoProgressListener listener) {
        this.videoProgressListener = listener;
    }

    public void setLockClickListener(VisibilityListener listener) {
        this.lockClickListener = listener;
    }

    public void setWifiDialogClickListener(WifiDialogListener listener) {
        this.wifiDialogListener = listener;
    }

    public void setFullscreenButtonListener(View.OnClickListener listener) {
        this.fullscreenButtonListener = listener;
    }

    public void setShotScreenButtonListener(View.OnClickListener listener) {
        this.shotScreenButtonListener = listener;
    }

    public void setFullscreenButtonVisibility(int visibility) {
        changeViewVisibility(fullscreenButton, visibility);
    }

    public void setShotscreenEnable(boolean enable) {
        this.shotscreenEnable = enable;
        // Applied to the button now only if the bars are showing; otherwise it takes effect when
        // showBars next runs.
        changeViewVisibility(shotScreenButton, enable && controlsVisible ? VISIBLE : GONE);
    }

    public void setShowCenterPlayButton(boolean show) {
        this.showCenterPlayButton = show;
    }

    public void setShowBottomProgressBar(boolean show) {
        this.showBottomProgressBar = show;
    }

    public void setTopbarVisibility(boolean visible) {
        this.topbarVisible = visible;
        // Shown right away only while the controls are visible.
        changeViewVisibility(topView, visible && controlsVisible ? VISIBLE : GONE);
    }

    public void setBottombarVisibility(boolean visible) {
        this.bottombarVisible = visible;
        // Shown right away only while the controls are visible.
        changeViewVisibility(bottomLayout, visible && controlsVisible ? VISIBLE : GONE);
    }

    public void setDismissControlTime(int dismissControlTime) {
        this.dismissControlTime = dismissControlTime;
    }

    public void setSeekOnStart(long seekOnStart) {
        this.seekOnStart = seekOnStart;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    public void setPlayPositionTag(int playPositionTag) {
        this.playPositionTag = playPositionTag;
    }

    public void setThumbPlay(boolean thumbPlay) {
        this.thumbPlay = thumbPlay;
    }

    public void setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        this.showFullAnimation = showFullAnimation;
    }

    public void setAutoFullWithSize(boolean autoFullWithSize) {
        this.autoFullWithSize = autoFullWithSize;
    }

    public void setRotateViewAuto(boolean rotateAuto) {
        this.rotateAuto = rotateAuto;
    }

    public void setLockLand(boolean lockLand) {
        this.lockLand = lockLand;
    }

    public void setRotateWithSystem(boolean rotateWithSystem) {
        this.rotateWithSystem = rotateWithSystem;
    }

    public void setHideKey(boolean hideKey) {
        this.hideKey = hideKey;
    }

    public void setIsTouchWiget(boolean touchWidget) {
        this.touchWidget = touchWidget;
    }

    public void setIsTouchWigetFull(boolean touchWidgetFull) {
        this.touchWidgetFull = touchWidgetFull;
    }

    public void setNeedShowWifiTip(boolean needShowWifiTip) {
        this.needShowWifiTip = needShowWifiTip;
    }

    public void setStartAfterPrepared(boolean startAfterPrepared) {
        this.startAfterPrepared = startAfterPrepared;
    }

    public void setReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
        this.releaseWhenLossAudio = releaseWhenLossAudio;
    }

    public void setFullHideActionBar(boolean fullHideActionBar) {
        this.fullHideActionBar = fullHideActionBar;
    }

    public void setFullHideStatusBar(boolean fullHideStatusBar) {
        this.fullHideStatusBar = fullHideStatusBar;
    }

    public void setEnlargeImageRes(int enlargeImageRes) {
        this.enlargeImageRes = enlargeImageRes;
        // The icon changes now only when the player is not fullscreen; otherwise it is used on the
        // next switch back.
        if (!fullscreen) {
            setFullscreenButtonImage(enlargeImageRes);
        }
    }

    public void setShrinkImageRes(int shrinkImageRes) {
        this.shrinkImageRes = shrinkImageRes;
        // The icon changes now only in fullscreen.
        if (fullscreen) {
            setFullscreenButtonImage(shrinkImageRes);
        }
    }

    public int getShrinkImageRes() {
        return shrinkImageRes;
    }

    public int getEnlargeImageRes() {
        return enlargeImageRes;
    }

    public void setShowPauseCover(boolean showPauseCover) {
        this.showPauseCover = showPauseCover;
    }

    public void setSeekRatio(float seekRatio) {
        // Zero or negative values are ignored, so the drag formula never divides by zero or runs
        // backwards.
        if (seekRatio > 0) {
            this.seekRatio = seekRatio;
        }
    }
}
