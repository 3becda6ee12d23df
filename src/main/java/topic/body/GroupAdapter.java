/*
 * Binds a list of Group objects to recycled item_group_join rows and reports join-button taps to
 * an optional listener.
 */
package topic.body;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;

import java.util.List;

import app.util2.ImageLoader2;

/**
 * Groups found by a search or a category (GroupListFragment2): logo, name, member count and a join
 * button; the button shows joined (status_join 1) or joining (-1), else asks the listener to join.
 */
public class GroupAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; after changing it, the caller must call notifyDataSetChanged
     * for the rows to update.
     */
    public final List<Group> groups;
    public final Context context;
    public GroupAdapterListener listener;

    public GroupAdapter(List<Group> groups, Context context) {
        this.groups = groups;
        this.context = context;
    }

    public void setListener(GroupAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Group getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is offered; a recycled row is rebound in full
            // below.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_join, parent, false);
        }
        final Group group = getItem(position);
        ImageView logo = convertView.findViewById(R.id.ivGroupLogo);
        // A group without a logo object passes a null url, along with the default group avatar
        // drawable.
        String logoUrl = group.getLogo_img() != null ? group.getLogo_img().getLitimg() : null;
        ImageLoader2.loadImage(context, logoUrl, logo, R.drawable.ic_default_group_avatar);
        ((TextView) convertView.findViewById(R.id.tvGroupName)).setText(group.getName());
        ((TextView) convertView.findViewById(R.id.tvGroupInfo)).setText(context.getString(R.string.group_info_members, group.getMem_count()));
        TextView join = convertView.findViewById(R.id.tvGroupJoin);
        // Any status other than 1 or -1, e.g. 0, leaves the button enabled with the join text.
        if (group.getStatus_join() == 1) {
            join.setText(R.string.grouplist_joined);
            join.setEnabled(false);
        } else if (group.getStatus_join() == -1) {
            join.setText(R.string.joining_group);
            join.setEnabled(false);
        } else {
            join.setText(R.string.grouplist_join);
            join.setEnabled(true);
        }
        // Reattached on every bind, because a recycled row would otherwise keep the previous
        // group. The listener is read at click time, so setting it after binding still works; a
        // disabled button gets no clicks.
        join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGroupClick(group);
                }
            }
        });
        return convertView;
    }

    public interface GroupAdapterListener {
        void onGroupClick(Group group);
    }
}
