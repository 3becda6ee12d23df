/*
 * Hands a note lookup to whatever executor runs it: it reads the note from NoteStore by the bound
 * entry's note cid, then posts a SyncStatusUpdater carrying the result to the item view's
 * uiHandler. Its four final fields are captured when the task is built and are read later by that
 * updater.
 */
package com.elnoren.mobile.note.widget;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.Note;

import app.note.store.NoteStore;

public class NoteSyncTask implements Runnable {
    public final ShareDynamicItemView itemView;
    public final DynamicDataInfo info;
    public final boolean showNoteTopic;
    public final int openedState;

    public NoteSyncTask(ShareDynamicItemView itemView, DynamicDataInfo info, boolean showNoteTopic, int openedState) {
        this.itemView = itemView;
        this.info = info;
        this.showNoteTopic = showNoteTopic;
        this.openedState = openedState;
    }

    @Override
    public void run() {
        final Note note = NoteStore.getInstance(ShareDynamicItemView.getViewContext(itemView)).getNote(info.getNote().getCid());
        ShareDynamicItemView.getUiHandler(itemView).post(new SyncStatusUpdater(this, note));
    }
}
