/*
 * Implements the editor controller by handing each call to app-wide singletons obtained from the
 * application context. Saving writes the note to the local store and then starts an upload for its
 * cid. Loading editor data picks one of two caches by a flag. Launching fetches note info
 * asynchronously and relays the result to an optional observer.
 */
package app.bridge.impl;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.fanzhou.to.TData;

import app.base.AppContext;
import app.bridge.api.EditorController;
import app.core.task.TaskCallback;
import app.group.dynamic.request.NoteGroupRequests;
import app.network.Resource2;
import app.note.store.NoteStore;
import app.note.sync.NoteManager;
import app.webapp.preload.NoteIgnoreStats;
import editor.cache.EditorDataDraftStore;
import editor.cache.EditorDataStore;

public class NoteBridgeImpl implements EditorController {
    @Override
    public void saveNote(Note note) {
        NoteStore.getInstance(AppContext.get()).upsertNote(note);
        // Saves the note and then uploads the notes of its cid with no callback, so any
        // result is not reported.
        NoteManager.getInstance(AppContext.get()).uploadNotes(note.getCid(), (TaskCallback) null);
    }

    @Override
    public EditorData loadEditorData(String cid, boolean isFinish) {
        // The flag selects the cache, both keyed by cid: true reads the draft store and false
        // reads the regular editor data store.
        if (isFinish) {
            return EditorDataDraftStore.getInstance(AppContext.get()).getById(cid);
        } else {
            return EditorDataStore.getInstance(AppContext.get()).getById(cid);
        }
    }

    @Override
    public void openEditor(Context context, Bundle params) {

    }

    @Override
    public void launchEditor(Activity context, int id, String cid, int type, Observer callback) {
        // The callback may be null, so the inner observer checks it before passing the possibly
        // null response through unchanged.
        NoteGroupRequests.loadNoteInfo(context, id, cid, type, new Observer<Resource2<TData<NoteInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoteInfo>> response) {
                if (callback != null) {
                    callback.onChanged(response);
                }
            }
        });
    }

    @Override
    public void clear() {
        // Nothing is cleared from any store here; the call only reports note-ignore statistics.
        NoteIgnoreStats.reportNoteIgnore();
    }
}
