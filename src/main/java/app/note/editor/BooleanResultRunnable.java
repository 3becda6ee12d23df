/*
 * Runs on the fragment's uiHandler and calls NoteEditorFragment.handleBooleanResult with whether
 * the result matched "true", plus the list and flag held by the callback.
 */
package app.note.editor;

import app.net.http2.StringUtils3;

public class BooleanResultRunnable implements Runnable {
    public final BooleanResultCallback callback;
    public final String result;

    public BooleanResultRunnable(BooleanResultCallback callback, String result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        NoteEditorFragment fragment = this.callback.fragment;
        // Success means StringUtils3.isEqual matches the result to "true". Any other result is
        // passed on as false.
        boolean succeeded = StringUtils3.isEqual(this.result, "true");
        BooleanResultCallback callback = this.callback;
        NoteEditorFragment.handleBooleanResult(fragment, succeeded, callback.list, callback.flag);
    }
}
