/*
 * Runnable posted after a failed rejoin; it shows the same join failure as a first join does.
 */
package com.elnoren.mobile.conferencesw;

public class ActivityRejoinFailureTask implements Runnable {
    public final ActivityRejoinCallback owner;

    public ActivityRejoinFailureTask(ActivityRejoinCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        LessonOnlineManager.showJoinFailure(owner.manager);
    }
}
