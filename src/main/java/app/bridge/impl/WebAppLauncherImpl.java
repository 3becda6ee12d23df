/*
 * Opens a web-app viewer screen for a result, WebAppViewerActivity or WebAppCommonViewer, with the
 * caller's bundle as the intent extras; the two methods differ only in the target class.
 */
package app.bridge.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import app.bridge.api.VideoNavigator;

/**
 * Bridge 实现类：通过 startActivityForResult 打开 WebApp 页面
 */
public class WebAppLauncherImpl implements VideoNavigator {

    @Override
    public void launchVideo(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
        // A fragment takes priority over the activity; if the fragment is detached, getActivity
        // returns null and the launch is silently skipped, as it is when both are null.
        Context context = fragment != null ? fragment.getActivity() : activity;
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtras(bundle);
        // Starting from the fragment delivers the result to the fragment's onActivityResult rather
        // than to the host activity's.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void launchVideoDetail(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
        Context context = fragment != null ? fragment.getActivity() : activity;
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtras(bundle);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
