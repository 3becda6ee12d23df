package app.study.mobile.chat.notify;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import e.g.u.chat.model.GroupInfo;

/**
 * The type information (ext JSON in the description) of the group chats, by group id: updated
 * whenever a group is saved, read when a message is sorted by its group's type.
 */
public class ConversationManager {
    private static final ConversationManager INSTANCE = new ConversationManager();
    private final Map<String, GroupInfo> groups = new ConcurrentHashMap<>();

    public static ConversationManager getInstance() {
        return INSTANCE;
    }

    public void updateGroup(EMGroup group) {
        GroupInfo info = new GroupInfo();
        info.loadFromGroup(group);
        groups.put(group.getGroupId(), info);
    }

    /** The group's information; a group not seen yet is read from the IM client (null if unknown). */
    public GroupInfo findGroupInfo(String groupId) {
        GroupInfo info = groups.get(groupId);
        if (info == null) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
            if (group != null) {
                updateGroup(group);
                info = groups.get(groupId);
            }
        }
        return info;
    }
}
