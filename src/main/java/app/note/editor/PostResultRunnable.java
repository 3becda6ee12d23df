/*
 * Runs on the fragment's uiHandler and calls applyRichTextActionFor with the style held by
 * ResultCallback2 and whether StringUtils3.isEmpty judged the result non-empty.
 */
package app.note.editor;

import app.net.http2.StringUtils3;

public class PostResultRunnable implements Runnable {
    public final ResultCallback2 callback;
    public final String result;

    public PostResultRunnable(ResultCallback2 callback, String result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        ResultCallback2 cb = this.callback;
        boolean hasData = !StringUtils3.isEmpty(this.result);
        NoteEditorFragment.applyRichTextActionFor(cb.fragment, cb.style, hasData);
    }
}
