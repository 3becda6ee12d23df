/*
 * Runs on the manager's handler after a successful RTM join. It releases the engine, then joins
 * the RTC channel with the group's RTC video token and channel id.
 */
package com.elnoren.mobile.conferencesw;

import android.text.TextUtils;

import com.elnoren.study.account.AccountManager;

import app.gl.capture.UserStatusManager;

public class JoinSuccessTask implements Runnable {
    public final JoinCallback owner;

    public JoinSuccessTask(JoinCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.manager.releaseEngine();
        // UserStatusManager's selfUid is the uid used for the RTC join.
        owner.manager.joinRtcChannel(owner.tokenInfo.getGrouptokens().getRtc_video_token(), owner.tokenInfo.getChannelId(), UserStatusManager.getInstance().selfUid);
        // only when the current user is not the owner
        if (!TextUtils.equals(UserStatusManager.getOwnerPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            // Owner and self uids come from the manager, while the last argument is the same
            // UserStatusManager selfUid used in the join above.
            LessonOnlineManager.notifyOwnerJoined(owner.manager, LessonOnlineManager.getOwnerUid(owner.manager), LessonOnlineManager.getSelfUid(owner.manager), UserStatusManager.getInstance().selfUid);
        }
    }
}
