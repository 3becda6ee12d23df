// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.chat;

/** Told how a voice call goes. */
public interface EMCallStateChangeListener {
    enum CallState {IDLE, RINGING, ANSWERING, CONNECTING, CONNECTED, ACCEPTED, DISCONNECTED, NETWORK_UNSTABLE,
        NETWORK_NORMAL, NETWORK_DISCONNECTED, VOICE_PAUSE, VOICE_RESUME, VIDEO_PAUSE, VIDEO_RESUME}

    enum CallError {ERROR_NONE, ERROR_TRANSPORT, ERROR_UNAVAILABLE, REJECTED, ERROR_NORESPONSE, ERROR_BUSY,
        ERROR_VERSION_NOT_SAME, ERROR_SERVICE_NOT_ENABLE, ERROR_SERVICE_ARREARAGES, ERROR_SERVICE_FORBIDDEN}

    void onCallStateChanged(CallState callState, CallError error);
}
