/*
 * Opens WebAppViewerActivity with the caller's bundle as extras. All three entry points lead to
 * the same start.
 */
package app.bridge.impl;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import app.bridge.api.WebRouter;

/**
 * Slot J: the bundle (usually "webViewerParams") goes to WebAppViewerActivity as its extras.
 */
public class WebRouterImpl implements WebRouter {

    @Override
    public void openWebViewer(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
        // BridgeStarter starts from the fragment or the activity and passes the request code
        // through.
        BridgeStarter.start(activity, fragment, WebAppViewerActivity.class, bundle, requestCode);
    }

    @Override
    public void startForResult(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
        // Same as openWebViewer.
        openWebViewer(activity, fragment, bundle, requestCode);
    }

    @Override
    public void open(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
        // Same as openWebViewer.
        openWebViewer(activity, fragment, bundle, requestCode);
    }
}
