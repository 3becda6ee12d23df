package topic.body;

import com.elnoren.mobile.group.Topic;

/** A topic was opened (or changed while open); lists mark it read or reload it. */
public class TopicOpenEvent {

    private Topic topic;
    private boolean reload;

    public TopicOpenEvent(Topic topic, boolean reload) {
        this.topic = topic;
        this.reload = reload;
    }

    public Topic getTopic() {
        return topic;
    }

    public boolean isReload() {
        return reload;
    }
}
