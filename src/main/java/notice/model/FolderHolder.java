/*
 * Wraps one Folders object; no setter exists, though the public field can still be reassigned.
 */
package notice.model;

import com.elnoren.mobile.notify.bean.Folders;

public class FolderHolder {

    public Folders folder;

    public FolderHolder(Folders folder) {
        this.folder = folder;
    }

    public Folders getFolder() {
        return folder;
    }
}
