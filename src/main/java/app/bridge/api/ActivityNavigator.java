/*
 * Declares two navigation entry points, one taking an Activity, Fragment, extras Bundle and
 * request code and one taking only a Context and extras, plus a shared DEFAULT whose methods do
 * nothing.
 */
package app.bridge.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public interface ActivityNavigator {

    void launchNavigation(Activity activity, Fragment fragment,
                         Bundle extras, int requestCode);

    void openNavigation(Context context, Bundle extras);

    ActivityNavigator DEFAULT = new NoOpActivityNavigator();

    class NoOpActivityNavigator implements ActivityNavigator {
        @Override public void launchNavigation(Activity activity, Fragment fragment, Bundle extras, int requestCode) { /* no-op */ }
        @Override public void openNavigation(Context context, Bundle extras) { /* no-op */ }
    }
}
