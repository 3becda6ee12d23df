package com.elnoren.mobile.conferencesw;

import com.elnoren.mobile.R;

import app.widget.ToastUtils2;

/**
 * Runs on the manager's handler after a video toggle succeeds.
 */
public class VideoToggleTask implements Runnable {
    public final VideoToggleCallback owner;

    public VideoToggleTask(VideoToggleCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The toast appears only when the target uid equals selfUid; for any other uid the task
        // does nothing.
        if (owner.uid == owner.selfUid)
            ToastUtils2.showToast(LessonOnlineManager.getContext(owner.manager), LessonOnlineManager.getContext(owner.manager).getString(R.string.course_online_open_others_video));
    }
}
