/*
 * Lazily creates one shared registry, reports whether the chat client has logged in before, and
 * registers a new CallReceiver for the client's incoming-call broadcast action on a given Context.
 */
package app.video.upload;

import android.content.Context;
import android.content.IntentFilter;

import com.elnoren.mobile.chat.receiver.CallReceiver;
import com.hyphenate.chat.EMClient;

// Call Receiver Registry
public class CallReceiverRegistry {

    // Instance
    public static CallReceiverRegistry instance = null;

    public CallReceiverRegistry() {
        // The constructor publishes itself as the shared instance, which is why getInstance can
        // ignore the result of new.
        instance = this;
    }

    public static CallReceiverRegistry getInstance() {
        if (instance == null) {
            new CallReceiverRegistry();
        }
        return instance;
    }

    // Variables
    public boolean loggedIn;
    public boolean registered;

    // Public methods
    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }
    public void registerCallReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter(EMClient.getInstance().callManager().getIncomingCallBroadcastAction());
        // Each call registers a fresh receiver, so calling it twice leaves two receivers for the
        // same action.
        context.registerReceiver(new CallReceiver(), intentFilter);
    }
}
