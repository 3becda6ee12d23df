package app.core.study.rss;

import android.content.Context;

import app.core.main.apps.ResourceListTask;

/** Loads the subscribed audio channels of the "my audiobooks" screen. */
public class BitmapUploader extends ResourceListTask {
    public BitmapUploader(Context context) {
        super(context);
    }
}
