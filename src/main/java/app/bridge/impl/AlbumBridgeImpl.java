/*
 * Starts the album gallery screen for a result, merging the given args into the intent as extras.
 */
package app.bridge.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.group.ui.AlbumGalleryActivity;

import app.bridge.api.ViewNavigator;

public class AlbumBridgeImpl implements ViewNavigator {
    @Override
    public void launchView(Activity activity, Fragment fragment, Bundle args, int action) {
        // A fragment takes precedence, so the result comes back to it. With no host activity,
        // nothing starts.
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, AlbumGalleryActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, action);
        } else {
            activity.startActivityForResult(intent, action);
        }
    }
}
