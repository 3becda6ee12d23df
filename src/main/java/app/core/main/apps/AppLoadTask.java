package app.core.main.apps;

import android.content.Context;

/** Loads the apps of a "my" screen (resource type 10), the screen's catalog deciding which. */
public class AppLoadTask extends ResourceListTask {
    public AppLoadTask(Context context) {
        super(context);
    }
}
