package app.resource.list;

import com.elnoren.mobile.resource.Resource;

/**
 * Callbacks of the collection's choosers.
 */
public class ResourceSelectCallbacks {

    /** A folder of the collection was chosen: its id and the folder itself. */
    public interface FolderSelectCallback {
        void onFolderSelected(long folderId, Resource folder);
    }

    /** The chooser is done with the chosen folder. */
    public interface ConfirmCallback {
        void onConfirm();
    }
}
