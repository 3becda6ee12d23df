/*
 * Applies the result of a note sync lookup to a feed row's badge, using the row, bound info and
 * flags held by a NoteSyncTask and the Note found, which may be null. It changes views, so it must
 * run on the main thread.
 */
package com.elnoren.mobile.note.widget;

import android.view.View;

import com.elnoren.mobile.note.Note;

import app.video.upload.UnreadCounter;
import app.net.http2.StringUtils3;

public class SyncStatusUpdater implements Runnable{
    public final NoteSyncTask task;
    public final Note note;

    public SyncStatusUpdater(NoteSyncTask task, Note note) {
        this.task = task;
        this.note = note;
    }

    @Override
    public void run() {
        // A row rebound to another item while the lookup ran keeps the state of its new item.
        if (ShareDynamicItemView.getDynamicInfo(task.itemView) != task.info) {
            return;
        }
        // A note whose cid matches UnreadCounter's current id shows "同步中"; failing that, edit
        // status 1 or 3 shows "未同步". A null note falls through to the last branch.
        String uploadingId = UnreadCounter.getInstance().getCurrentChatId();
        if (StringUtils3.isEqual(uploadingId, task.info.getNote().getCid())) {
            if (task.showNoteTopic) {
                ShareDynamicItemView.getNoteTopicLayout(task.itemView).setVisibility(View.GONE);
            }
            ShareDynamicItemView.getUploadingView(task.itemView).setText("同步中");
            ShareDynamicItemView.getPrivateIconLayout(task.itemView).setVisibility(View.GONE);
            ShareDynamicItemView.getUploadingView(task.itemView).setVisibility(View.VISIBLE);
        } else if (note != null && (note.getEditStatus() == 1 || note.getEditStatus() == 3)) {
            if (task.showNoteTopic) {
                ShareDynamicItemView.getNoteTopicLayout(task.itemView).setVisibility(View.GONE);
            }
            ShareDynamicItemView.getPrivateIconLayout(task.itemView).setVisibility(View.GONE);
            ShareDynamicItemView.getUploadingView(task.itemView).setText("未同步");
            ShareDynamicItemView.getUploadingView(task.itemView).setVisibility(View.VISIBLE);
        } else {
            // Badge hidden, notebook topic restored when allowed, private icon shown for opened
            // state 0; with any other opened state the private icon is left as it was.
            ShareDynamicItemView.getUploadingView(task.itemView).setVisibility(View.GONE);

            if (task.showNoteTopic) {
                ShareDynamicItemView.getNoteTopicLayout(task.itemView).setVisibility(View.VISIBLE);
            }

            if (task.openedState == 0) {
                ShareDynamicItemView.getPrivateIconLayout(task.itemView).setVisibility(View.VISIBLE);
            }
        }
    }
}
