package app.bridge.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.lifecycle.FragmentLauncher;

/**
 * Starts a screen for a result the way the bridge impls do: through the fragment when there is one (the
 * result goes back to the fragment), else through the activity.
 */
final class BridgeStarter {

    private BridgeStarter() {
    }

    /** The activity a call starts from: the fragment's when given, else the host or activity passed. */
    static Activity activityOf(Object host, Fragment fragment) {
        if (fragment != null && fragment.getActivity() != null) {
            return fragment.getActivity();
        }
        return host instanceof Activity ? (Activity) host : null;
    }

    static void start(Activity activity, Fragment fragment, Class<?> target, Bundle extras, int requestCode) {
        Context context = fragment != null ? fragment.getActivity() : activity;
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    static void startFragment(Activity activity, Fragment fragment, Class<? extends Fragment> target, Bundle extras,
                              int requestCode) {
        if (fragment != null) {
            FragmentLauncher.startFragmentForResult(fragment, target, extras, requestCode);
        } else if (activity != null) {
            FragmentLauncher.startFragmentForResult(activity, target, extras, requestCode);
        }
    }
}
