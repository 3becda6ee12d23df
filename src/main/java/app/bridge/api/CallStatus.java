/*
 * Declares call and live-session queries, a live-status subscription and a selector launch, with
 * one shared default instance. The queries answer with plain booleans, and subscribe takes its
 * callback as an untyped Object.
 */
package app.bridge.api;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import com.elnoren.mobile.live.LiveParams;

/**
 * Seam: Whether a voice call or a live session holds the microphone; live status subscriptions.
 * DEFAULT does nothing and answers false/0/null.
 */
public interface CallStatus {

    boolean isInCall();
    boolean isInVoiceCall();
    boolean isCalling();
    boolean isVoiceCalling();
    boolean isLiving();
    /**
     * DEFAULT ignores showTip and answers false.
     */
    boolean isBusy(boolean showTip);
    /**
     * callback is typed Object, so any value compiles here and an implementation has to check its
     * type at run time.
     */
    void subscribe(LiveParams params, Object callback);
    void unsubscribe(Object callback);
    void openSelector(Activity activity, Fragment fragment, Bundle bundle, int requestCode);

    /**
     * Interface fields are implicitly public static final, so every user of DEFAULT shares this
     * one fieldless instance.
     */
    CallStatus DEFAULT = new NoOpCallStatus();

    class NoOpCallStatus implements CallStatus {
        @Override public boolean isInCall() { return false; }
        @Override public boolean isInVoiceCall() { return false; }
        @Override public boolean isCalling() { return false; }
        @Override public boolean isVoiceCalling() { return false; }
        @Override public boolean isLiving() { return false; }
        @Override public boolean isBusy(boolean showTip) { return false; }
        @Override public void subscribe(LiveParams params, Object callback) { }
        @Override public void unsubscribe(Object callback) { }
        @Override public void openSelector(Activity activity, Fragment fragment, Bundle bundle, int requestCode) { }
    }
}
