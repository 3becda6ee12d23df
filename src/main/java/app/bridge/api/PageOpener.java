package app.bridge.api;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Seam: Opens one screen for a result (image preview, media chooser).
 * DEFAULT does nothing and answers false/0/null.
 */
public interface PageOpener {

    void open(Activity activity, Fragment fragment, Bundle bundle, int requestCode);

    PageOpener DEFAULT = new NoOpPageOpener();

    class NoOpPageOpener implements PageOpener {
        @Override public void open(Activity activity, Fragment fragment, Bundle bundle, int requestCode) { }
    }
}
