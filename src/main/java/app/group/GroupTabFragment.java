/*
 * A tab page that hosts a GroupHomeFragment and forwards the host's tab selection changes to it,
 * so the child knows whether its tab is selected.
 */
package app.group;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fanzhou.widget.FragmentTabHost;

import app.group.select.GroupHomeFragment;
import app.search.ui.HubFragment;

public class GroupTabFragment extends HubFragment implements FragmentTabHost.TabSelectListener {
    public GroupHomeFragment groupListFragment;

    @Override
    public void onTabSelected() {
        // The null and isAdded checks skip calls that arrive before onCreateView has created and
        // added the child.
        if (groupListFragment != null && groupListFragment.isAdded()) {
            groupListFragment.setTabSelected(true);
        }
    }

    @Override
    public void onTabUnselected() {
        if (groupListFragment != null && groupListFragment.isAdded()) {
            groupListFragment.setTabSelected(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A new child is created each time the view is created, and it is added after
        // super.onCreateView has run.
        groupListFragment = GroupHomeFragment.newInstance();
        addFragment(groupListFragment, false);
        return view;
    }
}
