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

    /** True when the value (a catalogue id) is one of the allowed ones. */
    public static boolean isAllowedValue(String value, java.util.List<String> allowed) {
        return value != null && allowed != null && allowed.contains(value);
    }

    /**
     * True when the cloud file a resource holds has one of the suffixes (case ignored); an empty
     * list allows every file.
     */
    public static boolean matchesSuffixFilter(Resource resource, java.util.List<String> suffixes) {
        if (suffixes == null || suffixes.isEmpty()) {
            return true;
        }
        com.elnoren.mobile.dalnetia.bean.DalneTiaFile1 file = app.cloud.upload.DalneTiaUtils.fromResource(resource);
        String suffix = file != null ? file.getSuffix() : null;
        if (suffix == null && file != null && file.getName() != null) {
            suffix = file.getName().substring(file.getName().lastIndexOf('.') + 1);
        }
        for (String s : suffixes) {
            if (s != null && s.equalsIgnoreCase(suffix)) {
                return true;
            }
        }
        return false;
    }
}
