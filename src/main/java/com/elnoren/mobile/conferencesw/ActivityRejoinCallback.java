/*
 * Receives the outcome of an RTM rejoin request for an Activity and moves it onto the manager's
 * handler. Success posts an ActivityRejoinTask and failure posts an ActivityRejoinFailureTask, and
 * both tasks read the manager and activity kept here.
 */
package com.elnoren.mobile.conferencesw;

import android.app.Activity;

import app.util2.ImageLoader2;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

public class ActivityRejoinCallback implements ResultCallback<Void> {
    public final LessonOnlineManager manager;
    public final Activity activity;

    public ActivityRejoinCallback(LessonOnlineManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onSuccess(Void aVoid) {
        // If the activity is reported destroyed, the success is dropped, so no engine release or
        // reattach follows.
        if (ImageLoader2.isActivityDestroyed(activity))
            return;
        LessonOnlineManager.getHandler(manager).post(new ActivityRejoinTask(this));
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
        LessonOnlineManager.getHandler(manager).post(new ActivityRejoinFailureTask(this));
    }
}
