package app.common.gl.capture.event;

import android.content.Context;

/**
 * Posted on the EventBus before a screen changes its video views: the GL views inside that screen
 * (its context) keep their last frame as a cover while they are moved.
 */
public class SurfaceEvent {
    private final Context context;

    public SurfaceEvent(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
