/*
 * Search tab that creates a PersonCenterFragment and adds it after the parent view is built. Each
 * time the tab is selected, it asks that fragment to refresh with true, but only once the fragment
 * has been created and added; leaving the tab does nothing.
 */
package app.course.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fanzhou.widget.FragmentTabHost;

import app.search.ui.HubFragment;
import app.settings.mode.PersonCenterFragment;

public class SearchTabFragment extends HubFragment implements FragmentTabHost.TabSelectionListener {
    private PersonCenterFragment chapterFragment;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = super.onCreateView(inflater, container, savedInstanceState);
        chapterFragment = PersonCenterFragment.newInstance();
        addFragment(chapterFragment, false);
        return parent;
    }

    @Override
    public void onTabSelected() {
        // Guards against selection before onCreateView has run or before the fragment is attached.
        if (chapterFragment != null && chapterFragment.isAdded()) {
            chapterFragment.onRefreshData(true);
        }
    }

    @Override
    public void onTabUnselected() {

    }

}
