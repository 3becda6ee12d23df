package app.search.ui;

import android.support.v4.app.FragmentActivity;

import app.lifecycle.WeakHandlerFragment;

/**
 * Base of the fragments hosted by a HubFragment or a search screen: they can take the back key
 * (onBackPressed returns true when handled) before the host pops them.
 */
public class BaseFragment extends WeakHandlerFragment {

    /**
     * Whether this fragment has something of its own to go back to.
     */
    public boolean canGoBack() {
        return false;
    }

    /**
     * Called by the host on the back key; returns true when the fragment handled it itself.
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean isFinishing() {
        FragmentActivity activity = getActivity();
        return activity == null || activity.isFinishing() || isRemoving() || isDetached();
    }
}
