package app.note.event;

import com.elnoren.mobile.group.Topic;

/**
 * Posted when a topic was deleted, so lists showing it drop it.
 */
public class TopicDeleteEvent {

    private final Topic topic;

    public TopicDeleteEvent(Topic topic) {
        this.topic = topic;
    }

    public Topic getTopic() {
        return topic;
    }
}
