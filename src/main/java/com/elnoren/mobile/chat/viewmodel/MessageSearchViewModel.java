/*
 * Searches locally stored chat messages for a keyword on a background executor and groups the
 * matching text messages by conversation into sorted results, delivered once through LiveData.
 * search pages backwards through the local database in batches of up to 2000 messages, stopping
 * after at most five batches. buildResults moves the shared cursorTime to just before the oldest
 * message it has seen, so the next batch continues from there. It also filters out non-text
 * messages and merges matches into a map keyed by conversation id. It resolves each new
 * conversation's title, icon and type from contacts, groups or course info, using findCourseInfo
 * for the course lookup. cursorTime and resultCount are instance fields that search resets at the
 * start of every run and that buildResults updates.
 */
package com.elnoren.mobile.chat.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.MessageSearchResult;
import com.elnoren.mobile.chat.manager.EmMessage;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import app.contacts.dao.ContactPersonInfoDao;
import e.g.u.chat.model.GroupWrapper;
import app.video.upload.ChatManager;
import app.video.upload.ConversationManager;
import app.video.upload.ClassCourseCache;
import app.base2.ThreadPools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class MessageSearchViewModel extends AndroidViewModel {
    /**
     * One executor shared by every instance of this class; all database searching runs on it.
     */
    public static Executor executor = ThreadPools.getExecutor();
    public Application application;
    /**
     * Upper time bound for the next database page; buildResults lowers it as messages are read.
     */
    public long cursorTime;
    /**
     * Number of matching messages, not conversations, found so far in the current search.
     */
    public int resultCount;

    public MessageSearchViewModel(@NonNull Application application) {
        super(application);
        this.application = application;
    }

    /**
     * Each call returns a new LiveData that receives exactly one value, posted from the executor
     * thread.
     */
    public LiveData<List<MessageSearchResult>> search(final String keyword) {
        final MutableLiveData<List<MessageSearchResult>> result = new MutableLiveData<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<MessageSearchResult> results = new ArrayList<>();
                // Starts 10 seconds past the current time, so messages stamped up to 10 seconds
                // ahead of the local clock are still found.
                cursorTime = System.currentTimeMillis() + 10000;
                resultCount = 0;
                Map<String, MessageSearchResult> resultMap = new HashMap<>();
                // At most five pages, so at most 5 × 2000 = 10000 messages are scanned per search.
                for (int i = 0; i < 5; i++) {
                    // Arguments: keyword, upper timestamp, page size 2000, no sender filter
                    // (null), and direction UP, which reads older messages.
                    List<EMMessage> list = EMClient.getInstance().chatManager().searchMsgFromDB(keyword, cursorTime, 2000, null, EMConversation.EMSearchDirection.UP);
                    if (list == null || list.isEmpty()) {
                        break;
                    }
                    // Replaces results with the whole accumulated list each time, because
                    // resultMap keeps every earlier page's matches.
                    results = buildResults(list, keyword, resultMap);
                    // A page shorter than 2000 means no older messages remain. The 1000 cap is
                    // checked only after a whole page, so a page holding 1500 matches keeps all
                    // 1500.
                    if (list.size() < 2000 || resultCount >= 1000) {
                        break;
                    }
                }
                // postValue is needed off the main thread; if the first page is empty, an empty
                // list is posted.
                result.postValue(results);
            }
        });
        return result;
    }

    /**
     * Every call adds to the given map of the current search, so a conversation that appears in
     * two pages yields one entry; returns the whole sorted list gathered so far.
     */
    private List<MessageSearchResult> buildResults(List<EMMessage> list, String keyword,
                                                   Map<String, MessageSearchResult> resultMap) {
        for (EMMessage message : list) {
            // Runs before the filter, so skipped messages also advance the cursor; an oldest
            // message at time 1000 sets the cursor to 999, and the next page does not repeat it.
            if (cursorTime > message.getMsgTime()) {
                cursorTime = message.getMsgTime() - 1;
            }
            // 过滤非文本消息
            if (!TextUtils.isEmpty(message.getStringAttribute("chatMessageTip", null)) ||
                    !TextUtils.isEmpty(message.getStringAttribute("attachment", null)) ||
                    message.getBooleanAttribute("attChatCall", false) ||
                    !TextUtils.isEmpty(message.getStringAttribute("expression_id", null)) ||
                    !TextUtils.isEmpty(message.getStringAttribute("temp_video_path", null)) ||
                    message.getType() != EMMessage.Type.TXT) {
                continue;
            }
            // The cast relies on the Type.TXT check just above.
            String content = ((EMTextMessageBody) message.getBody()).getMessage();
            // Plain, case-sensitive substring match on the message text.
            if (content != null && content.contains(keyword)) {
                String conversationId = message.conversationId();
                if (TextUtils.isEmpty(conversationId)) continue;
                // Counted per message, so one conversation with three matches adds 3.
                resultCount += 1;
                MessageSearchResult result = resultMap.get(conversationId);
                if (result == null) {
                    result = new MessageSearchResult();
                    result.setId(conversationId);
                    // Single chat: the title comes from the contact, or falls back to the raw
                    // conversation id with a group icon (icon type 2) when no contact is found.
                    if (message.getChatType() == EMMessage.ChatType.Chat) {
                        // 单聊
                        ContactPersonInfo contact = ContactPersonInfoDao.getInstance(application)
                                .resolveByUid(conversationId);
                        if (contact == null) {
                            result.setTitle(conversationId);
                            result.setImageResource(R.drawable.ic_group_head_item);
                            result.setIconType(2);
                        } else {
                            result.setTitle(contact.getShowName());
                            result.setPic(contact.getPic());
                            result.setIconType(0);
                        }
                        // Conversation types used here: 0 single chat, 1 group, 2 course group.
                        result.setConversationType(0);
                    } else {
                        // 群聊
                        GroupWrapper group = ChatManager.getGroupWrapper(conversationId);
                        if (group != null) {
                            // Only type 101 or 104 groups are looked up as courses; if course info
                            // is found, the entry is shown as a course (type 2), otherwise as an
                            // ordinary group.
                            boolean isChatGroup = ConversationManager.isType101(group) || ConversationManager.isType104(group);
                            ChatCourseInfo courseInfo = isChatGroup ? findCourseInfo(conversationId) : null;
                            if (courseInfo != null) {
                                result.setTitle(courseInfo.getCoursename());
                                result.setChatCourseInfo(courseInfo);
                                result.setImageResource(R.drawable.resource_course_logo);
                                result.setIconType(2);
                                result.setConversationType(2);
                            } else {
                                result.setTitle(ConversationManager.getInstance(application).getGroupTitle(group));
                                result.setListPic(ConversationManager.getInstance(application).getGroupAvatars(group, null));
                                result.setIconType(1);
                                result.setConversationType(1);
                                // Type 103 groups keep the group title and avatars but still carry
                                // their course info.
                                if (ConversationManager.isType103(group)) {
                                    result.setChatCourseInfo(findCourseInfo(conversationId));
                                }
                            }
                        } else {
                            // The group is unknown locally, so a generic title and default avatar
                            // are used.
                            result.setTitle(application.getString(R.string.student_group_chat));
                            result.setImageResource(R.drawable.ic_default_group_avatar);
                            result.setIconType(2);
                            result.setConversationType(1);
                        }
                    }
                    resultMap.put(conversationId, result);
                }
                // Every match is appended to its conversation's list, and lastMsgTime keeps the
                // newest match time.
                result.getListMsg().add(new EmMessage(message));
                if (message.getMsgTime() > result.getLastMsgTime()) {
                    result.setLastMsgTime(message.getMsgTime());
                }
            }
        }
        List<MessageSearchResult> results = new ArrayList<>(resultMap.values());
        // Order comes from MessageSearchResult's natural ordering.
        Collections.sort(results);
        return results;
    }

    /**
     * Tries the class cache first; if it has no class or the class has no course, it falls back to
     * course info parsed from the conversation's extension JSON. Returns null when neither source
     * yields one.
     */
    private ChatCourseInfo findCourseInfo(String conversationId) {
        ChatCourseInfo courseInfo = null;
        Clazz clazz = ClassCourseCache.getInstance(application).getClazzByChatId(conversationId);
        if (clazz == null || clazz.course == null) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
            if (conversation != null) {
                ConversationInfo conversationInfo = ConversationInfo.fromJsonStr(conversation.getExtField());
                if (conversationInfo != null) {
                    courseInfo = conversationInfo.getChatCourseInfo();
                }
            }
        } else {
            courseInfo = ConversationManager.toCourseInfo(clazz);
        }
        return courseInfo;
    }
}
