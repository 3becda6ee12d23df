package app.mobile.feature.chat.event;

/**
 * Messages of a group chat were withdrawn.
 */
public class GroupMessageRemovedEvent {
    private final String groupId;

    public GroupMessageRemovedEvent(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
