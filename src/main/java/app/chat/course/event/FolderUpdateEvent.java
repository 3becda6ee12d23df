package app.chat.course.event;

import com.elnoren.mobile.misavio.ClassPPT;

/**
 * A courseware folder changed (created, renamed, moved into): lists showing that folder or its
 * parent reload.
 */
public class FolderUpdateEvent {
    private final ClassPPT folder;
    private final ClassPPT parentFolder;

    public FolderUpdateEvent(ClassPPT folder, ClassPPT parentFolder) {
        this.folder = folder;
        this.parentFolder = parentFolder;
    }

    public ClassPPT getFolder() {
        return folder;
    }

    public ClassPPT getParentFolder() {
        return parentFolder;
    }
}
