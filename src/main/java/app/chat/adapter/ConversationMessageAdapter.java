/*
 * Shows a chat history list in which each message is wrapped in a `MessageInfo` whose `pinned`
 * flag marks whether its row shows a time label. `refresh` rebuilds the wrapped items from the
 * message list given to the constructor, sorted by time, then redraws. `lastMsgTime` persists
 * between rebuilds, so the first message of a rebuild is compared with the last message of the
 * previous one. Every row shows the same contact's name and picture from `contactInfo`.
 */
package app.chat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.ChatRecordItemView;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMMessage;

import chat.message.MessageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConversationMessageAdapter extends BaseAdapter {
    public List<EMMessage> messages;
    public List<MessageInfo> items;
    /**
     * Messages more than 60 seconds apart each get their own time label.
     */
    public static final long TIME_GAP_MS = 60 * 1000;
    public long lastMsgTime = 0;
    public ContactPersonInfo contactInfo;

    public ConversationMessageAdapter(List<EMMessage> messages) {
        this.messages = messages;
    }

    private void buildItems(List<EMMessage> rawMessages) {
        List<MessageInfo> listLocal = new ArrayList<>();
        // Sorts a copy, so the caller's list keeps its order.
        List<EMMessage> messages = new ArrayList<>(rawMessages);
        sortByTime(messages);

        // A message within the time gap of the previous one shares its time label
        for (EMMessage message : messages) {
            MessageInfo item = new MessageInfo();
            item.message = message;

            // Labels a message when there is no previous time, when it is not later than the
            // previous one, or when the gap exceeds a minute. For times 1000, 30000 and 100000 ms,
            // the first and third get labels. A zero time never gets one.
            if (lastMsgTime == 0 || lastMsgTime >= message.getMsgTime() || message.getMsgTime() - lastMsgTime > TIME_GAP_MS) {
                if (message.getMsgTime() == 0) {
                    item.pinned = false;
                } else {
                    item.pinned = true;
                }
            } else {
                item.pinned = false;
            }

            listLocal.add(item);
            lastMsgTime = message.getMsgTime();
        }

        items = listLocal;
    }

    public void setContactInfo(ContactPersonInfo info) {
        this.contactInfo = info;
    }

    @Override
    public int getCount() {
        // Reports 0 until the first `refresh` builds the items.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_chat_his, null);
        }

        ChatRecordItemView chatItemView = (ChatRecordItemView) view;
        MessageInfo item = items.get(position);
        EMMessage message = item.message;
        chatItemView.bind(item);
        if (message == null) return view;

        // `contactInfo` must be set before rows with a message are drawn.
        chatItemView.setUserName(contactInfo.getShowName(parent.getContext()));
        chatItemView.setPicUrl(contactInfo.getPic());
        return view;
    }

    public void refresh() {
        buildItems(messages);
        notifyDataSetChanged();
    }

    private void sortByTime(List<EMMessage> messages) {
        // Ascending by time. Comparing the longs directly avoids the overflow that subtracting
        // them could cause.
        Collections.sort(messages, new Comparator<EMMessage>() {
            @Override
            public int compare(EMMessage o1, EMMessage o2) {
                if (o1.getMsgTime() == o2.getMsgTime()) {
                    return 0;
                } else if (o1.getMsgTime() < o2.getMsgTime()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
    }
}
