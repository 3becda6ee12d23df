/*
 * Shows one row per SelfAction. getView reuses a recycled row when there is one, fills in the
 * avatar, name, formatted insert time, group name, and the topic title or else the note title,
 * then wires clicks to the listener. Avatar and name give onAvatarClick with the uid, the group
 * gives onGroupClick only when a circle is present, and the title gives onTopicClick when there is
 * a topic and onNoteClick otherwise. With no listener set, clicks do nothing.
 */
package app.groupaction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attention.model.SelfAction;

import lib.app.reminder.data.ImageLoadUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows of a person's own activity: avatar, name, time, the group, and the topic (action 5) or note
 * (action 4) it is about; each part opens through the {@link SelfActionListener}.
 */
public class SelfActionAdapter extends BaseAdapter {
    public Context context;
    /**
     * The list is kept by reference, not copied, so a caller that changes it must call
     * notifyDataSetChanged.
     */
    public List<SelfAction> actions;
    public SelfActionListener listener;

    public interface SelfActionListener {
        void onGroupClick(SelfAction action);

        void onAvatarClick(int uid);

        void onNoteClick(SelfAction action);

        void onTopicClick(SelfAction action);
    }

    public SelfActionAdapter(Context context, List<SelfAction> actions) {
        this.context = context;
        this.actions = actions;
    }

    /**
     * Click handlers read this field when clicked, so setting it after rows are shown still takes
     * effect.
     */
    public void setListener(SelfActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public Object getItem(int position) {
        return actions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is recycled; every field is set below, so a reused row
        // keeps nothing from its old item.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.groupaction_list_item, parent, false);
        }
        final SelfAction action = actions.get(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.ivPhoto);
        TextView userName = (TextView) convertView.findViewById(R.id.tvUserName);
        TextView group = (TextView) convertView.findViewById(R.id.tvGroup);
        TextView topic = (TextView) convertView.findViewById(R.id.tvTopic);
        ImageLoadUtils.display(context, action.getPic(), avatar, com.fanzhou.R.drawable.icon_user_head_portrait);
        userName.setText(action.getUname());
        ((TextView) convertView.findViewById(R.id.tvTime)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(action.getInsertTime())));
        group.setText(action.getCircle() != null ? action.getCircle().getName() : "");
        // The topic title wins when both are present, and the text is emptied when neither is, so
        // a recycled row shows no old title.
        if (action.getTopic() != null) {
            topic.setText(action.getTopic().getTitle());
        } else if (action.getNote() != null) {
            topic.setText(action.getNote().getTitle());
        } else {
            topic.setText("");
        }
        // Handlers are rebuilt on every getView and capture this row's action, so a recycled view
        // acts on its current item.
        View.OnClickListener userClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAvatarClick(action.getUid());
                }
            }
        };
        avatar.setOnClickListener(userClick);
        userName.setOnClickListener(userClick);
        group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && action.getCircle() != null) {
                    listener.onGroupClick(action);
                }
            }
        });
        topic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (action.getTopic() != null) {
                    listener.onTopicClick(action);
                } else {
                    listener.onNoteClick(action);
                }
            }
        });
        return convertView;
    }
}
