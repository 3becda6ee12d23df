package e.app.mobile.folder;

import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;

import app.course.list.ResourceUtils;

/**
 * The folder a folder-type {@link Resource} stands for (see {@link ResourceUtils#getFolderInfo}).
 */
public class FolderInfoHelper {

    public static FolderInfo getFolderInfo(Resource resource) {
        return ResourceUtils.getFolderInfo(resource);
    }
}
