package app.chat.course.viewer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.TaskGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity groups a teacher can file a new activity under; one row per group with a check mark
 * on the selected one. The host keeps the selection and answers {@link TaskGroupListener#isGroupChecked}.
 */
public class TaskGroupAdapter extends RecyclerView.Adapter<TaskGroupAdapter.GroupViewHolder> {

    public interface TaskGroupListener {
        void onGroupClick(int position, TaskGroup taskGroup);

        boolean isGroupChecked(TaskGroup taskGroup);
    }

    private final Context context;
    private final List<TaskGroup> groups = new ArrayList<>();
    private TaskGroupListener listener;

    public TaskGroupAdapter(Context context) {
        this.context = context;
    }

    public void setListener(TaskGroupListener listener) {
        this.listener = listener;
    }

    public List<TaskGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<TaskGroup> list) {
        groups.clear();
        if (list != null) {
            groups.addAll(list);
        }
    }

    public void addGroup(TaskGroup group) {
        if (group != null) {
            groups.add(group);
        }
    }

    public TaskGroup getItem(int position) {
        return position >= 0 && position < groups.size() ? groups.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(context).inflate(R.layout.item_task_group_pick, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final GroupViewHolder holder, int position) {
        final TaskGroup group = groups.get(position);
        holder.nameView.setText(group.getName());
        holder.checkBox.setChecked(listener != null && listener.isGroupChecked(group));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGroupClick(holder.getAdapterPosition(), group);
                }
            }
        });
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final CheckBox checkBox;

        GroupViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_group_name);
            checkBox = itemView.findViewById(R.id.cb_group_selected);
        }
    }
}
