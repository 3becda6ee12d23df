/*
 * Lays out a flat list of ClassTaskItem rows, all in one item layout, as group headers, task group
 * headers, courseware rows or tasks; tasks with status 0 get their own view type. Group rows show
 * a fold arrow. Its click goes to whichever of OnTaskActionListener and AdapterListener is set,
 * with the row's current position, and the folding itself is left to them. Task rows show a status
 * text and, when the task has a QR code transfer value, a QR button that is reported the same way.
 * Each bind first hides both buttons and clears the row click, so a recycled row keeps nothing
 * from its previous item.
 */
package com.elnoren.mobile.misavio.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.ClassPPT;
import com.elnoren.mobile.misavio.ClassTask;
import com.elnoren.mobile.misavio.ClassTaskItem;

import java.util.List;

/**
 * 班级活动列表：状态分组标题(可折叠)、活动分组、活动和课件。活动上的二维码按钮打开签到二维码。
 */
public class ClassTaskAdapter extends RecyclerView.Adapter<ClassTaskAdapter.TaskViewHolder> {

    /**
     * The ordinals are the view types; the two group types share one binding, and so do the two
     * task types.
     */
    public enum ItemType {
        ITEM_TYPE_GROUP, ITEM_TYPE_TASK_GROUP, ITEM_TYPE_TASK, ITEM_TYPE_TASK_UN_START, ITEM_TYPE_PPT
    }

    /** 活动列表页的操作回调 */
    public interface OnTaskActionListener {
        void onGroupFoldClick(ClassTaskItem item, int position);

        void onTaskClick(ClassTask classTask);

        void onEndedGroupToggle(boolean hide);

        void onQrCodeClick(ClassTask classTask);
    }

    /** 课程表活动页的操作回调 */
    public interface AdapterListener {
        void onFoldChanged(boolean isFold);

        void onTaskSelected(ClassTask classTask);

        void onQrCodeRequested(ClassTask classTask);

        void onGroupToggle(ClassTaskItem classTaskItem, int position);
    }

    private final Context context;
    private final List<ClassTaskItem> items;
    private OnTaskActionListener actionListener;
    /**
     * Both listeners may be set at once, and each fold or QR event goes to every listener that is
     * set.
     */
    private AdapterListener listener;

    public ClassTaskAdapter(Context context, List<ClassTaskItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnTaskActionListener(OnTaskActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike getItemCount, this expects a non-null list and a position within range.
     */
    public ClassTaskItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run as group, task group, then courseware; every other item type is treated
        // as a task.
        ClassTaskItem item = items.get(position);
        if (item.getItemType() == ClassTaskItem.ITEM_TYPE_GROUP) {
            return ItemType.ITEM_TYPE_GROUP.ordinal();
        } else if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
            return ItemType.ITEM_TYPE_TASK_GROUP.ordinal();
        } else if (item.getItemType() == ClassTaskItem.ITEM_TYPE_PPT) {
            return ItemType.ITEM_TYPE_PPT.ordinal();
        }
        ClassTask task = item.getClassTask();
        // Example: a task with status 0 gives ordinal 3, while status 1 or 2, or a missing task,
        // gives ordinal 2.
        return task != null && task.getStatus() == 0 ? ItemType.ITEM_TYPE_TASK_UN_START.ordinal() : ItemType.ITEM_TYPE_TASK.ordinal();
    }

    @NonNull
    @Override
    public TaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TaskViewHolder(LayoutInflater.from(context).inflate(R.layout.item_class_task, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final TaskViewHolder holder, int position) {
        final ClassTaskItem item = items.get(position);
        int viewType = getItemViewType(position);
        // These resets come before the type branches, which only turn back on what their row
        // needs.
        holder.qrCodeView.setVisibility(View.GONE);
        holder.foldView.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(null);
        if (viewType == ItemType.ITEM_TYPE_GROUP.ordinal() || viewType == ItemType.ITEM_TYPE_TASK_GROUP.ordinal()) {
            // A group row whose task group is null shows an empty title instead of failing.
            holder.titleView.setText(item.getTaskGroup() != null ? item.getTaskGroup().getName() : "");
            holder.subtitleView.setVisibility(View.GONE);
            holder.foldView.setVisibility(View.VISIBLE);
            // A folded group shows the right arrow and an expanded one shows the down arrow.
            holder.foldView.setImageResource(item.isFold() ? R.drawable.icon_lesson_group_rigth_arrow : R.drawable.icon_lesson_group_down_arrow);
            holder.foldView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not at bind time, because folding
                    // inserts and removes rows and shifts later positions; it can be NO_POSITION
                    // (-1) while the row is being removed.
                    int adapterPosition = holder.getAdapterPosition();
                    if (actionListener != null) {
                        actionListener.onGroupFoldClick(item, adapterPosition);
                    }
                    if (listener != null) {
                        listener.onGroupToggle(item, adapterPosition);
                    }
                }
            });
        } else if (viewType == ItemType.ITEM_TYPE_PPT.ordinal()) {
            ClassPPT ppt = item.getClassPPT();
            holder.titleView.setText(ppt != null ? ppt.getTitle() : "");
            holder.subtitleView.setVisibility(View.GONE);
        } else {
            // Rows that reach this branch must carry a ClassTask, because its title and status are
            // read directly.
            final ClassTask task = item.getClassTask();
            holder.titleView.setText(task.getTypeTitle());
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(statusText(task.getStatus()));
            // A null or empty transfer value leaves the QR button hidden by the reset above.
            if (task.getQrCodeTransfer() != null && !task.getQrCodeTransfer().isEmpty()) {
                holder.qrCodeView.setVisibility(View.VISIBLE);
                holder.qrCodeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onQrCodeClick(task);
                        }
                        if (listener != null) {
                            listener.onQrCodeRequested(task);
                        }
                    }
                });
            }
        }
    }

    /**
     * Example: 0 maps to not started, 1 to ongoing, and any other value, negatives included, to
     * ended.
     */
    private String statusText(int status) {
        if (status == 0) {
            return context.getString(R.string.class_task_not_started);
        } else if (status == 1) {
            return context.getString(R.string.class_task_ongoing);
        }
        return context.getString(R.string.class_task_ended);
    }

    /**
     * The view fields are looked up once per inflated row and are public for use outside the
     * adapter.
     */
    public static class TaskViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public ImageView foldView;
        public ImageView qrCodeView;

        public TaskViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
            subtitleView = itemView.findViewById(R.id.tvSubtitle);
            foldView = itemView.findViewById(R.id.ivFold);
            qrCodeView = itemView.findViewById(R.id.ivQrCode);
        }
    }
}
