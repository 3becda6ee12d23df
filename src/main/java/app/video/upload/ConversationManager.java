package app.video.upload;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseArray;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.bean.AttCourseInfo;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.MessageSpecies;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.course.persistence.db.ClazzCache;
import com.elnoren.mobile.course.persistence.db.ClazzCacheDatabase;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;
import com.fanzhou.to.TMsgList;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import app.async.DefaultTaskCallback;
import app.async.MsgListRequest;
import app.async.TaskCallback;
import json.JsonParser;
import app.net.http2.StringUtils3;
import app.base.AppContext;
import app.log.Logger;
import app.network.ApiClients;
import app.core.lib.async.AsyncJob;
import app.core.task.BackgroundTask;
import e.g.i.e.e.c.TaskExecutor;
import app.util2.CommonUtils2;
import app.util2.SafeRunner;
import app.util2.ThrowingSupplier;
import app.contacts.ContactStore;
import app.contacts.PhoneContactLoader;
import app.contacts.dao.ContactPersonInfoDao;
import contact.repository.ContactLoader;
import app.remind.ReminderHelper;
import app.misavio.settings.ApiUrls;
import app.attachment.AttachmentText;
import e.g.u.chat.api.ChatApi;
import app.video.upload.chat.event.ContactsChangedEvent;
import app.video.upload.chat.event.ContactsRefreshEvent;
import app.video.upload.chat.event.GroupsChangedEvent;
import app.video.upload.chat.event.GroupsRefreshEvent;
import app.study.mobile.chat.event.UnreadCountEvent;
import e.g.u.chat.model.ConversationWrapper;
import e.g.u.chat.model.GroupWrapper;
import app.video.upload.chat.util.ConversationStore;
import app.chat.message.MessageFactory;
import app.main.mobile.chat.message.MuteList;
import app.chat.message.ParallelTaskRunner;
import app.chat.message.RedPacketHelper;
import app.core.mobile.chat.util.PushManager;
import com.elnoren.mobile.chat.util.SmileUtils;
import app.video.upload.course.persistence.db.dao.ClazzCacheDao;
import app.video.upload.media.MediaUtils;
import app.resource.table.CourseResourceCache;
import app.base2.ThreadPools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationManager {
 
    /**
     * 90 × 24 × 60 × 60 × 1000 = 7,776,000,000 ms. The long literal keeps it from overflowing int.
     */
    public static final long NINETY_DAYS_MS = 90L * 24 * 60 * 60 * 1000;
 
    public static final int LIMIT = 1000;
    public static final String SP_GROUP_VERSION_KEY = "sp_chat_group_version";
    public static ConversationManager instance;

    /**
     * Three fixed threads. Contact loads, group fetches and content building share this pool.
     */
    public static Executor loadExecutor = ThreadPools.newPool(3, 3, 9999);
    public static Executor refreshExecutor = ThreadPools.newDefaultPool();
    /**
     * Five threads for the parallel conversation build in loadConversations.
     */
    public static Executor taskExecutor = ThreadPools.newPool(5, 5, 9999);
    public static Executor fetchExecutor = ThreadPools.newDefaultPool();

    public final List<String> pendingIds = new ArrayList<>();
    public Context context;
    public ContactPersonInfoDao contactDao;
    public ContactLoader contactLoader;
    public ConversationTopManager topManager;
    public ConversationFolderManager folderManager;
    public MessageSpeciesManager speciesManager;
    public ClassCourseCache courseCache;
    public GroupChatCache groupChatCache;
    public AsyncJob<Boolean> groupJob;
    public AsyncJob loadJob;
    public boolean refreshing = false;
    public static final int MSG_REFRESH = 1;
    public long lastRefreshTime = 0;
    public Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    refreshUnreadCount();
                    break;
            }
        }
    };

    public SharedPreferences prefs;
    public AsyncJob<Boolean> pendingJob;
    public static ClazzCacheDao clazzCacheDao;
    public static CourseResourceCache resourceCache;
    
    public ConversationManager(Context context) {
        this.context = context;
        contactDao = ContactPersonInfoDao.getInstance(context);
        topManager = ConversationTopManager.getInstance(context);
        courseCache = ClassCourseCache.getInstance(context);
        speciesManager = new MessageSpeciesManager(context);
        folderManager = ConversationFolderManager.getInstance(context);
        groupChatCache = GroupChatCache.getInstance(context);
        contactLoader = ContactLoader.getInstance(context);
        prefs = context.getSharedPreferences("chat_info", Context.MODE_PRIVATE);
        clazzCacheDao = ClazzCacheDatabase.getInstance(context).clazzCacheDao();
        resourceCache = CourseResourceCache.getInstance(context);
    }

    public static ConversationManager getInstance(Context context) {
        if (instance == null) {
            // Holds the application context, so the singleton does not keep an activity alive.
            instance = new ConversationManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setLoadJob(AsyncJob loadJob) {
        this.loadJob = loadJob;
    }

    private List<String> getGroupIds(List<ConversationInfo> conversations) {
        List<String> ids = new ArrayList<>();
        for (ConversationInfo conversationInfo : conversations) {
            // Type 2 marks group conversations.
            if (conversationInfo.getType() == 2) {
                ids.add(conversationInfo.getId());
            }
        }
        return ids;
    }

    public void addPrivateConversations(List<ConversationInfo> conversations) {
        List<String> allPersons = Collections.synchronizedList(new ArrayList<String>());
        List<String> allGroups = new ArrayList<>();
        List<ConversationWrapper> list = null;

        try {
            list = ConversationStore.loadAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list == null) {
            return;
        }

        for (ConversationWrapper conversation : list) {
            if (!conversation.isGroup()) {
                ConversationInfo conversationInfo = buildConversation(conversation, allGroups, allPersons);
                // Type 11 course items are excluded from the private list.
                if (conversationInfo != null
                        && conversationInfo.getType() > 0
                        && conversationInfo.getType() != 11) {
                    conversations.add(conversationInfo);
                }
            }
        }
        // load group and person info.
        fetchGroups(allGroups);
        refreshContacts(allPersons);
    }

    public List<ContactPersonInfo> searchContactsInConversations(String keyword) {
        List<ContactPersonInfo> result = new ArrayList<>();
        List<ConversationInfo> conversations = new ArrayList<>();
        addPrivateConversations(conversations);
        List<ConversationInfo> matched = new ArrayList<>();
        for (ConversationInfo conversationInfo : conversations) {
            // A title match is case-sensitive. A conversation without a title never matches.
            if (!TextUtils.isEmpty(conversationInfo.getTitle()) && conversationInfo.getTitle().contains(keyword)) {
                matched.add(conversationInfo);
            }
        }
        if (!matched.isEmpty()) {
            sortConversations(matched);
            for (ConversationInfo conversationInfo : matched) {
                Parcelable tagObj = conversationInfo.getTagObj();
                ContactPersonInfo person;
                if (tagObj != null && tagObj instanceof ContactPersonInfo) {
                    person = (ContactPersonInfo) tagObj;
                } else {
                    person = new ContactPersonInfo();
                    person.setUid(conversationInfo.getId());
                    person.setName(conversationInfo.getTitle());
                }
                // Results are marked type 19 and carry the last message time as last read time.
                person.setType(19);
                person.setLastReadTime(conversationInfo.getLastMsgTime());
                result.add(person);
            }
        }
        return result;
    }

    public void markAllRead() {
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        for (EMConversation conversation : conversations.values()) {
            markRead(conversation);
        }
        // Also clears the message species counts, which the chat SDK does not track.
        speciesManager.clearAllUnread();
    }

    public void markRead(final EMConversation conversation) {
        int unreadMsgCount = conversation.getUnreadMsgCount(); 
        // The ack must be sent before marking read; afterwards the unread count would be 0.
        sendReadAck(conversation, unreadMsgCount);
        conversation.markAllMessagesAsRead();
    }

    public void sendReadAck(EMConversation conversation, int unreadCount) {
        // Nothing is sent when nothing is unread. Nothing is sent either when the conversation has
        // no last message, because the ack carries that message's id and time.
        if (unreadCount == 0) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.addBody(new EMCmdMessageBody("CMD_READ_ACK"));

        // The read ack is a CMD message addressed to the current user, not to the other party.
        message.setTo(EMClient.getInstance().getCurrentUser());
        message.setChatType(EMMessage.ChatType.Chat);

        message.setAttribute("unreadCount", unreadCount);
        EMMessage lastMessage = conversation.getLastMessage();
        if (lastMessage == null) {
            return;
        }
        message.setAttribute("messageId", lastMessage.getMsgId());
        message.setAttribute("timestamp", lastMessage.getMsgTime());

        message.setAttribute("conversationId", conversation.conversationId());
        // Group conversations are sent as 1, all others as 0.
        message.setAttribute("conversationType", conversation.getType() == EMConversation.EMConversationType.GroupChat ? 1 : 0);
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    public static boolean isMuted(boolean isGroup, String id) {
        List<String> chatMutes = null;
        if (isGroup) {
            chatMutes = MuteList.getGroupMutes();
            if (chatMutes != null && chatMutes.contains(id)) {
                return true;
            }
        } else {
            chatMutes = MuteList.getChatMutes();
            if (chatMutes != null && chatMutes.contains(id)) {
                return true;
            }
        }
        return false;
    }

    private boolean isMuted(ConversationWrapper conversation) {
        if (conversation.isGroup()) {
            List<String> muteList = MuteList.getGroupMutes();
            if (muteList != null && muteList.contains(conversation.getConversationId())) {
                return true;
            }
        } else {
            List<String> muteList = MuteList.getChatMutes();
            if (muteList != null && muteList.contains(conversation.getConversationId())) {
                return true;
            }
        }
        return false;
    }

    private boolean hasAtMe(String id) {
        // Any entry in the list marks the conversation with an at-me marker.
        List<String> atMePersons = ChatManager.getInstance(context.getApplicationContext()).getGroupMembers(id);
        if (atMePersons != null && !atMePersons.isEmpty()) {
            return true;
        }
        return false;
    }

    private boolean hasReplyMe(String id) {
        List<String> replyMePersons = ChatManager.getInstance(context.getApplicationContext()).getMembersOf(id);
        if (replyMePersons == null || replyMePersons.isEmpty()) {
            return false;
        }
        return true;
    }

    public ContactPersonInfo findContact(String uid) {
        return contactDao.resolveByUid(uid);
    }

    private void mergeConversations(List<ConversationInfo> arr, List<ConversationInfo> appConversations) {
        if (appConversations == null) {
            return;
        }
        for (int i = 0; i < appConversations.size(); i++) {
            ConversationInfo inf = appConversations.get(i);
            upsertConversation(arr, inf);
        }
    }

    private void upsertConversation(List<ConversationInfo> arr, ConversationInfo inf) {
        if (inf == null) {
            return;
        }
        int oldPos = -1;
        for (int i = 0; i < arr.size(); i++) {
            ConversationInfo c = arr.get(i);
            if (c != null 
                    && TextUtils.equals(inf.getId(), c.getId())) {
                oldPos = i;
                break;
            }
        }
        if (oldPos >= 0) {
            arr.remove(oldPos);
            arr.add(oldPos, inf);
        } else {
            arr.add(inf);
        }
    }

    private ConversationInfo removeContactConversation(List<ConversationInfo> arr, String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }

        for (int i = 0; i < arr.size(); i++) {
            ConversationInfo conversationInfo = arr.get(i);
            // Only type 1 one-to-one items are removed.
            if (conversationInfo.getType() == 1
                    && uid.equals(conversationInfo.getId())) {
                arr.remove(i);
                return conversationInfo;
            }
        }
        return null;
    }

    private void searchByMessageText(List<EMConversation> conversations, String searchText, List<EMConversation> result) {
        for (EMConversation c : conversations) {
            EMMessage lastMsg = c.getLastMessage();
            if (lastMsg == null) {
                continue;
            }
            
            if (lastMsg.getType() == EMMessage.Type.TXT) {
                EMTextMessageBody body = (EMTextMessageBody) lastMsg.getBody();
                String msg = body.getMessage();
                if (msg != null && msg.contains(searchText)) {
                    result.add(c);
                }
            }
        }
    }

    public List<ConversationWrapper> filterSpecialGroups(List<ConversationWrapper> list) {
        List<ConversationWrapper> conversations = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return conversations;
        }

        // list available course groups.
        for (ConversationWrapper conversation : list) {
            // A cancelled load returns an empty list instead of a partial one.
            if (loadJob != null && loadJob.isCanceled()) {
                return new ArrayList<>();
            }

            if (!conversation.isGroup()) {
                continue;
            }
            GroupWrapper groupWrapper = ChatManager.getGroupWrapper(conversation.getConversationId());
            if (isType101(groupWrapper)
                    || isType104(groupWrapper)) {
                conversations.add(conversation);
            }
        }
        return conversations;
    }

    private void refreshContacts(List<String> persons) {
        loadContacts(persons, false);
    }

    private void loadContacts(List<String> persons, boolean notify) {
        loadContactsAsync(persons, notify, null);
    }

    private void loadContactsAsync(final List<String> pids, final boolean notify, final TaskCallback callback) {
        if (pids == null || pids.isEmpty()) {
            return;
        }
        // Copied so that later changes to the caller's list do not affect this load.
        final List<String> copy = new ArrayList<>(pids);
        contactDao.loadPersonsAsync(copy, new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object obj) {
                List<String> load = new ArrayList<>();
                int loadLocalCount = 0;
                for (String uid : copy) {
                    ContactPersonInfo person = ContactStore.getInstance().getByUid(uid);
                    if (person == null) {
                        if (!TextUtils.isEmpty(uid)) {
                            load.add(uid);
                        }
                    } else {
                        loadLocalCount++;
                    }
                }

                // Events are posted when any id was already cached. The callback can then run
                // twice: once here and once after the network load.
                if (loadLocalCount > 0) {
                    if (notify) {
                        EventBus.getDefault().post(new ContactsRefreshEvent());
                    } else {
                        EventBus.getDefault().post(new ContactsChangedEvent());
                    }

                    if (callback != null) {
                        callback.onPostExecute(obj);
                    }
                }

                // Ids not in the contact cache are fetched only when the network is connected.
                if (CommonUtils2.isNetworkConnected(context)) {
                    loadPersons(load, notify, callback);
                }
            }
        }, loadExecutor);
    }

    public void addGroupConversations(List<ConversationInfo> conversations, String lowercaseSearchText) {
        List<String> allPersons = Collections.synchronizedList(new ArrayList<String>());
        List<String> allGroups = new ArrayList<>();
        List<ConversationWrapper> list = null;
        try {
            list = ConversationStore.loadAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list == null || list.isEmpty()) {
            return;
        }

        boolean needSearch = !TextUtils.isEmpty(lowercaseSearchText);
        if (needSearch) {
            list = filterConversations(list, lowercaseSearchText);
        }

        for (ConversationWrapper conversation : list) {
            ConversationInfo conversationInfo = buildConversation(conversation, allGroups, allPersons, false, 2);
            if (conversationInfo != null
                    && conversationInfo.getType() > 0
                    && conversationInfo.getType() != 11) {
                conversations.add(conversationInfo);
            }
        }
        // load group and person info.
        fetchGroups(allGroups);
        refreshContacts(allPersons);
    }

    private ConversationInfo buildConversation(ConversationWrapper conversationWrapper, List<String> groups, List<String> persons) {
        return buildConversation(conversationWrapper, groups, persons, false, 0);
    }

    private ConversationInfo buildConversation(final ConversationWrapper conversationWrapper,
                                               final List<String> allGroups,
                                               final List<String> allPersons,
                                               boolean loadSpecialGroup,
                                               int loadType) {
        // Chat rooms never produce a list entry.
        if (conversationWrapper.getConversation().getType() == EMConversation.EMConversationType.ChatRoom) {
            return null;
        }

        // The ConversationInfo is shared through ConversationCache. Repeated builds update the
        // same object, which other lists may already hold.
        ConversationInfo conversationInfo = ConversationCache.getInstance().getConversation(conversationWrapper.getConversationId());
        if (conversationInfo == null) {
            conversationInfo = new ConversationInfo();
            conversationInfo.setId(conversationWrapper.getConversationId());
            ConversationCache.getInstance().putConversation(conversationInfo);
        }

        final ConversationInfo conversation = conversationInfo;
        EMMessage lastMsg = conversationWrapper.getLastEMMessage();
        // A conversation without a last message is dropped, but it has already been put into the
        // cache above.
        if (lastMsg == null) {
            return null;
        }
        conversation.setLastMsgTime(lastMsg.getMsgTime());
        if (isMuted(conversationWrapper)) {
            conversation.setNoDisturbing(true);
        }

        conversation.setUnReadCount(conversationWrapper.getUnreadCount());
        if (hasAtMe(conversation.getId())) {
            conversation.setAtMe(true);
        }
        if (hasReplyMe(conversation.getId())) {
            conversation.setReplyMe(true);
        }

        // Content is built before returning, so unknown senders are collected in allPersons
        // before the caller loads them.
        Spannable content = buildContent(conversationWrapper, allPersons, conversation);
        conversation.setContent(content);


        // Checked after building the content.
        if (loadJob != null && loadJob.isCanceled()) {
            return null;
        }

        ConversationInfo result;

        if (conversationWrapper.isGroup()) {
            conversation.setType(2);
            GroupWrapper groupWrapper = ChatManager.getGroupWrapper(conversationWrapper.getConversationId());

            // With no unread messages but a red point, show number 0 lets the item show a marker
            // without a count.
            if (conversation.getUnReadCount() == 0 && RedPointManager.getInstance(context).hasRedPoint(conversation.getId())) {
                conversation.setShowNum(0);
            }

            // An unknown group is queued for fetching and left out of this build. It appears on a
            // later build once fetched.
            if (groupWrapper == null) {
                conversation.setTitle("未命名");
                if (allGroups != null) {
                    allGroups.add(conversationWrapper.getConversationId());
                }
                return null;
            } else {
                // just load created group for type 2. 
                if (loadType == 2) {
                    String uid = AccountManager.getInstance().getAccount().getUid();
                    if (!groupWrapper.getOwner().equals(uid)) {
                        return null;
                    }
                }
                ChatCourseInfo chatCourseInfo = null;
                // remove default conversations.
                if (!loadSpecialGroup) {
                    if (isType101(groupWrapper)
                            || isType104(groupWrapper)) {
                        return null;
                    }
                }
                result = conversation;
                conversation.setListPic(getGroupAvatars(groupWrapper, allPersons));
                conversation.setTitle(getGroupTitle(groupWrapper));
                if (isType105(groupWrapper)) {
                    //message type 105
                    chatCourseInfo = courseCache.getChatCourseInfo(groupWrapper.getGroupId());
                    if (chatCourseInfo == null) {
                        chatCourseInfo = buildChatCourseInfo(groupWrapper);
                    }
                    if (chatCourseInfo != null) {
                        conversation.setChatCourseInfo(chatCourseInfo);
                        // The course info is saved into the conversation's ext field.
                        // buildConversationsWithCourse can read it back when no other source
                        // exists.
                        conversationWrapper.setExtField(conversation.toJsonStr());
                    }
                    // type 105 groups show no unread count.
                    conversation.setUnReadCount(0);
                }

                // member info incomplete: fetch the group again
                int memberCount = groupWrapper.getMemberCount();
                // The group is fetched again when it has no member lists, reports 0 members, or
                // has fewer than 4 known admins plus members that do not match the count. The +1
                // accounts for the owner. Example: count 10, 1 admin and 2 members gives 10 != 4
                // and 3 < 4, so it is fetched.
                if (((groupWrapper.getAdmins() == null && groupWrapper.getMembers() == null)
                            || memberCount == 0
                            || (memberCount != groupWrapper.getAdmins().size() + groupWrapper.getMembers().size() + 1
                                && groupWrapper.getAdmins().size() + groupWrapper.getMembers().size() < 4))
                        && allGroups != null) {
                    allGroups.add(conversationWrapper.getConversationId());
                }
            }
        } else {
            if (loadType != 0) {
                return null;
            }
            conversation.setType(1);
            ContactPersonInfo person = findContact(conversationWrapper.getConversationId());
            if (person != null) {
                conversation.setPic(person.getPic());
                conversation.setTitle(person.getShowName(context));
                conversation.setTagObj(person);
            } else {
                conversation.setTitle(conversationWrapper.getConversationId());
                // Unknown senders are collected once each, so refreshContacts can load them after
                // the build.
                if (!allPersons.contains(conversationWrapper.getConversationId())) {
                    allPersons.add(conversationWrapper.getConversationId());
                }
            }

            result = conversation;
        }
        return result;
    }

    public void addAllConversations(List<ConversationInfo> conversations, String lowercaseSearchText) {
        List<String> allPersons = Collections.synchronizedList(new ArrayList<String>());
        List<String> allGroups = new ArrayList<>();
        List<ConversationWrapper> list = null;
        try {
            list = ConversationStore.loadAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list == null || list.isEmpty()) {
            return;
        }

        boolean needSearch = !TextUtils.isEmpty(lowercaseSearchText);
        for (ConversationWrapper conversation : list) {
            ConversationInfo conversationInfo = buildConversation(conversation, allGroups, allPersons, false, 1);
            if (conversationInfo != null
                    && conversationInfo.getType() > 0
                    && conversationInfo.getType() != 11) {
                conversations.add(conversationInfo);
            }
        }
        // filter folder conversations
        applyFolders(conversations, !needSearch);

        if (needSearch) {
            List<ConversationInfo> result = searchConversations(conversations, lowercaseSearchText, false);
            conversations.clear();
            conversations.addAll(result);
        }

        // load group and person info.
        fetchGroups(allGroups);
        refreshContacts(allPersons);
    }

    public void loadConversations(final List<ConversationInfo> conversations, String lowercaseSearchText) {
        final List<String> allPersons = Collections.synchronizedList(new ArrayList<String>());
        final List<String> allGroups = Collections.synchronizedList(new ArrayList<String>());
        List<ConversationWrapper> list;
        try {
            list = ConversationStore.loadAll();
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        // An empty store makes the chat SDK load conversations from its local storage before a
        // second read.
        if (list.isEmpty()) {
            EMClient.getInstance().chatManager().loadAllConversations();
            list = ConversationStore.loadAll();
        }
        if (list == null) {
            return;
        }
        GroupCache.getInstance().loadGroups();
        boolean needSearch = !TextUtils.isEmpty(lowercaseSearchText);
        if (list.size() > 0) {
            // Each conversation is built on taskExecutor. The workers add to conversations
            // concurrently, so the caller's list has to tolerate concurrent add.
            ParallelTaskRunner runner = new ParallelTaskRunner(list.size());
            for (final ConversationWrapper conversationWrapper : list) {
                // A cancelled load returns before submitting the rest. Conversations already
                // submitted keep running and may still add to the list.
                if (loadJob != null && loadJob.isCanceled()) {
                    return;
                }
                runner.runWhenDone(new ParallelTaskRunner.CompletionListener() {
                    @Override
                    public void onStart() {
                        Thread.currentThread().setName("conversation_list_loadhelper");
                        ConversationInfo conversationInfo = buildConversation(conversationWrapper, allGroups, allPersons);
                        if (conversationInfo != null && conversationInfo.getType() > 0) {
                            conversations.add(conversationInfo);
                        }
                    }

                    @Override
                    public void onComplete() {
                        synchronized (conversations) {
                            Logger.d("ConversationManager", "list_conversation.notifyAll():");
                            conversations.notifyAll();
                        }
                    }
                }, taskExecutor);
            }
            // wait for the parallel loading, at most 10 seconds
            synchronized (conversations) {
                // Checked inside the same lock that onAllFinished uses to notify. If all tasks
                // finished before this point, the wait is skipped and no notification is missed.
                if (!runner.isFinished()) {
                    try {
                        // Waits at most 10 seconds. After a timeout the method goes on with
                        // whatever has been added so far, and late workers can still add items
                        // afterwards.
                        conversations.wait(10000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Type 101 and 104 groups are skipped by buildConversation with loadSpecialGroup false.
        // They are added back here as course conversations, replacing any entry with the same id.
        mergeConversations(conversations, buildConversationsWithCourse(list, allGroups, allPersons));
        // Folder membership is filtered before the search, so a search also sees conversations
        // inside folders.
        applyFolders(conversations, !needSearch);
        if (needSearch) {
            List<ConversationInfo> result = searchConversations(conversations, lowercaseSearchText, false);
            conversations.clear();
            if (result != null) {
                conversations.addAll(result);
            }
        }
        fetchGroups(allGroups);
        refreshContacts(allPersons);
    }
  
    private void applyFolders(List<ConversationInfo> conversations, boolean filterFolder) {
        if (conversations == null) {
            return;
        }
        folderManager.buildFolderCaches();
        for (int i = 0; i < conversations.size(); i++) {
            ConversationInfo inf = conversations.get(i);
            if (folderManager.addToCache(inf)) {
                if (filterFolder) {
                    // The index steps back after a removal so the next item is not skipped.
                    conversations.remove(i);
                    i--;
                }
            }
        }
        // Folder entries are always appended, whether or not their member conversations were
        // filtered out.
        conversations.addAll(folderManager.buildInfoList());
    }

    /** Adds the course chats (groups of type 101 and 104), which the other lists leave out. */
    public void appendSpecial(List<ConversationInfo> conversations) {
        List<String> allPersons = Collections.synchronizedList(new ArrayList<String>());
        List<String> allGroups = new ArrayList<>();
        List<ConversationWrapper> list = ConversationStore.loadAll();
        if (list == null || list.isEmpty()) {
            return;
        }
        mergeConversations(conversations, buildConversationsWithCourse(list, allGroups, allPersons));
        fetchGroups(allGroups);
        refreshContacts(allPersons);
    }

    /** Loads the pinned conversations and the unread count when the message list starts. */
    public void init() {
        refreshTops();
        refreshUnreadCount();
    }

    /** Hides a conversation from the list; its messages stay. */
    public void removeConversation(ConversationInfo info) {
        EMClient.getInstance().chatManager().deleteConversation(info.getId(), false);
    }

    /** Keeps the built conversations, so the next build updates them in place. */
    public void saveConversations(List<ConversationInfo> infos) {
        for (ConversationInfo info : infos) {
            ConversationCache.getInstance().putConversation(info);
        }
    }

    public void refreshTops() {
        topManager.refresh();
    }

    public void refreshUnreadCount() {
        long current = System.currentTimeMillis();
        // Debounce. While a refresh runs, or within 300 ms of the last one, the call is deferred
        // 300 ms. Removing pending messages first keeps at most one deferred refresh. Example: a
        // run ending at t=0 and a call at t=100 give one retry at about t=400.
        if (refreshing || current - lastRefreshTime < 300) {
            refreshHandler.removeMessages(MSG_REFRESH);
            refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH, 300);
            return;
        }

        // Cleared in both onComplete and onError. If either path skipped it, every later call
        // would only reschedule itself.
        refreshing = true;

        TaskExecutor.getInstance().submit(new BackgroundTask<Integer>(){
            @Override
            public Integer doInBackground() {
                List<ConversationWrapper> list = null;
                try {
                    list = ConversationStore.loadAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int totalNum = 0;
                if (list == null || list.isEmpty()) {
                    return 0;
                }

                List<String> missingGroups = new ArrayList<>();
                // Chat rooms, muted conversations and type 105 groups add nothing to the total.
                // Groups missing from the local cache are still counted, and queued for fetching.
                for (ConversationWrapper conversation : list) {
                    if (conversation.getConversation().getType() == EMConversation.EMConversationType.ChatRoom) {
                        continue;
                    }

                    if (isMuted(conversation)) {
                        continue;
                    }

                    if (conversation.isGroup()) {
                        GroupWrapper group = ChatManager.getGroupWrapper(conversation.getConversationId());
                        if (group == null) {
                            missingGroups.add(conversation.getConversationId());
                        }
                        if (ConversationManager.isType105(group)) {
                            // type 105 groups are not counted
                            continue;
                        }
                    }
                    if (conversation.getUnreadCount() > 0) {
                        totalNum += conversation.getUnreadCount();
                    }
                }
                fetchGroups(missingGroups);
                return totalNum;
            }
        }, refreshExecutor).subscribe(new app.core.task.TaskCallback<Integer>() {
            @Override
            public void onComplete(Integer unreadCount) {
                refreshing = false;
                lastRefreshTime = System.currentTimeMillis();
                // The total posted is chat unread plus the unread count of the message species.
                // Example: 7 + 3 posts 10.
                int specialCount = speciesManager.getTotalUnread();
                unreadCount += specialCount;
                EventBus.getDefault().post(new UnreadCountEvent(unreadCount));
            }

            @Override
            public void onError(Throwable e) {
                refreshing = false;
                lastRefreshTime = System.currentTimeMillis();
            }
        });

    }

    public List<ConversationWrapper> filterConversations(List<ConversationWrapper> list, String lowercaseSearchText) {
        return filterConversations(list, lowercaseSearchText, false);
    }

    public List<ConversationWrapper> filterConversations(List<ConversationWrapper> list, String lowercaseSearchText, boolean queryCreate) {
        // An empty keyword returns the input list itself. An empty list with a keyword returns
        // null, so callers must handle null.
        if (TextUtils.isEmpty(lowercaseSearchText)) {
            return list;
        }
        if (list == null || list.isEmpty()) {
            return null;
        }

        String uid = AccountManager.getInstance().getAccount().getUid();
        List<ConversationWrapper> result = new ArrayList<>();
        List<ContactPersonInfo> personList = contactDao.searchAllByKeyword(lowercaseSearchText);
        for (ConversationWrapper conversationWrapper : list) {
            if (loadJob != null && loadJob.isCanceled()) {
                return null;
            }
            
            if (conversationWrapper.isGroup()) {
                GroupWrapper group = ChatManager.getGroupWrapper(conversationWrapper.getConversationId());
                if (group == null) {
                    continue;
                }

                // queryCreate keeps only groups the current user owns and drops one-to-one chats.
                if (queryCreate && !group.getOwner().equals(uid)) {
                    continue;
                }

                // a named group matches by its name only
                if (!TextUtils.isEmpty(group.getGroupName())) {
                    if (group.getGroupName().contains(lowercaseSearchText)) {
                        result.add(conversationWrapper);
                    }
                    continue;
                }

                // an unnamed group matches when one of its members matches
                List<String> uids = new ArrayList<>(group.getAdmins());
                uids.addAll(group.getMembers());
                if (uids.isEmpty()) {
                    continue;
                }
                if (personList == null || personList.isEmpty()) {
                    continue;
                }
                for (String id : uids) {
                    if (loadJob != null && loadJob.isCanceled()) {
                        return null;
                    }

                    boolean found = false;
                    for (ContactPersonInfo person : personList) {
                        if (id.equals(person.getUid())) {
                            found = true;
                            result.add(conversationWrapper);
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
            } else if (queryCreate) {
                continue;
            } else {
                ContactPersonInfo person = findContact(conversationWrapper.getConversationId());
                if (person == null) {
                    continue;
                }
                String content = person.getShowName(context);
                if (content == null || !content.contains(lowercaseSearchText)) {
                    continue;
                }
                result.add(conversationWrapper);
            }
        }
        return result;
    }

    public List<ConversationInfo> searchConversations(List<ConversationInfo> conversations, String lowercaseSearchText, boolean queryCreate) {
        if (conversations == null) {
            conversations = new ArrayList<>();
        }
        List<ConversationInfo> result = new ArrayList<>();
        if (TextUtils.isEmpty(lowercaseSearchText)) {
            return conversations;
        }
        if (conversations.isEmpty()) {
            return result;
        }

        String uid = AccountManager.getInstance().getAccount().getUid();
        for (int i = 0; i < conversations.size(); i++) {
            ConversationInfo conversationInfo = conversations.get(i);
            if (loadJob != null && loadJob.isCanceled()) {
                return result;
            }
            
            // Types 11 and 21 match by title only.
            if (conversationInfo.getType() == 11
                    || conversationInfo.getType() == 21) {
                if (!TextUtils.isEmpty(conversationInfo.getTitle())
                        && conversationInfo.getTitle().contains(lowercaseSearchText)) {
                    result.add(conversationInfo);
                }
                continue;
            }

            // Types other than 1, 2, 11 and 21 are always kept. If a chat conversation exists for
            // such an id, it can be added a second time below.
            if (conversationInfo.getType() != 1
                    && conversationInfo.getType() != 2) {
                result.add(conversationInfo);
            }

            final EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationInfo.getId());
            if (conversation == null) {
                continue;
            }

            if (conversation.isGroup()) {
                GroupWrapper group = ChatManager.getGroupWrapper(conversation.conversationId());
                if (group == null) {
                    continue;
                }

                if (queryCreate && !group.getOwner().equals(uid)) {
                    continue;
                }

                // A named group matches by its name only. Unnamed groups are not matched here.
                if (!TextUtils.isEmpty(group.getGroupName())) {
                    if (group.getGroupName().contains(lowercaseSearchText)) {
                        result.add(conversationInfo);
                    }
                    continue;
                }
            } else if (queryCreate) {
                continue;
            } else {
                // Any error while resolving the contact counts as no contact, so the item is
                // skipped.
                ContactPersonInfo person = SafeRunner.runOrDefault(null, new ThrowingSupplier<ContactPersonInfo>() {
                    @Override
                    public ContactPersonInfo run() throws Throwable {
                        return contactDao.resolveByUid(conversation.conversationId());
                    }
                });
                if (person == null) {
                    continue;
                }
                String content = person.getShowName(context);
                if (content == null || !content.contains(lowercaseSearchText)) {
                    continue;
                }
                result.add(conversationInfo);
            }
        }
        return result;
    }

    public List<ConversationInfo> searchByLastMessage(List<ConversationInfo> conversations, String lowercaseSearchText) {
        if (TextUtils.isEmpty(lowercaseSearchText)) {
            return conversations;
        }
        if (conversations == null || conversations.isEmpty()) {
            return null;
        }
        List<ConversationInfo> result = new ArrayList<>();
        for (ConversationInfo conversationInfo : conversations) {
            if (loadJob != null && loadJob.isCanceled()) {
                return null;
            }

            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationInfo.getId());
            if (conversation == null) {
                continue;
            }
            EMMessage lastMsg = conversation.getLastMessage();
            if (lastMsg == null) {
                continue;
            }
            if (lastMsg.getType() == EMMessage.Type.TXT) {
                EMTextMessageBody body = (EMTextMessageBody) lastMsg.getBody();
                String msg = body.getMessage();
                if (TextUtils.isEmpty(msg)) {
                    continue;
                }
                // Text messages carrying an attachment are skipped, since their body is not the
                // text shown.
                String att = lastMsg.getStringAttribute("attachment", null);
                if (!TextUtils.isEmpty(att)) {
                    continue;
                }
                if (msg.contains(lowercaseSearchText)) {
                    result.add(conversationInfo);
                }
            }
        }
        return result;
    }

    public void sortConversations(List<ConversationInfo> infos) {
        sortConversations(infos, false);
    }

    public void sortConversations(List<ConversationInfo> infos, final boolean folderAfterSpecial) {
        // Top values must be applied before the comparison reads getTop.
        topManager.applyTops(infos);
        Comparator<ConversationInfo> comparator = new Comparator<ConversationInfo>() {
            @Override
            public int compare(ConversationInfo lhs, ConversationInfo rhs) {
                // When folders go after the special items, type 21 ranks first among items of
                // different type, ahead even of types 13, 26 and 3.
                if (folderAfterSpecial && lhs.getType() != rhs.getType()) {
                    if (lhs.getType() == 21) {
                        return -1;
                    } else if (rhs.getType() == 21) {
                        return 1;
                    }
                }

                // items of the same special type keep their order
                if (lhs.getType() == rhs.getType()
                        && (lhs.getType() == 13 || lhs.getType() == 26 || lhs.getType() == 3)) {
                    return 0;
                }
                // type 13 first
                if (lhs.getType() == 13) {
                    return -1;
                }
                if (rhs.getType() == 13) {
                    return 1;
                }
                // then type 26
                if (lhs.getType() == 26) {
                    return -1;
                }
                if (rhs.getType() == 26) {
                    return 1;
                }

                // then the inbox (type 3)
                if (lhs.getType() == 3) {
                    return -1;
                }
                if (rhs.getType() == 3) {
                    return 1;
                }

                // Pinned items sort by descending top value, then by latest sort time. Two groups
                // with equal time are then ordered by id.
                if (lhs.getTop() != rhs.getTop()) {
                    return lhs.getTop() > rhs.getTop() ? -1 : 1;
                } else if (lhs.getLastSortTime() != rhs.getLastSortTime()) {

                    return lhs.getLastSortTime() >= rhs.getLastSortTime() ? -1 : 1;
                } else if (lhs.getType() == 2
                                && rhs.getType() == 2) {

                    // Ids of 18 or more characters always rank after shorter ones, whatever their
                    // numeric value.
                    boolean lidLong = lhs.getId().length() >= 18;
                    boolean ridLong = rhs.getId().length() >= 18;

                    if (lidLong && !ridLong) {
                        return 1;
                    } else if (!lidLong && ridLong) {
                        return -1;
                    }

                    boolean equal = lhs.getId().equals(rhs.getId());
                    if (!equal) {
                        try {
                            // Numeric ids rank larger first, so "900" comes before "12". If either
                            // id is not a number, or does not fit in a long, the order falls back
                            // to reversed string order.
                            long l = Long.parseLong(lhs.getId());
                            long r = Long.parseLong(rhs.getId());
                            boolean ecu = l == r;
                            if (!ecu) {

                                // l >= r only decides between unequal values here, because equal
                                // values were ruled out on the line above.
                                return l >= r ? -1 : 1;
                            }
                        } catch (Exception e) {}
                        return rhs.getId().compareTo(lhs.getId());
                    } else {
                        return 0;
                    }
                } else {
                    return 0;
                }
            }
        };
        // Set just before sorting. The property is process-wide, so every later sort is affected
        // too.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(infos, comparator);


        // Counts the pinned items at the head of the sorted list. Everything below only reorders
        // items after them.
        int top = 0;
        while (top < infos.size() && infos.get(top).getTop() > 0 ) {
            top++;
        }
        // The window for types 3, 15, 22 and 23 is the first 20 places after the pinned items.
        // With 2 pinned items, max is 22.
        final int max = top + 20;
  
        // If the list already fits in the window, nothing can fall outside it, so no item is
        // moved.
        if (infos.size() <= max) {
            return;
        }

        int expr = 5;
        // A SparseArray keeps its keys in ascending order, so keyAt(i) walks the collected items
        // from first to last position.
        SparseArray<ConversationInfo> arrs = new SparseArray<>();
        // move types 3, 15, 22 and 23 into the first 20 items after the tops
        for (int i = top; i < infos.size(); i ++) {
            ConversationInfo conversation = infos.get(i);
            if (conversation.getType() == 3
                    || conversation.getType() == 15
                    || conversation.getType() == 22
                    || conversation.getType() == 23) {
                arrs.put(i, conversation);
            }
        }

        int size = arrs.size();
        for (int i = 0; i < size; i++) {
            // The i-th of size collected items may sit no later than i + max - size. Example: top
            // 2, max 22, items at 5, 30 and 40 give targets 19, 20 and 21. 5 stays, 30 moves to
            // 20, and 40 moves to 21. Each move goes from a later place to an earlier one, so the
            // indexes still to be moved are not shifted.
            int exprPos = i + max - size;
            if (arrs.keyAt(i) > exprPos) {
                ConversationInfo conversation = arrs.valueAt(i);
                infos.remove(conversation);
                infos.add(exprPos, conversation);
            }
        }
        // The second pass uses a 5-item window after the pinned items, so type 22 is pulled
        // further up than the other special types.
        top += expr;
        arrs.clear();

        // move type 22 into the first 5 items after the tops
        for (int i = 0; i < infos.size(); i ++) {
            ConversationInfo conversation = infos.get(i);
            if (conversation.getType() == 22) {
                arrs.put(i, conversation);
            }
        }
        size = arrs.size();
        for (int i = 0; i < size; i++) {
            // Same rule as above with a 5-item window. Example: top 2 becomes 7; two type 22 items
            // at 10 and 15 go to 5 and 6.
            int exprPos = i + top - size;
            if (arrs.keyAt(i) > exprPos) {
                ConversationInfo conversation = arrs.valueAt(i);
                infos.remove(conversation);
                infos.add(exprPos, conversation);
            }
        }
    }

    public void toggleTop(ConversationInfo info) {
        // Any top value of 0 or more counts as pinned and is unpinned; a negative value pins.
        if (info.getTop() >= 0) {
            topManager.unpin(info);
        } else {
            topManager.pin(info);
        }
    }

    public List<ConversationInfo> buildConversationsWithCourse(List<ConversationWrapper> conversations,
                                                               List<String> groups,
                                                               List<String> personIds) {
        List<ConversationInfo> result = new ArrayList<>();
        List<ConversationWrapper> list = filterSpecialGroups(conversations);
        for (ConversationWrapper conversationWrapper : list) {
            
            if (loadJob != null && loadJob.isCanceled()) {
                return new ArrayList<>();
            }

            if (conversationWrapper.getLastEMMessage() == null) {
                continue;
            }

            GroupWrapper groupWrapper = ChatManager.getGroupWrapper(conversationWrapper.getConversationId());
            if (groupWrapper == null) {
                continue;
            }

            ConversationInfo conversationInfo = null;
            // Course info is looked up in the cache, then parsed from the group description, then
            // read from the ext field saved earlier. The group is built as a plain conversation
            // only when all three fail.
            ChatCourseInfo courseInfo = courseCache.getChatCourseInfo(groupWrapper.getGroupId());
            if (courseInfo == null) {
                courseInfo = buildChatCourseInfo(groupWrapper);
            }
            // fall back to the course info saved with the conversation.
            if (courseInfo == null) {
                conversationInfo = ConversationInfo.fromJsonStr(conversationWrapper.getExtField());
                if (conversationInfo != null) {
                    courseInfo = conversationInfo.getChatCourseInfo();
                }
            }
            if (courseInfo != null) {
                conversationInfo = buildCourseConversation(conversationWrapper, courseInfo, personIds);
                // The built info is written back into the ext field, so it can serve as the
                // fallback on a later load.
                conversationWrapper.setExtField(conversationInfo.toJsonStr());
            } else {
                conversationInfo = buildConversation(conversationWrapper, groups, personIds, true, 0);
            }
            if (conversationInfo != null) {
                result.add(conversationInfo);
            }
        }
        return result;
    }

    public static boolean isType105(GroupWrapper group) {
        if (group == null) {
            return false;
        }
        String gd = group.getDescription();
        if (!TextUtils.isEmpty(gd)) {
            String groupType = MediaUtils.getParam(gd, "groupType");
            if ("105".equals(groupType)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isType105(EMGroup group) {
        return isType105(new GroupWrapper(group));
    }


    public static boolean isType104(GroupWrapper group) {
        if (group == null) {
            return false;
        }
        String gd = group.getDescription();
        if (!TextUtils.isEmpty(gd)) {
            String groupType = MediaUtils.getParam(gd, "groupType");
            if ("104".equals(groupType)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isType104(EMGroup group) {
        return isType104(new GroupWrapper(group));
    }

    public static boolean isType103(GroupWrapper group) {
        if (group == null) {
            return false;
        }
        String gd = group.getDescription();
        if (!TextUtils.isEmpty(gd)) {
            String groupType = MediaUtils.getParam(gd, "groupType");
            if ("103".equals(groupType)) {
                return true;
            }
        }

        return false;
    }
  
    public static boolean isType103(EMGroup group) {
        return isType103(new GroupWrapper(group));
    }

    public static boolean isType101(GroupWrapper group) {
        if (group == null) {
            return false;
        }
        String gd = group.getDescription();
        if (!TextUtils.isEmpty(gd)) {
            String groupType = MediaUtils.getParam(gd, "groupType");
            if ("101".equals(groupType)) {
                return true;
            }
        }

        return false;
    }
 
    public static boolean isType101Group(EMGroup group) {
        return isType101(new GroupWrapper(group));
    }

    public static boolean isType102(GroupWrapper group) {
        if (group == null) {
            return false;
        }
        String gd = group.getDescription();
        if (!TextUtils.isEmpty(gd)) {
            String groupType = MediaUtils.getParam(gd, "groupType");
            if ("102".equals(groupType)) {
                return true;
            }
        }

        return false;
    }
  
    public static boolean isType102(EMGroup group) {
        return isType102(new GroupWrapper(group));
    }

    /** Course and class groups (types 101 and 104) are listed with their courses, not among the chat groups. */
    public static boolean isHiddenGroup(GroupWrapper group) {
        return isType101(group) || isType104(group);
    }

    /** A dissolved group keeps neither an owner nor members. */
    public static boolean isDissolved(GroupWrapper group) {
        return group == null || (TextUtils.isEmpty(group.getOwner()) && group.getMembers().isEmpty());
    }

    /** Course chats: a course's group (type 101) or its chat group (type 103). */
    public static boolean isCourseGroup(EMGroup group) {
        return isType101Group(group) || isType103(group);
    }

    /** Class chats (type 104). */
    public static boolean isClassGroup(EMGroup group) {
        return isType104(group);
    }

    /** Department groups made in one step for a unit (type 102). */
    public static boolean isOneKeyGroup(EMGroup group) {
        return isType102(group);
    }

    /** The course and class groups of the course list (types 101 and 104, as filterSpecialGroups). */
    public static boolean isSpecialGroup(EMGroup group) {
        return isType101Group(group) || isType104(group);
    }

    /** Groups whose members come from a course chat or an online lesson (types 103 and 105). */
    public static boolean isRestrictedGroup(EMGroup group) {
        return isType103(group) || isType105(group);
    }

    /** A group the current user is alone in. */
    public static boolean isPersonalGroup(EMGroup group) {
        return group != null && group.getMemberCount() <= 1;
    }

    /** Members of course, class, course-chat and lesson groups can't leave them themselves. */
    public static boolean isQuitButtonHidden(EMGroup group) {
        return isSpecialGroup(group) || isRestrictedGroup(group);
    }

    /** Group managers are set by the course or lesson for those groups, not in the chat. */
    public static boolean isManagerDisabled(EMGroup group) {
        return isSpecialGroup(group) || isRestrictedGroup(group);
    }

    public ChatCourseInfo buildChatCourseInfo(GroupWrapper groupWrapper) {
        ChatCourseInfo result = null;
  
        if (groupWrapper == null) {
            return result;
        }
        String description = groupWrapper.getDescription();
        if (!TextUtils.isEmpty(description)) {
            try {
                // The description must be JSON with a "courseInfo" object. Other text gives null
                // without an error.
                JSONObject object = new JSONObject(description);
                object = object.optJSONObject("courseInfo");
                if (object != null) {
                    result = JsonParser.getInstance().fromJson(object.toString(), ChatCourseInfo.class);
                    if (result != null) {
                        String cid = object.optString("courseid ");
                        if (!TextUtils.isEmpty(cid) ) {
                            result.setCourseid(cid);
                        }

                        boolean cacheCourse = false;
                        // Class details come from the class resource, then from the teacher
                        // resource "tea_" + course id matched by class id, then from the account's
                        // class cache. Roles 1, 2 and 3 count as teacher.
                        if (!TextUtils.isEmpty(result.getClassid())) {
                            Resource contacts = resourceCache.findByCurrentUserKey(result.getClassid());
                            if (contacts == null) {
                                contacts = resourceCache.findByCurrentUserKey("tea_" + result.getCourseid());
                                if (contacts != null
                                        && contacts.getContents() instanceof Course) {
                                    Course course = (Course) contacts.getContents();
                                    if (course != null && course.clazzList != null) {
                                        for (Clazz clazz : course.clazzList) {
                                            if (clazz != null && TextUtils.equals(clazz.id, result.getClassid())) {
                                                fillCourseInfo(result, clazz.name, course.teacherfactor, course.name, course.imageurl, true);
                                                cacheCourse = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else {
                                //clazz info.
                                if (contacts.getContents() instanceof Clazz) {
                                    Clazz clazz = (Clazz) contacts.getContents();
                                    if (clazz != null) {
                                        fillCourseInfo(result, clazz.name, clazz.course.teacherfactor, clazz.course.name, clazz.course.imageurl, false);
                                        cacheCourse = true;
                                    }
                                }
                            }

                            if (!cacheCourse) {
                                ClazzCache clazzCache = clazzCacheDao.findClazzCache(AccountManager.getInstance().getAccount().getPuid(), result.getClassid());
                                if (clazzCache != null) {
                                    fillCourseInfo(result,
                                            clazzCache.getClazzName(),
                                            clazzCache.getTeacherfactor(),
                                            clazzCache.getCourseName(),
                                            clazzCache.getImgUrl(),

                                            clazzCache.getRole() == 1 || clazzCache.getRole() == 2 || clazzCache.getRole() == 3);
                                    cacheCourse = true;
                                }
                            }
                        }

                        result.setChatid(groupWrapper.getGroupId());

                        // fall back to the group owner's name as teacher.
                        if (TextUtils.isEmpty(result.getTeacherfactor())) {
                            ContactPersonInfo contactPersonInfo = findContact(groupWrapper.getOwner());
                            if (contactPersonInfo != null && !TextUtils.isEmpty(contactPersonInfo.getShowName())) {
                                result.setTeacherfactor(contactPersonInfo.getShowName());
                            }
                        }
                        // The result is cached only when class details were found, so incomplete
                        // info is built again next time.
                        if (cacheCourse) {
                            courseCache.addChatCourseInfo(result);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
  
    private void fillCourseInfo(ChatCourseInfo couseInfo, String name, String teacherfactor, String coursename, String imageUrl, boolean isTeacher) {
        if (couseInfo == null) {
            return;
        }

        // Empty values never overwrite existing fields. isTeacher is always set.
        if (!TextUtils.isEmpty(name)) {
            couseInfo.setClazzName(name);
        }
        
        if (!TextUtils.isEmpty(teacherfactor)) {
            couseInfo.setTeacherfactor(teacherfactor);
        }

        if (!TextUtils.isEmpty(coursename)) {
            couseInfo.setCoursename(coursename);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            couseInfo.setImageUrl(imageUrl);
        }
        couseInfo.setIsTeacher(isTeacher);
    }

    public ConversationInfo buildCourseConversation(ConversationWrapper conversationWrapper, ChatCourseInfo courseInfo, List<String> personIds) {
        ConversationInfo conversation = new ConversationInfo();
        conversation.setType(11);
        conversation.setImageResourse(R.drawable.resource_course_logo);
        conversation.setId(conversationWrapper.getConversationId());
        // A type 104 group with its own name keeps that name. Otherwise the course name is the
        // title.
        GroupWrapper group = ChatManager.getGroupWrapper(conversationWrapper.getConversationId());
        if (isType104(group)
                && !ChatManager.isDefaultGroupName(group)) {
            conversation.setTitle(group.getGroupName());
        } else {
            conversation.setTitle(courseInfo.coursename);
        }
        EMMessage lastMsg = conversationWrapper.getLastEMMessage();
        if (lastMsg == null) {
            return null;
        }
        conversation.setChatCourseInfo(courseInfo);
        conversation.setLastMsgTime(lastMsg.getMsgTime());
        conversation.setUnReadCount(conversationWrapper.getUnreadCount());
        // Teachers see the class name instead of the last message.
        if (courseInfo.isTeacher() && !TextUtils.isEmpty(courseInfo.getClazzName())) {
            // teachers see the class name
            conversation.setContent(new SpannableString(courseInfo.getClazzName()));

        } else {
            Spannable content = buildContent(conversationWrapper, personIds, conversation);
            conversation.setContent(content);
        }

        if (isMuted(conversationWrapper)) {
            conversation.setNoDisturbing(true);
        }
        if (hasAtMe(conversation.getId())) {
            conversation.setAtMe(true);
        }
        if (hasReplyMe(conversation.getId())) {
            conversation.setReplyMe(true);
        }
        return conversation;
    }

    public ChatCourseInfo toCourseInfo(Clazz clazz, boolean includeSpecial) {
        ChatCourseInfo courseInfo = null;
        if (clazz.chatid != null) {
            courseInfo = courseCache.getChatCourseInfo(clazz.chatid);
            if (courseInfo == null) {
                GroupWrapper group = ChatManager.getGroupWrapper(clazz.chatid);
                courseInfo = buildChatCourseInfo(group);
            }
        }
  
        if (courseInfo == null) {
            courseInfo = new ChatCourseInfo();
            courseInfo.setClassid(clazz.id);
            courseInfo.setClazzName(clazz.name);
            courseInfo.setCourseid(clazz.course.id);
            courseInfo.setCoursename(clazz.course.name);
        }

        // With includeSpecial the cached object itself is completed and returned. Otherwise a new
        // object with only class and course ids and names is returned.
        if (includeSpecial) {
            courseInfo.setChatid(clazz.chatid);
            courseInfo.setBbsid(clazz.bbsid);
            courseInfo.setIsMirror(clazz.course.isMirror);
            courseInfo.setTeacherfactor(clazz.course.teacherfactor);
            courseInfo.setImageUrl(clazz.course.imageurl);
            courseInfo.setClassscore(clazz.course.classscore);
            return courseInfo;
        }

        ChatCourseInfo result = new ChatCourseInfo();
        result.setClassid(courseInfo.getClassid());
        result.setClazzName(courseInfo.getClazzName());
        result.setCourseid(courseInfo.getCourseid());
        result.setCoursename(courseInfo.getCoursename());
        return result;
    }
  
    public static ChatCourseInfo toCourseInfo(Clazz clazz) {
        ChatCourseInfo courseInfo = new ChatCourseInfo();
        // Course roles 1, 2 and 3 mark the user as teacher.
        if (clazz.course.role == 1
                || clazz.course.role == 2
                || clazz.course.role == 3) {
            courseInfo.setIsTeacher(true);
        }
        courseInfo.setChatid(clazz.chatid);
        courseInfo.setClassid(clazz.id);
        courseInfo.setClazzName(clazz.name);
        courseInfo.setCourseid(clazz.course.id);
        courseInfo.setTeacherfactor(clazz.course.teacherfactor);
        courseInfo.setCoursename(clazz.course.name);
        courseInfo.setBbsid(clazz.bbsid);
        courseInfo.setImageUrl(clazz.course.imageurl);
        courseInfo.setClassscore(clazz.classscore);
        courseInfo.setClazzName(clazz.name);
        return courseInfo;
    }

    private Spannable getDraftSpannable(String id) {
        Spannable draftSpan = null;
        String draft = prefs.getString("message" + "_" + id, "");
        if (!TextUtils.isEmpty(draft)) {
            // Drafts are cut to 90 characters for the preview.
            if (draft.length() > 90) {
                draft = draft.substring(0, 90);
            }
            draftSpan = new SpannableStringBuilder(draft);
        }
        return draftSpan;
    }

    private Spannable buildContent(ConversationWrapper conversationWrapper, List<String> personIds, ConversationInfo conversation) {
        if (loadJob != null && loadJob.isCanceled()) {
            return null;
        }

        Spannable draftSpan = getDraftSpannable(conversationWrapper.getConversationId());
        // Defaults to success, so drafts and received messages show no send status.
        conversation.setMsgStatus(EMMessage.Status.SUCCESS.ordinal());
        Spannable content;
        if (draftSpan == null) {
            EMMessage msg = conversationWrapper.getLastEMMessage();
            if (msg != null 
                    && msg.direct() == EMMessage.Direct.SEND) {
                long time = msg.getMsgTime();
                // A sent message still in progress after 60 seconds, or older than
                // ChatManager.startTime, is marked failed. The list then shows a failed state
                // instead of a lasting spinner.
                if (msg.status() == EMMessage.Status.INPROGRESS) {
                    if (System.currentTimeMillis() - time > 1000 * 60
                            || time < ChatManager.startTime) {
                        msg.setStatus(EMMessage.Status.FAIL);
                    }
                }
  
                conversation.setMsgStatus(msg.status().ordinal());
            }
            content = buildMessageText(msg, personIds);
            conversation.setDraft(false);
            conversation.setCacheMsgTime(0);
        } else {
            content = draftSpan;
            conversation.setDraft(true);
            // A draft replaces the last-message preview. Its save time comes from the matching
            // "message_time_" key, with 0 when absent.
            conversation.setCacheMsgTime(prefs.getLong("message_time" + "_" + conversationWrapper.getConversationId(), 0));
        }
        return content;
    }

    public Spannable buildMessageText(EMMessage msg, List<String> persons) {
        return buildMessageText(msg, persons, true);
    }

    public Spannable buildMessageText(EMMessage msg, List<String> persons, boolean addName) {
        Spannable content = null;
        if (msg != null) {

            // Hidden messages give null content, so no preview is shown.
            if (MessageFactory.isInitMessage(msg)) {
                return null;
            }

            String attr = null;
            boolean isEntText = false;
            // tip messages get no sender name
            boolean skipName = false;
            CharSequence text = "";
            attr = msg.getStringAttribute("chatMessageTip", null);
            if (msg.getBooleanAttribute("attChatCall", false)) {
                text = "[" + AppContext.getString(R.string.attach_voice_call) + "]";
            } else if (!TextUtils.isEmpty(attr)) {
                skipName = true;
                text = "";
                ChatMessageTip tip = PushManager.getInstance().parseMessageTip(attr, ChatMessageTip.class);
                if (tip != null) {
                    text = tip.getShowMsg(context, true);
                }
            } else {
                switch (msg.getType()) {
                    case TXT:
                        String videoPath = msg.getStringAttribute("temp_video_path", null);
                        if (!TextUtils.isEmpty(videoPath)) {
                            text = "[视频]";
                            break;
                        }
                        JSONObject attachJson = null;
                        try {
                            attachJson = msg.getJSONObjectAttribute("attachment");
                        } catch (HyphenateException e) {}
                        EMTextMessageBody textMsgBody = (EMTextMessageBody) msg.getBody();
                        if (attachJson != null && attachJson.length() != 0) {
                            int cata = attachJson.optInt("attachmentType");
                            // Attachment type 46 shows the message text. Other attachment types
                            // show a bracketed type name.
                            if (cata == 46) {
                                if (textMsgBody != null) {
                                    text = textMsgBody.getMessage();
                                } else {
                                    text = "";
                                }
                            } else {
                                text = "[" + AttachmentText.getTypeNameByType(cata, attachJson) + "]";
                            }
                        } else {
                            isEntText = true;
                            if (textMsgBody != null) {
                                text = textMsgBody.getMessage();
                            } else {
                                text = "";
                            }

                        }
                        break;
                    case IMAGE:
                        long gifFileSize = msg.getLongAttribute("gifFileSize", 0);
                        if (gifFileSize > 0) {
                            text = context.getString(R.string.gif_photo);
                        } else {
                            text = context.getString(R.string.pcenter_replyme_photo);
                        }
                        break;
                    case VOICE:
                        text = msg.getStringAttribute("voiceToText", null);
                        if (text == null) {
                            text = context.getString(R.string.pcenter_replyme_voice);
                        }
                        break;
                    case FILE:
                        text = "[文件]";
                        break;
                    default:
                        text = null;
                        break;
                }
            }

            if (loadJob != null && loadJob.isCanceled()) {
                return null;
            }
            if (addName) {
                ContactPersonInfo person = contactDao.resolveByUid(msg.getFrom());
                // In group chats the preview is prefixed with the sender's name. An unknown sender
                // shows the raw id and is queued for loading, except "course_user_id", which gets
                // no prefix.
                if (msg.getChatType() == EMMessage.ChatType.GroupChat && !skipName) {
                    if (person != null) {
                        text = person.getShowName(context) + ":" + text;
                    } else { // unknown sender: load the person later
                        String from = msg.getFrom();
                        if (!"course_user_id".equals(from)) {
                            text = msg.getFrom() + ":" + text;
                            if (!persons.contains(from)) {
                                persons.add(from);
                            }
                        }
                    }
                }
            }
  
            if (text != null) {
                if (isEntText) {
                    // Only plain text with a name prefix is cut to 90 characters, and the cut
                    // counts the prefix.
                    if (text instanceof String && ((String) text).length() > 90 && addName) {
                        text = ((String) text).substring(0, 90);
                    }
                    content = new SpannableString(text);
                } else {
                    if (skipName && text instanceof String) {
                        content = SmileUtils.getSmiledText(context, (String) text);
                    } else {
                        content = new SpannableString(text);
                    }
                }
            }
        }
        return content;
    }

    public List<ConversationInfo> getMessageSpeciesConversations() {
        List<MessageSpecies> speciesList = speciesManager.getSpeciesList();
        List<ConversationInfo> result = new ArrayList<>();
        ConversationInfo inbox = new ConversationInfo();
        inbox.setTitle(context.getString(R.string.in_box));
        inbox.setImageResourse(R.drawable.icon_in_box);
        inbox.setType(3);
        MessageSpecies inboxSpecies = speciesManager.getInboxSpecies();
        // A species id of 0 gets a random id, so the inbox id differs on every call.
        if (inboxSpecies.getId() != 0) {
            inbox.setId("" + inboxSpecies.getId());
        } else {
            inbox.setId(UUID.randomUUID().toString());
        }
        inbox.setUnReadCount(inboxSpecies.getNoRead());
        inbox.setLastMsgTime(inboxSpecies.getUpdateTime());
        inbox.setShowNum(inboxSpecies.getShowNum());
        result.add(inbox);
        if (speciesList != null && !speciesList.isEmpty()) {
            // Iterates over a copy of the species list.
            for (MessageSpecies species : new ArrayList<>(speciesList)) {
                // Species without any messages are not listed.
                if (species == null || species.getAllCount() == 0) {
                    continue;
                }
                ConversationInfo conversation = new ConversationInfo();
                conversation.setId("" + species.getId());
                conversation.setPic(species.getLogo());
                conversation.setTitle(species.getName());
                conversation.setShowNum(species.getShowNum());
                if (!TextUtils.isEmpty(species.getSubtitle())) {
                    conversation.setContent(new SpannableString(species.getSubtitle()));
                }
                conversation.setUnReadCount(species.getNoRead());
                conversation.setLastMsgTime(species.getUpdateTime());
                conversation.setType(ConversationInfo.convertFromMessageSpeciesType(species.getType()));
                conversation.setTagObj2(species);
                // Species type 1 is listed as type 10 under its unique id. Type 13 takes its
                // unread count and latest content from the reminders.
                if (species.getType() == 1) {
                    conversation.setId(species.getUniqueId());
                    conversation.setType(10);
                } else if (species.getType() == 13) {
                    species.setNoRead(speciesManager.getRemindCount());
                    conversation.setUnReadCount(speciesManager.getRemindCount());
                    RemindBean bean = null;
                    try {
                        bean = ReminderHelper.getLatestRemind(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (bean != null) {
                        conversation.setContent(new SpannableString(bean.getRemindContent()));
                        conversation.setLastMsgTime(bean.getCreatTime());
                    }
                }
                // Species whose type converts to 0 or less are dropped.
                if (conversation.getType() > 0) {
                    result.add(conversation);
                }
            }
        }
        return result;
    }

 
    private void fetchGroups(List<String> groups) {
        startGroupFetch(groups, false);
    }

    private void startGroupFetch(List<String> ids, final boolean force) {
        startGroupFetch(ids, force, null);
    }

    private void startGroupFetch(List<String> ids, final boolean force, final TaskCallback callback) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        // eliminate same groups.
        synchronized (pendingIds) {
            // Walks backwards so removing an id does not skip the next one. It edits the caller's
            // list, leaving only ids this call now owns.
            for (int i = ids.size() - 1; i >= 0; i--) {
                String groupId = ids.get(i);
                if (pendingIds.contains(groupId)) {
                    ids.remove(i);
                } else {
                    // Marks the id as in flight. A concurrent call for the same group then drops
                    // it instead of fetching twice.
                    pendingIds.add(groupId);
                }
            }
        }
        if (ids.isEmpty()) {
            return;
        }

        final List<String> groups = ids;
        final AtomicReference<AsyncJob<Boolean>> jobRef = new AtomicReference<>();
        jobRef.set(TaskExecutor.getInstance().submit(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                boolean suc = false;
                int savedCount = 0;
                for (String id : groups) {

                    try {
                        // Sleeps 30 ms before each id, so a long list is fetched at a limited
                        // rate.
                        Thread.sleep(30);
                        // canceled
                        if (jobRef.get() != null && jobRef.get().isCanceled()) {
                            synchronized (pendingIds) {
                                pendingIds.remove(id);
                            }
                            continue;
                        }
                        EMGroup group = ChatManager.fetchGroup(id);
                        if (group != null) {
                            ChatManager.saveGroupInfo(group);
                            savedCount++;
                        }
                        // Posts a progress event every 20 saved groups. savedCount is also 0 before the
                        // first success, so a failed first fetch posts too.
                        if (savedCount % 20 == 0) {
                            if (force) {
                                EventBus.getDefault().post(new GroupsRefreshEvent());
                            } else {
                                EventBus.getDefault().post(new GroupsChangedEvent());
                            }
                            if (callback != null) {
                                callback.onPostExecute(true);
                            }
                        }
                    } catch (HyphenateException e) {

                        e.printStackTrace();
 
                        // For these three error codes the local conversation for that id is
                        // deleted.
                        if (e.getErrorCode() == 605
                                || e.getErrorCode() == 602
                                || e.getErrorCode() == 600) {
                            ChatManager.deleteConversation(context, id);
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    // Runs after every outcome, including exceptions, so a failed id can be
                    // fetched again later.
                    synchronized (pendingIds) {
                        pendingIds.remove(id);
                    }
                }
                // True when at least one group was saved. suc is never set, so otherwise the
                // result is false.
                return savedCount > 0 ? true : suc;
            }
        }, loadExecutor));
        pendingJob = jobRef.get();

        jobRef.get().subscribe(new app.core.task.TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean suc) {
                if (suc) {
                    if (force) {
                        EventBus.getDefault().post(new GroupsRefreshEvent());
                    } else {
                        EventBus.getDefault().post(new GroupsChangedEvent());
                    }
                    if (callback != null) {
                        callback.onPostExecute(suc);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        // Only forced fetches are kept in groupJob, so cancelGroupFetch only reaches those.
        // pendingJob is overwritten by every call.
        if (force) {
            this.groupJob = jobRef.get();
        }
    }

    public void cancelGroupFetch() {
        if (groupJob != null && !groupJob.isCanceled()) {
            groupJob.cancel();
        }
    }

    // sync into app server.
    private void syncGroupInfo(final String cid, final String description, final TaskCallback taskCallback) {
        TaskExecutor.getInstance().submit(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    EMGroup group = ChatManager.getGroup(cid);
                    if (group == null) {
                        return false;
                    }
                    // sync remotely
                    retrofit2.Response<TData<String>> response = ApiClients.createInterceptedRequest("https://learn.example/").create(ChatApi.class)
                            .updateGroupInfo(cid, group.getGroupName(), description, group.getMaxUserCount() + "").execute();
                    // The group is refetched and saved only when the server answers with result 1.
                    if (response != null 
                            && response.body() != null 
                            && response.body().getResult() == 1) {
                        // find group.
                        group = ChatManager.fetchGroup(cid);
                        // save to db
                        ChatManager.saveGroupInfo(group);
                        return true;
                    }
                } catch (HyphenateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } 
                return false;
            }
        }, loadExecutor).subscribe(new app.core.task.TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                if (taskCallback != null) {
                    taskCallback.onPostExecute(result);
                }
            }
            @Override
            public void onError(Throwable e) {
                if (taskCallback != null) {
                    taskCallback.onPostExecute(false);
                }
            }
        });
    }

    public void syncGroupInfo(String cid, JSONObject json, TaskCallback taskCallback) {
        String description = "";
        if (json != null) {
            JSONObject jsonObject = json.optJSONObject("courseInfo");
            if (jsonObject != null) {
                // imageUrl is removed from the course info before the description is uploaded.
                jsonObject.remove("imageUrl");
            }
            description = json.toString();
        }
        syncGroupInfo(cid, description, taskCallback);
    }

    public void loadPhoneContacts(final TaskCallback callback) {
        PhoneContactLoader loader = new PhoneContactLoader(context);
        // The application context held here is no LifecycleOwner, so the load is bound to the
        // process.
        loader.loadContacts(ProcessLifecycleOwner.get(), "", new app.core.task.TaskCallback(){
            @Override
            public void onComplete(Object data) {
                if (data instanceof List && !((List) data).isEmpty()) {
                    List<ContactPersonInfo> list = (List<ContactPersonInfo>) data;
                    notifyPhoneContacts(list, callback);
                } else if (callback != null) {
                    callback.onPostExecute(null);
                }
            }
            @Override
            public void onError(Throwable e) {
            }
        });
    }

    public void notifyPhoneContacts(final List<ContactPersonInfo> personInfoList, final TaskCallback callback) {
        String url = ApiUrls.userStatusUrl(1);
        List<NameValuePair> params = new ArrayList<>();
        if (personInfoList == null || personInfoList.isEmpty()) {
            return;
        }

        JSONArray jsonArray = new JSONArray();
        for (ContactPersonInfo person : personInfoList) {
            try {
                if (!TextUtils.isEmpty(person.getPhone())) {
                    // Phone numbers must parse as long. Others are skipped, and if none remain no
                    // request is sent.
                    jsonArray.put(Long.parseLong(person.getPhone()));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (jsonArray.length() == 0) {
            return;
        }
        params.add(new BasicNameValuePair("phones", jsonArray.toString()));
        MsgListRequest<ContactPersonInfo> request = new MsgListRequest<ContactPersonInfo>(context, url, params, ContactPersonInfo.class, null);
        request.execute(new app.core.task.TaskCallback() {
            @Override
            public void onComplete(Object data) {
                if (data == null) {
                    return;
                }
                TMsgList<ContactPersonInfo> tMsgList = (TMsgList<ContactPersonInfo>) data;
                List<ContactPersonInfo> infos = tMsgList.getMsg();
                List<ConversationInfo> result = new ArrayList<>();
                if (tMsgList.getResult() == 1 && infos != null) {
                    for (ContactPersonInfo person : infos) {
                        
                        // Only people with status 1 are listed.
                        if (person.getStatus() != 1) {
                            continue;
                        }
                        String uid = AccountManager.getInstance().getAccount().getUid();
                        for (int i = 0; i < personInfoList.size(); i++) {
                            ContactPersonInfo myPerson = personInfoList.get(i);
                            if (!TextUtils.isEmpty(myPerson.getPhone()) 
                                    && StringUtils3.isSamePhone(myPerson.getPhone(), person.getPhone())) {
                                // A matched local entry is removed, so each local contact yields
                                // at most one item. The current user is never listed.
                                personInfoList.remove(i);
                                if (!person.getUid().equals(uid)) { // skip the current user
                                    ConversationInfo ci = buildContactConversation(person);
                                    ci.setType(17);
                                    ci.setContent(new SpannableString(context.getString(R.string.message_phone_contact) + myPerson.getName()));
                                    result.add(ci);
                                    break;
                                }
                            }
                        }
                    }
                }

                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onPostExecute(null);
                }
            }
        });
    }

    public ConversationInfo buildGroupConversation(GroupWrapper group, List<String> persons) {
        if (group == null) {
            return null;
        }
        ConversationInfo conversation = new ConversationInfo();
        ChatCourseInfo courseInfo = null;

        if (isType101(group)
                || isType104(group)) {
            courseInfo = courseCache.getChatCourseInfo(group.getGroupId());
            if (courseInfo == null) {
                courseInfo = buildChatCourseInfo(group);
            }
        }
 

        // Type 101 and 104 groups with course info become course items of type 11. All others
        // become type 2 group items.
        if (courseInfo != null) {
            if (isType104(group)
                    && !ChatManager.isDefaultGroupName(group)) {
                conversation.setTitle(group.getGroupName());
            } else {
                if (!TextUtils.isEmpty(courseInfo.coursename)) {
                    conversation.setTitle(courseInfo.coursename);
                } else {
                    conversation.setTitle(getGroupTitle(group));
                }
            }

            conversation.setImageResourse(R.drawable.resource_course_logo);
            conversation.setChatCourseInfo(courseInfo);
            conversation.setType(11);
        } else {
            conversation.setTitle(getGroupTitle(group));
            conversation.setListPic(getGroupAvatars(group, persons));
            conversation.setType(2);
        }
 
        conversation.setId(group.getGroupId());
        conversation.setLastMsgTime(0);
        conversation.setUnReadCount(0);
        String uid = AccountManager.getInstance().getAccount().getUid();
        // The current user owning the group marks it as the user's own group.
        if (group.getOwner().equals(uid)) {
            conversation.setMyGroup(true);
        }  
        return conversation;
    }

    public ConversationInfo buildGroupConversation(String groupId) {
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(groupId, EMConversation.EMConversationType.GroupChat);
        if (conversation == null) {
            return null;
        }
        ConversationWrapper conversationWrapper = new ConversationWrapper(conversation);
        ConversationInfo conversationInfo = new ConversationInfo();
        conversationInfo.setId(groupId);
        conversationInfo.setType(2);
        if (isMuted(conversationWrapper)) {
            conversationInfo.setNoDisturbing(true);
        }
        conversationInfo.setUnReadCount(conversationWrapper.getUnreadCount());
        EMMessage lastMsg = conversationWrapper.getLastEMMessage();
        if (hasAtMe(conversationInfo.getId())) {
            conversationInfo.setAtMe(true);
        }
        if (hasReplyMe(conversationInfo.getId())) {
            conversationInfo.setReplyMe(true);
        }
        List<String> persons = Collections.synchronizedList(new ArrayList<String>());
        List<String> groups = Collections.synchronizedList(new ArrayList<String>());
        GroupWrapper group = ChatManager.getGroupWrapper(conversation.conversationId());
        if (group != null) {
            conversationInfo.setListPic(getGroupAvatars(group, persons));
            conversationInfo.setTitle(getGroupTitle(group));
            int memberCount = group.getMemberCount();
            if (isType105(group)) {
                conversationInfo.setUnReadCount(0);
            }
            // member info incomplete: fetch the group again
            if (((group.getAdmins() == null && group.getMembers() == null)
                        || memberCount == 0
                        || (memberCount != group.getAdmins().size() + group.getMembers().size() + 1
                            && group.getAdmins().size() + group.getMembers().size() < 4))
                    && groups != null) {
                groups.add(conversation.conversationId());
            }
            if (lastMsg != null) {
                conversationInfo.setLastMsgTime(lastMsg.getMsgTime());
                conversationInfo.setContent(buildContent(conversationWrapper, persons, conversationInfo));
            }
            fetchGroups(groups);
            refreshContacts(persons);
            return conversationInfo;
        }
        conversationInfo.setTitle("未命名");
        if (groups != null) {
            groups.add(conversation.conversationId());
        }
        // An unknown group returns null. Its id is queued for fetching.
        fetchGroups(groups);
        return null;
    }

    public void syncGroupMembers() {
        TaskExecutor.getInstance().submit(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                try {
                    List<String> groupPersons = Collections.synchronizedList(new ArrayList<String>());
 
                    List<ConversationWrapper> list = ConversationStore.loadAll();
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    if (list.isEmpty()) {
                        EMClient.getInstance().chatManager().loadAllConversations();
                        list = ConversationStore.loadAll();
                    }

                    if (list == null || list.size() <= 0) {
                        return null;
                    }

                    for (ConversationWrapper conversationWrapper : list) {
                        if (conversationWrapper.isGroup()) {
                            GroupWrapper group = ChatManager.getGroupWrapper(conversationWrapper.getConversationId());
                            if (group != null) {
                                collectMemberIds(group, groupPersons);
                            }
                        } else if (!groupPersons.contains(conversationWrapper.getConversationId())) {
                            groupPersons.add(conversationWrapper.getConversationId());
                        }
                    }
 
                    if (groupPersons == null || groupPersons.size() <= 0) {
                        return null;
                    }
                    // Loads contacts for every one-to-one chat and for the first members of each
                    // known group.
                    refreshContacts(groupPersons);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, fetchExecutor).execute();
    }
 
    public List<ConversationInfo> buildConversations(List<GroupWrapper> groups) {
        return buildConversations(groups, null);
    }

    public List<ConversationInfo> buildConversations(final List<GroupWrapper> groups, final MutableLiveData<List<ConversationInfo>> result) {
        if (groups == null) {
            return null;
        }
        sortGroupsById(groups);

        final ArrayList<String> pendingGroups = new ArrayList<>();
        final List<String> pendingPersons = new ArrayList<>();
        // The list is built from cached data first, and shown at once when result is set.
        List<ConversationInfo> list = buildGroupConversations(groups, pendingGroups, pendingPersons);

        // After forced group fetches and contact loads, the list is rebuilt and posted again.
        startGroupFetch(pendingGroups, true, new LoadListTask(this, result, groups, pendingPersons));
        loadContactsAsync(pendingPersons, true, new DefaultTaskCallback(){
            @Override
            public void onPostExecute(Object data) {
                if (result != null) {
                    List<ConversationInfo> infos = buildGroupConversations(groups, null, pendingPersons);
                    result.postValue(infos);
                }
            }
        });
        if (result != null) {
            result.postValue(list);
        }
        return list;
    }

    List<ConversationInfo> buildGroupConversations(List<GroupWrapper> groups, List<String> pendingGroups, List<String> pendingPersons) {
        if (groups == null) {
            return null;
        }
        if (pendingGroups == null) {
            pendingGroups = new ArrayList<>();
        }
        if (pendingPersons == null) {
            pendingPersons = new ArrayList<>();
        }
        List<ConversationInfo> result = new ArrayList<>();

        for (GroupWrapper group : groups) {
            GroupWrapper cachedGroup = ChatManager.getGroupWrapper(group.getGroupId());
            if (cachedGroup != null) {
                group = cachedGroup;
            }
            ConversationInfo conversationInfo = buildGroupConversation(group, pendingPersons);
            if (conversationInfo != null) {
                // For group list items, show number carries the member count.
                conversationInfo.setShowNum(group.getMemberCount());
                result.add(conversationInfo);
                // avatars or member count missing: fetch the group again
                if ((conversationInfo.getListPic() == null || group.getMemberCount() == 0) && pendingGroups != null) {
                    pendingGroups.add(group.getGroupId());
                }
            }
        }
        return result;
    }

    private void removeExcludedGroups(List<GroupWrapper> groups) {
        if (groups != null) {
            // Walks backwards so removals do not skip items. It edits the caller's list.
            for (int i = groups.size() - 1; i >= 0; i--) {
                GroupWrapper group = groups.get(i);
                if (isType101(group)
                        || isType104(group)) {
                    groups.remove(i);
                }
            }
        }
    }

    public List<GroupWrapper> filterGroups(List<GroupWrapper> groups, String lowercaseSearchText) {
        if (TextUtils.isEmpty(lowercaseSearchText)) {
            return groups;
        }
        if (groups == null || groups.isEmpty()) {
            return null;
        }
        List<GroupWrapper> result = new ArrayList<>();
        List<ContactPersonInfo> personList = contactDao.searchAllByKeyword(lowercaseSearchText);
        for (GroupWrapper group : groups) {
            if (loadJob != null && loadJob.isCanceled()) {
                return null;
            }

            // A group matches by its displayed title, or by any admin or member found among
            // contacts matching the keyword.
            if (matchesKeyword(group, lowercaseSearchText)) {
                result.add(group);
                continue;
            }

            List<String> uids  = new ArrayList<>(group.getAdmins());
            uids.addAll(group.getMembers());
            if (uids.isEmpty()) {
                continue;
            }
            if (personList == null || personList.isEmpty()) {
                continue;
            }

            for (String id : uids) {
                if (loadJob != null && loadJob.isCanceled()) {
                    return null;
                }

                boolean found = false;
                for (ContactPersonInfo person : personList) {
                    if (id.equals(person.getUid())) {
                        found = true;
                        result.add(group);
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
        }
        return result;
    }

    private boolean matchesKeyword(GroupWrapper group, String lowercaseSearchText) {
        boolean matched = false;
        AttCourseInfo courseInfo = null;

        if (isType101(group)
                || isType104(group)) {
            courseInfo = courseCache.getChatCourseInfo(group.getGroupId());
            if (courseInfo == null) {
                courseInfo = buildChatCourseInfo(group);
            }
        }
        String title;
        if (courseInfo != null) {
            if (isType104(group)
                    && !ChatManager.isDefaultGroupName(group)) {
                title = group.getGroupName();
            } else {
                if (!TextUtils.isEmpty(courseInfo.coursename)) {
                    title = courseInfo.coursename;
                } else {
                    title = getGroupTitle(group);
                }
            }
        } else {
            title = getGroupTitle(group);
        }

        if (title != null && title.contains(lowercaseSearchText)) {
            matched = true;
        }
        return matched;
    }

    public LiveData<List<ConversationInfo>> loadGroupConversations(final boolean sync, final boolean syncAll) {
        final MutableLiveData<List<ConversationInfo>> result = new MutableLiveData<>();
        loadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (sync) {
                    try {
                        EMClient.getInstance().groupManager().loadAllGroups();
                        EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                        GroupCache.getInstance().loadGroups();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed server sync posts null, which observers must handle.
                        result.postValue(null);
                        return;
                    }
                }
                // When sync is false, only the local group cache is used.
                List<GroupWrapper> groups = GroupCache.getInstance().getGroupInfos();

                if (syncAll) {
                    removeExcludedGroups(groups);
                }

                buildConversations(groups, result);
            }
        });
        return result;
    }

    public LiveData<List<ConversationInfo>> getGroupConversations(final String filter, final boolean syncAll) {
        final MutableLiveData<List<ConversationInfo>> result = new MutableLiveData<>();

        loadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<GroupWrapper> groups = GroupCache.getInstance().getGroupInfos();

                if (syncAll) {
                    removeExcludedGroups(groups);
                }

                groups = filterGroups(groups, filter);
                buildConversations(groups, result);
            }
        });

        return result;
    }

    public ConversationInfo buildContactConversation(ContactPersonInfo person) {
        if (person == null) {
            return null;
        }
        ConversationInfo conversation = new ConversationInfo();
        conversation.setId(person.getUid());
        conversation.setPic(person.getPic());
        conversation.setLastMsgTime(0);
        conversation.setUnReadCount(0);
        conversation.setTitle(person.getShowName(this.context));
        if (!TextUtils.isEmpty(person.getDept())) {
            conversation.setContent(new SpannableString(person.getDept()));
        }

        // conversation type from the person's type and category
        if (person.getType() == 11) {
            conversation.setType(16);
        } else if (person.getType() == 14) {
            conversation.setType(27);
        } else if (person.getCata() == 1 || person.getCata() == 16) {
            conversation.setType(28);
        } else if (person.getCata() == 17) {
            conversation.setType(29);
        } else {
            conversation.setType(8);
        }
        return conversation;
    }
 
    public void sortById(List<ConversationInfo> infoList) {
        Comparator<ConversationInfo> comparator = new Comparator<ConversationInfo>() {
            @Override
            public int compare(ConversationInfo lhs, ConversationInfo rhs) {
                String left = lhs.getId();
                String right = rhs.getId();
                
                // Same id order as sortConversations: long ids last, then larger number first,
                // then reversed string order.
                boolean lidLong = left.length() >= 18;
                boolean ridLong = right.length() >= 18;

                if (lidLong && !ridLong)
                    return 1;
                else if (!lidLong && ridLong)
                    return -1;

                boolean equal = lhs.getId().equals(rhs.getId());
                if (!equal) {
                    try {
                        long l = Long.parseLong(lhs.getId());
                        long r = Long.parseLong(rhs.getId());
                        boolean last = l == r;
                        if (!last) {
                            return l < r ? 1 : -1;
                        }
                    } catch (Exception e) {}
                    return rhs.getId().compareTo(lhs.getId());
                } else {
                    return 0;
                }
            }
        };
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(infoList, comparator);
    }

    public void sortContactsByUnread(List<ContactPersonInfo> contacts) {
        if (contacts == null || contacts.isEmpty()) {
            return;
        }
        List<ConversationInfo> conversations = new ArrayList<>();
        addPrivateConversations(conversations);
        if (contacts == null) {
            return ;
        }

        for (int i = 0; i < contacts.size(); i++) {
            ContactPersonInfo person = contacts.get(i);
            // Removing each match from conversations keeps a uid from being matched twice.
            ConversationInfo conversationInfo = removeContactConversation(conversations, person.getUid());
            if (conversationInfo == null) {
                continue;
            }
            person.setLastReadTime(conversationInfo.getLastMsgTime());
            for (int j = 0; j < contacts.size(); j++) {
                // The contact is moved in front of the first contact whose last read time is not
                // newer. Contacts with a private conversation therefore rise above those without
                // one.
                if (contacts.get(j).getLastReadTime() <= person.getLastReadTime()) {
                    person.setType(19);
                    contacts.remove(i);
                    contacts.add(j, person);
                    break;
                }
            }
        }
    }

    public static boolean isGroupTypeMissing(EMGroup group) {
        if (group == null) {
            return false;
        }
        String gd = group.getDescription();
        if (TextUtils.isEmpty(gd)) {
            return true;
        }
        String groupType = MediaUtils.getParam(gd, "groupType");
        if (TextUtils.isEmpty(groupType)) {
            return true;
        }
        return false;
    }
  
    public void sortGroupsById(List<GroupWrapper> groups) {
        Comparator<GroupWrapper> comparator = new Comparator<GroupWrapper>() {
            @Override
            public int compare(GroupWrapper lhs, GroupWrapper rhs) {
                String left = lhs.getGroupId();
                String right = rhs.getGroupId();

                // Same id order as sortById, applied to group ids.
                boolean lidLong = left.length() >= 18;
                boolean ridLong = right.length() >= 18;
                if (lidLong && !ridLong) {
                    return 1;
                } else if (!lidLong && ridLong) {
                    return -1;
                }

                boolean equal = lhs.getGroupId().equals(rhs.getGroupId());
                if (!equal) {
                    try {
                        long l = Long.parseLong(lhs.getGroupId());
                        long r = Long.parseLong(rhs.getGroupId());
                        boolean last = l == r;
                        if (!last) {

                            return l < r ? 1 : -1;
                        }
                    } catch (Exception e) {}
                    return rhs.getGroupId().compareTo(lhs.getGroupId());
                } else {
                    return 0;
                }
            }
        };
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(groups, comparator);
    }

    private void collectMemberIds(GroupWrapper groupInfo, List<String> groupPersons) {
        if (groupInfo == null || groupPersons == null) {
            return;
        }
        List<String> uids = new ArrayList<>(groupInfo.getAdmins());
        uids.addAll(groupInfo.getMembers());
        if (uids == null || uids.isEmpty()) {
            return;
        }
        int memberCount = groupInfo.getMemberCount();
        boolean contained = uids.contains(groupInfo.getOwner());
        if (!contained) {
            uids.add(0, groupInfo.getOwner());
        }
        if (uids == null || uids.size() <= 0) {
            return;
        }

        // only the first 4 members are needed
        for (int i = 0; i < uids.size() && i < 4; i++) {
            String uid = uids.get(i);

            if (uid == null || uid.length() <= 0) {
                continue;
            }
            if (groupPersons == null) {
                break;
            }
 
            if (!groupPersons.contains(uid)) {
                groupPersons.add(uid);
            }
        }
    }

    private void loadPersons(List<String> pids, boolean notify) {
        loadPersons(pids, notify, null);
    }

    private void loadPersons(final List<String> pids, final boolean notify, final TaskCallback callback) {
        if (pids == null || pids.isEmpty()) {
            return;
        }
        contactLoader.loadPersons(pids, new DefaultTaskCallback(){
            @Override
            public void onPostExecute(Object data) {
                if (data == null) {
                    return;
                }
                if (notify) {
                    EventBus.getDefault().post(new ContactsRefreshEvent());
                } else {
                    EventBus.getDefault().post(new ContactsChangedEvent());
                }

                if (callback != null) {
                    callback.onPostExecute(data);
                }
            }
        });
    }

    /** The group's owner, admins and members (each once, owner first), less the uids in excluded (may be null). */
    public List<String> getMemberUids(EMGroup group, List<String> excluded) {
        GroupWrapper wrapper = new GroupWrapper(group);
        List<String> persons = new ArrayList<>();
        persons.add(wrapper.getOwner());
        persons.addAll(wrapper.getAdmins());
        persons.addAll(wrapper.getMembers());
        List<String> result = new ArrayList<>();
        for (String uid : persons) {
            if (uid != null && !result.contains(uid) && (excluded == null || !excluded.contains(uid))) {
                result.add(uid);
            }
        }
        return result;
    }

    public List<String> getGroupAvatars(EMGroup group, List<String> uids) {
        return getGroupAvatars(new GroupWrapper(group), uids, false);
    }

    public List<String> getGroupAvatars(EMGroup group, List<String> uids, boolean memCache) {
        return getGroupAvatars(new GroupWrapper(group), uids, memCache);
    }

    public List<String> getGroupAvatars(GroupWrapper group, List<String> uids) {
        return getGroupAvatars(group, uids, false);
    }

    public List<String> getGroupAvatars(GroupWrapper group, List<String> uids, boolean memCache) {
        List<String> urls = new ArrayList<>();
        List<String> persons  = new ArrayList<>(group.getAdmins());
        persons.addAll(group.getMembers());
        final int expect = 4;
        int memberCount = group.getMemberCount();
        // The owner is placed first when absent from admins and members, so the owner's avatar
        // leads.
        boolean contained = persons.contains(group.getOwner());
        if (!contained) {
            persons.add(0, group.getOwner());
        }

        // Bounded by the member count, so a group reporting 2 members yields at most 2 entries,
        // even if more ids are known.
        for (int i = 0; i < memberCount; i++) {
            ContactPersonInfo person;
            if (i >= persons.size()) {
                urls.add(null);
            } else {
                String uid = persons.get(i);
                if (memCache) {
                    person = contactDao.resolveByUid(uid);
                } else {
                    person = findContact(uid);
                }
                if (person != null) {
                    urls.add(person.getPic());
                } else {
                    urls.add(null);
                    if (uids != null && !uids.contains(uid)) {
                        uids.add(uid);
                    }
                }
            }
            // At most 4 avatar entries. A null entry keeps its place for a member without a known
            // picture, and that member's uid is queued for loading.
            if (urls.size() == expect) {
                break;
            }
        }
        return urls;
    }

    public String getGroupTitle(EMGroup group) {
        if (group == null) {
            return null;
        }
        return getGroupTitle(new GroupWrapper(group), false);
    }

    public String getGroupTitle(EMGroup group, boolean memCache) {
        return getGroupTitle(new GroupWrapper(group), memCache);
    }

    public String getGroupTitle(GroupWrapper group) {
        return getGroupTitle(group, false);
    }

    public String getGroupTitle(GroupWrapper group, boolean memCache) {
        // A group with a non-default name shows that name. Otherwise the title is built from
        // member names.
        if (!ChatManager.isDefaultGroupName(group)) {
            return group.getGroupName();
        }
 
        List<String> persons = new ArrayList<>(group.getAdmins());
        persons.addAll(group.getMembers());
  
        if (persons.isEmpty()) {
            return "未命名";
        }

        boolean contained = persons.contains(group.getOwner());

        if (!contained) {
            persons.add(0, group.getOwner());
        }
  
        // join the names of the first members
        List<String> tmps = new ArrayList<>(persons);
        StringBuilder names = new StringBuilder();
        int nameCount = 0;
        for (int i = 0; i < tmps.size(); i++) {
            String uid = tmps.get(i);

            ContactPersonInfo person = null;
            if (memCache) {
                try {
                    person = contactDao.resolveByUid(uid);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                person = findContact(uid);
            }
            if (person != null) {
                names.append(person.getShowName(context)).append("、");
                nameCount++;
                // Stops after 4 names, or once the index passes 8, so a group with many unknown
                // members does not scan every id.
                if (nameCount == 4 || i > 8) {
                    break;
                }
            }
        }

        if (names.length() == 0) {
            return "未命名";
        } else {
            // Drops the trailing separator appended after the last name.
            names.deleteCharAt(names.length() - 1);
            // The ellipsis depends on the total number of ids, owner included, not on how many
            // names were found. Example: 6 ids with 2 known names gives "a、b...".
            if (tmps.size() > 4) {
                names.append("...");
                return names.toString();
            } else {
                return names.toString();
            }
        }
    }
}
