/*
 * Home tab that hosts a ShareDynamicListFragment and reports tab selection changes to it through
 * setTabVisible. The child is created in onCreateView, so selection events that arrive earlier are
 * ignored.
 */
package app.note.detail2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fanzhou.widget.FragmentTabHost;

import app.search.ui.HubFragment;

public class HomeTabFragment extends HubFragment implements FragmentTabHost.OnTabSelectListener {
    public ShareDynamicListFragment dynamicFragment;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // A new child fragment is created each time the view is created, after super has built the
        // view.
        this.dynamicFragment = new ShareDynamicListFragment();

        addFragment(dynamicFragment, false);
        return view;
    }



    @Override
    public boolean canGoBack() {
        // Always false, so this tab never handles the back action itself.
        return false;
    }

    @Override
    public void onTabSelected() {
        // The child may be null before onCreateView, or not yet attached; both cases are skipped.
        if (dynamicFragment != null && dynamicFragment.isAdded()) {
            dynamicFragment.setTabVisible(true);
        }
    }

    @Override
    public void onTabUnselected() {
        if (dynamicFragment != null && dynamicFragment.isAdded()) {
            dynamicFragment.setTabVisible(false);
        }
    }
}
