/*
 * Carries a TokenInfo alongside the manager through an RTM join request and moves the outcome onto
 * the manager's handler. Success posts a JoinSuccessTask, which needs the token info.
 */
package com.elnoren.mobile.conferencesw;

import com.elnoren.mobile.conferencesw.bean.TokenInfo;

import app.log.Logger;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

public class JoinCallback implements ResultCallback<Void> {
    public final TokenInfo tokenInfo;
    public final LessonOnlineManager manager;

    public JoinCallback(LessonOnlineManager manager, TokenInfo tokenInfo) {
        this.manager = manager;
        this.tokenInfo = tokenInfo;
    }

    @Override
    public void onSuccess(Void aVoid) {
        LessonOnlineManager.getHandler(manager).post(new JoinSuccessTask(this));
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
        // The error is logged before the failure task is posted.
        Logger.info("----onFailure22222---"+errorInfo.toString());
        // On failure the token info is unused.
        LessonOnlineManager.getHandler(manager).post(new JoinFailureTask(this));
    }
}
