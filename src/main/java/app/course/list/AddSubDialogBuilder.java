package app.course.list;

import android.app.Activity;

import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.List;

import app.resource.list.ResourceSelectCallbacks;

/**
 * The "move to folder" dialog of the collection: lists the folders and reports the chosen one
 * (its id and the folder). When moving resources, their own folders and the current folder are
 * left out.
 */
public class AddSubDialogBuilder {

    private final Activity activity;
    private String title;
    private ResourceSelectCallbacks.FolderSelectCallback folderListener;
    private ResourceSelectCallbacks.ConfirmCallback confirmListener;

    public AddSubDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public AddSubDialogBuilder setTitleRes(int titleRes) {
        this.title = activity.getString(titleRes);
        return this;
    }

    public AddSubDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public AddSubDialogBuilder setFolderListener(ResourceSelectCallbacks.FolderSelectCallback listener) {
        this.folderListener = listener;
        return this;
    }

    /** Told after the folder listener, once a folder was chosen. */
    public AddSubDialogBuilder setConfirmListener(ResourceSelectCallbacks.ConfirmCallback listener) {
        this.confirmListener = listener;
        return this;
    }

    public void showDialog() {
        showDialogWithResources(-1, -1, false, false, null);
    }

    /**
     * @param currentCfid the folder the resources are in now (left out), -1 for none
     * @param moving      the resources being moved; folders among them are left out
     */
    public void showDialogWithResources(long currentCfid, int depthLimit, boolean includeRoot, boolean excludeMoving,
                                        List<Resource> moving) {
        List<String> excluded = new ArrayList<>();
        if (currentCfid > 0) {
            excluded.add(String.valueOf(currentCfid));
        }
        if (excludeMoving && moving != null) {
            for (Resource r : moving) {
                if (CollectionManager.FOLDER_CATAID.equals(r.getCataid()) && r.getKey() != null) {
                    excluded.add(r.getKey());
                }
            }
        }
        FolderChooserLauncher.showFolders(activity, title, excluded, new FolderChooserLauncher.FolderChooseCallback() {
            @Override
            public void onFolderChosen(Resource folder) {
                if (folderListener != null) {
                    folderListener.onFolderSelected(folderId(folder), folder);
                }
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
    }

    /** The folder's id (its key); 0 for the root. */
    public static long folderId(Resource folder) {
        try {
            return folder == null || folder.getKey() == null ? 0 : Long.parseLong(folder.getKey());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
