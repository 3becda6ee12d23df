/*
 * Handles an incoming call broadcast and ignores it entirely when no user is logged in. For a call
 * whose type extra is not "video", it ends the call as BUSY when the phone is already in a call.
 * Otherwise it sets up a voice call with the caller and calls showIncomingCall.
 */
package com.elnoren.mobile.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.hyphenate.chat.EmCallManager;
import com.hyphenate.chat.adapter.EMACallSession;
import com.hyphenate.util.EMLog;

import app.video.upload.CallReceiverRegistry;
import app.media.PhoneStateUtils;

public class CallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!CallReceiverRegistry.getInstance().isLoggedIn()) {
            return;
        }
        String from = intent.getStringExtra("from");

        // A missing type extra also takes the voice path, since only the exact string "video"
        // skips it.
        if (!"video".equals(intent.getStringExtra("type"))) {
            // 正在通话中时拒接呼叫
            if (PhoneStateUtils.isInCall(context)) {
                EmCallManager.endCall(EMACallSession.EndReason.BUSY);
                return;
            }
            VoiceCallManager callManager = VoiceCallManager.getOrCreate(context.getApplicationContext());
            callManager.setupCall(from, true);
            callManager.showIncomingCall();
        }
        EMLog.d("CallReceiver", "app received a incoming call");
    }
}
