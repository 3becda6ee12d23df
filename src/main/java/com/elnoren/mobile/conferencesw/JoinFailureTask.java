/*
 * Runnable posted after a failed join; it asks the manager to show the join failure.
 */
package com.elnoren.mobile.conferencesw;

public class JoinFailureTask implements Runnable {
    public final JoinCallback owner;

    public JoinFailureTask(JoinCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        LessonOnlineManager.showJoinFailure(owner.manager);
    }
}
