/*
 * Forwards content to a target saved in a ForwardHistory: targetType 1 means a group and
 * targetType 2 means a note book. forwardHistory and forwardHistoryNoFragment dispatch on that
 * type and return true for every type. Any other value does nothing. Group targets go to
 * dispatchForward, which can open the topic editor and record the group in two forward-history
 * stores. Note book targets are loaded off the main thread and then either open the note editor
 * or, when the note book is gone, remove the stale history entry. Callers learn the outcome
 * through ForwardCallback.
 */
package app.note.detail2;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.CreateTopicActivityNew;
import com.elnoren.mobile.note.EditRecord;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.NoteBookSelectorActivity;
import com.elnoren.study.account.AccountManager;

import app.base2.OpenFrom;
import app.base2.ThreadPools;
import app.note.store.EditRecordDao;
import app.note.store.ForwardHistoryManager;
import app.note.store.NoteBookDao;
import app.widget.ToastUtils2;

import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;

import java.util.concurrent.Executor;

public class ForwardHelper {
    public static Executor executor = ThreadPools.getExecutor();


    /**
     * succeeded is false when the target is missing; the group or note book passed in may then be
     * null.
     */
    public interface ForwardCallback {
        void onGroupForwarded(Group group, boolean succeeded);

        void onNoteBookForwarded(NoteBook noteBook, boolean succeeded);
    }

    /**
     * Starting through the fragment when one is given routes the launch through that fragment. The
     * group is recorded in both history stores after the editor starts.
     */
    public static void openCreateTopic(Activity activity, Fragment fragment, Group group) {
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        args.putInt("from", OpenFrom.FROM_FORWARD);
        Intent intent = new Intent(activity, CreateTopicActivityNew.class);
        intent.putExtra("args", args);
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
        // Two separate ForwardHistoryManager classes are updated, so the group appears in the
        // history kept by each.
        new topic.body.ForwardHistoryManager()
                .forwardGroup(activity, group);
        new ForwardHistoryManager().addGroup(activity, group);
    }

    public static boolean forwardHistory(Activity activity, Fragment fragment, ForwardHistory forwardHistory, ForwardCallback forwardCallback, boolean forwardOnlyHandle) {
        if (forwardHistory.getTargetType() == 1) {
            dispatchForward(activity, fragment, forwardHistory, forwardCallback, forwardOnlyHandle);
        } else if (forwardHistory.getTargetType() == 2) {
            forwardToNoteBook(activity, fragment, forwardHistory, forwardCallback, forwardOnlyHandle);
        }
        return true;
    }

    public static void forwardToNoteBook(Activity activity, Fragment fragment,
                                         final ForwardHistory forwardHistory, final ForwardCallback forwardCallback,
                                         final boolean forwardOnlyHandle) {
        // With neither host available the method returns without invoking the callback.
        if (activity == null && fragment == null) {
            return;
        }
        // host is cast to LifecycleOwner below, so the activity must implement it or the cast
        // throws.
        final Activity host = activity == null ? fragment.getActivity() : activity;
        TaskExecutor.getInstance().submit(
                new BackgroundTask<NoteBook>() {
                    @Override
                    public NoteBook doInBackground() {
                        // The id "-1" is answered with a locally built note book with cid "-1" and
                        // does not touch the database.
                        if (TextUtils.equals("-1", forwardHistory.getId())) {
                            NoteBook noteBook = new NoteBook();
                            noteBook.setCid("-1");
                            return noteBook;
                        }
                        return NoteBookDao.getInstance(host).getByCid(forwardHistory.getId());
                    }
                }).observe((LifecycleOwner) host, new TaskCallback<NoteBook>() {
            @Override
            public void onComplete(NoteBook noteBook) {
                // A note book with edit status 2 is treated the same as a missing one: a toast is
                // shown, the entry is dropped from both history stores, and the callback reports
                // failure.
                if (noteBook == null || noteBook.getEditStatus() == 2) {
                    ToastUtils2.show(host, "笔记文件夹不存在");
                    new topic.body.ForwardHistoryManager().removeHistory(host, forwardHistory);
                    new ForwardHistoryManager().removeHistory(host, forwardHistory);
                    if (forwardCallback != null) {
                        forwardCallback.onNoteBookForwarded(noteBook, false);
                    }
                    return;
                }
                // When forwardOnlyHandle is true only the callback runs and no editor opens.
                if (!forwardOnlyHandle) {
                    openCreateNote(host, fragment, noteBook);
                }
                if (forwardCallback != null) {
                    forwardCallback.onNoteBookForwarded(noteBook, true);
                }
            }

            @Override
            public void onError(Throwable reason) {

            }
        });
    }

    /**
     * A note book whose operable value is non-zero opens with the "useNewEditor" flag and gets an
     * edit record saved. For example, operable 1 sets the flag and saves a type 1 record for its
     * cid.
     */
    public static void openCreateNote(Activity activity, Fragment fragment, NoteBook noteBook) {
        Intent intent = new Intent(activity, CreateNoteActivity.class);
        intent.putExtra("noteBook", noteBook);
        intent.putExtra(OpenFrom.EXTRA_FROM, OpenFrom.FROM_FORWARD);
        if (noteBook.getOperable() != 0) {
            intent.putExtra("useNewEditor", true);
        }
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }

        // For operable 0 no edit record is saved.
        if (noteBook.getOperable() == 0) {
            return;
        }
        saveEditRecord(activity, noteBook.getCid());
    }

    /**
     * Records the current account's puid as creator of a type 1 edit record for the given note
     * book cid.
     */
    public static void saveEditRecord(Context activity, String notebookCid) {
        EditRecord record = new EditRecord();
        record.setType(1);
        record.setCid(notebookCid);
        record.setCreaterPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
        EditRecordDao.getInstance(activity).saveRecord(record);
    }

    public static void openMyNoteSelector(Activity activity, Fragment fragment) {
        // Passes the fixed cid "-3" as the current note book.
        openNoteBookSelector(activity, fragment, "-3");
    }

    public static void openNoteBookSelector(Activity activity, Fragment fragment, String curNoteBookCid) {
        Intent intent = new Intent(activity, NoteBookSelectorActivity.class);
        intent.putExtra("curNoteBookCid", curNoteBookCid);
        intent.putExtra("title", activity.getString(R.string.dynamic_my_note));
        intent.putExtra(OpenFrom.EXTRA_FROM, OpenFrom.FROM_FORWARD);
        // Started from the activity with request code 888 even when a fragment is given, so the
        // result arrives in the activity's onActivityResult.
        activity.startActivityForResult(intent, 888);
    }

    /**
     * Same dispatch as forwardHistory, with no fragment, so screens always start from the
     * activity.
     */
    public static boolean forwardHistoryNoFragment(Activity activity, final ForwardHistory forwardHistory, ForwardCallback forwardCallback, boolean forwardOnlyHandle) {
        if (forwardHistory.getTargetType() == 1) {
            dispatchForward(activity, null, forwardHistory, forwardCallback, forwardOnlyHandle);
        } else if (forwardHistory.getTargetType() == 2) {
            forwardToNoteBook(activity, null, forwardHistory, forwardCallback, forwardOnlyHandle);
        }
        return true;
    }

    /**
     * Here the topic editor opens only when forwardOnlyHandle is true and the group exists. A
     * non-null callback is always told the outcome, with success meaning the history held a group.
     */
    public static void dispatchForward(Activity activity,
                                       Fragment fragment,
                                       ForwardHistory forwardHistory,
                                       ForwardCallback forwardCallback,
                                       boolean forwardOnlyHandle) {
        if (activity == null && fragment == null) {
            return;
        }
        if (activity == null) {
            activity = fragment.getActivity();
        }
        Group group = forwardHistory.getGroup();
        if (group != null && forwardOnlyHandle) {
            openCreateTopic(activity, fragment, group);
        }
        if (forwardCallback != null) {
            forwardCallback.onGroupForwarded(group, group != null);
        }
    }
}
