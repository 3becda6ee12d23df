/*
 * Keeps the shared state of a voice call session and controls the device audio around it. The
 * state covers the call id, mode, current CallingState, connection flag, ringtone player and
 * speaker setting. initAudioManager fetches the system AudioManager, which the speaker methods and
 * releaseCall then use. releaseCall restores normal audio mode, unmutes the microphone, detaches
 * the call-state listener from the Hyphenate call manager and releases the call session helper.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;

import app.chat.message.CallSessionHelper;

public class CallManager {
    public enum CallingState {
        CANCED, NORMAL, REFUESD, BEREFUESD, UNANSWERED, OFFLINE, NORESPONSE, BUSY, CONNECTING, CONNECTED, IN_CALL, FINISH, DISCONNNECTED, TIMEOUT, ERROR, ANSWERING
    }

    public String callId;
    public int callMode;
    public MediaPlayer mediaPlayer;
    public Context context;
    /**
     * Every new manager starts in NORMAL.
     */
    public CallingState state = CallingState.NORMAL;
    public boolean isConnected;
    /**
     * 系统的AudioManager
     */
    public AudioManager audioManager;
    /**
     * 是否开启扬声器
     */
    public boolean speakerOn;
    public String conversationKey;

    public String peerName;
    public EMCallStateChangeListener callStateListener;

    public CallManager(Context context) {
        this.context = context;
    }

    public void handleCallEvent(int callId) {

    }

    public CallingState getState() {
        return state;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Must run before releaseCall and enableSpeaker, which use audioManager without a null check.
     */
    public void initAudioManager() {
        audioManager = (AudioManager) context.getSystemService(
                Context.AUDIO_SERVICE);
    }

    /**
     * Stops the player only while it is playing, so a null or idle player is skipped.
     */
    public void releaseCall() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        audioManager.setMode(AudioManager.MODE_NORMAL);
        // Unmuting is wrapped so that a failure there does not stop the listener removal and
        // session release that follow.
        try {
            audioManager.setMicrophoneMute(false);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        if (callStateListener != null)
            EMClient.getInstance().callManager()
                    .removeCallStateChangeListener(callStateListener);
        CallSessionHelper.release();
    }

    /**
     * speakerOn becomes true even when the system call throws, so the flag records the request
     * rather than the confirmed device state.
     */
    public void enableSpeaker() {
        try {
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        speakerOn = true;
    }

    /**
     * Unlike enableSpeaker, this method tolerates a null audioManager, so it can run before
     * initAudioManager.
     */
    public void disableSpeaker() {
        try {
            if (audioManager != null && audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        speakerOn = false;
    }
}
