package app.base2;

import android.content.Context;

/**
 * Base of the app's managers: they keep the application context, so a shared manager never holds
 * on to an activity.
 */
public class BaseManager {

    public Context context;

    public BaseManager(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }
}
