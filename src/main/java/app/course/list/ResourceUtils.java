package app.course.list;

import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;

/**
 * The folder a folder-type {@link Resource} (cataid 100000017) stands for: its parsed contents
 * when they are a {@link FolderInfo} already, else the folder read from the resource's JSON content.
 */
public class ResourceUtils {

    public static FolderInfo getFolderInfo(Resource resource) {
        Object contents = resource.getContents();
        if (contents instanceof FolderInfo) {
            return (FolderInfo) contents;
        }
        return ResourceClassBridge.toFolderInfo(resource);
    }
}
