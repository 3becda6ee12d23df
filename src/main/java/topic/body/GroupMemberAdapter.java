package topic.body;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupMember;

import java.util.List;

import app.util2.ImageLoader2;

/**
 * The group's administrators (GroupAdminFragment): one row each with avatar and name; the group's
 * creator also gets a remove button on each row and a last row that adds an administrator.
 */
public class GroupMemberAdapter extends BaseAdapter {

    public final Context context;
    public final List<GroupMember> members;
    public boolean creator;
    public OnMemberActionListener listener;

    public GroupMemberAdapter(Context context, List<GroupMember> members) {
        this.context = context;
        this.members = members;
    }

    public void setCreator(boolean creator) {
        this.creator = creator;
        notifyDataSetChanged();
    }

    public void setOnMemberActionListener(OnMemberActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return members.size() + (creator ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < members.size() ? members.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_admin, parent, false);
        }
        ImageView avatar = convertView.findViewById(R.id.ivAdminAvatar);
        TextView name = convertView.findViewById(R.id.tvAdminName);
        TextView remove = convertView.findViewById(R.id.tvAdminRemove);
        if (position >= members.size()) {
            avatar.setImageResource(R.drawable.ic_default_image);
            name.setText(R.string.group_admin_add);
            remove.setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddMember();
                    }
                }
            });
            return convertView;
        }
        GroupMember member = members.get(position);
        ImageLoader2.loadImage(context, member.getPic(), avatar, com.fanzhou.R.drawable.icon_user_head_portrait);
        name.setText(member.getName());
        remove.setVisibility(creator ? View.VISIBLE : View.GONE);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRemoveMember(position);
                }
            }
        });
        convertView.setOnClickListener(null);
        return convertView;
    }

    public interface OnMemberActionListener {
        void onAddMember();

        void onRemoveMember(int position);
    }
}
