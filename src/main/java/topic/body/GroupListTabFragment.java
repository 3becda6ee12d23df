/*
 * Tab content that stacks child fragments in its own child fragment manager, beginning with a
 * group list in normal toolbar style. addFragment records the newest child as currentFragment, and
 * back handling asks that child first before falling back to the base tab behaviour. When the tab
 * is shown again, each StackFragment child is notified through onBackStackPopped.
 */
package topic.body;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.elnoren.mobile.group.branch.GroupListFragment;
import com.fanzhou.widget.FragmentTabHost;

import app.base.BaseFragment;
import app.base.BaseTabFragment;
import app.base.StackFragment;

import java.util.List;

public class GroupListTabFragment extends BaseTabFragment implements FragmentTabHost.TabListener {

    /**
     * The most recently added child; canGoBack and onBackPressed delegate to it.
     */
    public Fragment currentFragment;

    @Override
    public void addInitialTab() {
        Bundle args = new Bundle();
        args.putInt("toolbarStyle", GroupListFragment.ToolbarStyle.NORMAL.ordinal());
        currentFragment = GroupListFragment.newInstance(args);
        // false keeps the first fragment out of the back stack, so back cannot pop the root list.
        showFragment(currentFragment, false);
    }

    @Override
    public void addFragment(Fragment fragment, int greadId, boolean back) {
        currentFragment = fragment;
        FragmentManager fragmentManager = this.getChildFragmentManager();
        if (StackFragment.class.isInstance(fragment)) {
            StackFragment f = (StackFragment) fragment;
            f.setListener(this);
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(greadId, fragment, fragment.getClass().getName());
        if (back) {
            ft.addToBackStack(fragment.getClass().getName());
        }
        ft.commitAllowingStateLoss();
    }


    @Override
    public boolean canGoBack() {
        // Delegates only when the current child is attached and is a BaseFragment; otherwise the
        // base tab class decides.
        if (currentFragment != null && currentFragment.isAdded() && BaseFragment.class.isInstance(currentFragment)) {
            BaseFragment fragment = (BaseFragment) currentFragment;
            return fragment.canGoBack();
        }
        return super.canGoBack();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true once the child has handled back itself; otherwise the base class handles
        // the press.
        if (currentFragment != null && currentFragment.isAdded() && BaseFragment.class.isInstance(currentFragment)) {
            BaseFragment fragment = (BaseFragment) currentFragment;
            if (fragment.canGoBack()) {
                fragment.onBackPressed();
                return true;
            }
        }
        return super.onBackPressed();
    }

    @Override
    public void onTabShown() {
        FragmentManager manager = getChildFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        for (Fragment fragment : fragments) {
            if (StackFragment.class.isInstance(fragment)) {
                StackFragment f = (StackFragment) fragment;
                f.onBackStackPopped();
            }
        }
    }


    @Override
    public void onTabHidden() {

    }


}
