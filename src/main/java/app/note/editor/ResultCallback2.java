/*
 * Request callback that keeps a style id and reposts its string result onto the fragment's
 * uiHandler, wrapped in a PostResultRunnable.
 */
package app.note.editor;

import app.cache.RequestTask;

public class ResultCallback2 extends RequestTask {
    public final NoteEditorFragment fragment;
    public final int style;

    public ResultCallback2(NoteEditorFragment fragment, int style) {
        this.fragment = fragment;
        this.style = style;
    }

    @Override
    public void run(String result) {
        this.fragment.uiHandler.post(new PostResultRunnable(this, result));
    }
}
