/*
 * Runnable posted after a failed activity join; all it does is ask the manager to show the join
 * failure.
 */
package com.elnoren.mobile.conferencesw;

public class ActivityJoinFailureTask implements Runnable {
    public final ActivityJoinCallback owner;

    public ActivityJoinFailureTask(ActivityJoinCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        LessonOnlineManager.showJoinFailure(owner.manager);
    }
}
