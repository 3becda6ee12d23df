// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.chat;

import com.hyphenate.chat.adapter.EMACallSession;

import java.util.UUID;

/** The session of the call going on, for the app's call records. */
public class EmCallManager {
    private static String sessionId;

    static synchronized void startSession() {
        sessionId = UUID.randomUUID().toString();
    }

    static synchronized void endSession() {
        sessionId = null;
    }

    /** The id of the call going on, or null. */
    public static synchronized String getCallSessionId() {
        return sessionId;
    }

    /** Ends the call going on (if any) for the given reason. */
    public static void endCall(EMACallSession.EndReason reason) {
        EMCallManager manager = EMClient.getInstance().callManager();
        if (getCallSessionId() != null) {
            manager.end(reason == EMACallSession.EndReason.BUSY ? EMCallStateChangeListener.CallError.ERROR_BUSY
                    : reason == EMACallSession.EndReason.REJECT ? EMCallStateChangeListener.CallError.REJECTED
                    : EMCallStateChangeListener.CallError.ERROR_NONE);
        }
    }
}
