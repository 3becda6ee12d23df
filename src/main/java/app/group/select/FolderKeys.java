package app.group.select;

import com.elnoren.mobile.group.Group;

/**
 * Key under which the selector remembers the list position of an opened group folder.
 */
public class FolderKeys {

    public static Long keyOf(Group folder) {
        return folder.getFolderId();
    }
}
