/*
 * Shows a list of TeacherAssignClazz entries in a RecyclerView, one row per class with its name
 * and student count. onCreateViewHolder inflates item_groups_list and wraps it in a GroupHolder,
 * which looks up the two text views once. onBindViewHolder then fills that holder from the list
 * entry at the same position. The list passed in is kept by reference, so changes to it show only
 * after the adapter is notified.
 */
package app.clazz.manage.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.TeacherAssignClazz;

import java.util.List;

public class GroupListAdapter2 extends RecyclerView.Adapter {
    private Context context;
    private List<TeacherAssignClazz> groups;

    public GroupListAdapter2(Context context, List<TeacherAssignClazz> list) {
        this.context = context;
        this.groups = list;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of throwing.
        return  groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only GroupHolder rows are filled; any other holder type is left as it is.
        if (holder instanceof GroupHolder) {
            TeacherAssignClazz group = groups.get(position);
            bindGroup((GroupHolder) holder, group);
        }
    }

    private void bindGroup(GroupHolder holder, TeacherAssignClazz clazz) {
        holder.nameView.setText(clazz.getName());
        // Appending "" turns the count into text before it is handed to setText.
        holder.memberCountView.setText(clazz.getStudentCount() + "");
        holder.memberCountView.setVisibility(View.VISIBLE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_groups_list, parent, false);
        return new GroupHolder(view);
    }

    public static class GroupHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView memberCountView;

        public GroupHolder(View itemView) {
            super(itemView);
            // The name id comes from com.fanzhou.R and the count id from the app's own R. Both
            // must exist in item_groups_list, or findViewById gives null and binding throws.
            nameView = itemView.findViewById(com.fanzhou.R.id.tv_name);
            memberCountView = itemView.findViewById(R.id.tv_member_count);
        }
    }
}
