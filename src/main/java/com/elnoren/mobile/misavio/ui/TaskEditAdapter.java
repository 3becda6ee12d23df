/*
 * Lists a class's activity groups, activities and courseware for batch editing. Rows come from a
 * caller-owned list of ClassTaskItem. The adapter keeps no selection itself: on each bind it asks
 * the callback whether a row is selected and reports check changes back. A touch-down on the drag
 * handle hands the row's holder to the callback. Only activity and courseware rows get a check box
 * and handle. Other rows are greyed titles.
 */
package com.elnoren.mobile.misavio.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.ClassTaskItem;

import java.util.List;

/**
 * Batch edit of a class's activities: group rows (titles) and activity / courseware rows with a
 * check box and a drag handle. Selection and drag start go to the {@link SelectionCallback}.
 */
public class TaskEditAdapter extends RecyclerView.Adapter<TaskEditAdapter.ItemHolder> {

    /**
     * The host owns the selection; the adapter only queries and notifies it.
     */
    public interface SelectionCallback {
        void onSelectionChanged(boolean isSelected, ClassTaskItem taskItem);

        /**
         * Called on a touch-down on a row's drag handle.
         */
        void onItemHolder(ItemHolder holder);

        boolean isSelected(ClassTaskItem taskItem);
    }

    private final Context context;
    /**
     * Kept by reference, so changes the caller makes appear only after a notify call.
     */
    private final List<ClassTaskItem> items;
    private SelectionCallback callback;

    public TaskEditAdapter(Context context, List<ClassTaskItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectionCallback(SelectionCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns null for a missing list or an out-of-range position instead of throwing.
     */
    public Object getItem(int position) {
        return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ClassTaskItem item = (ClassTaskItem) getItem(position);
        // A null item is treated as an activity row.
        return item == null ? ClassTaskItem.ITEM_TYPE_TASK : item.getItemType();
    }

    /** Activity and courseware rows can be picked and moved; group rows are titles. */
    public static boolean isSelectable(ClassTaskItem item) {
        return item != null && (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK || item.getItemType() == ClassTaskItem.ITEM_TYPE_PPT);
    }

    /**
     * Checks the activity, then the courseware, then the group, and uses the first one present. An
     * activity yields its type title, and an item with none of them yields "".
     */
    public static String titleOf(ClassTaskItem item) {
        if (item == null) {
            return "";
        }
        if (item.getClassTask() != null) {
            return item.getClassTask().getTypeTitle();
        }
        if (item.getClassPPT() != null) {
            return item.getClassPPT().getTitle();
        }
        if (item.getTaskGroup() != null) {
            return item.getTaskGroup().getName();
        }
        return "";
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.item_task_edit, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull final ItemHolder holder, int position) {
        final ClassTaskItem item = (ClassTaskItem) getItem(position);
        boolean selectable = isSelectable(item);
        holder.nameView.setText(titleOf(item));
        // Dark text for rows that can be picked and grey for group titles.
        holder.nameView.setTextColor(selectable ? Color.parseColor("#333333") : Color.parseColor("#999999"));
        // Removes the old listener first, so restoring a recycled box's state below does not
        // report a selection change the user never made.
        holder.checkBox.setOnCheckedChangeListener(null);
        // INVISIBLE keeps the box's space so titles stay aligned across row kinds.
        holder.checkBox.setVisibility(selectable ? View.VISIBLE : View.INVISIBLE);
        // Unchecked whenever there is no callback to ask.
        holder.checkBox.setChecked(selectable && callback != null && callback.isSelected(item));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (callback != null) {
                    callback.onSelectionChanged(isChecked, item);
                }
            }
        });
        holder.dragView.setVisibility(selectable ? View.VISIBLE : View.GONE);
        holder.dragView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reacts only to the first touch-down. Returning false leaves the event unconsumed
                // so normal touch handling goes on.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && callback != null) {
                    callback.onItemHolder(holder);
                }
                return false;
            }
        });
    }

    /**
     * Looks up the row views once per holder, so binds do no view lookups.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;
        final TextView nameView;
        final ImageView dragView;

        ItemHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_selector);
            nameView = itemView.findViewById(R.id.tv_task_edit_name);
            dragView = itemView.findViewById(R.id.iv_task_edit_drag);
        }
    }
}
