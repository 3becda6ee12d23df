/*
 * Starts a floating player window from an intent's extras and then lets the float view manage
 * itself. The window is always half the screen wide, at a 16:9 ratio, and anchored at the top-left
 * corner. A "replay" flag creates a replay float view. Any other flag value, including a missing
 * one, starts a live player. The service returns no binder, so it can be used only through
 * startService.
 */
package com.elnoren.mobile.live;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import app.log.Logger;

/**
 * Carries a live or a replay on in a small floating window when its screen closes (extras "flag"
 * = "live" or "replay", "liveParams", "subTitle"). The float view removes itself from the window
 * when it is closed or opened full screen again.
 */
public class LiveService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent returns at once. START_NOT_STICKY is returned on every path, so the system
        // does not restart the service on its own after killing it.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        LiveParams liveParams = intent.getParcelableExtra("liveParams");
        String subTitle = intent.getStringExtra("subTitle");
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Integer arithmetic. For example, a 1080 px screen gives width 540 and height 540 * 9 /
        // 16 = 303, with the fraction dropped.
        int width = getResources().getDisplayMetrics().widthPixels / 2;
        // From Android O, overlay windows must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE. FLAG_NOT_FOCUSABLE keeps key input with the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, width * 9 / 16,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // Each branch gives the view its params before the window adds it, and passes the live
        // data only after it has been added. A LiveException from either branch is only logged.
        try {
            if ("replay".equals(intent.getStringExtra("flag"))) {
                LiveReplayFloatView floatView = new LiveReplayFloatView(this);
                floatView.setParams(params);
                windowManager.addView(floatView, params);
                floatView.setLiveParams(liveParams, subTitle);
            } else {
                LivePlayerFloatView floatView = new LivePlayerFloatView(this);
                floatView.setParams(params);
                windowManager.addView(floatView, params);
                floatView.play(liveParams, subTitle);
            }
        } catch (LiveException e) {
            Logger.error("live_tag", Log.getStackTraceString(e));
        }
        return START_NOT_STICKY;
    }
}
