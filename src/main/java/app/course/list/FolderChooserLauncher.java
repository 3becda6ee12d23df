package app.course.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lets the user choose a folder of the collection (the root included) in a list dialog.
 */
public final class FolderChooserLauncher {

    public interface FolderChooseCallback {
        void onFolderChosen(Resource folder);
    }

    private FolderChooserLauncher() {
    }

    /** Folders of the tree in display order (depth first), each with its depth. */
    public static void collectFolders(Resource folder, int depth, List<Resource> out, List<Integer> depths,
                                      Collection<String> excludedKeys) {
        if (folder == null || !CollectionManager.FOLDER_CATAID.equals(folder.getCataid())) {
            return;
        }
        if (excludedKeys != null && folder.getKey() != null && excludedKeys.contains(folder.getKey())) {
            return;
        }
        out.add(folder);
        depths.add(depth);
        if (folder.getSubResource() != null) {
            for (Resource sub : folder.getSubResource()) {
                collectFolders(sub, depth + 1, out, depths, excludedKeys);
            }
        }
    }

    public static String folderName(Activity activity, Resource folder, int depth) {
        String name = null;
        if (folder.getContents() instanceof FolderInfo) {
            name = ((FolderInfo) folder.getContents()).getFolderName();
        }
        if (depth == 0 || name == null) {
            name = depth == 0 ? activity.getString(R.string.folder_root) : String.valueOf(folder.getKey());
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < depth; i++) {
            sb.append("    ");
        }
        return sb.append(name).toString();
    }

    /** Shows the folders (minus the excluded keys) and reports the chosen one. */
    static void showFolders(final Activity activity, String title, Collection<String> excludedKeys,
                            final FolderChooseCallback callback) {
        showFolders(activity, title, excludedKeys, null, callback);
    }

    /** As above; the folder whose key is notOffered is left out while its sub-folders are offered. */
    static void showFolders(final Activity activity, String title, Collection<String> excludedKeys, String notOffered,
                            final FolderChooseCallback callback) {
        Resource root = CollectionManager.getInstance(activity).getRoot();
        final List<Resource> folders = new ArrayList<>();
        List<Integer> depths = new ArrayList<>();
        collectFolders(root, 0, folders, depths, excludedKeys);
        for (int i = folders.size() - 1; i >= 0; i--) {
            if (notOffered != null && notOffered.equals(folders.get(i).getKey())) {
                folders.remove(i);
                depths.remove(i);
            }
        }
        String[] names = new String[folders.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = folderName(activity, folders.get(i), depths.get(i));
        }
        new AlertDialog.Builder(activity)
                .setTitle(title == null ? activity.getString(R.string.folder_choose) : title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onFolderChosen(folders.get(which));
                        }
                    }
                })
                .setNegativeButton(R.string.knowledge_search_cancel, null)
                .show();
    }

    public static void startChooser(Activity activity, FolderChooseCallback callback) {
        showFolders(activity, null, null, callback);
    }

    /** Picks a folder to move resources to: the folder they sit in (excludeKey) and the moved
     * resources themselves are not offered. */
    public static void choose(Activity activity, String excludeKey, List<Resource> skips, FolderChooseCallback callback) {
        List<String> excluded = new ArrayList<>();
        for (Resource skip : skips) {
            excluded.add(skip.getKey());
        }
        showFolders(activity, null, excluded, excludeKey, callback);
    }
}
