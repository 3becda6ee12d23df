/*
 * Forwards system call-state changes to whichever CallStateListener objects are registered.
 * getInstance creates a single instance through double-checked locking, and its constructor
 * subscribes a PhoneStateListener with LISTEN_CALL_STATE. Each event is passed to every listener
 * in the list; finalize unsubscribes with LISTEN_NONE.
 */
package app.lesson.meeting;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PhoneStateManager {
    public static final String TAG = "PhoneStateManager";

    public static PhoneStateManager instance;

    public TelephonyManager telephonyManager;
    /**
     * A CopyOnWriteArrayList lets listeners be added or removed during dispatch, because the loop
     * iterates over a snapshot.
     */
    public List<CallStateListener> listeners = null;

    public PhoneStateListener phonelistener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            for (CallStateListener listener : listeners) {
                listener.onCallStateChanged2(state, incomingNumber);
            }
        }
    };

    public PhoneStateManager(Context context) {
        telephonyManager = (TelephonyManager) context.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager no events are ever delivered, though listeners can still be
        // added.
        if (telephonyManager != null) {
            telephonyManager.listen(phonelistener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        listeners = new CopyOnWriteArrayList<>();
    }

    @Override
    public void finalize() throws Throwable {
        if (telephonyManager != null) {
            telephonyManager.listen(phonelistener, PhoneStateListener.LISTEN_NONE);
        }
        super.finalize();
    }

    public static PhoneStateManager getInstance(Context appContext) {
        if (instance == null) {
            // The outer check avoids locking once the instance exists; the inner check stops two
            // threads that both saw null from each creating one.
            synchronized (PhoneStateManager.class) {
                if (instance == null) {
                    instance = new PhoneStateManager(appContext);
                }
            }
        }
        return instance;
    }

    public void addListener(CallStateListener listener) {
        // Duplicate registration is ignored, compared by equals, so a listener is called at most
        // once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CallStateListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Receives the TelephonyManager call state and the number passed with the event, unchanged.
     */
    public interface CallStateListener {
        void onCallStateChanged2(int state, String phoneNumber);
    }

}
