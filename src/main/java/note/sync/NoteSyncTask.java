/*
 * Saves the context's note locally, pushes it to sync when the device is online, then refreshes
 * the host; an exception from any step stops the steps after it.
 */
package note.sync;

import app.util2.ThrowingRunnable;

import app.core.reader.SyncManager;

import reader.bitmap.CollectionUtils;
import reader.bitmap.ReaderUtils;
import base.lib.reader.util.UuidUtils;

public class NoteSyncTask implements ThrowingRunnable {

    public final NoteContext holder ;

    public NoteSyncTask(NoteContext holder) {
        this.holder = holder;
    }

    @Override
    public void run() throws Throwable {
        // The uuid is assigned before the local save so the stored and synced copies carry the
        // same one.
        if (CollectionUtils.isStringBlank(NoteContext.getNote(holder).getUuid())) {
            // set uuid
            NoteContext.getNote(holder).setUuid(UuidUtils.generate());
        }
        NoteContext.getDao(holder).save(NoteContext.getNote(holder));

        if (ReaderUtils.isOnline()) {
            // 同步
            SyncManager.with(NoteContext.getHost(holder).getApplication().getBaseContext()).save(NoteContext.getNote(holder), NoteContext.getUserId(holder));
        }
        NoteContext.getHost(holder).refresh();

    }

}
