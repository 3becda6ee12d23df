package app.course.list;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import app.search.ui.HubFragment;

/**
 * The user's collection screen: a stack of folder pages (ResourceListFragment). Opening a folder
 * pushes its page; back pops it before the screen closes.
 */
public class ResourceFragment extends HubFragment {

    public static ResourceFragment newInstance(Bundle args) {
        ResourceFragment fragment = new ResourceFragment();
        fragment.setArguments(args == null ? new Bundle() : new Bundle(args));
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null && getChildFragmentManager().getFragments().isEmpty()) {
            addFragment(ResourceListFragment.newInstance(getArguments()), false);
        }
    }
}
