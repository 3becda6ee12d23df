/*
 * Carries the context and notebook of one selection request, both set once in the constructor and
 * only read back afterwards.
 */
package app.core.feature.note.event;

import android.content.Context;
import com.elnoren.mobile.note.NoteBook;

/**
 * 请求为笔记选择笔记本。
 */
public class NoteBookSelectEvent {
    private Context context;
    private NoteBook noteBook;

    public Context getContext() {
        return context;
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }

    public NoteBookSelectEvent(Context context, NoteBook noteBook) {
        this.context = context;
        this.noteBook = noteBook;
    }
}
