/*
 * Hosts one live view and relays its state changes to a float-window callback. start adds a
 * streamer when the signed-in user owns the live and a player otherwise, and startWithSource
 * always adds a streamer for a new live. The added view gets this controller as its push or pull
 * listener, so its state calls end here and go on to the callback, or are dropped while none is
 * set. Back, pause, resume and release are passed on to whichever view exists.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elnoren.study.account.AccountManager;

import app.live.player.FloatViewListener;
import app.live.player.LiveStateController;
import app.live.player.LiveStateListener;
import app.net.http2.StringUtils3;

/**
 * Hosts the live screen's view: the streamer when the signed-in user owns the live (or starts a new
 * one), the player otherwise. Their state changes go to one callback; while none is set they are
 * dropped.
 */
public class LiveController extends RelativeLayout implements LiveStateListener, LiveStateController {

    public LivePlayer livePlayer;
    public LiveStreamer liveStreamer;
    public FloatViewListener liveCallback;

    public LiveController(Context context) {
        super(context);
    }

    public LiveController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnLiveCallback(FloatViewListener callback) {
        this.liveCallback = callback;
    }

    /**
     * The owner of a live is the user whose puid is the live's puid.
     */
    public boolean isStreamer(LiveParams liveParams) {
        // The live's puid is turned into a string and compared with the account's, e.g. 1234
        // becomes "1234"; null params count as not owned, so start takes the player path.
        return liveParams != null && StringUtils3.isEqual(liveParams.getPuid() + "",
                AccountManager.getInstance().getAccount().getPuid());
    }

    /**
     * Each call adds a new child view; the player or streamer field then refers to the newest one.
     */
    public void start(LiveParams liveParams, String subTitle, boolean fromFloatView) throws LiveException {
        if (isStreamer(liveParams)) {
            addStreamer().enterLive(liveParams, subTitle, fromFloatView);
        } else {
            livePlayer = new LivePlayer(getContext());
            livePlayer.setOnPullListener(this);
            addView(livePlayer);
            // The pull listener is set and the view added before openLive, so any state change
            // raised while opening reaches this controller.
            livePlayer.openLive(liveParams, subTitle, fromFloatView);
        }
    }

    /**
     * A new live of the user, created for the source (course chat, class...) it is started from.
     */
    public void startWithSource(String showInvite, String source, String sourceKey) {
        addStreamer().startLiveWithInfo(showInvite, source, sourceKey);
    }

    private LiveStreamer addStreamer() {
        // The push listener is set before the streamer is added and returned, so enterLive and
        // startLiveWithInfo run with it in place.
        liveStreamer = new LiveStreamer(getContext());
        liveStreamer.setOnPushListener(this);
        addView(liveStreamer);
        return liveStreamer;
    }

    public LivePlayer getLivePlayer() {
        return livePlayer;
    }

    public LiveStreamer getLiveStreamer() {
        return liveStreamer;
    }

    /**
     * Returns true when the live view handled back itself. These calls are declared with LiveException,
     * which the live screen catches.
     */
    public boolean handleBackPressed() throws LiveException {
        // The streamer takes precedence: when one exists the player is not asked.
        if (liveStreamer != null) {
            return liveStreamer.onBackPressedHandled();
        }
        // With neither view present, back is not handled and false is returned.
        return livePlayer != null && livePlayer.onBackPressed();
    }

    /**
     * Each view is checked on its own, so the call reaches whichever was added; resume and release
     * follow the same pattern.
     */
    public void pause() throws LiveException {
        if (liveStreamer != null) {
            liveStreamer.pause();
        }
        if (livePlayer != null) {
            livePlayer.onPause();
        }
    }

    public void resume() throws LiveException {
        if (liveStreamer != null) {
            liveStreamer.resume();
        }
        if (livePlayer != null) {
            livePlayer.onResume();
        }
    }

    /**
     * Release does not clear the fields, so later calls still reach the released views.
     */
    public void release() throws LiveException {
        if (liveStreamer != null) {
            liveStreamer.release();
        }
        if (livePlayer != null) {
            livePlayer.onDestroy();
        }
    }

    /**
     * The on* and notify* methods both end at the callback; most notify* methods reuse the
     * matching on* one.
     */
    @Override
    public void onLiveStateChanged(LiveParams params) {
        if (liveCallback != null) {
            liveCallback.openFloatView(params);
        }
    }

    @Override
    public void onWindowChanged(LiveParams params, WindowStyle style, int windowW, int windowH) {
        if (liveCallback != null) {
            liveCallback.updateFloatViewStyle(params, style, windowW, windowH);
        }
    }

    @Override
    public void onLiveTitleChanged(LiveParams params, String title) {
        if (liveCallback != null) {
            liveCallback.openFloatViewWithSubtitle(params, title);
        }
    }

    @Override
    public void onControlsChanged(boolean showBackBar, boolean showBottomBar, boolean showChat, boolean showColorBar) {
        if (liveCallback != null) {
            liveCallback.updateFloatState(showBackBar, showBottomBar, showChat, showColorBar);
        }
    }

    @Override
    public void notifyLiveState(LiveParams params) {
        onLiveStateChanged(params);
    }

    @Override
    public void notifyWindowChanged(LiveParams params, WindowStyle style, int windowW, int windowH) {
        // Unlike onWindowChanged, which updates the float view's style, this opens the float view
        // with that style.
        if (liveCallback != null) {
            liveCallback.openFloatViewWithStyle(params, style, windowW, windowH);
        }
    }

    @Override
    public void notifyLiveTitleChanged(LiveParams params, String title) {
        onLiveTitleChanged(params, title);
    }

    @Override
    public void notifyControlsChanged(boolean showBackBar, boolean showBottomBar, boolean showChat, boolean showColorBar) {
        onControlsChanged(showBackBar, showBottomBar, showChat, showColorBar);
    }

    @Override
    public void notifyLiveReset(LiveParams params) {
        if (liveCallback != null) {
            // A reset closes the float view for these params.
            liveCallback.closeFloatView(params);
        }
    }
}
