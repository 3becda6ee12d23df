package app.group;

import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.Topic;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands changes of a topic (praise state, content) made on one screen to the other screens that
 * show it; each registered TopicCallbackAdapter hears them with the screen they came from.
 */
public class TopicStateBus {
    private static TopicStateBus instance;

    private final List<TopicCallbackAdapter> observers = new ArrayList<>();

    public static synchronized TopicStateBus getInstance() {
        if (instance == null) {
            instance = new TopicStateBus();
        }
        return instance;
    }

    public synchronized void registerObserver(TopicCallbackAdapter observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterObserver(TopicCallbackAdapter observer) {
        observers.remove(observer);
    }

    /** A praise request of the topic started (true) or ended (false). */
    public void publish(boolean praising, NotifyFrom from, Topic topic) {
        for (TopicCallbackAdapter observer : snapshot()) {
            observer.onToggleTopic(praising, from, topic);
        }
    }

    /** A praise request of the lists (group or topic) started (true) or ended (false). */
    public void notifyChanged(boolean praising, NotifyFrom from) {
        for (TopicCallbackAdapter observer : snapshot()) {
            observer.onToggleFrom(praising, from);
        }
    }

    /** The topic changed. */
    public void publish(Topic topic, NotifyFrom from) {
        for (TopicCallbackAdapter observer : snapshot()) {
            observer.onTopicNotify(topic, from);
        }
    }

    private synchronized List<TopicCallbackAdapter> snapshot() {
        return new ArrayList<>(observers);
    }
}
