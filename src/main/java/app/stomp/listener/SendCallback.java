package app.stomp.listener;

import app.stomp.frame.StompFrame;

/**
 * Outcome of one frame sent through StompClient.sendFrameWithCallback.
 */
public interface SendCallback {
    void onSent(StompFrame frame);

    void onError(String message);
}
