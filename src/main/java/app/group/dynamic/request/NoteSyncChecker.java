/*
 * A lazily created singleton. For a guest account it asks EditorUpdateManager to check for an
 * update. For a signed-in account it runs syncAll and then calls startSync only when the reported
 * count is from 1 to 20.
 */
package app.group.dynamic.request;

import android.content.Context;

import com.elnoren.study.account.AccountManager;

import app.editor.html.EditorUpdateManager;
import app.note.sync.NoteManager;
import app.core.task.TaskCallback;

public class NoteSyncChecker {
    public static NoteSyncChecker instance;

    public static NoteSyncChecker getInstance() {
        if (instance == null) {
            instance = new NoteSyncChecker();
        }
        return instance;
    }

    public void checkNoteBookLimit(final Context context) {
        if (AccountManager.getInstance().isGuest()) {
            EditorUpdateManager.getInstance(context).checkForUpdate();
        } else {
            NoteManager.getInstance(context).syncAll(new TaskCallback<Integer>() {
                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete(Integer count) {
                    if (count != null) {
                        // For example, a count of 5 starts a sync, while 0 or 21 does not; a null
                        // count or an error also starts nothing.
                        int maxCount = 20;
                        if (count > 0 && count <= maxCount) {
                            if (count <= maxCount) {
                                NoteManager.getInstance(context).startSync();
                            }
                        }
                    }
                }
            });
        }
    }
}
