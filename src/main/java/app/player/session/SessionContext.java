/*
 * Wraps an Android Context in a single public, mutable field.
 */
package app.player.session;

import android.content.Context;

public class SessionContext {
    public Context context;

    public SessionContext(Context context) {
        this.context = context;
    }
}
