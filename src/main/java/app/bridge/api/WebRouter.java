/*
 * Declares three ways to open the web viewer for a result, plus a DEFAULT with empty methods. Each
 * takes an activity, an optional fragment, a bundle and a request code.
 */
package app.bridge.api;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Seam: Opens the web viewer page for a result (slot J).
 * DEFAULT does nothing and answers false/0/null.
 */
public interface WebRouter {

    void openWebViewer(Activity activity, Fragment fragment, Bundle bundle, int requestCode);
    void startForResult(Activity activity, Fragment fragment, Bundle bundle, int requestCode);
    void open(Activity activity, Fragment fragment, Bundle bundle, int requestCode);

    WebRouter DEFAULT = new NoOpWebRouter();

    /**
     * All three overrides are empty, so a caller using DEFAULT opens no page and gets no result
     * under requestCode.
     */
    class NoOpWebRouter implements WebRouter {
        @Override public void openWebViewer(Activity activity, Fragment fragment, Bundle bundle, int requestCode) { }
        @Override public void startForResult(Activity activity, Fragment fragment, Bundle bundle, int requestCode) { }
        @Override public void open(Activity activity, Fragment fragment, Bundle bundle, int requestCode) { }
    }
}
