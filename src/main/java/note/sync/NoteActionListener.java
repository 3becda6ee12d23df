/*
 * Reacts to a note picked in the reader's rich text: a note with an id opens the note editor for
 * the current book, otherwise a toast asks the user to sync it to local first; list changes are
 * ignored.
 */
package note.sync;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.epub.MarkNote;

import app.widget.ToastUtils2;
import app.core.reader.model.RichTextListener;

import java.util.List;

public class NoteActionListener implements RichTextListener {

    public final NoteContext holder ;
    public final View view ;

    public NoteActionListener(NoteContext holder, View view) {
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void onNoteSelected(MarkNote note) {
        if (note !=null && !TextUtils.isEmpty(note.getId())) {
            // The argument only decides the branch; the note handed to the editor is the one held
            // by the context. The view's context must be an Activity or the cast throws.
            CReader.get().editNote((Activity) view.getContext(), NoteContext.getHost(holder).getSession().getBookId(), NoteContext.getNote(holder), 3);
        } else {
            ToastUtils2.show(view.getContext(), R.string.lib_reader_sync_to_local_and_edit);
        }
    }

    @Override
    public void onNotesChanged(List<MarkNote> list) { }
}
