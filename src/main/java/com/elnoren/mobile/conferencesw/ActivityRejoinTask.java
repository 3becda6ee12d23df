/*
 * Runnable posted after a successful rejoin.
 */
package com.elnoren.mobile.conferencesw;

public class ActivityRejoinTask implements Runnable {
    public final ActivityRejoinCallback owner;

    public ActivityRejoinTask(ActivityRejoinCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The engine is released before the activity is reattached, and the rejoin notification
        // comes last.
        owner.manager.releaseEngine();
        LessonOnlineManager.reattachActivity(owner.manager, owner.activity);
        LessonOnlineManager.onActivityRejoined(owner.manager);
    }
}
