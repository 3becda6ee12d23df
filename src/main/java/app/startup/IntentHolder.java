/*
 * Mutable holder pairing an Intent with a ThrowingRunnable target; the fields are public, so the
 * getters and setters are only one way to reach the same values.
 */
package app.startup;

import android.content.Intent;

import app.util2.ThrowingRunnable;

public class IntentHolder {

    public Intent intent;
    public ThrowingRunnable target;

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    public ThrowingRunnable getTarget() {
        return target;
    }

    public void setTarget(ThrowingRunnable target) {
        this.target = target;
    }
}
