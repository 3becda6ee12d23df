package app.attachment.select;

import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * The folder tree of a course's resource library last loaded by the move page, so the next page
 * can show it without loading again.
 */
public final class FolderCache {

    private static final FolderCache INSTANCE = new FolderCache();

    private final List<Resource> folders = new ArrayList<>();

    public static FolderCache getInstance() {
        return INSTANCE;
    }

    public synchronized void setFolders(List<Resource> list) {
        folders.clear();
        if (list != null) {
            folders.addAll(list);
        }
    }

    public synchronized List<Resource> getFolders() {
        return new ArrayList<>(folders);
    }

    public synchronized void clear() {
        folders.clear();
    }
}
