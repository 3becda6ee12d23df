// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.chat;

import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Voice calls. There is no media engine or call server here: a call goes through its states
 * (dialling, ringing, answered, ended) and tells the listeners, and no sound is carried. A callee
 * that is offline gets the push provider's invitation, as with the real service.
 */
public class EMCallManager {
    /** Sends the invitation of a call to a callee that is offline. */
    public interface EMCallPushProvider {
        void onRemoteOffline(String to);
    }

    private final EMClient client;
    private final EMCallOptions options = new EMCallOptions();
    private final List<EMCallStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private EMCallPushProvider pushProvider;
    private String remote;
    private boolean incoming;
    private boolean voicePaused;
    private boolean videoPaused;

    EMCallManager(EMClient client) {
        this.client = client;
    }

    public EMCallOptions getCallOptions() {
        return options;
    }

    public void setPushProvider(EMCallPushProvider provider) {
        pushProvider = provider;
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.remove(listener);
    }

    /** The broadcast action of an incoming call (extras "from" and "type"). */
    public String getIncomingCallBroadcastAction() {
        return client.packageName() + ".action.incomingcall";
    }

    private void tell(EMCallStateChangeListener.CallState state, EMCallStateChangeListener.CallError error) {
        for (EMCallStateChangeListener l : listeners) {
            l.onCallStateChanged(state, error);
        }
    }

    /** Dials: the call is connecting; the callee, who can't be reached here, gets the offline invitation. */
    public synchronized void makeVoiceCall(String username) throws EMServiceNotReadyException {
        if (!client.isLoggedInBefore()) {
            throw new EMServiceNotReadyException("not logged in");
        }
        if (remote != null) {
            throw new EMServiceNotReadyException("a call is going on");
        }
        remote = username;
        incoming = false;
        EmCallManager.startSession();
        tell(EMCallStateChangeListener.CallState.CONNECTING, EMCallStateChangeListener.CallError.ERROR_NONE);
        if (options.getIsSendPushIfOffline() && pushProvider != null) {
            pushProvider.onRemoteOffline(username);
        }
    }

    /** An incoming call from a user (the broadcast of {@link #getIncomingCallBroadcastAction()}). */
    synchronized void ring(String from) {
        remote = from;
        incoming = true;
        EmCallManager.startSession();
        tell(EMCallStateChangeListener.CallState.RINGING, EMCallStateChangeListener.CallError.ERROR_NONE);
    }

    public synchronized void answerCall() throws EMNoActiveCallException {
        if (remote == null || !incoming) {
            throw new EMNoActiveCallException("no incoming call");
        }
        tell(EMCallStateChangeListener.CallState.CONNECTED, EMCallStateChangeListener.CallError.ERROR_NONE);
        tell(EMCallStateChangeListener.CallState.ACCEPTED, EMCallStateChangeListener.CallError.ERROR_NONE);
    }

    public synchronized void rejectCall() throws EMNoActiveCallException {
        if (remote == null || !incoming) {
            throw new EMNoActiveCallException("no incoming call");
        }
        end(EMCallStateChangeListener.CallError.REJECTED);
    }

    public synchronized void endCall() throws EMNoActiveCallException {
        if (remote == null) {
            throw new EMNoActiveCallException("no call");
        }
        end(EMCallStateChangeListener.CallError.ERROR_NONE);
    }

    synchronized void end(EMCallStateChangeListener.CallError error) {
        remote = null;
        EmCallManager.endSession();
        tell(EMCallStateChangeListener.CallState.DISCONNECTED, error);
    }

    public void pauseVoiceTransfer() throws HyphenateException {
        voicePaused = true;
    }

    public void resumeVoiceTransfer() throws HyphenateException {
        voicePaused = false;
    }

    public void pauseVideoTransfer() throws HyphenateException {
        videoPaused = true;
    }

    public void resumeVideoTransfer() throws HyphenateException {
        videoPaused = false;
    }
}
