package app.study.mobile.resource.ui;

import com.elnoren.mobile.resource.Resource;

/**
 * Callbacks of the collection's folder chooser ({@link app.study.mobile.resource.MoveFolderDialog}).
 */
public class FolderSelector {

    /** A folder was chosen: its id and the folder itself. */
    public interface OnFolderSelectedListener {
        void onFolderSelected(long folderId, Resource srcFolder);
    }

    /** The chooser is done (after a folder was chosen). */
    public interface OnFinishListener {
        void onFinish();
    }
}
