package app.study.mobile.chat.event;

/**
 * A message arrived in a group chat.
 */
public class GroupMessageReceivedEvent {
    private final String groupId;

    public GroupMessageReceivedEvent(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
