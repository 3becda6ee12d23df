/*
 * Binds a list of groups to rows that show a logo, a name and an introduction, each with a remove
 * button that reports its group to a listener set separately. Rows are recycled through a view
 * holder kept in the row's tag, so the views are looked up once per inflated row.
 */
package app.note.detail2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.fanzhou.widget.CircleImageView;

import app.util2.ImageLoader2;

import java.util.List;

/**
 * Lists groups, each with a button that asks the listener to remove it (e.g. from the blocked
 * groups).
 */
public class GroupAdapter extends BaseAdapter {

    public List<Group> groups;
    public Context context;
    public GroupAdapterListener listener;

    public GroupAdapter(List<Group> groups, Context context) {
        this.groups = groups;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // A fresh row is inflated and its views are looked up once; a recycled row gets them back
        // from its tag.
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dynamic_user_shield, null);
            holder.logoView = (CircleImageView) convertView.findViewById(com.fanzhou.R.id.iv_icon);
            holder.nameView = (TextView) convertView.findViewById(com.fanzhou.R.id.tv_name);
            holder.infoView = (TextView) convertView.findViewById(R.id.tv_unit);
            holder.removeView = (TextView) convertView.findViewById(R.id.tv_attention);
            // The userFlower view of the layout is hidden on every group row.
            convertView.findViewById(R.id.userFlower).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        final Group group = groups.get(position);
        ImageLoader2.display(context, group.getLogo(), holder.logoView, com.fanzhou.R.drawable.icon_user_head_portrait);
        holder.nameView.setText(group.getName());
        holder.infoView.setText(group.getIntroduce());
        // The click listener is replaced on each bind, so a recycled row reports the group now at
        // its position rather than the one it showed before.
        holder.removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing. The field is read at click time, so a
                // listener set after binding still receives the tap.
                if (listener != null) {
                    listener.onGroupRemoveRequested(group);
                }
            }
        });
        return convertView;
    }

    public void setListener(GroupAdapterListener listener) {
        this.listener = listener;
    }

    public interface GroupAdapterListener {
        void onGroupRemoveRequested(Group group);
    }

    public static class GroupViewHolder {
        public CircleImageView logoView;
        public TextView nameView;
        public TextView infoView;
        public TextView removeView;
    }
}
