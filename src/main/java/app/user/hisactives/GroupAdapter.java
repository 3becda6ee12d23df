/*
 * Shows a list of groups in a RecyclerView, one row per Group with logo, name, member count and a
 * join-status button, and reports taps to a GroupActionListener. The list is held by reference and
 * never copied, so the owner changes it and then notifies the adapter.
 */
package app.user.hisactives;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;

import app.util2.ImageLoader2;

import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public LayoutInflater inflater;
    /**
     * Shared with the owner; a null list shows zero rows.
     */
    public List<Group> groups;
    /**
     * May stay null, in which case taps are ignored.
     */
    public GroupActionListener listener;


    public GroupAdapter(Context context, List<Group> groups) {
        this.context = context;
        this.groups = groups;
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(GroupActionListener listener) {
        this.listener = listener;
    }

    /**
     * onGroupCancel is declared, but this adapter calls only onGroupClick and onGroupApply.
     */
    public interface GroupActionListener {
        void onGroupClick(Group group);

        void onGroupApply(Group group);

        void onGroupCancel(Group group);
    }


    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder here only creates GroupViewHolder instances.
        GroupViewHolder h = (GroupViewHolder) holder;
        final Group group = groups.get(position);
        // Without a logo object the placeholder is set directly; otherwise the same placeholder is
        // passed to ImageLoader2 along with the small-image URL.
        if (group.getLogo_img() != null) {
            ImageLoader2.loadImage(context, group.getLogo_img().getLitimg(), h.avatar, R.drawable.ic_group_head_item);
        } else {
            h.avatar.setImageResource(R.drawable.ic_group_head_item);
        }
        h.nameText.setText(group.getName());
        h.contentText.setText(context.getString(R.string.grouplist_shared_with, group.getMem_count()));
        // A status_join of 0 shows the blue join label and 1 shows the gray joined label; any
        // other value falls back to the join look.
        if (group.getStatus_join() == 0) {
            h.statusText.setText(context.getString(R.string.grouplist_join));
            h.statusText.setTextColor(0xff0099ff);
            h.statusText.setBackgroundResource(R.drawable.border_radius_blue);
        } else if (group.getStatus_join() == 1) {
            h.statusText.setTextColor(0xffcccccc);
            h.statusText.setText(context.getString(R.string.grouplist_joined));
            h.statusText.setBackgroundResource(R.drawable.border_radius_gray);
        } else {
            h.statusText.setText(context.getString(R.string.grouplist_join));
            h.statusText.setTextColor(0xff0099ff);
            h.statusText.setBackgroundResource(R.drawable.border_radius_blue);
        }
        // Listeners are set again on every bind, so the captured group matches the row's current
        // position after recycling. Only status 0 reaches onGroupApply; a tap on any other status
        // calls nothing.
        h.statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (group.getStatus_join() == 0) {
                    listener.onGroupApply(group);
                } else {
                    group.getStatus_join();
                }
            }
        });
        h.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGroupClick(group);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = inflater.inflate(R.layout.item_person_group_list, null);
        return new GroupViewHolder(contentView);
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView avatar;
        public TextView nameText;
        public TextView contentText;
        public TextView statusText;

        public GroupViewHolder(View v) {
            super(v);
            rootView = v;
            avatar = v.findViewById(R.id.ga_avatar);
            // The name field id comes from the com.fanzhou library's R class, while the others
            // come from the app's.
            nameText = v.findViewById(com.fanzhou.R.id.tv_name);
            contentText = v.findViewById(R.id.tv_content);
            statusText = v.findViewById(R.id.tv_addedStatus);
        }
    }
}
