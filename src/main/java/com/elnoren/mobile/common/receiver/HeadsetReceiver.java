package com.elnoren.mobile.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.media.HeadsetManager;

/**
 * Hears wired headsets plugged in or out and Bluetooth connections changing, and has HeadsetManager check the audio
 * route again.
 */
public class HeadsetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            HeadsetManager.scheduleCheck();
        }
    }
}
