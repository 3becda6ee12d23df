package app.live.player;

import android.content.Context;

import com.elnoren.mobile.R;

import app.base.AppContext;
import app.util2.OverlayPermission;
import app.widget.ToastUtils2;
import screencast.control.ScreenCastPlayer;

/**
 * The state of the floating live player, which only one live or replay may hold at a time: whether
 * it shows, what it plays (1 = live, 2 = replay), and whether lives open in it (float-window mode,
 * which needs the overlay permission).
 * <p>
 * Callers name the same few questions in several ways (isLiveRunning, isBusy, isBlocked ...; the
 * tips likewise); those names are kept as aliases below, each delegating to its question.
 */
public class ClientToolUtil {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_LIVE = 1;
    public static final int TYPE_REPLAY = 2;

    private static volatile boolean floating;
    private static volatile boolean floatViewShowing;
    private static volatile int playerType = TYPE_NONE;
    private static volatile int floatViewMode;

    private ClientToolUtil() {
    }

    // region state set by the floating players

    /** The replay float window shows (true) or was closed. */
    public static void setFloating(boolean isFloating) {
        floating = isFloating;
    }

    public static void setPlayerType(int type) {
        playerType = type;
    }

    /** The replay float window is gone: nothing plays in it. */
    public static void reset() {
        playerType = TYPE_NONE;
    }

    /** The live float window shows (true) or was closed. */
    public static void setFloatViewShowing(boolean showing) {
        floatViewShowing = showing;
    }

    /** Mode 1: lives open in the float window. */
    public static void setFloatViewMode(int mode) {
        floatViewMode = mode;
    }

    /** The live float window is gone: lives open as screens again. */
    public static void resetFloatViewState() {
        floatViewMode = 0;
    }

    // endregion

    /** A live or replay plays in a float window. */
    public static boolean isLiveRunning() {
        return floating || floatViewShowing;
    }

    /** What the float window plays: 1 = live, 2 = replay, 0 = nothing. */
    public static int getLiveType() {
        if (floatViewShowing) {
            return TYPE_LIVE;
        }
        return floating ? playerType : TYPE_NONE;
    }

    /** Lives open in the float window (one is showing). */
    public static boolean isFloatWindowMode() {
        return floatViewMode == 1;
    }

    /** 1 when the app may draw the float window over others. */
    public static int getFloatPermission() {
        Context context = AppContext.get();
        return context != null && OverlayPermission.canDrawOverlays(context) ? 1 : 0;
    }

    public static void requestFloatPermission(Context context) {
        OverlayPermission.requestOverlayPermission(context);
    }

    /** Tells the user that another live plays already. */
    public static void showLiveRunningTip(Context context) {
        if (context != null) {
            ToastUtils2.showToast(context, R.string.live_other_living);
        }
    }

    /** Closes what the float window plays. */
    public static void stopPlayer(Context context) {
        ScreenCastPlayer.getInstance().release();
        ReplayPlayerManager.getInstance().release();
        floating = false;
        floatViewShowing = false;
        reset();
        resetFloatViewState();
    }

    /** A live plays already: it goes on in its float window, and the user is told so. */
    public static void resumeLive(Context context) {
        showLiveRunningTip(context);
    }

    // region the other names callers use

    public static boolean isActive() { return isLiveRunning(); }

    public static boolean isBusy() { return isLiveRunning(); }

    public static boolean isPlayerActive() { return isLiveRunning(); }

    public static boolean isRestricted() { return isLiveRunning(); }

    public static boolean isBlocked() { return isLiveRunning(); }

    public static boolean shouldBlock() { return isLiveRunning(); }

    public static boolean isUnavailable() { return isLiveRunning(); }

    public static boolean isInstalled() { return isLiveRunning(); }

    public static boolean isSupported() { return isLiveRunning(); }

    public static int getState() { return getLiveType(); }

    public static int getRunningMode() { return getLiveType(); }

    public static int getLiveMode() { return getLiveType(); }

    public static boolean isAvailable() { return isFloatWindowMode(); }

    public static boolean isClientToolAvailable() { return isFloatWindowMode(); }

    public static boolean isClientToolReady() { return isFloatWindowMode(); }

    public static boolean isClientToolInstalled() { return isFloatWindowMode(); }

    public static int getMode() { return getFloatPermission(); }

    public static int getClientState() { return getFloatPermission(); }

    public static int getClientToolState() { return getFloatPermission(); }

    public static void openClientTool(Context context) { requestFloatPermission(context); }

    public static void showClientToolDownload(Context context) { requestFloatPermission(context); }

    public static void showTip(Context context) { showLiveRunningTip(context); }

    public static void showRunningTip(Context context) { showLiveRunningTip(context); }

    public static void showLiveTip(Context context) { showLiveRunningTip(context); }

    public static void showBusyHint(Context context) { showLiveRunningTip(context); }

    public static void showBlockedHint(Context context) { showLiveRunningTip(context); }

    public static void showRestrictedTip(Context context) { showLiveRunningTip(context); }

    public static void showUnavailableTip(Context context) { showLiveRunningTip(context); }

    public static void handleBlocked(Context context) { showLiveRunningTip(context); }

    public static void launch(Context context) { resumeLive(context); }

    public static void startClientTool(Context context) { resumeLive(context); }

    // endregion
}
