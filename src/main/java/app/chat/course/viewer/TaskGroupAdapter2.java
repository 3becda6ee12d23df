/*
 * Lists task groups as rows with a name, a delete icon and a drag handle. A group's name is dark
 * when none of selectedTasks has the group's id as plan id and light grey otherwise, and mode
 * 39169 hides both icons. Delete taps and presses on the handle are passed to the
 * OnTaskGroupListener.
 */
package app.chat.course.viewer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.ClassTaskItem;
import com.elnoren.mobile.misavio.TaskGroup;

import java.util.List;

public class TaskGroupAdapter2 extends RecyclerView.Adapter {
    public Context context;
    public List<ClassTaskItem> selectedTasks;
    public OnTaskGroupListener listener;
    public int mode;

    public TaskGroupAdapter2(Context context, List<TaskGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    public void setListener(OnTaskGroupListener listener) {
        this.listener = listener;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Has to be set before rows are bound, because isUnusedGroup iterates it for every row.
     */
    public void setSelectedTasks(List<ClassTaskItem> selectedTasks) {
        this.selectedTasks = selectedTasks;
    }

    /**
     * Positions serve as ids.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public TaskGroup getItem(int position) {
        return groups.get(position);
    }

    public List<TaskGroup> groups;


    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TaskGroupViewHolder) {
            bindGroup((TaskGroupViewHolder)holder, getItem(position), position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.misson_group_item, parent, false);
        TaskGroupViewHolder holder = new TaskGroupViewHolder(view);

        return holder;
    }

    /**
     * The listeners are set again on every bind and capture this row's group and the position
     * passed in, so a delete click reports the position from bind time.
     */
    private void bindGroup(TaskGroupViewHolder holder, TaskGroup group, int position) {
        holder.itemContainer.setVisibility(View.VISIBLE);
        holder.nameView.setText(group.getName());
        if (isUnusedGroup(group)) {
            holder.nameView.setTextColor(context.getResources().getColor(com.fanzhou.R.color.color_333333));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.color_cccccc));
        }

        if (mode == 39169) {
            holder.deleteView.setVisibility(View.GONE);
            holder.sortView.setVisibility(View.GONE);
        } else {
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.sortView.setVisibility(View.VISIBLE);
        }

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDeleteClick(group, position);
                }
            }
        });

        // ACTION_DOWN on the handle starts a drag and consumes the event when a listener is set;
        // without one it falls through to the default branch and returns false, as every other
        // action does.
        holder.sortView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        if (listener != null) {
                            listener.onStartDrag(holder);
                            return true;
                        }

                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Caches the row's views; tv_name comes from the library's resource ids and the others from
     * the app's.
     */
    public class TaskGroupViewHolder extends RecyclerView.ViewHolder {
        public View itemContainer;
        public TextView nameView;
        public ImageView deleteView;
        public ImageView sortView;
        public TaskGroupViewHolder(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.item_container);
            nameView = itemView.findViewById(com.fanzhou.R.id.tv_name);
            deleteView = itemView.findViewById(R.id.iv_delete);
            sortView = itemView.findViewById(R.id.iv_sort);
        }
    }

    /**
     * True when no selected task's plan id equals the group's id, e.g. selected tasks in plans 5
     * and 8 leave group 3 unused and make group 5 used; an empty selection makes every group
     * unused.
     */
    public boolean isUnusedGroup(TaskGroup group) {
        boolean unused = true;
        for (ClassTaskItem item : selectedTasks) {
            if (item.getClassTask().getPlanId() == group.getId()) {
                unused = false;
                break;
            }
        }
        return unused;
    }

    public interface OnTaskGroupListener {
        void onDeleteClick(TaskGroup group, int position);
        void onStartDrag(TaskGroupViewHolder holder);
    }
}
