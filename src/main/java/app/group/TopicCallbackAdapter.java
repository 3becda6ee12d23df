/*
 * Provides no-op implementations of topic update, notification and mute-toggle callbacks, so a
 * subclass overrides only what it needs.
 */
package app.group;

import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.Topic;

/**
 * Every method body is empty, so calls that are not overridden do nothing.
 */
public class TopicCallbackAdapter  {

    public void onUpdate() {}

    public void onTopicUpdate(Topic topic) {}

    public void onTopicNotify(Topic topic, NotifyFrom from) {}

    public void onToggle(boolean mute) {}

    public void onToggleFrom(boolean mute, NotifyFrom from) {}

    public void onToggleTopic(boolean mute, NotifyFrom from, Topic topic) {}

}
