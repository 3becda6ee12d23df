/*
 * Chat page of a live room. onCreate reads the live parameters and registers for event-bus posts;
 * onCreateView builds the message list over a chat bar and then joins the room. Incoming room
 * messages pass from the chat delegate through a dispatcher to addMessage, and sent ones reach
 * addMessage directly once the send call succeeds. addMessage appends the row and echoes each
 * message to the player. onDestroy undoes these steps: it unregisters, stops the dispatcher, drops
 * the delegate and leaves the room.
 */
package com.elnoren.mobile.live;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.study.account.AccountManager;
import com.ndk.cxim.CXIMChatManager;
import com.ndk.cxim.CXIMDefines;
import com.ndk.cxim.CXIMMessage;
import com.ndk.cxim.messageBody.CXIMMessageBody;
import com.ndk.cxim.messageBody.CXIMTextMessageBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import app.live.player.ChatMessageDispatcher;
import app.live.player.LiveChatAdapter;
import app.search.ui.BaseFragment;
import e.g.u.b1.livemodel.ShareInfo;
import e.g.u.b1.livemodel.TextBean;
import live.danmaku.chat.ChatClientManager;

/**
 * Chat page of a live room (arguments "liveParams" and "type"): joins the live's CXIM chat room,
 * lists its messages and sends what is typed, stamped with the player's danmaku time. Each message
 * is also posted on the event bus as a ShareInfo (text, sender uid, message id) so the player can
 * show it as danmaku; a TextBean posted by the player's own chat bar is sent here.
 */
public class LiveCXIMFragment extends BaseFragment {

    /**
     * The player's current position as danmaku time, stamped on sent messages.
     */
    public interface DanMuTimeSource {
        String getDanMuTime();
    }

    /**
     * Attribute key under which a sent message carries the player's danmaku time; an empty string
     * is stored when no time source is set.
     */
    public static final String ATTR_DANMU_TIME = "danmuTime";
    /**
     * 5 × 60 000 = 300 000 ms; a gap between two messages must exceed this for a time line to
     * show.
     */
    public static final long TIME_LINE_INTERVAL = 5 * DateUtils.MINUTE_IN_MILLIS;

    public LiveParams liveParams;
    public int type;
    public String roomId;
    public DanMuTimeSource danMuSource;
    /**
     * Passed to the adapter when it is built; addMessage appends here and then notifies the
     * adapter.
     */
    public final List<LiveChatMessage> messages = new ArrayList<>();
    public LiveChatAdapter adapter;
    public ListView listView;
    public LiveChatView chatView;
    public final ChatMessageDispatcher dispatcher = new ChatMessageDispatcher();

    public final CXIMChatManager.CXIMChatDelegate chatDelegate = new CXIMChatManager.CXIMChatDelegate() {
        @Override
        public void onMessageReceived(CXIMMessage message) {
            // Keeps only messages whose receiver is this room's id; others that reach the delegate
            // are ignored, and a null roomId drops everything.
            if (roomId != null && roomId.equals(message.getRecvUid())) {
                try {
                    dispatcher.enqueue(message);
                } catch (InterruptedException e) {
                    // If the enqueue is interrupted the message is dropped, and the interrupt flag
                    // is set again so code further up can still see it.
                    Thread.currentThread().interrupt();
                }
            }
        }

        // Only received messages matter here; this and the other callbacks below are left empty.
        @Override
        public void onMessageSent(CXIMMessage message) {
        }

        @Override
        public void onMessageUpdated(CXIMMessage message, boolean canSendDirectly) {
        }

        @Override
        public void onMessageResult(CXIMMessage message, boolean isSuccess) {
        }

        @Override
        public void onRoomJoined() {
        }

        @Override
        public void onMessageFailed(CXIMMessage message) {
        }

        @Override
        public void onMessagesLoaded(ArrayList<CXIMMessage> loaded) {
        }

        @Override
        public void onUploadProgress(CXIMMessage message, float progress) {
        }

        @Override
        public void onMessageStatus(CXIMMessage message, int status) {
        }
    };

    public void setDanMuSource(DanMuTimeSource source) {
        this.danMuSource = source;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the arguments must hold "liveParams", since its chat room id is read at
        // once.
        liveParams = getArguments().getParcelable("liveParams");
        type = getArguments().getInt("type");
        // The room id is the chat room number as a string; it is both the receiver of sent
        // messages and the filter for received ones.
        roomId = String.valueOf(liveParams.getChatRoomId());
        // Registered here and unregistered in onDestroy, so player text can be sent even before
        // the view exists.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(getContext());
        adapter = new LiveChatAdapter(getContext(), messages);
        listView.setAdapter(adapter);
        // Zero height with weight 1 lets the list take all the space the chat bar leaves.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        chatView = new LiveChatView(getContext());
        chatView.setOnLiveChatHeaderListener(new LiveChatBaseHeader.EmptyLiveChatHeaderListener() {
            @Override
            public void onSendClick(String content) {
                sendText(content);
                // The input is cleared whether or not anything was sent, including when the text
                // was blank.
                chatView.getEditText().setText("");
            }

            @Override
            public void onTitleChanged(CharSequence title) {
                // LiveChatView reports a picked big emoji through this callback, so its code is
                // sent as a message and any typed text is cleared too.
                sendText(title == null ? "" : title.toString());
                chatView.getEditText().setText("");
            }

            @Override
            public void onEmojiClick() {
                chatView.showEmojiPanel();
            }

            @Override
            public void onKeyboardClick() {
                chatView.showKeyboard();
            }
        });
        root.addView(chatView);
        // Joining comes after the adapter and list exist, so dispatched messages can be shown as
        // they arrive.
        joinRoom();
        return root;
    }

    private void joinRoom() {
        dispatcher.setListener(new ChatMessageDispatcher.MessageListener() {
            @Override
            public void onMessage(CXIMMessage message) {
                addMessage(message);
            }
        });
        // The listener is set before the dispatcher starts and before the delegate is added, so it
        // is in place for the first enqueued message.
        dispatcher.start();
        ChatClientManager client = ChatClientManager.getInstance(getContext().getApplicationContext());
        client.getChatManager().addDelegate(chatDelegate);
        client.getChatRoomManager().JoinChatRoom(roomId);
    }

    /**
     * Sends the text to the room with the danmaku time; the sent message is listed and echoed to the
     * player at once.
     */
    public void sendText(String text) {
        // Blank or whitespace-only text is not sent; text must not be null, which is why callers
        // pass "" for null.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        CXIMMessage message = new CXIMMessage();
        message.setSendUid(AccountManager.getInstance().getCurrentUser().getUid());
        message.setRecvUid(roomId);
        message.setConversationType(CXIMDefines.CXIMConversationType.CT_CHATROOM);
        message.setMessageTimestamp(System.currentTimeMillis());
        message.addBody(new CXIMTextMessageBody(text));
        message.setAttribute(ATTR_DANMU_TIME, danMuSource != null ? danMuSource.getDanMuTime() : "");
        // The message is listed and echoed only when sendMessage returns true; on false nothing is
        // shown.
        if (ChatClientManager.getInstance(getContext().getApplicationContext()).getChatManager().sendMessage(message)) {
            addMessage(message);
        }
    }

    /**
     * A time line shows above a message sent more than five minutes after the one before it.
     */
    public void addMessage(CXIMMessage message) {
        LiveChatMessage item = new LiveChatMessage(message);
        // With an empty list previous is 0, so the first message always gets a time line. Example:
        // previous at 10:00:00 and this one at 10:04:59 gives 299 000 ms, so no line; at 10:05:01
        // it gives 301 000 ms, so a line shows. Exactly five minutes is not enough.
        long previous = messages.isEmpty() ? 0 : messages.get(messages.size() - 1).getCximMessage().getMessageTimestamp();
        item.setShowTime(message.getMessageTimestamp() - previous > TIME_LINE_INTERVAL);
        // This flag only records whether the message's timestamp falls on today.
        item.setFirstTimeToday(DateUtils.isToday(message.getMessageTimestamp()));
        messages.add(item);
        // Before onCreateView the adapter is null; the message is still stored in messages and
        // still echoed below.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // Scrolls to the newest row.
            listView.setSelection(messages.size() - 1);
        }
        // Every listed message, sent or received, is echoed to the player as a ShareInfo with its
        // joined text, sender and id.
        EventBus.getDefault().post(new ShareInfo(getText(message), message.getSendUid(), message.getMessageId(), 0));
    }

    private static String getText(CXIMMessage message) {
        StringBuilder text = new StringBuilder();
        // Only text bodies count, appended in order; a message with none yields "".
        for (CXIMMessageBody body : message.getMessageBodys()) {
            if (body instanceof CXIMTextMessageBody) {
                text.append(((CXIMTextMessageBody) body).getTextContent());
            }
        }
        return text.toString();
    }

    @Subscribe
    public void onPlayerText(TextBean textBean) {
        // Text from the player's own chat bar goes through the same send path, with null turned
        // into "".
        sendText(textBean.getText() == null ? "" : textBean.getText().toString());
    }

    @Override
    public void onDestroy() {
        // Teardown reverses setup: no more player text, no more dispatched rows, then the delegate
        // is removed and the room left.
        EventBus.getDefault().unregister(this);
        dispatcher.shutdown();
        ChatClientManager client = ChatClientManager.getInstance(getContext().getApplicationContext());
        client.getChatManager().removeDelegate(chatDelegate);
        client.getChatRoomManager().LeaveChatRoom(roomId);
        super.onDestroy();
    }
}
