/*
 * Binds each conversation into a reusable GropChatItemView. On every call the row is closed,
 * bound, made slideable or not, and given its delete button and check box state. Callers set the
 * mode fields (choiceMode, selectedItems, from) and the listeners, and changes show only after
 * getView runs again. Selection is matched by conversation id, not by object identity.
 */
package app.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.ConversationAdapter;
import com.elnoren.study.contacts.widget.GropChatItemView;

import app.base2.Codes;

import java.util.List;

/**
 * The group chat list of the group pickers: one GropChatItemView a conversation. In choice mode the
 * row's check box shows whether the group is in the selected list (fixed groups stay checked); a
 * tap on the box goes to the select listener, the swiped-out delete button to the action listener.
 */
public class ConversationListAdapter extends BaseAdapter {
    public Context context;
    public List<ConversationInfo> conversations;
    public List<ConversationInfo> selectedItems;
    public boolean choiceMode;
    public int from;
    public ConversationAdapter.ConversationActionListener actionListener;
    public ConversationActionListener selectListener;

    public ConversationListAdapter(Context context, List<ConversationInfo> conversations) {
        this.context = context;
        this.conversations = conversations;
    }

    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    public void setSelectedItems(List<ConversationInfo> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public void setActionListener(ConversationAdapter.ConversationActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setSelectListener(ConversationActionListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return conversations == null ? 0 : conversations.size();
    }

    @Override
    public Object getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Matches by id. A conversation with a null id is never counted as selected, and a null
     * selected list selects nothing.
     */
    private boolean isSelected(ConversationInfo info) {
        if (selectedItems != null) {
            for (ConversationInfo selected : selectedItems) {
                if (info.getId() != null && info.getId().equals(selected.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GropChatItemView itemView = convertView instanceof GropChatItemView
                ? (GropChatItemView) convertView : new GropChatItemView(context);
        final ConversationInfo info = conversations.get(position);
        // close() runs first because the view may be recycled from another row.
        itemView.close();
        itemView.bind(info);
        // Sharing and picking flows only pick groups; the dissolve/quit button is for browsing.
        boolean picking = from == Codes.FROM_FORWARD || from == Codes.FROM_SELECT_GROUP || from == Codes.FROM_SEND_TO_GROUP;
        // Swiping is turned off in choice mode and in the picking flows named by from.
        itemView.setSlideable(!choiceMode && !picking);
        itemView.deleteButton.setText(info.isMyGroup() ? "解散" : "退出");
        // The click listener is replaced on each bind, so it reports this row's conversation.
        itemView.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDeleteClick(info);
                }
            }
        });
        if (choiceMode) {
            // isFixed is asked only when there is a select listener. A fixed row is checked,
            // disabled and not clickable, so it can't be taken out of the selection.
            boolean fixed = selectListener != null && selectListener.isFixed(info);
            boolean checked = fixed || isSelected(info);
            itemView.checkBox.setVisibility(View.VISIBLE);
            itemView.checkBox.setChecked(checked);
            // The button drawable is set by hand to match the checked state, because a recycled
            // box keeps whatever drawable it had before.
            itemView.checkBox.setButtonDrawable(checked ? com.fanzhou.R.drawable.group_member_checked : com.fanzhou.R.drawable.state_unchecked);
            itemView.checkBox.setEnabled(!fixed);
            itemView.checkBox.setClickable(!fixed);
            itemView.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectListener != null) {
                        selectListener.onConversationMenu(info, itemView);
                    }
                }
            });
        } else {
            // Outside choice mode the box is hidden and its listener cleared, so a recycled row
            // doesn't keep reporting taps for an earlier conversation.
            itemView.checkBox.setVisibility(View.GONE);
            itemView.checkBox.setOnClickListener(null);
        }
        return itemView;
    }

    /**
     * Callbacks used only in choice mode, registered through setSelectListener.
     */
    public interface ConversationActionListener {
        /** The row's check box was tapped (it already shows the new state). */
        void onConversationMenu(ConversationInfo conversationInfo, GropChatItemView itemView);

        /** A fixed conversation stays checked and can't be toggled. */
        boolean isFixed(ConversationInfo conversationInfo);
    }
}
