/*
 * Handles the outcome of one thumbnail download for one message and view. Both outcomes set the
 * message status and cache it by message id in StatusCache, so the 30-second check in
 * ImageMessageView sees it. Then each posts UI work through the view's handler. Failure always
 * posts an ErrorRunnable built from this callback. Success posts a list refresh only when the view
 * has a chatRecordCallback.
 */
package com.elnoren.mobile.chat.widget;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMMessage;

import app.video.upload.StatusCache;

public class MessageSendCallback implements EMCallBack {
    public final ImageMessageView messageView;
    public final EMMessage message;
    public final String url;
    public final String path;

    public MessageSendCallback(ImageMessageView view, EMMessage msg, String url, String path) {
        this.messageView = view;
        this.message = msg;
        this.url = url;
        this.path = path;
    }

    @Override
    public void onError(int i, String s) {
        message.setStatus(EMMessage.Status.FAIL);
        StatusCache.getInstance().cacheStatus(message.getMsgId(), EMMessage.Status.FAIL.ordinal());
        messageView.handler.post(new ErrorRunnable(this));
    }

    @Override
    public void onProgress(int i, String s) {

    }

    @Override
    public void onSuccess() {
        message.setStatus(EMMessage.Status.SUCCESS);
        StatusCache.getInstance().cacheStatus(message.getMsgId(), EMMessage.Status.SUCCESS.ordinal());
        if (messageView.chatRecordCallback != null) {
            // NotifyAdapterRunnable reads chatRecordCallback without checking it, so it is posted
            // only when that field is set.
            messageView.handler.post(new NotifyAdapterRunnable(this));
        }
    }
}
