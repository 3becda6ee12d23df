/*
 * Receives the outcome of an RTM request made for an Activity and moves it onto the manager's
 * handler. Success posts an ActivityJoinTask and failure posts an ActivityJoinFailureTask, and
 * each task reads the manager and activity stored here.
 */
package com.elnoren.mobile.conferencesw;

import android.app.Activity;

import app.util2.ImageLoader2;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

public class ActivityJoinCallback implements ResultCallback<Void> {
    public final LessonOnlineManager manager;
    public final Activity activity;

    public ActivityJoinCallback(LessonOnlineManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onSuccess(Void aVoid) {
        // If ImageLoader2.isActivityDestroyed reports the activity gone, nothing is posted, so the
        // activity is never attached.
        if (ImageLoader2.isActivityDestroyed(activity)) return;
        LessonOnlineManager.getHandler(manager).post(new ActivityJoinTask(this));
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
        // Failure is posted whatever the activity's state.
        LessonOnlineManager.getHandler(manager).post(new ActivityJoinFailureTask(this));
    }
}
