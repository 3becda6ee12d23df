/*
 * Reuses ConversationAdapter's rows and then adjusts them. Views whose tag isn't a
 * ConversationViewHolder pass through unchanged. All other rows have their actions laid out with
 * layoutActions(0, false, false) and their check box and check area shown or hidden. Both the box
 * and the area are wired to the listener inherited from the superclass. Selection is matched by
 * id.
 */
package app.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.ConversationAdapter;

import java.util.List;

/**
 * The conversations to forward to or pick from. Rows have no swipe actions; in choice mode a
 * checkbox shows whether the row is among the selected items, and tapping it toggles the row
 * (through the listener's onItemMenu).
 */
public class ForwardSelectAdapter extends ConversationAdapter {
    private boolean choiceMode;
    private List<ConversationInfo> selectedItems;

    public ForwardSelectAdapter(Context context, List<ConversationInfo> conversations) {
        super(context, conversations);
    }

    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    public void setSelectedItems(List<ConversationInfo> selectedItems) {
        this.selectedItems = selectedItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = super.getView(position, convertView, parent);
        // Rows without a ConversationViewHolder tag get no check box handling.
        if (!(itemView.getTag() instanceof ConversationViewHolder)) {
            return itemView;
        }
        final ConversationInfo info = (ConversationInfo) getItem(position);
        ConversationViewHolder holder = (ConversationViewHolder) itemView.getTag();
        holder.layoutActions(0, false, false);
        int visibility = choiceMode ? View.VISIBLE : View.GONE;
        holder.checkBox.setVisibility(visibility);
        holder.checkArea.setVisibility(visibility);
        // The box state is set even while it is hidden, so it is already correct once choice mode
        // is turned on and the row is bound again.
        holder.checkBox.setChecked(isSelected(info));
        // One listener serves both the box and the area around it. The actual toggling happens in
        // onItemMenu, not here.
        View.OnClickListener toggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemMenu(info);
                }
            }
        };
        holder.checkArea.setOnClickListener(toggle);
        holder.checkBox.setOnClickListener(toggle);
        return itemView;
    }

    private boolean isSelected(ConversationInfo info) {
        if (selectedItems == null) {
            return false;
        }
        for (ConversationInfo item : selectedItems) {
            // TextUtils.equals treats two null ids as equal, so an item with a null id matches any
            // selected item that also has a null id.
            if (TextUtils.equals(item.getId(), info.getId())) {
                return true;
            }
        }
        return false;
    }
}
