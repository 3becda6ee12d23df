/*
 * Runs one-to-one voice calls over the EMClient call SDK for one shared manager at a time.
 * getOrCreate hands out the manager, and setupCall records the peer and direction.
 * initAudioManager then takes the wake lock, registers the SDK, Bluetooth, headset and phone
 * listeners, dials when outgoing, starts the ring and opens VoiceCallActivity, so setupCall must
 * run before it. SDK callbacks, timers and user actions all write the shared state field and post
 * CallStateChangedEvent for the UI. Every ending path writes one chat status message and calls
 * release, which tears everything down and clears the instance a second later.
 */
package com.elnoren.mobile.chat.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elnoren.mobile.AppApplication;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.ui.VoiceCallActivity;
import com.elnoren.mobile.chat.widget.FloatVoiceCallView;
import com.elnoren.mobile.common.NotificationChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMCallManager;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EmCallManager;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;

import app.contacts.dao.ContactPersonInfoDao;
import app.log.Logger;
import app.util2.OverlayPermission;
import e.g.u.chat.model2.CallAcceptedEvent;
import e.g.u.chat.model2.CallHintEvent;
import app.main.module.chat.event.CallStateChangedEvent;
import e.g.u.chat.model2.TextHolder;
import app.video.upload.CallReceiverRegistry;
import app.video.upload.ChatManager;
import app.media.HeadsetManager;
import app.main.module.media.focus.AudioFocusHelper;
import app.chat.message.CallSessionHelper;
import json.JsonParser;
import app.net.http2.DisplayUtils;
import app.widget.ToastUtils2;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mediaPlayer, audioManager, state, callId, context and speakerOn are not declared here and come
 * from CallManager. The class implements SensorEventListener so it can register itself for the
 * proximity sensor.
 */
public class VoiceCallManager extends CallManager implements SensorEventListener {

    /**
     * True while a 30-second networkDisconnectTask is pending, so repeated NETWORK_DISCONNECTED
     * callbacks do not schedule it again.
     */
    public boolean networkReconnecting;
    /**
     * Set when the SDK reports CONNECTED. cancelCall and handleTimeout combine it with pushSent to
     * choose whether to send the disconnect command and the status text.
     */
    public boolean callConnected;
    public NotificationManager notificationManager;
    public BluetoothConnectionReceiver bluetoothReceiver;
    /**
     * One id is shared by showCallNotification, dismissNotifications and release, so each new
     * notification replaces the last one and a single cancel removes it.
     */
    public static int notificationId = 242;
    public PhoneStateListener phoneStateListener;
    /**
     * getOrCreate replaces this once it is released; release clears it a second later, but only if
     * it still points at the same manager.
     */
    public static VoiceCallManager instance;
    /**
     * Wall-clock milliseconds at which the call was answered. initAudioManager sets it to zero and
     * startDurationTimer sets it when the call is answered.
     */
    public long startTime;
    /**
     * Static, so the proximity wake lock is created once and reused by every later call.
     */
    public static PowerManager.WakeLock wakeLock;
    /**
     * Set as soon as this side ends the call. A later DISCONNECTED callback then returns early and
     * adds no second status message, and isInCall reports false.
     */
    public boolean terminated = false;
    public SensorManager sensorManager;
    public Sensor proximitySensor;
    public Handler handler = new Handler();
    /**
     * Set when the SDK reports the callee offline and a push invitation was sent instead. It
     * suppresses the disconnect command and the cancel or no-answer text.
     */
    public boolean pushSent;
    public Timer durationTimer;
    /**
     * Shows and later hides the not-answered hint. It is interrupted on ACCEPTED and in release.
     */
    public Thread answerTimeoutThread;
    /**
     * Uptime when the ring started. Headset-plug broadcasts are sticky, so registering
     * callReceiver right after startRingtone delivers the current plug state at once; the 2000 ms
     * window keeps that delivery from switching the speaker.
     */
    public long audioStartTime = 0;
    public boolean finished = false;
    public String sessionId;
    /** The call came in (this side is the callee). */
    public boolean connected;

    /**
     * Resolved in setupCall and left null when the lookup throws. getDisplayName and getAvatarUrl
     * fall back when it is null.
     */
    public ContactPersonInfo contactInfo;
    /**
     * Set once by release. It makes getOrCreate build a fresh manager, keeps callReceiver from
     * being unregistered twice, and stops delayed Bluetooth work.
     */
    public boolean released;

    /**
     * Posted by initAudioManager, 58 s after dialling or 60 s after an incoming call starts
     * ringing. ACCEPTED, cancelPendingAnswer and release remove it.
     */
    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            handleTimeout();
        }
    };

    /**
     * Registered in initAudioManager for headset plugs and outgoing phone calls, and unregistered
     * only on the first release.
     */
    public BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_HEADSET_PLUG:
                    // The speaker is switched only while the ring is playing and at least 2000 ms
                    // after it started.
                    if (mediaPlayer != null && mediaPlayer.isPlaying() && SystemClock.uptimeMillis() - audioStartTime >= 2000) {
                        // In the headset-plug extra "state", 1 means plugged, so sound moves to
                        // the headset, and 0 means unplugged, so sound goes back to the speaker.
                        int state = intent.getIntExtra("state", 0);
                        if (state == 1) {
                            audioManager.setSpeakerphoneOn(false);
                        } else if (state==0){
                            audioManager.setSpeakerphoneOn(true);
                        }
                    }

                    break;
                // Dialling a normal phone call ends this voice call.
                case Intent.ACTION_NEW_OUTGOING_CALL:
                    hangUpOnSystemCall(VoiceCallManager.this);
                    break;
            }

        }
    };

    /**
     * Static entry point shared by callReceiver and the phone-state listener.
     */
    public static void hangUpOnSystemCall(VoiceCallManager manager) {
        manager.hangUpCall();
    }

    /**
     * Set only by answerCall2 after answerCall succeeds.
     */
    public boolean answered;
    /**
     * Tracks the microphone state that toggleMute flips. It changes only when setMicrophoneMute
     * does not throw.
     */
    public boolean muted;
    /**
     * Scheduled 30 s after the network drops during a call. NETWORK_UNSTABLE and NETWORK_NORMAL
     * cancel it before it runs.
     */
    public Runnable networkDisconnectTask = new Runnable() {
        @Override
        public void run() {
            // 网络长时间不好，挂断电话
            if (released || getInstance() != VoiceCallManager.this) return;
            // Set first so a DISCONNECTED callback that comes after endCall returns early instead
            // of writing a second message.
            terminated = true;
            showTipFor(VoiceCallManager.this, "网络状态不佳，通话已中断");
            state = CallingState.DISCONNNECTED;
            String durationText = "通话中断 " + getDurationText();
            showStatusText(VoiceCallManager.this, durationText);

            // 通知UI，挂断所有界面
            EventBus.getDefault().post(new CallStateChangedEvent());
            try {
                // EMNoActiveCallException is caught when the SDK has no call left; release still
                // runs afterwards.
                EMClient.getInstance().callManager().endCall();
            } catch (EMNoActiveCallException e) {
                e.printStackTrace();
            }
            release();
        }
    };

    public static VoiceCallManager getInstance() {
        return instance;
    }

    /** The manager of the call going on, made for the given context when there is none or it was released. */
    public static VoiceCallManager getOrCreate(Context context) {
        // A released manager has already unregistered its receivers and audio focus, so a new one
        // is built instead of reusing it.
        if (instance == null || instance.released) {
            instance = new VoiceCallManager(context);
        }
        return instance;
    }

    /** A voice call is ringing or going on. */
    public static boolean isInCall() {
        // False once this side ends the call or release runs, even during the second before
        // release clears the instance.
        return instance != null && !instance.terminated && !instance.released;
    }

    /** Starts ringing for the incoming call set up by setupCall, and shows the call screen. */
    public void showIncomingCall() {
        // initAudioManager chooses dialling or waiting from the connected flag set by setupCall,
        // so setupCall must be called first.
        initAudioManager();
    }

    /**
     * The push provider is installed on the global SDK call manager, so each new manager replaces
     * the previous one's provider.
     */
    public VoiceCallManager(Context context) {
        super(context);
        setupPushProvider();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on devices without a proximity sensor.
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    /**
     * Turns on offline push for calls. When the SDK reports the callee offline, onRemoteOffline
     * sends a chat text invitation that carries push data.
     */
    private void setupPushProvider() {
        EMClient.getInstance().callManager().getCallOptions().setIsSendPushIfOffline(true);
        EMCallManager.EMCallPushProvider pushProvider = new EMCallManager.EMCallPushProvider() {
            public void removeLocalMessage(EMMessage message, String errorMessage) {
                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(message.getTo());
                conversation.removeMessage(message.getMsgId());
            }

            @Override
            public void onRemoteOffline(String to) {
                // Set before sending, so a later cancel or timeout knows the peer was reached only
                // through this push.
                pushSent = true;
                // The title uses the current account's own name, that is, the caller's.
                String title = String.format("来自%s的语音聊天邀请", AccountManager.getInstance().getCurrentAccount().getName());
                EMMessage message = EMMessage.createTxtSendMessage("语音聊天邀请", to);
                // These two attributes mark the text as a voice-call invitation on the message the
                // peer receives.
                message.setAttribute("attChatCall", true);
                message.setAttribute("is_voice_call", true);
                JSONObject extension = new JSONObject();
                try {
                    // The em_apns_ext object carries the push sound, title and body. The catch is
                    // needed only because JSONObject.put declares JSONException.
                    extension.put("em_push_sound", "ring.wav");
                    extension.put("em_push_name", title);
                    extension.put("em_push_content", title);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                message.setAttribute("em_apns_ext", extension);
                message.setChatType(EMMessage.ChatType.Chat);
                message.setMessageStatusCallback(new EMCallBack() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(int i, String s) {

                    }

                    @Override
                    public void onProgress(int i, String s) {

                    }
                });
                EMClient.getInstance().chatManager().sendMessage(message);
            }
        };
        EMClient.getInstance().callManager().setPushProvider(pushProvider);
    }

    /**
     * initAudioManager calls this once per call. It translates SDK call states into the state
     * field and CallStateChangedEvent posts.
     */
    private void registerCallStateListener() {
        callStateListener = new EMCallStateChangeListener() {
            @Override
            public void onCallStateChanged(CallState callState, CallError error) {
                Logger.info("VoiceCallManager", "callState:" + callState.toString() + ";CallError:" + error.toString());
                switch (callState) {
                    case CONNECTING:
                        state = CallingState.CONNECTING;
                        EventBus.getDefault().post(new CallStateChangedEvent());
                        break;
                    case CONNECTED:
                        callConnected = true;
                        state = CallingState.CONNECTED;
                        EventBus.getDefault().post(new CallStateChangedEvent());
                        break;
                    // Both answer timers are stopped before anything else, so neither the timeout
                    // nor the hint thread can act on a call that is now answered.
                    case ACCEPTED:
                        handler.removeCallbacks(timeoutTask);
                        if (answerTimeoutThread != null && !answerTimeoutThread.isInterrupted()) {
                            answerTimeoutThread.interrupt();
                        }
                        // handler was built with no looper argument, so this runs on the thread
                        // that created the manager rather than on the SDK callback thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new CallHintEvent(0, View.GONE));
                                // Stops the ring and starts the duration timer; state becomes
                                // IN_CALL only afterwards.
                                onCallAnswered();
                                state = CallingState.IN_CALL;
                                EventBus.getDefault().post(new CallAcceptedEvent());
                                EventBus.getDefault().post(new CallStateChangedEvent());
                            }
                        });
                        break;
                    case DISCONNECTED:
                        // When terminated is set, this side has already written its status message
                        // and started release.
                        if (terminated) return;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Each SDK error becomes one state and one chat entry.
                                // ERROR_TRANSPORT leaves the state unchanged and adds only a tip.
                                if (error == CallError.REJECTED) {
                                    state = CallingState.BEREFUESD;
                                    showStatusText(VoiceCallManager.this, "对方已拒绝");
                                } else if (error == CallError.ERROR_TRANSPORT) {
                                    showTipFor(VoiceCallManager.this, "通话已中断");
                                } else if (error == CallError.ERROR_UNAVAILABLE) {
                                    state = CallingState.OFFLINE;
                                    String text = context != null ? context.getString(R.string.The_other_is_not_online) : "对方不在线";
                                    showStatusText(VoiceCallManager.this, text);
                                } else if (error == CallError.ERROR_BUSY) {
                                    state = CallingState.BUSY;
                                    notifyBusy(VoiceCallManager.this);
                                } else if (error == CallError.ERROR_NORESPONSE) {
                                    state = CallingState.NORESPONSE;
                                    showStatusText(VoiceCallManager.this, "对方无应答");
                                } else {
                                    // Any other error during a call counts as a normal end. For
                                    // example, 65,000 ms elapsed gives a duration text of 01:05.
                                    // Before the call is answered it is treated as an unexplained
                                    // interruption.
                                    if (state == CallingState.IN_CALL) {
                                        state = CallingState.DISCONNNECTED;
                                        String durationText = "通话时长 " + getDurationText();
                                        showStatusText(VoiceCallManager.this, durationText);
                                    } else {
                                        state = CallingState.OFFLINE;
                                        // Written as a message received from the peer, whatever
                                        // the call direction.
                                        postReceivedText(VoiceCallManager.this, "未知原因中断");
                                    }
                                }
                                EventBus.getDefault().post(new CallStateChangedEvent());
                                release();
                            }
                        });
                        break;
                    case NETWORK_DISCONNECTED:
                        // Ignored before the call is answered. During a call the 30 s cutoff is
                        // scheduled only once, but the hint is posted every time.
                        if (state == CallingState.IN_CALL) {
                            if (!networkReconnecting) {
                                handler.postDelayed(networkDisconnectTask, 30000);
                                networkReconnecting = true;
                            }
                            EventBus.getDefault().post(new CallHintEvent(R.string.message_network_unstable, View.VISIBLE));
                        }
                        break;
                    case NETWORK_UNSTABLE:
                        // An unstable network means the link is back, so the cutoff is cancelled
                        // while the unstable hint stays visible; NETWORK_NORMAL also hides the
                        // hint.
                        handler.removeCallbacks(networkDisconnectTask);
                        networkReconnecting = false;
                        EventBus.getDefault().post(new CallHintEvent(R.string.message_network_unstable, View.VISIBLE));
                        break;
                    case NETWORK_NORMAL:
                        handler.removeCallbacks(networkDisconnectTask);
                        networkReconnecting = false;
                        EventBus.getDefault().post(new CallHintEvent(0, View.GONE));
                        break;
                }

            }
        };
        EMClient.getInstance().callManager().addCallStateChangeListener(callStateListener);
    }

    /**
     * Shared by the ACCEPTED path for outgoing calls and by answerCall2 for incoming calls.
     */
    private void onCallAnswered() {
        stopRingtone();
        CallSessionHelper.markAnswered();
        startDurationTimer();
    }

    public static boolean isInstanceActive() {
        return instance != null;
    }

    /**
     * Writes the busy text locally and shows a toast. It then tells the peer through a command
     * message that is delivered only while the peer is online.
     */
    private void notifyBusy() {
        postStatusMessage("对方忙线中");
        ToastUtils2.show(context, R.string.the_other_is_busy);

        EMMessage busyMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        EMCmdMessageBody body = new EMCmdMessageBody("CMD_CALL_END_REASON_BUSY");
        busyMsg.addBody(body);
        busyMsg.setTo(callId);
        busyMsg.setChatType(EMMessage.ChatType.Chat);
        body.deliverOnlineOnly(true);
        EMClient.getInstance().chatManager().sendMessage(busyMsg);
    }

    /**
     * The CallSessionHelper session is stopped even when no player exists.
     */
    public void stopRingtone() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        CallSessionHelper.stopSession();
    }

    /**
     * The event is posted whether or not the mute call threw, so the UI re-reads isMuted and shows
     * the real state.
     */
    public void toggleMute() {
        if (muted) {
            try {
                audioManager.setMicrophoneMute(false);
                muted = false;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            try {
                audioManager.setMicrophoneMute(true);
                muted = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        EventBus.getDefault().post(new CallStateChangedEvent());
    }

    public String getDisplayName() {
        // Falls back to the raw callId when there is no contact or the contact's shown name is
        // empty.
        String name = contactInfo != null ? contactInfo.getShowName(context) : null;
        if (TextUtils.isEmpty(name)) {
            name = callId;
        }
        return name;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float value = event.values[0];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * The event lets the UI redraw the speaker button from speakerOn.
     */
    public void toggleSpeakerphone() {
        if (speakerOn) {
            disableSpeaker();
        } else {
            enableSpeaker();
        }
        EventBus.getDefault().post(new CallStateChangedEvent());
    }

    /**
     * This side hangs up. During a call the duration text is recorded. Before answer, with
     * pushSent and callConnected both false, the command and the cancel text are both sent; with
     * only pushSent true, neither is sent; with callConnected true, only the text is sent.
     */
    public void cancelCall() {
        stopRingtone();
        terminated = true;
        try {
            // The session id is read before endCall, for the disconnect command.
            String sessionId = EmCallManager.getCallSessionId();
            EMClient.getInstance().callManager().endCall();
            if (state == CallingState.IN_CALL) {
                state = CallingState.DISCONNNECTED;
                String durationText = "通话时长 " + getDurationText();
                postStatusMessage(durationText);
            } else {
                if (!pushSent && !callConnected) {
                    sendDisconnectMessage(callId, sessionId);
                }
                state = CallingState.CANCED;
                if (!pushSent || callConnected) {
                    String text = context != null ? context.getString(R.string.chat_phone_invate_cancle) : "已取消";
                    postStatusMessage(text);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The UI event and release come one second after hanging up.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new CallStateChangedEvent());
                release();
            }
        }, 1000);
    }

    /**
     * Static, so it needs no manager. It sends an online-only command telling the peer the call
     * ended because of another app.
     */
    public static void sendOtherAppEndMessage(String to) {
        EMMessage callOverMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        callOverMsg.setTo(to);
        callOverMsg.setChatType(EMMessage.ChatType.Chat);
        EMCmdMessageBody cmdBody = new EMCmdMessageBody("CMD_CALL_END_REASON_OTHER_APP");
        cmdBody.deliverOnlineOnly(true);
        callOverMsg.addBody(cmdBody);
        EMClient.getInstance().chatManager().sendMessage(callOverMsg);
    }

    /**
     * Runs from timeoutTask. If isConnected() is true, the call is ended as declined with the
     * cancel text. Otherwise a toast is shown, the state becomes TIMEOUT, and the no-answer text
     * is written unless a push went out and the call never connected.
     */
    public void handleTimeout() {
        stopRingtone();
        terminated = true;
        if (isConnected()) {
            try {
                EMClient.getInstance().callManager().endCall();
                state = CallingState.BEREFUESD;
                String text = context != null ? context.getString(R.string.chat_phone_invate_cancle) : "已取消";
                postStatusMessage(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
            EventBus.getDefault().post(new CallStateChangedEvent());
            release();
        } else {
            ToastUtils2.show(context, context.getString(R.string.connection_timeout));
            try {
                EMClient.getInstance().callManager().endCall();
                state = CallingState.TIMEOUT;
                if (!pushSent || callConnected) {
                    postStatusMessage("对方无应答");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            EventBus.getDefault().post(new CallStateChangedEvent());
            release();
        }
    }

    /**
     * On a Bluetooth headset connect it waits 1 s, then switches to communication mode with SCO,
     * unless the manager is released by then.
     */
    public class BluetoothConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                if (state == BluetoothAdapter.STATE_CONNECTED) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (released) return;
                            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                            audioManager.startBluetoothSco();
                            audioManager.setBluetoothScoOn(true);
                        }
                    }, 1000);
                } else if (state == BluetoothAdapter.STATE_DISCONNECTED) {
                    // Acts only before the call is answered with the speaker off. It restores the
                    // mode that startRingtone picks for each direction.
                    if (!audioManager.isSpeakerphoneOn() && (VoiceCallManager.this.state == CallingState.CONNECTING || VoiceCallManager.this.state == CallingState.CONNECTED)) {
                        if (!connected) {
                            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        } else { // 接听方
                            audioManager.setMode(AudioManager.MODE_NORMAL);
                        }
                    }
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            }
        }
    }

    public boolean isAnswered() {
        return answered;
    }

    public String getAvatarUrl() {
        if (contactInfo != null) {
            return contactInfo.getPic();
        }
        return null;
    }

    public boolean isTerminated() {
        return terminated;
    }

    public boolean isIncoming() {
        return connected;
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * Removes the overlay and the notification without ending the call.
     */
    public void dismissNotifications() {
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }

    public void releaseAudioFocus() {
        AudioFocusHelper.getInstance().release();
    }

    /**
     * Routes sound to a wired or Bluetooth headset when one is connected. Otherwise it picks the
     * mode by call direction and uses the earpiece.
     */
    public void startRingtone() {
        if (HeadsetManager.refreshConnected()) {
            HeadsetManager.routeAudioToHeadset();
        } else {
            if (!connected) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
            audioManager.setSpeakerphoneOn(false);
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(true);
        try {
            // If prepare fails, for example because setDataSource failed earlier, the method
            // returns without playing. audioStartTime stays unchanged and the headset receiver
            // stays idle because isPlaying is false.
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mediaPlayer.start();
        audioStartTime = SystemClock.uptimeMillis();
        // Only the callee starts a CallSessionHelper session; stopRingtone ends it.
        if (connected) {
            CallSessionHelper.startSession();
        }
    }

    /**
     * The callee declines. If rejectCall throws, setErrorState calls release and release then runs
     * again. The released flag keeps callReceiver and audio focus from being released twice.
     */
    public void rejectCall2() {
        if (mediaPlayer != null) {
            stopRingtone();
        }

        terminated = true;
        try {
            EMClient.getInstance().callManager().rejectCall();
            state = CallingState.REFUESD;
            String text = "已拒绝";
            postStatusMessage(text);
            EventBus.getDefault().post(new CallStateChangedEvent());
        } catch (Exception e) {
            e.printStackTrace();
            handleCallEvent(0);
            setErrorState();
        }
        release();
    }


    /**
     * A message shown as sent by this side to the peer, handed to ChatManager.saveMessage.
     */
    private void sendTextMessage(String text) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(text));
        message.setTo(callId);
        message.setChatType(EMMessage.ChatType.Chat);
        sendCallMessage(message);
    }

    /**
     * The same message shown as received from the peer.
     */
    private void sendReceivedTextMessage(String text) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(text));
        message.setFrom(callId);
        message.setChatType(EMMessage.ChatType.Chat);
        sendCallMessage(message);
    }

    /**
     * Every failure path that cannot go on ends here, and this also calls release.
     */
    public void setErrorState() {
        state = CallingState.ERROR;
        EventBus.getDefault().post(new CallStateChangedEvent());
        release();
    }

    public long getElapsedTime() {
        // Clamped to at least 1000 ms, so a call answered 400 ms ago shows 00:01, never 00:00.
        long duration = System.currentTimeMillis() - startTime;
        return duration > 1000 ? duration : 1000;
    }

    public String getDurationText() {
        return formatDuration(getElapsedTime());
    }

    /**
     * Teardown can run more than once. Every step here either repeats harmlessly, is guarded by a
     * null check, or is caught, apart from the once-only block below.
     */
    public void release() {
        finished = true;
        handler.removeCallbacks(timeoutTask);
        if (answerTimeoutThread != null && !answerTimeoutThread.isInterrupted()) {
            answerTimeoutThread.interrupt();
        }
        try {
            // In a try because the Bluetooth receiver may already be unregistered or never
            // registered.
            context.unregisterReceiver(bluetoothReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (HeadsetManager.isBluetoothHeadsetConnected()) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        releaseCall();
        if (durationTimer != null) {
            durationTimer.cancel();
        }
        sensorManager.unregisterListener(this);
        notificationManager.cancel(notificationId);
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
        // FINISH and clearing instance come one second later, and the instance is cleared only if
        // it was not replaced meanwhile.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                state = CallingState.FINISH;
                EventBus.getDefault().post(new CallStateChangedEvent());
                if (instance == VoiceCallManager.this) {
                    instance = null;
                }
            }
        }, 1000);

        // This block runs only the first time.
        if (!released) {
            context.unregisterReceiver(callReceiver);
            releaseAudioFocus();
            released = true;
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null && phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // The last step always puts the audio mode back to normal.
        audioManager.setMode(AudioManager.MODE_NORMAL);

    }

    /**
     * Which side the status appears from depends on isConnected(): received from the peer when
     * true, sent by this side otherwise.
     */
    private void postStatusMessage(String text) {
        if (isConnected()) {
            sendReceivedTextMessage(text);
        } else {
            sendTextMessage(text);
        }
    }

    private void sendTipMessage(String tip) {
        ChatMessageTip messageTip = new ChatMessageTip();
        messageTip.setMsg(tip);
        sendTipMessageTo(messageTip, callId);
    }

    /**
     * Static wrapper that lets the listener's inner classes write a received-side message.
     */
    public static void postReceivedText(VoiceCallManager manager, String text) {
        manager.sendReceivedTextMessage(text);
    }

    private void loopRingtone(Ringtone ringtone) {
        try {
            Field mLocalPlayerField = Ringtone.class.getDeclaredField("mLocalPlayer");
            mLocalPlayerField.setAccessible(true);
            MediaPlayer mediaPlayer = (MediaPlayer) mLocalPlayerField.get(ringtone);
            mediaPlayer.setLooping(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * callMessage is passed on as the sendNotification argument of ChatManager.saveMessage.
     */
    public static void receiveTextMessage(String text, String from, boolean callMessage) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(text));
        message.setFrom(from);
        message.setChatType(EMMessage.ChatType.Chat);
        sendCallMessageWithFlag(message, callMessage);
    }

    /**
     * Acts only while dialling, connecting or in a call; any other state is ignored.
     */
    private void hangUpCall() {
        if (state == CallingState.CONNECTING || state == CallingState.CONNECTED) {
            cancelCall();
        } else if (state == CallingState.IN_CALL) {
            cancelCall();
            // 100 ms after hanging up it adds a tip of type 7, shows a toast, and sends the
            // other-app end command to the peer.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChatMessageTip endTip = new ChatMessageTip();
                    endTip.setType(7);
                    sendTipMessageTo(endTip, callId);
                    ToastUtils2.show(context, "通话结束");
                    sendOtherAppEndMessage(callId);
                }
            }, 100);
        }
    }

    public static void sendTextTo(String text, String to) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(text));
        message.setTo(to);
        message.setChatType(EMMessage.ChatType.Chat);
        sendCallMessage(message);
    }

    /**
     * The command carries the SDK session id under callSessionId.
     */
    public static void sendDisconnectMessage(String to, String sessionId) {
        EMMessage disconnectMessage = EMMessage.createSendMessage(EMMessage.Type.CMD);
        disconnectMessage.setTo(to);
        disconnectMessage.setChatType(EMMessage.ChatType.Chat);
        disconnectMessage.addBody(new EMCmdMessageBody("CMD_CALL_END_DISCONNECT"));
        disconnectMessage.setAttribute("callSessionId", sessionId);
        EMClient.getInstance().chatManager().sendMessage(disconnectMessage);
    }

    /**
     * Going off-hook for a phone call, whether answered or dialled, ends this call; other phone
     * states are ignored. release stops the listener with LISTEN_NONE.
     */
    private void registerPhoneStateListener() {
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        hangUpOnSystemCall(VoiceCallManager.this);
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        break;
                    default:
                        break;
                }
            }

        };
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    public ContactPersonInfo getContactInfo() {
        return contactInfo;
    }

    private void startDurationTimer() {
        // Any earlier timer is cancelled so two timers never post ticks at once.
        if (durationTimer != null) {
            durationTimer.cancel();
        }
        startTime = System.currentTimeMillis();
        durationTimer = new Timer();
        // The first tick comes at once and then one each second, posted from the Timer thread.
        durationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post(new TextHolder(getDurationText()));
            }
        }, 0, 1000);
    }

    /**
     * After 20 s without an answer it shows the not-answered hint, and 15 s later it hides it.
     * SystemClock.sleep ignores interrupts but keeps the interrupt flag, so the isInterrupted
     * checks after each sleep stop the thread.
     */
    private void startAnswerTimeout() {
        answerTimeoutThread = new Thread() {
            @Override
            public void run() {
                SystemClock.sleep(20000);
                if (isInterrupted() || state == CallingState.IN_CALL) return;
                EventBus.getDefault().post(new CallHintEvent(R.string.call_not_answer, View.VISIBLE));
                SystemClock.sleep(15000);
                if (isInterrupted() || state == CallingState.IN_CALL) return;
                EventBus.getDefault().post(new CallHintEvent(0, View.GONE));
            }
        };
        answerTimeoutThread.start();

    }

    /**
     * Removes the ring timeout and starts answering at attempt 0.
     */
    public void cancelPendingAnswer() {
        handler.removeCallbacks(timeoutTask);
        answerCall2(0);
    }

    // Retries answering up to five times, one second apart
    private void answerCall2(int attempt) {
        // Only an incoming call is answered. An outgoing call just posts the event.
        if (connected) {
            try {
                EMClient.getInstance().callManager().answerCall();
                answered = true;
                onCallAnswered();
            } catch (Exception e) {
                e.printStackTrace();
                handleCallEvent(0);
                // Each failure calls handleCallEvent(0). Attempts 0 to 4 set ANSWERING and try
                // again after 1 s; a failure at attempt 5 sets the error state.
                if (attempt > 4) {
                    setErrorState();
                } else {
                    state = CallingState.ANSWERING;
                    handler.postDelayed(() -> answerCall2(attempt + 1), 1000);
                }
            }
        }
        EventBus.getDefault().post(new CallStateChangedEvent());
    }

    /**
     * Must run before initAudioManager. Each call gets a new conversationKey, and a failing
     * contact lookup leaves contactInfo null.
     */
    public void setupCall(String callId, boolean incomingCall) {
        this.conversationKey = UUID.randomUUID().toString();
        this.callId = callId;
        this.connected = incomingCall;
        contactInfo = null;
        try {
            contactInfo = ContactPersonInfoDao.getInstance(context).resolveByUid(callId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示语音通话浮框窗
     */
    public FloatVoiceCallView floatView = null;
    public WindowManager windowManager = null;
    public WindowManager.LayoutParams layoutParams = null;

    /**
     * The ongoing notification is always shown, but the overlay only when overlay permission is
     * granted.
     */
    public void showFloatingView() {
        showNotification(context);
        if (!OverlayPermission.isGranted(context)) return;
        floatView = new FloatVoiceCallView(context);
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VoiceCallActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // Tapping the overlay opens the call screen and removes the overlay.
                windowManager.removeView(floatView);
                floatView = null;

            }
        });
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = ((AppApplication) context).getWindowParams();
        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android 8.0, while older releases use
        // TYPE_PHONE.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE together with FLAG_NOT_TOUCH_MODAL lets touches outside the bubble
        // reach the windows below.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        // The overlay sits 80 dp from the right edge: on a 1080 px wide screen at density 3, x is
        // 1080 - 240 = 840.
        layoutParams.x = DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 80.0F);
        int statusBarHeight = context.getResources().getDimensionPixelSize(context.getResources().getIdentifier("status_bar_height","dimen","android"));
        // The top offset is 100 dp minus the status bar height, because y counts from below the
        // status bar.
        layoutParams.y = DisplayUtils.dp2px(context, 100.0F) - statusBarHeight;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManager.addView(floatView, layoutParams);
        // Once answered, the time is posted at once so the overlay does not wait for the next
        // tick.
        if (startTime > 0) {
            EventBus.getDefault().post(new TextHolder(getDurationText()));
        }
    }

    public void showNotification(Context context) {
        showCallNotification(context, false);
    }

    public void showCallNotification(Context context, boolean incoming) {
        Intent voiceCallIntent = new Intent(context, VoiceCallActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                voiceCallIntent, 0);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,
                NotificationChannelInfo.CHANNEL_VOICE_CALL.getChannelId())
                .setSmallIcon(R.drawable.item_chat_voice)
                .setTicker("显示通知")
                .setContentTitle(incoming ? String.format("收到%s的语音聊天邀请", getDisplayName()) : "正在语音电话")
                .setContentText("")
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setOngoing(false)
                .setAutoCancel(true);
        Notification notification = mBuilder.build();
        // Assigning instead of OR-ing leaves FLAG_NO_CLEAR as the only flag. The notification then
        // stays until cancel(notificationId) in dismissNotifications or release.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notificationManager.notify(notificationId, notification);
    }

    public static void sendCallMessage(EMMessage message) {
        sendCallMessageWithFlag(message, false);
    }

    /**
     * Marks every call-related message with attChatCall before saving.
     */
    public static void sendCallMessageWithFlag(EMMessage message, boolean sendNotification) {
        message.setAttribute("attChatCall", true);
        ChatManager.saveMessage(message, sendNotification);
    }

    /**
     * Builds a received text with a single-space body and attaches the tip, serialised to JSON, as
     * the chatMessageTip attribute.
     */
    public static void sendTipMessageTo(ChatMessageTip tip, String to) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody(" ");
        try {
            message.setAttribute("chatMessageTip", new JSONObject(JsonParser.getInstance().toJson(tip)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.addBody(body);
        message.setFrom(to);
        message.setChatType(EMMessage.ChatType.Chat);
        sendCallMessage(message);
    }

    /**
     * Formatting mm:ss in UTC treats the duration as an offset from the epoch, so minutes wrap at
     * 60 and hours are added separately. For example, 3,725,000 ms gives 02:05 with hour 1, so the
     * result is 01:02:05.
     */
    public String formatDuration(long duration) {
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String formatted = format.format(duration);
        int hour = (int) (duration / 1000 / 60 / 60);
        if (hour > 0) {
            formatted = hour >= 10 ? hour + ":" + formatted : "0" + hour + ":" + formatted;
        }
        return formatted;
    }

    /**
     * These static setters return the value they assign.
     */
    public static boolean setConnected(VoiceCallManager manager, boolean b) {
        return manager.callConnected=b;
    }

    public static boolean setTerminated(VoiceCallManager manager, boolean b) {
        return manager.terminated=b;
    }

    public static boolean setPushSent(VoiceCallManager manager, boolean b) {
        return manager.pushSent = b;
    }

    public static void showStatusText(VoiceCallManager manager, String text) {
        manager.postStatusMessage(text);
    }

    public static void showTipFor(VoiceCallManager manager, String tip) {
        manager.sendTipMessage(tip);
    }

    public static void notifyBusy(VoiceCallManager manager) {
        manager.notifyBusy();
    }

    /**
     * The order matters. startTime is reset, listeners and receivers are registered, and then
     * dialling or waiting begins. callReceiver is registered only after startRingtone has set
     * audioStartTime.
     */
    @Override
    public void initAudioManager() {
        super.initAudioManager();

        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "elnoren:onCalling");
        }
        if (!wakeLock.isHeld())
            wakeLock.acquire();

        // Zero keeps showFloatingView from posting a duration before the call is answered.
        startTime = 0;

        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        registerCallStateListener();

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CallReceiverRegistry.getInstance().loggedIn = true;

        bluetoothReceiver = new BluetoothConnectionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(bluetoothReceiver, intentFilter);
        if (!connected) {
            // 拨打语音
            try {
                EMClient.getInstance().callManager().makeVoiceCall(callId);
                startAnswerTimeout();
                // A caller gives up after 58 s. From 20 s the answer-timeout thread also shows its
                // hint.
                handler.postDelayed(timeoutTask, 58000);
            } catch (EMServiceNotReadyException e) {
                e.printStackTrace();
            }
        } else {
            // A callee's ring times out after 60 s.
            handler.postDelayed(timeoutTask, 1000 * 60);
        }

        // The ring plays from the app's raw resource, and startRingtone starts it.
        Uri callRing = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.wave);
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, callRing);
        } catch (IOException e) {
            e.printStackTrace();
        }
        startRingtone();
        sessionId = UUID.randomUUID().toString();
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        context.registerReceiver(callReceiver, filter);
        registerPhoneStateListener();

        if (connected) {
            // Only the callee gets an invitation notification here. The caller's notification
            // comes from showFloatingView.
            showCallNotification(context, true);
        }

        Intent intent = new Intent(context, VoiceCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
