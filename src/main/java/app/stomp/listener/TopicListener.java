package app.stomp.listener;

import app.stomp.frame.StompFrame;

/**
 * Receives the MESSAGE frames of one subscribed destination.
 */
public interface TopicListener {
    void onFrame(StompFrame frame);
}
