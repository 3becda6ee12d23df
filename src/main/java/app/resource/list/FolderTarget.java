/*
 * Puts a FolderShelfFragment for one folder into the flContainer slot of its own layout.
 * newInstance stores the folder name and id as arguments, and onViewCreated turns them into a
 * FolderInfo the first time the view is built. Without arguments the shelf gets a null name and an
 * id of -1. After recreation nothing is added, because the child fragment manager brings the shelf
 * back by itself.
 */
package app.resource.list;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ui.FolderShelfFragment;

/**
 * A folder of the collection opened from a link to it (its name and id): shows the folder with
 * FolderShelfFragment.
 */
public class FolderTarget extends Fragment {

    /**
     * The keys "folderName" and "folderId" must match the ones read in onViewCreated.
     */
    public static FolderTarget newInstance(String folderName, long folderId) {
        FolderTarget target = new FolderTarget();
        Bundle args = new Bundle();
        args.putString("folderName", folderName);
        args.putLong("folderId", folderId);
        target.setArguments(args);
        return target;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_common_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On recreation the child fragment manager already restores the shelf, so adding it again
        // would stack a second copy in flContainer.
        if (savedInstanceState != null) {
            return;
        }
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        FolderInfo folder = new FolderInfo();
        folder.setFolderName(args.getString("folderName"));
        // If no id was stored, the default of -1 is used.
        folder.setCfid(args.getLong("folderId", -1L));
        getChildFragmentManager().beginTransaction()
                .add(R.id.flContainer, FolderShelfFragment.newInstance(folder, null, null))
                .commit();
    }
}
