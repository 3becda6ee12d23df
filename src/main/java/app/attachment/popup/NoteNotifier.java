package app.attachment.popup;

import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.note.NoteInfo;

/**
 * Overloads for notifying that a note changed or that its pull or visibility state changed, with
 * an optional NotifyFrom source. Each body is empty, so every call returns without any effect.
 */
public class NoteNotifier {
    public void notifyChanged(NoteInfo info, NotifyFrom from) {

    }

    public void notifyChanged(NoteInfo info) {

    }

    public void notifyState(boolean visible, NotifyFrom from, NoteInfo noteInfo) {

    }

    public void notifyState(boolean pull, NotifyFrom from) {

    }

    public void notifyState(boolean pull) {

    }

    public void notifyChanged() {

    }
}
