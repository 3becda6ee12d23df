package app.video.upload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.ChatRecordItemView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

import app.attachment.AttachmentParser;
import chat.message.ChatViewCallback;
import chat.message.MessageInfo;

/**
 * The messages of a chat screen, oldest first, each drawn by a ChatRecordItemView with its
 * sender's name and avatar; a message more than a minute after the one before it shows its time.
 */
public class ChatRecordAdapter extends BaseAdapter {
    public static final long TIME_GAP_MS = 60 * 1000;

    private final ChatViewCallback callback;
    private EMConversation conversation;
    private final List<MessageInfo> items = new ArrayList<>();

    public ChatRecordAdapter(ChatViewCallback callback) {
        this.callback = callback;
    }

    public void setConversation(EMConversation conversation) {
        this.conversation = conversation;
    }

    /** Reloads the messages of the conversation. */
    public void refresh() {
        items.clear();
        if (conversation != null) {
            long last = 0;
            for (EMMessage message : conversation.getAllMessages()) {
                MessageInfo item = new MessageInfo();
                item.message = message;
                String attachment = message.getStringAttribute("attachment", null);
                item.attachment = attachment == null ? null : AttachmentParser.parseAttachment(attachment);
                item.time = message.getMsgTime();
                item.pinned = message.getMsgTime() != 0 && (last == 0 || message.getMsgTime() - last > TIME_GAP_MS);
                last = message.getMsgTime();
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MessageInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_his, null);
        }
        ChatRecordItemView itemView = (ChatRecordItemView) view;
        itemView.setChatRecordCallback(callback);
        MessageInfo item = items.get(position);
        itemView.bind(item);
        if (item.message != null) {
            ContactPersonInfo sender = callback.getContactInfo(item.message.getFrom());
            if (sender != null) {
                itemView.setUserName(sender.getShowName());
                itemView.setPicUrl(sender.getPic());
            } else {
                itemView.setUserName(item.message.getFrom());
            }
        }
        return view;
    }

    /**
     * Tells the sender of a group message that the user read it (command CMD_GROUP_MSG_READ with
     * the message, the group, the time and the reader), once per message.
     */
    public static void sendGroupReadAck(Context context, EMMessage message) {
        if (message.isAcked() || message.direct() != EMMessage.Direct.RECEIVE) {
            return;
        }
        EMMessage ack = EMMessage.createSendMessage(EMMessage.Type.CMD);
        ack.addBody(new EMCmdMessageBody("CMD_GROUP_MSG_READ"));
        ack.setTo(message.getFrom());
        ack.setChatType(EMMessage.ChatType.Chat);
        ack.setAttribute("msgId", message.getMsgId());
        ack.setAttribute("groupId", message.getTo());
        ack.setAttribute("time", System.currentTimeMillis());
        ack.setAttribute("fromUid", EMClient.getInstance().getCurrentUser());
        ack.setAttribute("fromPuid", AccountManager.getInstance().getAccount().getPuid());
        EMClient.getInstance().chatManager().sendMessage(ack);
        message.setAcked(true);
        EMClient.getInstance().chatManager().updateMessage(message);
    }
}
