package app.main.mobile.social.event;

/** A topic's read (type 1) count is known; lists showing the topic update their counter. */
public class TopicCountEvent {

    public int count;
    public String topicId;
    public int type;

    public TopicCountEvent(int count, String topicId, int type) {
        this.count = count;
        this.topicId = topicId;
        this.type = type;
    }
}
