package app.core.feature.classroom.session.stomp.listener;

import app.stomp.listener.TopicListener;

/**
 * The classroom session's name for a STOMP topic listener.
 */
public interface FrameListener extends TopicListener {
}
