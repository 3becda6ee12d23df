/*
 * Declares editor operations: opening an editor from a Bundle, loading EditorData for a note id
 * with a preview flag, saving a Note, launching an editor with an option, target, key and raw
 * Observer, and clearing. DEFAULT does nothing, and its loadEditorData returns null.
 */
package app.bridge.api;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;

import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.Note;

public interface EditorController {

    void openEditor(Context context, Bundle params);

    EditorData loadEditorData(String noteId, boolean asPreview);

    void saveNote(Note note);

    void launchEditor(Activity activity, int option,
                     String target, int key, Observer observer);

    void clear();

    EditorController DEFAULT = new NoOpEditorController();

    class NoOpEditorController implements EditorController {
        @Override public void openEditor(Context context, Bundle params) { /* no-op */ }
        @Override public EditorData loadEditorData(String noteId, boolean asPreview) { return null; }
        @Override public void saveNote(Note note) { /* no-op */ }
        @Override public void launchEditor(Activity activity, int option, String target, int key, Observer observer) { /* no-op */ }
        @Override public void clear() { /* no-op */ }
    }
}
