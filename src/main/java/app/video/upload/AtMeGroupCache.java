/*
 * Keeps, per group id, an ordered list of member ids and persists the whole set as one JSON string
 * in shared preferences. The constructor loads the stored list into the static groups list.
 * addMember, removeGroup and removeMember then edit that list in memory and call save, which
 * rewrites the full JSON each time. Lookups return each group's own member list, so removeMember's
 * edits to it reach the next save. Records that held a single legacy member id are moved into the
 * list the first time that group's members are read.
 */
package app.video.upload;

import android.content.Context;
import android.text.TextUtils;

import json.JsonParser;
import app.base2.BaseManager;
import app.util2.SharedPrefs;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AtMeGroupCache extends BaseManager {
    /**
     * One stored group, kept by Gson as an element of the saved JSON array.
     */
    public class AtMeGroup {
        public String groupId;
        public String legacyMemberId; //兼容以前记录（只有一个memberId的）
        public List<String> memberIds;

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        /**
         * Creates the list on first use and appends without a duplicate check, so adding the same
         * id twice stores it twice.
         */
        public void addMemberId(String memberId) {
            if (memberIds == null) {
                memberIds = new ArrayList<>();
            }
            memberIds.add(memberId);
        }

        /**
         * Returns the group's own list, not a copy. Callers that change it change the cached
         * group.
         */
        public List<String> getMemberIds() {
            if (memberIds == null) {
                memberIds = new ArrayList<>();
            }

            // Migration step: for an old record such as legacyMemberId "m1" with no memberIds, the
            // list becomes ["m1"] and the legacy field is cleared, so the next save writes only
            // memberIds.
            if (memberIds.isEmpty() && !TextUtils.isEmpty(legacyMemberId)) {
                memberIds.add(legacyMemberId);
                legacyMemberId = null;
            }

            return memberIds;
        }

        public void setMemberIds(List<String> memberIds) {
            this.memberIds = memberIds;
        }
    }

    /**
     * Static, so it is shared by every instance. It is filled by loadFromStorage and written out
     * whole by save.
     */
    public static List<AtMeGroup> groups = new ArrayList<>();

    /**
     * Shared-preferences key under which the JSON array is stored.
     */
    public static final String AtMeChatGroups = "AtMeChatGroups";

    public static volatile AtMeGroupCache instance;

    /**
     * Double-checked locking on the volatile field creates one instance. It holds the application
     * context rather than the caller's context.
     */
    public static AtMeGroupCache getInstance(Context context) {
        if (instance == null) {
            synchronized (AtMeGroupCache.class) {
                if (instance == null) {
                    instance = new AtMeGroupCache(context.getApplicationContext());
                }
            }

        }

        return instance;
    }

    public AtMeGroupCache(Context context) {
        super(context);
        loadFromStorage();
    }

    private void loadFromStorage() {
        // Loading runs on the calling thread, so the stored groups are in the list before any
        // lookup or save is made.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty default means nothing has been saved yet, so parsing is skipped. A null
                // parse result is also ignored.
                String json = SharedPrefs.getString(context, AtMeGroupCache.AtMeChatGroups, "");
                if (!TextUtils.isEmpty(json)) {
                    // The TypeToken keeps the generic element type at runtime so Gson builds
                    // AtMeGroup objects instead of maps.
                    Type listType = new TypeToken<ArrayList<AtMeGroup>>() {
                    }.getType();

                    List<AtMeGroup> list = JsonParser.getInstance().fromJson(json, listType);
                    if(null != list){
                        groups.addAll(list);
                    }
                }
            }
        }).run();
    }

    /**
     * Returns null for an empty id or when no group matches. Null elements are skipped, and the
     * first group with an equal id wins.
     */
    public List<String> getMemberIds(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }

        for (AtMeGroup group : groups) {
            if (group == null) {
                continue;
            }

            if (groupId.equals(group.getGroupId())) {
                return group.getMemberIds();
            }

        }
        return null;
    }

    /**
     * Members are appended, so the last element is the latest addition. After adding "a" then "b",
     * this returns "b".
     */
    public String getLastMemberId(String groupId) {
        List<String> memberIds = getMemberIds(groupId);
        if (memberIds != null && !memberIds.isEmpty()) {
            return memberIds.get(memberIds.size() - 1);
        }

        return null;
    }

    /**
     * Appends to the first matching group, or creates a new group at the end of the list. It saves
     * after either path.
     */
    public synchronized void addMember(String groupId, String memberId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }

        for (AtMeGroup group : groups) {
            if (group == null) {
                continue;
            }
            if (groupId.equals(group.getGroupId())) {
                group.addMemberId(memberId);
                save();
                return;
            }
        }

        AtMeGroup group = new AtMeGroup();
        group.setGroupId(groupId);
        group.addMemberId(memberId);
        groups.add(group);

        save();

    }

    public synchronized void removeGroup(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }

        for (AtMeGroup group : groups) {
            if (group == null) {
                continue;
            }
            if (groupId.equals(group.getGroupId())) {
                // The break right after the removal stops the for-each loop from stepping on the
                // changed list, which would throw ConcurrentModificationException.
                groups.remove(group);
                save();
                break;
            }
        }

    }


    /**
     * Removes only the first equal id and returns true if one was removed. It edits the list that
     * getMemberIds returns, which is the group's own list, so save persists the change. A group
     * left with no members stays in the cache.
     */
    public boolean removeMember(String groupId, String memberId) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(memberId)) {
            return false;
        }

        List<String> memberIds = getMemberIds(groupId);

        if (memberIds == null || memberIds.isEmpty()) {
            return false;
        }

        for (int i = 0; i < memberIds.size(); i++) {
            String memId = memberIds.get(i);
            if (memberId.equals(memId)) {
                memberIds.remove(i);
                save();
                return true;
            }
        }
        return false;
    }

    /**
     * Serializes every group, including any loaded legacy fields, and overwrites the previous
     * value under the key.
     */
    public void save() {
        String json = JsonParser.getInstance().toJson(groups);
        SharedPrefs.putString(context, AtMeChatGroups, json);
    }


}
