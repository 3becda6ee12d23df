/*
 * Fragment base for screens kept on a fragment back stack. It passes one listener down to each
 * fragment it adds, calls onFragmentVisible when unhidden, and pops its manager's back stack on
 * back, notifying the stack fragments there. A fragment added through the notify methods inherits
 * this listener, so a chain of added screens all report to the same listener.
 */
package app.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import java.util.List;

/**
 * fragment的堆栈管理
 */
public class StackFragment extends BaseFragment implements View.OnTouchListener {

    public FragmentListener listener;

    /**
     * fragment添加的监听器
     */
    public interface FragmentListener {

        /**
         * 添加fragment
         */
        void onFragmentAdded(Fragment fragment);

        void onFragmentAddedAnimated(Fragment fragment, boolean animated);
    }

    public void onFirstShow() {}

    /** Called each time this fragment is shown again after it was hidden. */
    public void onFragmentVisible() {}

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onFragmentVisible();
        }
    }

    /**
     * back栈弹出后的回调
     */
    public void onBackStackPopped() {}

    /**
     * 通知监听器添加fragment
     */
    public void notifyFragmentAdded(Fragment fragment) {
        if (listener != null) {
            listener.onFragmentAdded(fragment);
            // Handing over the listener lets the new fragment report its own additions to the same
            // receiver.
            if (fragment instanceof StackFragment) {
                ((StackFragment) fragment).setListener(listener);
            }
        }
    }

    public void notifyFragmentAddedAnimated(Fragment fragment, boolean animated) {
        if (listener != null) {
            listener.onFragmentAddedAnimated(fragment, animated);
            if (fragment instanceof StackFragment) {
                ((StackFragment) fragment).setListener(listener);
            }
        }
    }

    public FragmentListener getListener() {
        return listener;
    }

    public void setListener(FragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public boolean isBackEnabled() {
        return true;
    }

    /** Pops this stack's back stack (true), or finishes the activity when there is no manager. */
    @Override
    public boolean onBackPressed() {
        try {
            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                // With an empty back stack, it falls through and returns false, leaving the caller
                // to handle back.
                if (manager.getBackStackEntryCount() > 0) {
                    manager.popBackStack();
                    // popBackStack only queues the pop, so this list is read before the pop runs
                    // and may still hold the fragment being removed. Each stack fragment in the
                    // list gets onBackStackPopped.
                    List<Fragment> fragments = manager.getFragments();
                    if (fragments == null) {
                        return true;
                    }
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof StackFragment) {
                            ((StackFragment) fragment).onBackStackPopped();
                        }
                    }
                    return true;
                }
            } else {
                // Relies on the activity cached in onAttach.
                activity.finish();
                return true;
            }
        } catch (Exception e) {
            // Any exception during the pop is printed and reported as not handled.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 安全地弹出栈
     */
    public void popBackStackSafely() {
        try {
            FragmentManager manager = getFragmentManager();
            // Skips the call on an empty stack. Exceptions, such as those thrown once state is
            // saved, are printed rather than propagated.
            if (manager != null && manager.getBackStackEntryCount() > 0) {
                manager.popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
