/*
 * Shows a teacher's activities as rows with a title, a status text and a check box. The adapter
 * keeps no selection of its own: each bind asks the TaskCheckListener whether the task is checked,
 * and each user toggle is reported back to it. The task list is held by reference and read again
 * on every count and bind.
 */
package app.iclass.sync;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.ClassTask;

import java.util.List;

/**
 * A teacher's own activities (the personal mission library) with a check box per row; the host
 * keeps the selection through {@link TaskCheckListener}.
 */
public class MissionTaskAdapter extends RecyclerView.Adapter<MissionTaskAdapter.TaskHolder> {

    public interface TaskCheckListener {
        /**
         * Called on every bind; onTaskChecked is called for each check change made after binding.
         */
        boolean isTaskChecked(ClassTask task);

        void onTaskChecked(boolean checked, ClassTask task);
    }

    private final Context context;
    private final List<ClassTask> tasks;
    private TaskCheckListener listener;

    public MissionTaskAdapter(Context context, List<ClassTask> tasks) {
        this.context = context;
        this.tasks = tasks;
    }

    public void setOnTaskListener(TaskCheckListener listener) {
        this.listener = listener;
    }

    public ClassTask getItem(int position) {
        // Returns null for a null list or a position out of range, and onBindViewHolder then
        // leaves the row as it is.
        return tasks != null && position >= 0 && position < tasks.size() ? tasks.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return tasks == null ? 0 : tasks.size();
    }

    @NonNull
    @Override
    public TaskHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TaskHolder(LayoutInflater.from(context).inflate(R.layout.item_mission_task, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TaskHolder holder, int position) {
        final ClassTask task = getItem(position);
        if (task == null) {
            return;
        }
        holder.titleView.setText(task.getTypeTitle());
        holder.subtitleView.setText(statusText(task.getStatus()));
        // Cleared first so restoring the state of a recycled row reports nothing.
        holder.checkBox.setOnCheckedChangeListener(null);
        // Without a listener, every row shows unchecked.
        holder.checkBox.setChecked(listener != null && listener.isTaskChecked(task));
        // The task is captured at each bind, so a toggle reports the task currently bound to this
        // row.
        holder.checkBox.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onTaskChecked(isChecked, task);
                }
            }
        });
    }

    private String statusText(int status) {
        // Status 0 is not started and 1 is ongoing; any other value, negative ones included, shows
        // ended.
        if (status == 0) {
            return context.getString(R.string.class_task_not_started);
        } else if (status == 1) {
            return context.getString(R.string.class_task_ongoing);
        }
        return context.getString(R.string.class_task_ended);
    }

    static class TaskHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;
        final TextView titleView;
        final TextView subtitleView;

        TaskHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_task_selected);
            titleView = itemView.findViewById(R.id.tv_task_title);
            subtitleView = itemView.findViewById(R.id.tv_task_subtitle);
        }
    }
}
