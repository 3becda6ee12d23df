/*
 * Broadcast receiver that opens the warning screen once the tracked study time is close to the
 * configured limit. It acts only while the app is in the background and the anti-addiction limit
 * is enabled.
 */
package com.elnoren.mobile.study.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.lifecycle.AppManager;
import app.settings.mode.antiaddiction.AntiAddictionConfig;
import app.device.AntiAddictionTimer;

import java.util.concurrent.TimeUnit;

public class AntiAddictionStateReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppManager.getInstance().isInForeground()) {
            return;
        }

        if (!AntiAddictionConfig.getInstance().isEnabled(context)) {
            return;
        }

        long times = AntiAddictionTimer.getInstance().getElapsedTime();


        long targetTimes = AntiAddictionConfig.getInstance().getLimitMillis(context);
        // Both values must be positive, and a window of one minute either side counts as reaching
        // the limit. For example, with a 40-minute limit of 2,400,000 ms, any elapsed time from
        // 2,340,000 to 2,460,000 ms opens the warning.
        if (times > 0 && targetTimes > 0) {
            if (Math.abs(times - targetTimes) <= TimeUnit.MINUTES.toMillis(1)) {
                Intent warn = new Intent(context, AntiAddictionWarningActivity.class);
                // The receiver's context has no Activity task, so the warning starts a new one.
                warn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(warn);
            }
        }
    }
}
