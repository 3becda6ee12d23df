package app.bridge.impl;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.bridge.api.PageOpener;

/**
 * Opens one activity with the bundle as its extras: AlbumGalleryActivity for the image preview
 * ("selectedBmp", "position", "previewMode"), AlbumActivity for the media chooser ("imgMaxSize", "chooseMediaType").
 */
public class ActivityPageOpener implements PageOpener {

    private final Class<? extends Activity> target;

    public ActivityPageOpener(Class<? extends Activity> target) {
        this.target = target;
    }

    @Override
    public void open(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
        BridgeStarter.start(activity, fragment, target, bundle, requestCode);
    }
}
