/*
 * Starts the live or replay screen (LaunchLiveActivity) from a JSON parameter string or from
 * source extras, and stores a per-account on/off switch for the float view. The JSON entry points
 * check the text, map it to LiveParams, and pick live or replay by the live state. They then hand
 * off to startLiveActivity or startReplayActivity, which fill the intent extras. Every launch that
 * reaches startActivity first releases the ScreenCastPlayer singleton through releaseFloatView,
 * and replay launches stop early when ClientToolUtil reports the client blocked. The float-view
 * switch uses one lazily opened SharedPreferences file held in a static field.
 */
package app.live.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.LaunchLiveActivity;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.study.account.AccountManager;

import app.util2.CommonUtils2;
import app.widget.ToastUtils2;
import screencast.control.ScreenCastPlayer;
import json.JsonParser;

import org.json.JSONObject;

public class LiveLauncher {
    /**
     * Opened on first use by setFloatViewOpen or isFloatViewOpen from the application context, and
     * kept for the life of the process. Both methods share it.
     */
    public static SharedPreferences prefs;

    public static final String FLOAT_VIEW_PREFS_NAME = "sp_float_view_open_status";
    /**
     * This is only a prefix: the stored key appends the current account's puid, so each account
     * keeps its own switch.
     */
    public static final String FLOAT_VIEW_OPEN_KEY = "sp_key_float_view_open_status";

    /**
     * Shorthand for a replay launch in the current task that is not triggered from the float
     * window. No new-task flag is set, so the context should be an Activity.
     */
    public static void launchReplay(Context context, String params, String title) {
        launchReplayFromJson(context, params, title, false, false);
    }

    /**
     * Shorthand like launchReplay, but the live state in the JSON can still route it to the replay
     * screen.
     */
    public static void launchLive(Context context, String params, String title) {
        launchLiveFromJson(context, params, title, false, false);
    }

    /**
     * Starts the live screen from source extras only, without LiveParams. No
     * FLAG_ACTIVITY_NEW_TASK is added, so the context is expected to be an Activity.
     */
    public static void launchLiveWithSource(Context context, String showInvite,
                                            String source, String sourceKey) {
        releaseFloatView();
        Intent intent = new Intent(context, LaunchLiveActivity.class);
        intent.putExtra("method", "live");
        intent.putExtra("showInvite", showInvite);
        intent.putExtra("source", source);
        intent.putExtra("sourceKey", sourceKey);
        context.startActivity(intent);
    }

    public static void launchLiveWithSourceForResult(Context context, String showInvite,
                                                     String source, String sourceKey,
                                                     boolean fromScannerQRCode, int requestCode) {
        releaseFloatView();
        Intent intent = new Intent(context, LaunchLiveActivity.class);
        intent.putExtra("method", "live");
        intent.putExtra("showInvite", showInvite);
        intent.putExtra("source", source);
        intent.putExtra("sourceKey", sourceKey);
        // A result comes back only for a QR-scanner launch from an Activity. In every other case
        // requestCode is ignored and the screen starts normally.
        if (fromScannerQRCode && (context instanceof Activity)) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }


    /**
     * Same behaviour as launchLiveWithSourceForResult under another name, with the arguments
     * passed through in the same order.
     */
    public static void launchLiveForResult(Context context, String showInvite, String source, String sourceKey,
                                           boolean fromScannerQRCode, int requestCode) {
        launchLiveWithSourceForResult(context, showInvite, source, sourceKey, fromScannerQRCode, requestCode);
    }

    /**
     * @param newTask               是否需要在新任务栈中创建
     * @param startActivityFromTask 是否从悬浮框来触发
     */
    public static void launchReplayFromJson(Context context, String params, String title, boolean newTask, boolean startActivityFromTask) {
        // Blank text, as CommonUtils2.isBlank judges it, shows the params error hint and opens
        // nothing.
        if (CommonUtils2.isBlank(params)) {
            ToastUtils2.showToast(context, R.string.live_params_error);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            // Parsing through JSONObject first rejects malformed text before mapping; any
            // exception shows the params error hint and nothing opens.
            LiveParams liveParams = JsonParser.getInstance().fromJson(jsonObject.toString(), LiveParams.class);

            // A mapping that yields null counts as bad params too.
            if (liveParams == null) {
                ToastUtils2.showToast(context, R.string.live_params_error);
                return;
            }

            // The raw params string is passed on unchanged, not the re-serialized JSON.
            startReplayActivity(context, params, liveParams, title, newTask, startActivityFromTask);

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.showToast(context, R.string.live_params_error);
        }
    }

    /**
     * @param newTask               是否需要在新任务栈中创建
     * @param startActivityFromTask 是否从悬浮框来触发
     */
    public static void launchLiveFromJson(Context context, String params, String title, boolean newTask, boolean startActivityFromTask) {
        if (CommonUtils2.isBlank(params)) {
            ToastUtils2.showToast(context, R.string.live_params_error);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            LiveParams liveParams = JsonParser.getInstance().fromJson(jsonObject.toString(), LiveParams.class);

            if (liveParams == null) {
                ToastUtils2.showToast(context, R.string.live_params_error);
                return;
            }

            // live state 2 is started as a replay
            boolean isReplay = liveParams.getLiveState() == 2;
            // Any other state, including unknown ones, opens the live screen. Only the replay path
            // goes through the blocked-client check.
            if (isReplay) {
                startReplayActivity(context, params, liveParams, title, newTask, startActivityFromTask);
            } else {
                startLiveActivity(context, params, liveParams, title, newTask, startActivityFromTask);
            }

        } catch (Exception e) {
            // The try block also covers the activity start, so an exception thrown there shows the
            // same params error hint.
            e.printStackTrace();
            ToastUtils2.showToast(context, R.string.live_params_error);
        }
    }

    /**
     * @param newTask               是否需要在新任务栈中创建
     * @param startActivityFromTask 是否从悬浮窗口来启动
     */
    public static void startLiveActivity(Context context, String params, LiveParams liveParams, String title,
                                         boolean newTask, boolean startActivityFromTask) {
        // Frees the ScreenCastPlayer before the new screen starts. Nothing here restores it if
        // startActivity then fails.
        releaseFloatView();

        Intent intent = new Intent(context, LaunchLiveActivity.class);
        intent.putExtra("method", "live");
        intent.putExtra("liveParamsStr", params);
        // Both the raw string and the parsed object travel in the intent. Passing an object to
        // putExtra requires LiveParams to be Parcelable or Serializable.
        intent.putExtra("liveParams", liveParams);
        intent.putExtra("subTitle", title);
        intent.putExtra("isStartFromFloatView", startActivityFromTask);

        //context不是activity的时候需要加这个flag
        if (newTask) {
            // setFlags replaces any flags already on the intent instead of adding to them. None
            // are set before this point.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * @param newTask               是否需要在新任务栈中创建
     * @param startActivityFromTask 是否从悬浮窗口来启动
     */
    public static void startReplayActivity(Context context, String params, LiveParams liveParams, String title,
                                           boolean newTask, boolean startActivityFromTask) {
        // A blocked client gets a hint and no replay screen, and the float view is kept.
        boolean isBlocked = ClientToolUtil.isBlocked();
        if (isBlocked) {
            ClientToolUtil.showBlockedHint(context);
            return;
        }
        releaseFloatView();
        Intent intent = new Intent(context, LaunchLiveActivity.class);
        // The method extra is the only intent difference from startLiveActivity.
        intent.putExtra("method", "replay");
        intent.putExtra("liveParamsStr", params);
        intent.putExtra("liveParams", liveParams);
        intent.putExtra("subTitle", title);
        intent.putExtra("isStartFromFloatView", startActivityFromTask);

        //context不是activity的时候需要加这个flag
        if (newTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void releaseFloatView() {
        ScreenCastPlayer.getInstance().release();
    }

    public static void setFloatViewOpen(Context context, boolean isOpen) {
        // Switching to the application context keeps the static prefs from holding on to an
        // Activity.
        context = context.getApplicationContext();
        if (prefs == null) {
            prefs = context.getSharedPreferences(FLOAT_VIEW_PREFS_NAME, Context.MODE_PRIVATE);
        }
        // Example: a puid of 42 gives the key sp_key_float_view_open_status42.
        String key = FLOAT_VIEW_OPEN_KEY + AccountManager.getInstance().getCurrentAccount().getPuid();
        // commit writes synchronously on the calling thread, and its boolean result is dropped.
        prefs.edit().putBoolean(key, isOpen).commit();
    }

    public static boolean isFloatViewOpen(Context context) {
        context = context.getApplicationContext();
        if (prefs == null) {
            prefs = context.getSharedPreferences(FLOAT_VIEW_PREFS_NAME, Context.MODE_PRIVATE);
        }
        String key = FLOAT_VIEW_OPEN_KEY + AccountManager.getInstance().getCurrentAccount().getPuid();
        // Defaults to true, so an account that never set the switch sees the float view as open.
        return prefs.getBoolean(key, true);
    }
}
