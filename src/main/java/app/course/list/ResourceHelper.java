package app.course.list;

import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;

/**
 * Reads the folder data of a collection resource.
 */
public final class ResourceHelper {

    private ResourceHelper() {
    }

    /** The folder info of a folder resource; an empty one (cfid -1) for anything else. */
    public static FolderInfo getFolderInfo(Resource resource) {
        if (resource != null && resource.getContents() instanceof FolderInfo) {
            return (FolderInfo) resource.getContents();
        }
        FolderInfo empty = new FolderInfo();
        empty.setCfid(-1);
        return empty;
    }
}
