/*
 * Copies an editor's data onto a note: the editor object itself, its id, its title, its attachment
 * list and its content. The copy is skipped when either argument is null, and the manager is a
 * lazily created singleton on the application context.
 */
package app.note.sync;

import android.content.Context;

import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.Note;

import app.base2.BaseManager;
import app.base2.ThreadPools;

import java.util.concurrent.Executor;

public class EditorNoteManager extends BaseManager {

    private static EditorNoteManager instance;
    private static Executor dbExecutor = ThreadPools.getExecutor();
    private static Executor noteExecutor = ThreadPools.getExecutor();

    private EditorNoteManager(Context context) {
        super(context);
    }

    public static EditorNoteManager getInstance(Context context) {
        if(instance == null){
            instance = new EditorNoteManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Changes the given note in place and returns nothing, so callers read the result from the
     * note itself.
     */
    public void bindEditorData(Note note, EditorData data){
        if(note == null || data == null){
            return;
        }
        note.setEditorData(data);
        note.setEditorId(data.getId());
        note.setTitle(data.getTitle());
        note.setAttachment(data.getAttachmentList());
        note.setContent(data.getNoteContent());
    }


}
