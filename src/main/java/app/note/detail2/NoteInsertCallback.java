/*
 * Completion callback for a WebView script evaluation that inserts note content. It then runs
 * follow-up steps on the owning NoteDetailFragment, chosen by three flags fixed at construction.
 * The string passed to onReceiveValue is never read.
 */
package app.note.detail2;

import android.webkit.ValueCallback;

import app.api.TimingLogger;

class NoteInsertCallback implements ValueCallback<String> {

    private final NoteDetailFragment fragment;
    private final boolean refreshLesson;
    private final boolean logInsert;
    private final boolean flagUpdate;

    public NoteInsertCallback(NoteDetailFragment fragment,
                              boolean refreshLesson,
                              boolean logInsert,
                              boolean flagUpdate) {
        this.fragment = fragment;
        this.refreshLesson = refreshLesson;
        this.logInsert = logInsert;
        this.flagUpdate = flagUpdate;
    }

    @Override
    public void onReceiveValue(String value) {
        // The lesson plan refresh runs first and synchronously, before the logging and the queued
        // flag update.
        if (refreshLesson) {
            NoteDetailFragment.refreshLessonPlan(fragment);
        }

        // Closes the "openNote" timer and logs its total, so the timing spans from note opening to
        // the end of content insertion.
        if (logInsert) {
            fragment.onCommentEdited("----------insertNoteContent---------笔记正文插入完成");
            TimingLogger.stopTimer("openNote", "笔记正文插入完成");
            TimingLogger.logTotalTime("openNote");
        }
        // update the note flags on a later pass of the handler's queue
        NoteDetailFragment.getHandler(fragment)
                .post(new InsertCallbackRunnable(this));
    }

    /**
     * Carries the outer callback explicitly, so run() reads the flags captured when the callback
     * was built.
     */
    private class InsertCallbackRunnable implements Runnable {
        private final NoteInsertCallback callback;

        public InsertCallbackRunnable(NoteInsertCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // Passes flagUpdate and logInsert through unchanged.
            NoteDetailFragment.updateNoteFlagsPair(callback.fragment, callback.flagUpdate, callback.logInsert);
        }
    }

}
