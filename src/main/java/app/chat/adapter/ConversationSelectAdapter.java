/*
 * Reuses the parent conversation list for picking conversations. getView lets the parent build
 * each row, then hides the time and content text, shows or hides the check controls by the
 * selectable flag, adds a type suffix to the name and ticks rows whose id is in selectedList.
 * Check-box clicks go to selectListener and check-area clicks go to the inherited listener. The
 * caller owns the selected list, and each getView call reads it again.
 */
package app.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.ConversationAdapter;

import app.net.http2.DisplayUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ConversationSelectAdapter extends ConversationAdapter {
    /**
     * Defaults to true, so check controls show until setCheckable(false) is called.
     */
    public boolean selectable = true;
    public ArrayList<ConversationInfo> selectedList;
    public ConversationSelectListener selectListener;

    public ConversationSelectAdapter(Context context, List<ConversationInfo> list) {
        super(context, list);
    }

    //是否可以选择
    public void setCheckable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConversationInfo conversationInfo = (ConversationInfo) getItem(position);
        // Sets the shared item's unread count to zero before the parent builds the row, so the
        // data object itself changes, not only the view.
        conversationInfo.setUnReadCount(0);
        View itemView = super.getView(position, convertView, parent);
        ConversationViewHolder holder = (ConversationViewHolder) itemView.getTag();
        // Negative top values hide the sort icon, and zero or above shows it.
        if (conversationInfo.getTop() < 0) {
            holder.sortIcon.setVisibility(View.GONE);
        } else {
            holder.sortIcon.setVisibility(View.VISIBLE);
        }
        holder.layoutActions(0, false, false);

        if (selectable) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkArea.setVisibility(View.VISIBLE);
            // The spinner becomes a full-width line one pixel high, with a 95dp left margin
            // converted to pixels.
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            mLayoutParams.setMargins(DisplayUtils.dp2px(context, 95.0F), 0, 0, 1);
            holder.spinner.setLayoutParams(mLayoutParams);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkArea.setVisibility(View.GONE);
        }
        holder.timeText.setVisibility(View.GONE);
        holder.contentText.setVisibility(View.GONE);
        String tag = "";
        // Type 2 gets the group-chat suffix and type 11 the course suffix; other types get none
        // and their name is left as it is.
        if (conversationInfo.getType() == 2) {
            tag = "（群聊）";
        } else if (conversationInfo.getType() == 11) {
            tag = "（课程）";
        }
        CharSequence cs = holder.nameText.getText();
        if (!TextUtils.isEmpty(tag)) {
            // An Appendable name is extended in place; any other text is copied into a new String,
            // so a name "Team" of type 2 becomes "Team（群聊）".
            if (cs instanceof Appendable) {
                Appendable sb = (Appendable) cs;
                try {
                    sb.append(tag);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                cs = cs.toString() + tag;
            }
            holder.nameText.setText(cs);
        }
        if (isChecked(conversationInfo)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        if (listener != null) {
            holder.checkArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemMenu(conversationInfo);
                }
            });
        }

        // selectListener is read at click time, so it may be set after rows are bound.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onConversationSelected(conversationInfo);
                }
            }
        });
        return itemView;
    }

    /**
     * Matches by id equality in a linear scan; a null list means no row is checked.
     */
    private boolean isChecked(ConversationInfo conversationInfo) {
        if (selectedList == null)
            return false;
        for (ConversationInfo tmp : selectedList) {
            if (conversationInfo.getId().equals(tmp.getId())) {
                return true;
            }
        }
        return false;
    }

    public void setSelectedList(ArrayList<ConversationInfo> list) {
        this.selectedList = list;
    }

    public void setSelectListener(ConversationSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface ConversationSelectListener {
        void onConversationSelected(ConversationInfo conversationInfo);
    }
}
