package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.api.playlist.ConversationCallback;
import app.async.DefaultTaskCallback;
import app.chat.adapter.ChatFooterFragment;
import app.chat.adapter.ExpressionInputCallback;
import app.contacts.PersonSelectListener;
import app.contacts.dao.ContactPersonInfoDao;
import app.registry.ServiceRegistry;
import app.search.ui.BaseChatActivity;
import app.video.upload.ChatManager;
import app.video.upload.ChatRecordAdapter;
import app.video.upload.ConversationManager;
import app.video.upload.LiveStatusCache;
import chat.message.ChatViewCallback;
import e.g.u.chat.model.GroupWrapper;
import json.JsonParser;

/**
 * The chat screen of a one-to-one chat (extra "imUsername") or a group chat ("imGroupName"): the
 * messages of the conversation, and the footer to write and send new ones. Messages that arrive for
 * the chat are shown as they come; opening the chat marks its messages read.
 */
public class ChattingActivity extends BaseChatActivity implements View.OnClickListener, ChatViewCallback,
        ExpressionInputCallback, ChatFooterFragment.FooterCallback {
    public static final int CHAT_TYPE_SINGLE = 1;
    public static final int CHAT_TYPE_GROUP = 2;
    public static final int REQUEST_LOCATION = 0x71;

    public String chatId;
    public int chatType = CHAT_TYPE_SINGLE;
    public boolean isGroupChat;
    public GroupWrapper groupInfo;
    public EMConversation conversation;
    public TextView titleView;
    public TextView subtitleView;
    public TextView detailButton;
    public View actionContainer;
    public TextView screenCastController;
    public ScreenCastController screenCastScreenView;
    public NoticeBar noticeView;
    public ListView messageList;
    public ChatRecordAdapter chatAdapter;
    public ChatRecordAdapter messageAdapter;
    public ChatFooterFragment chatInputView;
    public ConversationManager contactManager;
    public ConversationManager conversationHelper;
    public LiveStatusCache chatPresenterHelper;
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The bar over the messages that tells of something to look at (unfinished activities ...). */
    public static class NoticeBar {
        public View layout;
        public TextView textView;
        public View closeButton;
    }

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                if (isCurrentChat(message)) {
                    mainHandler.post(() -> {
                        conversation.markMessageAsRead(message.getMsgId());
                        chatAdapter.refresh();
                    });
                }
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                mainHandler.post(() -> handleCmdMessage(message));
            }
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
            mainHandler.post(() -> chatAdapter.notifyDataSetChanged());
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
            mainHandler.post(() -> chatAdapter.notifyDataSetChanged());
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
            mainHandler.post(() -> chatAdapter.refresh());
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
            mainHandler.post(() -> chatAdapter.notifyDataSetChanged());
        }
    };

    /** The voice cards of the chat, oldest first: a voice played from one goes on with the next (AttachmentOpener.playVoice). */
    private final ConversationCallback voiceCards = () -> {
        List<Attachment> voices = new ArrayList<>();
        for (int i = 0; i < chatAdapter.getCount(); i++) {
            Attachment attachment = chatAdapter.getItem(i).attachment;
            if (attachment != null && attachment.getAttachmentType() == 26) {
                voices.add(attachment);
            }
        }
        return voices;
    };

    /** Opens the chat of a group. */
    public static void openGroupChat(Context context, String groupId) {
        Intent intent = new Intent(context, ChattingActivity.class);
        intent.putExtra("imGroupName", groupId);
        context.startActivity(intent);
    }

    /** Opens the chat that the intent's extras name ("imUsername" or "imGroupName"). */
    public static void startFromIntent(Context context, Intent intent) {
        intent.setClass(context, ChattingActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting);
        titleView = findViewById(R.id.tvTitle);
        subtitleView = findViewById(R.id.tvSubTitle);
        detailButton = findViewById(R.id.btnRight);
        detailButton.setOnClickListener(this);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        actionContainer = findViewById(R.id.action_container);
        screenCastController = findViewById(R.id.tv_screen_cast);
        screenCastScreenView = findViewById(R.id.screen_cast_view);
        noticeView = new NoticeBar();
        noticeView.layout = findViewById(R.id.ll_chat_notice);
        noticeView.textView = findViewById(R.id.tv_chat_notice);
        noticeView.closeButton = findViewById(R.id.iv_chat_notice_close);
        messageList = findViewById(R.id.lv_messages);

        contactManager = ConversationManager.getInstance(this);
        conversationHelper = contactManager;
        chatPresenterHelper = LiveStatusCache.getInstance(this);

        Intent intent = getIntent();
        String groupId = intent.getStringExtra("imGroupName");
        isGroupChat = !TextUtils.isEmpty(groupId);
        chatId = isGroupChat ? groupId : intent.getStringExtra("imUsername");
        chatType = isGroupChat ? CHAT_TYPE_GROUP : CHAT_TYPE_SINGLE;
        conversation = EMClient.getInstance().chatManager().getConversation(chatId,
                isGroupChat ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);

        chatAdapter = new ChatRecordAdapter(this);
        messageAdapter = chatAdapter;
        chatAdapter.setConversation(conversation);
        messageList.setAdapter(chatAdapter);

        chatInputView = new ChatFooterFragment();
        chatInputView.setFooterCallback(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_chat_footer, chatInputView).commitAllowingStateLoss();

        if (isGroupChat) {
            EMGroup group = ChatManager.getGroup(chatId);
            if (group != null) {
                onGroupLoaded(group);
            } else {
                titleView.setText(chatId);
                loadGroup();
            }
        } else {
            ContactPersonInfo person = getContactInfo(chatId);
            titleView.setText(person != null ? person.getShowName() : chatId);
        }
        refresh();
    }

    private void loadGroup() {
        executor.execute(() -> {
            EMGroup group = null;
            try {
                group = ChatManager.fetchGroup(chatId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final EMGroup loaded = group;
            mainHandler.post(() -> {
                if (!isFinishing()) {
                    onGroupLoaded(loaded);
                }
            });
        });
    }

    /** Loads the group of the chat again (from the IM service). */
    public void fetchGroupInfo(String groupId) {
        loadGroup();
    }

    /** Shows the group's name and size in the title. */
    public void updateTitleLayout() {
        if (groupInfo != null) {
            titleView.setText(groupInfo.getGroupName() + "(" + groupInfo.getMemberCount() + ")");
        }
        showJoinButton();
    }

    /** The details button is there for group chats. */
    public void showJoinButton() {
        detailButton.setVisibility(isGroupChat ? View.VISIBLE : View.GONE);
    }

    /** The bar over the messages: a plain chat has nothing to tell. */
    public void showLiveNotice() {
        noticeView.layout.setVisibility(View.GONE);
    }

    /** A voice recording ended: the list shows what was sent. */
    public void onStopRecording() {
        refresh();
    }

    /** The request parameters that name members of this chat (JSON "data" with the ids and the chat). */
    public HashMap buildUidsParams(JSONArray uidsArray) {
        HashMap<String, String> params = new HashMap<>();
        try {
            JSONObject json = new JSONObject();
            json.put("uids", uidsArray);
            json.put("chatid", chatId);
            params.put("data", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /** The group of a group chat was loaded (null when it could not be). */
    public void onGroupLoaded(EMGroup group) {
        if (group == null) {
            return;
        }
        groupInfo = new GroupWrapper(group);
        updateTitleLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        ServiceRegistry.getAttachmentProvider().setConversationCallback(voiceCards);
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
        }
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        ServiceRegistry.getAttachmentProvider().setConversationCallback(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdownNow();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLeft) {
            onBackPressed();
        } else if (v == detailButton) {
            if (isGroupChat) {
                Intent intent = new Intent(this, ConversationGroupDetailActivity.class);
                intent.putExtra("imGroupName", chatId);
                startActivity(intent);
            }
        }
    }

    /** The message belongs to this chat. */
    public boolean isCurrentChat(EMMessage message) {
        return chatId != null && chatId.equals(ChatManager.getConversationId(message));
    }

    /** The user owns or administers the group of this chat (and may mention everyone). */
    public boolean isSelfSender() {
        if (!isGroupChat || groupInfo == null) {
            return false;
        }
        String me = EMClient.getInstance().getCurrentUser();
        return me != null && (me.equals(groupInfo.getOwner()) || groupInfo.getAdmins().contains(me));
    }

    /** Loads the people of the given ids; the listener is told each one found, or that none was. */
    public void loadContacts(Collection<String> uids, final PersonSelectListener listener) {
        final List<String> ids = new ArrayList<>(uids);
        executor.execute(() -> {
            final List<ContactPersonInfo> found = new ArrayList<>();
            for (String uid : ids) {
                ContactPersonInfo person = getContactInfo(uid);
                if (person != null) {
                    found.add(person);
                }
            }
            mainHandler.post(() -> {
                if (found.isEmpty()) {
                    listener.onSelectionCleared();
                }
                for (ContactPersonInfo person : found) {
                    listener.onPersonSelected(person);
                }
            });
        });
    }

    /** Opens the map to send the user's location into the chat. */
    public void openLocationMap() {
        startActivityForResult(new Intent(this, MyLocationMapActivity.class), REQUEST_LOCATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOCATION && resultCode == RESULT_OK && data != null) {
            ArrayList<Attachment> attachments = data.getParcelableArrayListExtra("attachmentList");
            if (attachments != null) {
                for (Attachment attachment : attachments) {
                    EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                    message.addBody(new EMTextMessageBody(" "));
                    sendMessage3(message, attachment, true);
                }
            }
        }
    }

    /** Sends a message of this chat; the list shows it (and its state) when needShow. */
    public boolean sendMessage3(EMMessage message, Attachment attachment, boolean needShow) {
        if (attachment != null) {
            try {
                message.setAttribute("attachment", new JSONObject(JsonParser.getInstance().toJson(attachment)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        message.setTo(chatId);
        message.setChatType(isGroupChat ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                mainHandler.post(() -> chatAdapter.notifyDataSetChanged());
            }

            @Override
            public void onError(int code, String error) {
                mainHandler.post(() -> chatAdapter.notifyDataSetChanged());
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
        if (needShow) {
            refresh();
        }
        return message.status() != EMMessage.Status.FAIL;
    }

    /** Keeps the course info of a live course chat with its conversation. */
    public void saveLiveCourseInfo(String chatCourseInfoJson) {
        if (conversation == null || TextUtils.isEmpty(chatCourseInfoJson)) {
            return;
        }
        ConversationInfo info = ConversationInfo.fromJsonStr(conversation.getExtField());
        if (info == null) {
            info = new ConversationInfo();
            info.setId(chatId);
        }
        info.setChatCourseInfo(JsonParser.getInstance().fromJson(chatCourseInfoJson, ChatCourseInfo.class));
        conversation.setExtField(info.toJsonStr());
    }

    /** A command for this chat arrived: the list shows its effect. */
    public void handleCmdMessage(EMMessage message) {
        if (message.getBody() instanceof EMCmdMessageBody && isCurrentChat(message)) {
            chatAdapter.refresh();
        }
    }

    /** The summary a picture of this chat is listed with. */
    public String getLastPictureKeyValue() {
        return "[图片]";
    }

    /** Closes the popups over the chat (the footer's panels). */
    public void dismissWindows() {
        if (chatInputView != null && chatInputView.isAdded()) {
            chatInputView.resetPanels();
        }
    }

    /** Opens a web page of the chat (an activity, a live session). */
    public void openWebPage(String url, String title, int toolbarType) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setTitle(title);
        params.setUseClientTool(toolbarType);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /** Opens a live session whose parameters are given as JSON. */
    public void openSession(String paramsJson) {
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("liveData", paramsJson);
        startActivity(intent);
    }

    // ChatViewCallback

    @Override
    public String getCurrentUid() {
        return EMClient.getInstance().getCurrentUser();
    }

    @Override
    public void notifyDataSetChanged() {
        chatAdapter.notifyDataSetChanged();
    }

    @Override
    public void refresh() {
        chatAdapter.refresh();
        if (chatAdapter.getCount() > 0) {
            messageList.setSelection(chatAdapter.getCount() - 1);
        }
    }

    @Override
    public boolean isGroupChat() {
        return isGroupChat;
    }

    /** The read state a sent group message shows beside it (ChatRecordItemView; a tap lists its readers). */
    @Override
    public String getMessageText(EMMessage message) {
        return getString(message.isAcked() ? R.string.groupchat_read : R.string.groupchat_unread);
    }

    /** Only the user's own messages can be withdrawn, within two minutes. */
    @Override
    public boolean canRevoke(EMMessage message, boolean showTip) {
        return message.direct() == EMMessage.Direct.SEND && System.currentTimeMillis() - message.getMsgTime() < 2 * 60 * 1000;
    }

    @Override
    public void onMessageRevoked(EMMessage message, boolean highlight) {
        conversation.removeMessage(message.getMsgId());
        refresh();
    }

    @Override
    public void onTipRequest(String tip, PersonSelectListener listener) {
        List<String> ids = new ArrayList<>();
        ids.add(tip);
        loadContacts(ids, listener);
    }

    @Override
    public void onAttachmentClick(View attView, EMMessage imMessage, Attachment mAttachment) {
        app.attachment.AttachmentOpener.openAttachment(this, mAttachment);
    }

    @Override
    public void onTextClick(View textView, EMMessage message, String text) {
        Intent intent = new Intent(this, ChatMessageBigTextActivity.class);
        intent.putExtra("MessageText", text);
        startActivity(intent);
    }

    /**
     * A person was tapped (a user id), or the quote of a reply (the quoted message's id): the list
     * goes to the quoted message, else the person's profile opens.
     */
    @Override
    public void onPersonClick(String id) {
        for (int i = 0; i < chatAdapter.getCount(); i++) {
            EMMessage message = chatAdapter.getItem(i).message;
            if (message != null && message.getMsgId().equals(id)) {
                messageList.setSelection(i);
                return;
            }
        }
        UserInfoActivity.startUserInfo(this, id);
    }

    @Override
    public void onGroupClick(String groupId) {
        openGroupChat(this, groupId);
    }

    @Override
    public void onUrlClick(String url) {
        openWebPage(url, null, 0);
    }

    @Override
    public void showNotice(String msg) {
        noticeView.textView.setText(msg);
        noticeView.layout.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setLoading(boolean loading) {
        subtitleView.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            subtitleView.setText(R.string.chat_loading);
        }
    }

    @Override
    public void onContactClick(ContactPersonInfo contactPersonInfo) {
        UserInfoActivity.startUserInfoWithPuid(this, contactPersonInfo.getUid(), contactPersonInfo.getPuid());
    }

    @Override
    public ContactPersonInfo getContactInfo(String uid) {
        return contactManager.findContact(uid);
    }

    // ExpressionInputCallback

    @Override
    public void onExpressionSelected(ExpressionInfo info) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody("[" + info.getDescription() + "]"));
        message.setAttribute("expression", info.getResName());
        sendMessage3(message, null, true);
    }

    /** Sends the text written in the footer, quoting the message it replies to. */
    @Override
    public boolean onReplySubmitted(CharSequence text, ChatMsgReply reply) {
        if (text == null || TextUtils.isEmpty(text.toString().trim())) {
            return false;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(text.toString()));
        if (reply != null) {
            message.setAttribute("replyInfo", JsonParser.getInstance().toJson(reply));
        }
        return sendMessage3(message, null, true);
    }

    /** The expression panel turned to a page; course chats use its ids for their tools. */
    @Override
    public void onEmojiPageChanged(int pos) {
        dismissWindows();
    }

    @Override
    public void onSmileSelected(SmileUtils.SmileData data) {
        chatInputView.insertSmile(data);
    }

    @Override
    public void onKeyboardHidden() {
        chatInputView.resetPanels();
    }

    // FooterCallback

    /** The input bar is back (state 0): the list goes where refresh puts it (a search's chat: the found message). */
    @Override
    public void onPanelVisibilityChanged(int state) {
        if (state == 0) {
            refresh();
        }
    }

    /** A tool button of the footer was tapped; course chats open the tool's page. */
    @Override
    public void onCourseClicked(int labelRes) {
        dismissWindows();
    }

    @Override
    public void onVoiceInputStart() {
        dismissWindows();
    }

    /** A recording was made: it is sent as a voice message of its length in seconds. */
    @Override
    public void onVoiceFinished(int mode, File file, String filePath, long duration) {
        if (file == null || !file.exists()) {
            return;
        }
        EMMessage message = EMMessage.createVoiceSendMessage(file.getAbsolutePath(), (int) (duration / 1000), chatId);
        sendMessage3(message, null, true);
    }
}
