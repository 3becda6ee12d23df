package app.core.main.apps;

import android.content.Context;

/** Loads the subscribed channels of one resource type (newspapers, RSS, videos) of a "my" screen. */
public class ResourceLoadTask extends ResourceListTask {
    public ResourceLoadTask(Context context) {
        super(context);
    }
}
