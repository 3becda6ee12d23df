/*
 * Caches Hyphenate chat groups as GroupWrapper objects keyed by group id, in a concurrent map that
 * loadGroups rebuilds from the SDK's local group list. Lookups fill the map on first use and fall
 * back to the SDK for ids not yet cached, while mergeCachedGroups swaps caller-supplied wrappers
 * for the cached ones.
 */
package app.video.upload;

import android.text.TextUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import e.g.u.chat.model.GroupWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class GroupCache {
    public static GroupCache instance;

    public static GroupCache getInstance() {
        if (instance == null) {
            instance = new GroupCache();
        }
        return instance;
    }

    public ConcurrentMap<String, GroupWrapper> groups;

    public void mergeCachedGroups(List<GroupWrapper> wGroups) {
        // The map is rebuilt first, so the swap uses the SDK's current local groups rather than
        // older wrappers.
        loadGroups();

        if (wGroups == null)
            return;

        for (int i = 0; i < wGroups.size(); i++) {
            GroupWrapper g = wGroups.get(i);
            for (GroupWrapper groupWrapper : groups.values()) {
                if (TextUtils.equals(g.getGroupId(), groupWrapper.getGroupId())) {
                    // Replacing at the same index keeps list order and size, so the loop index
                    // stays valid; groups with no cached match are left as given.
                    wGroups.remove(i);
                    wGroups.add(i, groupWrapper);
                    break;
                }
            }
        }
    }

    public void loadGroups() {
        ConcurrentMap<String, GroupWrapper> list = new ConcurrentHashMap<>();
        List<EMGroup> allGroups = EMClient.getInstance().groupManager().getAllGroups();
        if (allGroups != null) {
            for (EMGroup g : allGroups) {
                GroupWrapper wrapper = new GroupWrapper(g);
                list.put(wrapper.getGroupId(), wrapper);
            }
        }
        // The new map is built separately and assigned in one step, so readers see either the old
        // map or the new one, never a partly filled one.
        groups = list;
    }

    public void fetchGroup(String groupId) {
        EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
        if (group != null)
            addGroup(group);
    }

    public void addGroup(EMGroup group) {
        if (group == null) {
            return;
        }
        GroupWrapper groupWrapper = new GroupWrapper(group);
        putGroupInfo(groupWrapper);
    }

    public void putGroupInfo(GroupWrapper groupWrapper) {
        // When the map has not been built yet, loading it from the SDK takes the place of storing
        // this single wrapper.
        if(groups == null){
            loadGroups();
            return;
        }
        if(groupWrapper != null && groupWrapper.getGroup() != null)
            groups.put(groupWrapper.getGroupId(), groupWrapper);
    }

    public List<GroupWrapper> getGroupInfos() {
        if(groups == null){
            loadGroups();
        }
        return new ArrayList<>(groups.values());
    }

    public GroupWrapper getGroupInfo(String groupId) {
        if(groups == null){
            loadGroups();
        }
        GroupWrapper g = groups.get(groupId);
        if (g == null) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
            if (group != null) {
                g = new GroupWrapper(group);
                groups.put(g.getGroupId(), g);
            }
        }
        return g;
    }
}
