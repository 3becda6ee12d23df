/*
 * Request callback that holds a list and a flag, and reposts its string result onto the fragment's
 * uiHandler, where BooleanResultRunnable turns it into a boolean.
 */
package app.note.editor;

import app.cache.RequestTask;

import java.util.List;

public class BooleanResultCallback extends RequestTask {
    public final NoteEditorFragment fragment;
    public final List list;
    public final boolean flag;

    public BooleanResultCallback(NoteEditorFragment fragment, List list, boolean flag) {
        this.fragment = fragment;
        this.list = list;
        this.flag = flag;
    }

    @Override
    public void run(String result) {
        this.fragment.uiHandler.post(new BooleanResultRunnable(this, result));
    }
}
