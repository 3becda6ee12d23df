/*
 * Callback for an RTM video-toggle request that records the target uid and the local user's uid.
 * On success it posts a VideoToggleTask to the manager's handler, and that task compares the two
 * uids kept here.
 */
package com.elnoren.mobile.conferencesw;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

public class VideoToggleCallback implements ResultCallback<Void> {
    public final LessonOnlineManager manager;
    public final int uid;
    public final int selfUid;

    public VideoToggleCallback(LessonOnlineManager manager, int uid, int selfUid) {
        this.manager = manager;
        this.uid = uid;
        this.selfUid = selfUid;
    }

    @Override
    public void onSuccess(Void aVoid) {
        LessonOnlineManager.getHandler(manager).post(new VideoToggleTask(this));
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
    }
}
