/*
 * On the first view creation, builds a root FolderInfo with cfid -1, a title and the uid, then
 * creates a FolderShelfFragment for it. Extra flags are added to the shelf's own arguments before
 * it goes into flContainer. After recreation it only looks up the restored shelf. Either way, the
 * public shelfFragment field ends up pointing at the live child.
 */
package app.resource.list;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ui.FolderShelfFragment;

/**
 * Another person's collection ("uid", or "puid" when no uid is known): the root folder of their
 * subscriptions shown read-only by FolderShelfFragment, titled "commonTitle" or else their "name".
 */
public class ResourceContainerFragment extends Fragment {

    /**
     * This stays null until onViewCreated has run, so callers must not read it earlier.
     */
    public FolderShelfFragment shelfFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_common_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The restored child already carries its arguments, so only the reference is refreshed.
        if (savedInstanceState != null) {
            shelfFragment = (FolderShelfFragment) getChildFragmentManager().findFragmentById(R.id.flContainer);
            return;
        }
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        FolderInfo root = new FolderInfo();
        root.setCfid(-1);
        String title = args.getString("commonTitle");
        // A missing or empty "commonTitle" falls back to "name".
        root.setFolderName(TextUtils.isEmpty(title) ? args.getString("name") : title);
        root.setUid(args.getString("uid"));
        shelfFragment = FolderShelfFragment.newInstance(root, null, null);
        // The extra keys go into the shelf's argument Bundle before the commit. They are therefore
        // part of the arguments the shelf starts with.
        Bundle shelfArgs = shelfFragment.getArguments();
        shelfArgs.putString("uid", args.getString("uid"));
        shelfArgs.putString("puid", args.getString("puid"));
        shelfArgs.putBoolean("isHisSubscripe", true);
        shelfArgs.putBoolean("isCanOperate", false);
        getChildFragmentManager().beginTransaction().add(R.id.flContainer, shelfFragment).commit();
    }
}
