package app.note;

import android.content.Context;

import com.elnoren.mobile.note.Note;

import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import app.note.sync.NoteUploader;
import e.g.i.e.e.c.TaskExecutor;

/**
 * Sends a cooperative note (one several people edit) to the server: its images are cached first,
 * then the note is uploaded.
 */
public class CooperateNoteSync {
    private static CooperateNoteSync instance;

    private final NoteUploader uploader;

    private CooperateNoteSync(Context context) {
        uploader = new NoteUploader(context.getApplicationContext());
    }

    public static synchronized CooperateNoteSync getInstance(Context context) {
        if (instance == null) {
            instance = new CooperateNoteSync(context);
        }
        return instance;
    }

    /** Caches the note's images in the background, then hands the note on. */
    public void prepare(final Note note, TaskCallback<Note> callback) {
        TaskExecutor.getInstance().execute(new BackgroundTask<Note>() {
            @Override
            public Note doInBackground() {
                uploader.cacheImages(note);
                return note;
            }
        }).addCallback(callback);
    }

    public void upload(Note note) {
        uploader.uploadNote(null, note);
    }
}
