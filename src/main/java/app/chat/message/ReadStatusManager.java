/*
 * Tracks, for each message id, which group members appear in that message's read list. The lists
 * are held in a bounded cache and also stored on the message itself as the JSON attribute
 * msgReadUserInfoList. A lookup tries the cache first, then that attribute, then a fresh list
 * built from group data, and finally falls back to an empty list. markReadUntil works separately:
 * it marks local unread messages as read up to a timestamp.
 */
package app.chat.message;

import android.text.TextUtils;

import com.elnoren.mobile.chat.bean.MsgReadUserInfo;
import com.elnoren.mobile.chat.bean.MsgReadUsers;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import app.base2.ThreadPools;
import e.g.u.chat.model.GroupInfo;
import e.g.u.chat.model.GroupWrapper;
import app.core.task.BackgroundTask;
import e.g.i.e.e.c.TaskExecutor;
import app.search.ui.BoundedCache;
import app.video.upload.GroupCache;
import com.google.gson.reflect.TypeToken;
import json.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 消息已读状态管理
 */
public class ReadStatusManager extends BoundedCache<String, MsgReadUsers> {

    /**
     * Created lazily by getInstance, with 2000 and 1500 passed as capacity and timeout.
     */
    public static ReadStatusManager instance;

    /**
     * Shared pool used to write read lists onto messages away from the caller's thread.
     */
    public static final Executor executor = ThreadPools.getExecutor();

    public ReadStatusManager(int capacity, int timeout) {
        super(capacity, timeout);
    }

    public static ReadStatusManager getInstance() {
        if (instance == null) {
            instance = new ReadStatusManager(2000, 1500);
        }
        return instance;
    }

    /** Marks the conversation's messages up to timestamp read (they were read on another device of this account). */
    public void markReadUntil(String conversationId, EMConversation.EMConversationType type, long timestamp) {
        // Passing false avoids creating a conversation, so an unknown id simply returns.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId, type, false);
        if (conversation == null) {
            return;
        }
        // Iterates a copy so that marking messages read cannot disturb the loop; a message whose
        // time equals timestamp is included.
        for (EMMessage message : new ArrayList<>(conversation.getAllMessages())) {
            if (message.isUnread() && message.getMsgTime() <= timestamp) {
                conversation.markMessageAsRead(message.getMsgId());
            }
        }
    }

    /**
     * Unlike loadReadUsers, an id with no cached list and no local message gets a new empty list
     * that is not cached.
     */
    public MsgReadUsers getReadUsers(String messageId) {
        MsgReadUsers users = get(messageId);
        if (users != null) {
            return users;
        }
        EMMessage message = EMClient.getInstance().chatManager().getMessage(messageId);
        if (message != null) {
            return loadReadUsers(messageId, message);
        }
        return new MsgReadUsers();
    }

    // Builds the unread list from the group's people (minus the current user) and stores it on the message.
    public void syncReadUsers(EMMessage message) {
        EMMessage.Type type = message.getType();
        if (type == EMMessage.Type.CMD) {
            return;
        }
        String conversationId = message.conversationId();
        GroupWrapper wrapper = GroupCache.getInstance().getGroupInfo(conversationId);
        if (wrapper == null) {
            return;
        }
        GroupInfo groupInfo = wrapper.getGroupInfo();
        int showRead = 0;
        try {
            // A missing attribute throws, which leaves showRead at 0.
            showRead = message.getIntAttribute("showRead");
        } catch (HyphenateException e) {
            e.printStackTrace();
        }

        // Only strict course groups, or messages carrying showRead 1, get a list.
        if (!groupInfo.isCourseGroupStrict() && showRead != 1) {
            return;
        }

        final List<String> users = new ArrayList<>(wrapper.getAdmins());
        final List<String> members = wrapper.getMembers();
        users.addAll(members);
        // This check runs before the owner is added, so a group with no admins or members gets no
        // list even when it has an owner.
        if (users.isEmpty()) return;

        users.add(wrapper.getOwner());
        // For example, admins [a], members [b, me] and owner o give [a, b, me, o], and removing
        // the current user me leaves [a, b, o].
        users.remove(EMClient.getInstance().getCurrentUser());

        final MsgReadUsers readUsers = new MsgReadUsers();
        for (String uid : users) {
            final MsgReadUserInfo userInfo = new MsgReadUserInfo();
            userInfo.setFromUid(uid);
            readUsers.add(userInfo);
        }
        String messageId = message.getMsgId();
        // Cached at once, so readers see the list before the background write finishes.
        put(messageId, readUsers);

        TaskExecutor.getInstance().prepare(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                // Stores the list as JSON on the message and saves the message, so loadReadUsers
                // can parse the list later once the cache no longer holds it.
                message.setAttribute("msgReadUserInfoList", JsonParser.getInstance().toJson(readUsers));
                EMClient.getInstance().chatManager().updateMessage(message);
                return null;
            }
        }, executor).execute();
    }

    /**
     * Runs the same lookup as loadReadUsers, keyed by the message's own id.
     */
    public MsgReadUsers getReadUsersOf(EMMessage message) {
        String messageId = message.getMsgId();
        return loadReadUsers(messageId, message);
    }

    public MsgReadUsers loadReadUsers(String messageId, EMMessage message) {
        MsgReadUsers users = get(messageId);
        if (users != null) {
            return users;
        }

        String json = message.getStringAttribute("msgReadUserInfoList", null);
        if (!TextUtils.isEmpty(json)) {
            users = JsonParser.getInstance().fromJson(json, new TypeToken<MsgReadUsers>() {}.getType());
            put(messageId, users);
        } else {
            // syncReadUsers can return early without storing anything, so the cache is read again
            // and may still be empty.
            syncReadUsers(message);
            users = get(messageId);
        }
        if (users == null) {
            // Caching the empty list means later lookups stop rebuilding from group data while the
            // entry stays in the cache.
            users = new MsgReadUsers();
            put(messageId, users);
        }
        return users;
    }
}
