package app.policy;

import app.startup.IntentHolder;
import app.util2.ThrowingRunnable;

/**
 * What an incoming link asks to open: the screen's intent, and work to run once it is started.
 */
public class LaunchRequest extends IntentHolder {

    public void setCallback(ThrowingRunnable callback) {
        setTarget(callback);
    }

    public ThrowingRunnable getCallback() {
        return getTarget();
    }
}
