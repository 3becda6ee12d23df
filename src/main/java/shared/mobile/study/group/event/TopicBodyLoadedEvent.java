package shared.mobile.study.group.event;

/** A topic body was saved or loaded; state 0 means the editor finished. */
public class TopicBodyLoadedEvent {

    public int state;

    public TopicBodyLoadedEvent(int state) {
        this.state = state;
    }
}
