package com.elnoren.videoplayer.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * A player that can show itself fullscreen: createCopy puts a copy of the same class over the
 * activity's content and hands it the engine; backFromFullscreen (or the copy's back and
 * fullscreen buttons) takes the copy away again and gives the engine back to this player.
 */
public class ABSVideoPlayer extends ABSBaseVideoPlayer {

    public static final int FULLSCREEN_ID = View.generateViewId();

    /** On the fullscreen copy: the player it was made from. */
    public ABSVideoPlayer sourcePlayer;
    /** On the source: its fullscreen copy while it is shown. */
    public ABSBaseVideoPlayer fullPlayer;
    public boolean hideActionBarNow;
    public boolean hideStatusBarNow;
    public int[] listItemRect = new int[2];
    public int[] listItemSize = new int[2];
    public int systemUiVisibility;

    public ABSVideoPlayer(Context context) {
        super(context);
    }

    public ABSVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ABSVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    @Override
    public ABSBaseVideoPlayer getCurrentPlayer() {
        return fullPlayer != null ? fullPlayer : this;
    }

    public ViewGroup getDecorContent() {
        Activity activity = getActivity();
        return activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /** Opens the fullscreen copy; the flags hide the action bar and the status bar meanwhile. */
    public ABSBaseVideoPlayer createCopy(Context context, boolean hideActionBar, boolean hideStatusBar) {
        ViewGroup content = getDecorContent();
        if (content == null) {
            return null;
        }
        View old = content.findViewById(FULLSCREEN_ID);
        if (old != null) {
            content.removeView(old);
        }
        hideActionBarNow = hideActionBar || fullHideActionBar;
        hideStatusBarNow = hideStatusBar || fullHideStatusBar;
        getVideoManager().setLastState(currentState);
        prepareFullscreenWindow();
        if (textureViewContainer.getChildCount() > 0) {
            textureViewContainer.removeAllViews();
        }
        saveLocationStatus();
        ABSVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class, Boolean.class).newInstance(context, Boolean.TRUE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(getClass().getName() + " needs a (Context, Boolean) constructor", e);
        }
        full.setId(FULLSCREEN_ID);
        full.sourcePlayer = this;
        full.setBackgroundColor(Color.BLACK);
        content.addView(full, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        restoreFromPlayer(this, full);
        full.setIfCurrentIsFullscreen(true);
        full.addTextureView();
        full.initFullscreenUi();
        getVideoManager().setLastListener(this);
        getVideoManager().setListener(full);
        fullPlayer = full;
        onEnterFullscreen();
        if (rotateAuto && !full.isVerticalFullscreen() && getActivity() != null) {
            getActivity().setRequestedOrientation(lockLand ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        return full;
    }

    /** Leaves fullscreen: the copy goes and this player (or the copy's source) plays on. */
    public void backFromFullscreen() {
        if (sourcePlayer != null) {
            sourcePlayer.backFromFullscreen();
            return;
        }
        ViewGroup content = getDecorContent();
        View old = content == null ? null : content.findViewById(FULLSCREEN_ID);
        if (old == null) {
            return;
        }
        attachTo(old, content, old instanceof ABSVideoPlayer ? (ABSVideoPlayer) old : null);
    }

    /**
     * Takes the fullscreen copy (container) out of videoLayout and plays on in this player with
     * the state of surfaceContainer, the copy.
     */
    public void attachTo(View container, ViewGroup videoLayout, ABSVideoPlayer surfaceContainer) {
        if (container != null && videoLayout != null) {
            videoLayout.removeView(container);
        }
        restoreWindow();
        int state = currentState;
        if (surfaceContainer != null) {
            surfaceContainer.handler.removeCallbacksAndMessages(null);
            restoreFromPlayer(surfaceContainer, this);
            state = surfaceContainer.currentState;
        }
        fullPlayer = null;
        getVideoManager().setListener(this);
        getVideoManager().setLastListener(null);
        addTextureView();
        setIfCurrentIsFullscreen(false);
        setStateAndUi(state);
        if (videoCallback != null) {
            videoCallback.onQuitFullscreen(originUrl, title, this);
        }
    }

    /** Removes a fullscreen copy from the window and gives the window its bars back. */
    public void detachPlayer(ABSBaseVideoPlayer player) {
        if (player != null) {
            player.handler.removeCallbacksAndMessages(null);
            if (player.getParent() instanceof ViewGroup) {
                ((ViewGroup) player.getParent()).removeView(player);
            }
        }
        fullPlayer = null;
        restoreWindow();
    }

    /** Copies the source and the settings of one player into another. */
    public void copyParams(ABSBaseVideoPlayer from, ABSBaseVideoPlayer to) {
        to.url = from.url;
        to.originUrl = from.originUrl;
        to.title = from.title;
        to.headers = from.headers;
        to.looping = from.looping;
        to.cacheWithPlay = from.cacheWithPlay;
        to.cachePath = from.cachePath;
        to.currentModel = from.currentModel;
        to.hadPlay = from.hadPlay;
        to.subtitleUrl = from.subtitleUrl;
        to.rotateAuto = from.rotateAuto;
        to.lockLand = from.lockLand;
        to.rotateWithSystem = from.rotateWithSystem;
        to.needLockFull = from.needLockFull;
        to.showFullAnimation = from.showFullAnimation;
        to.autoFullWithSize = from.autoFullWithSize;
        to.hideKey = from.hideKey;
        to.touchWidget = from.touchWidget;
        to.touchWidgetFull = from.touchWidgetFull;
        to.needShowWifiTip = from.needShowWifiTip;
        to.startAfterPrepared = from.startAfterPrepared;
        to.releaseWhenLossAudio = from.releaseWhenLossAudio;
        to.fullHideActionBar = from.fullHideActionBar;
        to.fullHideStatusBar = from.fullHideStatusBar;
        to.shotscreenEnable = from.shotscreenEnable;
        to.showPauseCover = from.showPauseCover;
        to.showCenterPlayButton = from.showCenterPlayButton;
        to.showBottomProgressBar = from.showBottomProgressBar;
        to.topbarVisible = from.topbarVisible;
        to.bottombarVisible = from.bottombarVisible;
        to.seekRatio = from.seekRatio;
        to.dismissControlTime = from.dismissControlTime;
        to.enlargeImageRes = from.enlargeImageRes;
        to.shrinkImageRes = from.shrinkImageRes;
        to.playTag = from.playTag;
        to.playPositionTag = from.playPositionTag;
        to.videoCallback = from.videoCallback;
        to.videoProgressListener = from.videoProgressListener;
        to.lockClickListener = from.lockClickListener;
        to.wifiDialogListener = from.wifiDialogListener;
        to.shotScreenButtonListener = from.shotScreenButtonListener;
        to.setSpeed(from.speed, true);
        to.titleTextView.setText(from.title);
    }

    /** Copies one player into another and shows the copy in the same play state. */
    public void restoreFromPlayer(ABSBaseVideoPlayer from, ABSBaseVideoPlayer to) {
        copyParams(from, to);
        to.setStateAndUi(from.currentState);
    }

    /** Hides the bars the settings ask to hide while fullscreen. */
    public void prepareFullscreenWindow() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (hideActionBarNow && activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
        if (hideStatusBarNow) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (hideKey) {
            View decor = activity.getWindow().getDecorView();
            systemUiVisibility = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public void restoreWindow() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (hideActionBarNow && activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
        if (hideStatusBarNow) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (hideKey) {
            activity.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
        if (rotateAuto) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** Keeps where this player sits on the screen and its size, before fullscreen covers it. */
    public void saveLocationStatus() {
        getLocationOnScreen(listItemRect);
        listItemSize[0] = getWidth();
        listItemSize[1] = getHeight();
    }

    /** The copy's back and fullscreen buttons lead back to the source player. */
    public void initFullscreenUi() {
        setIfCurrentIsFullscreen(true);
        changeViewVisibility(backButton, VISIBLE);
        backButton.setOnClickListener(v -> backFromFullscreen());
        fullscreenButton.setOnClickListener(v -> backFromFullscreen());
    }

    public void onEnterFullscreen() {
        if (videoCallback != null) {
            videoCallback.onEnterFullscreen(originUrl, title, this);
        }
    }

    /** Fullscreen without turning the screen: a portrait video when autoFullWithSize is set. */
    public boolean isVerticalFullscreen() {
        return autoFullWithSize && getCurrentVideoHeight() > getCurrentVideoWidth();
    }
}
