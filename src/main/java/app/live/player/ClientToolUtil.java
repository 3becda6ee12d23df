package app.live.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.elnoren.mobile.R;

/**
 * Whether a live or a replay plays in the app's small floating window, and in which mode (1: the
 * live float view, 2: the replay float player). The float views set it; screens that open a
 * live, record or play something else ask it first and, while a player floats, either hand the
 * same live to it or tell the user to deal with the small window.
 */
public class ClientToolUtil {
    private static boolean floating;
    private static boolean floatViewShowing;
    private static int playerType;
    private static int floatViewMode;

    // ---- set by the float views

    public static synchronized void setFloating(boolean value) {
        floating = value;
    }

    public static synchronized void setPlayerType(int type) {
        playerType = type;
    }

    public static synchronized void setFloatViewShowing(boolean value) {
        floatViewShowing = value;
    }

    public static synchronized void setFloatViewMode(int mode) {
        floatViewMode = mode;
    }

    /** The replay float player closed. */
    public static synchronized void reset() {
        floating = false;
        playerType = 0;
    }

    /** The live float view closed. */
    public static synchronized void resetFloatViewState() {
        floatViewShowing = false;
        floatViewMode = 0;
    }

    // ---- asked by the screens: does a player float?

    public static synchronized boolean isLiveRunning() {
        return floatViewShowing || floating;
    }

    public static boolean isActive() {
        return isLiveRunning();
    }

    public static boolean isPlayerActive() {
        return isLiveRunning();
    }

    public static boolean isBusy() {
        return isLiveRunning();
    }

    public static boolean isBlocked() {
        return isLiveRunning();
    }

    public static boolean shouldBlock() {
        return isLiveRunning();
    }

    public static boolean isRestricted() {
        return isLiveRunning();
    }

    public static boolean isUnavailable() {
        return isLiveRunning();
    }

    public static boolean isAvailable() {
        return isLiveRunning();
    }

    public static boolean isSupported() {
        return isLiveRunning();
    }

    public static boolean isInstalled() {
        return isLiveRunning();
    }

    public static boolean isClientToolAvailable() {
        return isLiveRunning();
    }

    public static boolean isClientToolInstalled() {
        return isLiveRunning();
    }

    public static boolean isClientToolReady() {
        return isLiveRunning();
    }

    public static boolean isFloatWindowMode() {
        return isLiveRunning();
    }

    // ---- which player floats: 1 the live float view, 2 the replay player, 0 none

    public static synchronized int getState() {
        if (floatViewShowing) {
            return floatViewMode;
        }
        return floating ? playerType : 0;
    }

    public static int getClientState() {
        return getState();
    }

    public static int getClientToolState() {
        return getState();
    }

    public static int getRunningMode() {
        return getState();
    }

    public static int getLiveMode() {
        return getState();
    }

    public static int getLiveType() {
        return getState();
    }

    public static int getMode() {
        return getState();
    }

    public static int getFloatPermission() {
        return getState();
    }

    // ---- what the screens do while a player floats

    /** Tells the user that a live or replay plays in the small window. */
    public static void showLiveRunningTip(Context context) {
        if (context != null) {
            Toast.makeText(context, R.string.live_small_window_playing, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showTip(Context context) {
        showLiveRunningTip(context);
    }

    public static void showRunningTip(Context context) {
        showLiveRunningTip(context);
    }

    public static void showLiveTip(Context context) {
        showLiveRunningTip(context);
    }

    public static void showBusyHint(Context context) {
        showLiveRunningTip(context);
    }

    public static void showBlockedHint(Context context) {
        showLiveRunningTip(context);
    }

    public static void showRestrictedTip(Context context) {
        showLiveRunningTip(context);
    }

    public static void showUnavailableTip(Context context) {
        showLiveRunningTip(context);
    }

    public static void showClientToolDownload(Context context) {
        showLiveRunningTip(context);
    }

    public static void handleBlocked(Context context) {
        showLiveRunningTip(context);
    }

    /** The floating player stays where it is; the user opens it from the small window. */
    public static void openClientTool(Context context) {
        showLiveRunningTip(context);
    }

    public static void startClientTool(Context context) {
        openClientTool(context);
    }

    public static void launch(Context context) {
        openClientTool(context);
    }

    public static void resumeLive(Context context) {
        openClientTool(context);
    }

    /** Asks the system for the right to draw the floating window over other apps. */
    public static void requestFloatPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Stops the live of the float view: its player is released and the view's state cleared. */
    public static void stopPlayer(Context context) {
        if (stopHook != null) {
            stopHook.run();
        }
        resetFloatViewState();
    }

    private static Runnable stopHook = new Runnable() {
        @Override
        public void run() {
            try {
                // The live player manager sits with the live screens; it is reached by name so that
                // this state class needs none of them.
                Object manager = Class.forName("app.live.player.LivePlayerManager").getMethod("getInstance").invoke(null);
                manager.getClass().getMethod("release").invoke(manager);
            } catch (Exception e) {
                // no live player in this build
            }
        }
    };
}
