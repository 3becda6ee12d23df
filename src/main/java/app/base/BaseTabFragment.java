package app.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The root of one hub tab: a container of child fragments stacked on each other. The first child
 * comes from addInitialTab; StackFragments that open further screens (notifyFragmentAdded) push
 * them onto this tab's stack, and back pops it.
 */
public abstract class BaseTabFragment extends StackFragment implements StackFragment.FragmentListener {

    private int containerId;

    /** Adds the tab's first fragment (showFragment(fragment, false)). */
    public abstract void addInitialTab();

    /** Adds a child fragment to the container, onto the back stack when back is true. */
    public abstract void addFragment(Fragment fragment, int containerId, boolean back);

    /** The id of the view the child fragments go into. */
    public int getContainerId() {
        if (containerId == 0) {
            containerId = View.generateViewId();
        }
        return containerId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setId(getContainerId());
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null && getChildFragmentManager().getFragments().isEmpty()) {
            addInitialTab();
        }
    }

    public void showFragment(Fragment fragment, boolean back) {
        addFragment(fragment, getContainerId(), back);
    }

    @Override
    public void onFragmentAdded(Fragment fragment) {
        showFragment(fragment, true);
    }

    @Override
    public void onFragmentAddedAnimated(Fragment fragment, boolean animated) {
        showFragment(fragment, true);
    }

    @Override
    public boolean canGoBack() {
        return isAdded() && getChildFragmentManager().getBackStackEntryCount() > 0;
    }

    @Override
    public boolean onBackPressed() {
        FragmentManager fm = getChildFragmentManager();
        if (isAdded() && fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
            for (Fragment f : fm.getFragments()) {
                if (f instanceof StackFragment && f.isVisible()) {
                    ((StackFragment) f).onBackStackPopped();
                }
            }
            return true;
        }
        return false;
    }
}
