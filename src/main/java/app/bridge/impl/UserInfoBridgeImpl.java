/*
 * Opens the user info screen for a user. A non-empty name goes under puid, otherwise a non-empty
 * id goes under uid, and with both empty neither extra is set.
 */
package app.bridge.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elnoren.mobile.login.ui.UserInfoActivity;

import app.bridge.api.ContextNavigator;

public class UserInfoBridgeImpl implements ContextNavigator {

    @Override
    public void openWith(Context context, String id, String name) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        // Name wins over id: id 7 with an empty name puts uid 7, but any non-empty name drops the
        // id.
        if (!TextUtils.isEmpty(name)) {
            intent.putExtra("puid", "" + name);
        } else if (!TextUtils.isEmpty(id)) {
            intent.putExtra("uid", "" + id);
        }
        context.startActivity(intent);
    }

    @Override
    public void launchWithTitle(Activity activity, Fragment fragment, String id, String name, int action) {
        // A fragment supplies the host activity and receives the result. Without a host, nothing
        // opens.
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, UserInfoActivity.class);
        if (!TextUtils.isEmpty(name)) {
            intent.putExtra("puid", name);
        } else if (!TextUtils.isEmpty(id)) {
            intent.putExtra("uid", id);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, action);
        } else {
            activity.startActivityForResult(intent, action);
        }
    }
}
