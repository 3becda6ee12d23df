/*
 * Acts as a container fragment that, once the inherited hub view exists, builds a
 * FolderPickerFragment from this fragment's own arguments and attaches it with addFragment. The
 * child is kept in cloudFragment, which stays null until onCreateView has run.
 */
package app.file.picker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.search.ui.HubFragment;

public class CloudFolderPickerFragment extends HubFragment {

    public FolderPickerFragment cloudFragment;

    public static CloudFolderPickerFragment newInstance(Bundle args) {
        CloudFolderPickerFragment fragment = new CloudFolderPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, viewGroup, savedInstanceState);
        // The child receives the same Bundle passed to newInstance, so any picker options must be
        // in that Bundle before this view is created.
        cloudFragment = (FolderPickerFragment) FolderPickerFragment.newInstance(getArguments());
        addFragment(cloudFragment, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
