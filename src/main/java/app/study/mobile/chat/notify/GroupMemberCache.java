package app.study.mobile.chat.notify;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The group chats whose member lists were fetched in this run, so they are not fetched again.
 */
public class GroupMemberCache {
    private static final GroupMemberCache INSTANCE = new GroupMemberCache();
    private final Set<String> fetched = Collections.synchronizedSet(new HashSet<String>());

    public static GroupMemberCache getInstance() {
        return INSTANCE;
    }

    public boolean hasMembers(String groupId) {
        return fetched.contains(groupId);
    }

    public void markMembersFetched(String groupId) {
        fetched.add(groupId);
    }
}
