package app.attachment.select;

import com.elnoren.mobile.resource.Resource;

/**
 * Hands the folder picked in the folder chooser's forward mode to whoever asked for it. The chooser
 * reports the pick with {@link #onFolderSelected} and drops the listener with {@link #release} when
 * it closes.
 */
public class BitmapUploader {

    public interface FolderSelectListener {
        void onFolderSelected(Resource folder);
    }

    private static FolderSelectListener listener;

    public static void setListener(FolderSelectListener folderSelectListener) {
        listener = folderSelectListener;
    }

    public static void onFolderSelected(Resource folder) {
        if (listener != null) {
            listener.onFolderSelected(folder);
        }
    }

    public static void release() {
        listener = null;
    }
}
