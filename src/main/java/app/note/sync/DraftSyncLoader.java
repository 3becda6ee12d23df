/*
 * Moves notes that sit in one edit status from the note store into the draft store on a background
 * executor, then clears unsaved drafts and reports the outcome to every caller that asked during
 * the run. The callbacks list doubles as the lock for itself and the syncing flag, so calls made
 * while a run is active join it instead of starting another. When the run ends, the queued
 * callbacks are copied and cleared under that lock, then invoked outside it, all with the same
 * result or error.
 */
package app.note.sync;

import android.content.Context;

import com.elnoren.mobile.note.Note;

import app.base2.BaseManager;
import app.net.http2.StringUtils3;
import app.note.store.NoteDraftDao;
import app.note.store.NoteStore;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class DraftSyncLoader extends BaseManager {

    private static DraftSyncLoader instance;
    /**
     * Read and written only while holding the callbacks lock; true from the call that submits a
     * run until that run's completion or error handler takes the lock.
     */
    private boolean syncing = false;

    /**
     * Raw-typed list of callbacks for the current run; it is also the monitor guarding syncing,
     * and it is emptied each time a run finishes.
     */
    private ArrayList<TaskCallback> callbacks = new ArrayList<>();

    private DraftSyncLoader(Context context) {
        super(context);
    }

    /**
     * Keeps the application context, so the singleton does not hold on to whichever component
     * first asked for it.
     */
    public static synchronized DraftSyncLoader getInstance(Context context) {
        if (instance == null) {
            instance = new DraftSyncLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A call made while a run is going queues its callback; a call that starts a run queues its
     * own as well, so it is notified too.
     */
    public void uploadDrafts(TaskCallback<Void> callback){
        synchronized (callbacks) {
            if (callback != null) {
                callbacks.add(callback);
            }
            if(syncing){
                return;
            }
            syncing = true;
        }

        // The task body runs off the calling thread; uploadDrafts returns as soon as the task is
        // submitted.
        TaskExecutor.getSerialExecutor().submit(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                /*
                查找编辑状态是草稿的笔记
                 */
                List<Note> notes = NoteStore.getInstance(context).listByEditStatus(5);
                // A null or empty result skips the loop, but deleteUnsaved below still runs.
                if(notes != null && !notes.isEmpty()){
                    for(Note note:notes){
                    /*
                    保存到笔记立即发表。可能有一个cid
                     */
                        note.getEditorData();
                        // The local cid keeps the value read here, so the store deletion below
                        // uses the id as it was before any prefix was removed.
                        String cid = note.getCid();
                        if(!StringUtils3.isEmpty(cid) && cid.startsWith("caogao_")){
                            // replace removes every occurrence of the prefix, not only the leading
                            // one; "caogao_abc" becomes "abc".
                            note.setCid(cid.replace("caogao_",""));
                            if(note.getEditorData() != null){
                                // The editor data id and the editor id are set to the new cid only
                                // when editor data exists.
                                note.getEditorData().setId(note.getCid());
                                note.setEditorId(note.getCid());
                            }
                        }
                        //草稿箱插入或更新
                        NoteDraftDao.getInstance(context).upsertDraft(note);
                        //笔记删除
                        NoteStore.getInstance(context).saveOrDeleteById(cid);
                    }
                }
                //草稿箱删除已发同步的草稿
                NoteDraftDao.getInstance(context).deleteUnsaved();
                // The result is always null, so completion callbacks receive null.
                return null;
            }
        }).addCallback(new TaskCallback<Void>() {
            @Override
            public void onComplete(Void aVoid) {
                List<TaskCallback> pending;
                synchronized (callbacks) {
                    // A copy is taken so callbacks run without the lock held and cannot change the
                    // list being walked.
                    pending = new ArrayList<>(callbacks);
                    syncing = false;
                    callbacks.clear();
                }
                // The flag is reset before queued callbacks run, so a call made from inside a
                // callback starts a new run.
                for(TaskCallback callback:pending){
                    callback.onComplete(aVoid);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Same hand-off as completion: each queued callback receives the same Throwable,
                // and the flag is cleared first.
                List<TaskCallback> pending;
                synchronized (callbacks) {
                    pending = new ArrayList<>(callbacks);
                    syncing = false;
                    callbacks.clear();
                }
                for(TaskCallback callback:pending){
                    callback.onError(e);
                }
            }
        });
    }

}
