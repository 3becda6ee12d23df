/*
 * Runnable posted after a successful activity join. It attaches the stored activity, using the
 * self uid the manager reports when the task runs.
 */
package com.elnoren.mobile.conferencesw;

public class ActivityJoinTask implements Runnable {
    public final ActivityJoinCallback owner;

    public ActivityJoinTask(ActivityJoinCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        LessonOnlineManager.attachActivity(owner.manager, owner.activity, LessonOnlineManager.getSelfUid(owner.manager));
    }
}
