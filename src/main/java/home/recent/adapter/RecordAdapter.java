/*
 * Adapts a list of resource records for a sort-and-select screen where row 0 is a fixed divider
 * and each later row is one record, shifted by one index. Each record row shows a drag handle, a
 * checkbox and, for pinned records, a tag. Checked state is owned by OnItemCheckListener, and drag
 * starts and order changes are reported through OnSortChangeListener. moveItem swaps two records
 * and their order numbers only within the same pinned group.
 */
package home.recent.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;

import java.util.Collections;
import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter {

    public Context context;
    public OnSortChangeListener sortListener;
    public OnItemCheckListener checkListener;
    /**
     * Held by reference, so moveItem reorders the caller's list object itself.
     */
    public List<ResourceLog> records;

    public RecordAdapter(Context context, List<ResourceLog> records) {
        this.context = context;
        this.records = records;
    }

    public void setSortListener(OnSortChangeListener listener) {
        this.sortListener = listener;
    }

    public void setCheckListener(OnItemCheckListener listener) {
        this.checkListener = listener;
    }

    public static final int VIEW_TYPE_DIVIDER = 1;
    public static final int VIEW_TYPE_ITEM = 2;

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the divider, even when records is empty or null.
        if (position == 0) {
            return VIEW_TYPE_DIVIDER;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the divider; e.g. 4 records give 5 rows, and a null list still gives
        // the divider alone.
        return records != null ? records.size() + 1 : 1;
    }

    public class DividerViewHolder extends RecyclerView.ViewHolder {
        public DividerViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Divider rows have nothing to bind.
        if (!(holder instanceof RecordViewHolder)) {
            return;
        }
        final RecordViewHolder viewHolder = (RecordViewHolder) holder;
        // Adapter position minus one is the record index: position 1 shows records.get(0).
        final ResourceLog log = records.get(position - 1);
        //隐藏非必要元素
        viewHolder.icon.setVisibility(View.GONE);
        viewHolder.createTag.setVisibility(View.GONE);
        viewHolder.videoTag.setVisibility(View.GONE);
        viewHolder.title.setVisibility(View.GONE);
        // Clears any drawables left on a recycled holder's title.
        viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        viewHolder.tag.setVisibility(View.GONE);
        viewHolder.content.setVisibility(View.GONE);
        //用于显示拖动把手
        viewHolder.option.setVisibility(View.VISIBLE);
        viewHolder.tagView.setVisibility(View.GONE);
        viewHolder.getCheckBox().setVisibility(View.VISIBLE);
        // bind runs after the visibility resets, and the pinned tag is then shown only for topSign
        // 1.
        viewHolder.bind(log, position);
        if (log.getTopSign() == 1) {
            viewHolder.tagView.setVisibility(View.VISIBLE);
        }
        // The old listener is removed before setChecked so that restoring a recycled row's state
        // does not report a change for another record.
        viewHolder.getCheckBox().setOnCheckedChangeListener(null);
        // With no check listener every row shows unchecked.
        boolean isChecked = checkListener != null
                && checkListener.isItemChecked(log, position - 1);
        viewHolder.getCheckBox().setChecked(isChecked);
        viewHolder.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checkListener != null) {
                    checkListener.onItemChecked(log, position - 1, checked);
                }
            }
        });
        // Tapping anywhere on the row toggles the checkbox, which then reports through the
        // listener above.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = v.findViewById(R.id.cb_select);
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, as RecyclerView requires.
        if (viewType == VIEW_TYPE_DIVIDER) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_common_sort_divider, parent, false);
            return new DividerViewHolder(view);
        } else {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_recent_record, parent, false);
            return new RecordViewHolder(view);
        }
    }


    /**
     * Positions are adapter positions, so both must be at least 1 and the divider cannot be moved.
     * Example: moving position 2 (order 5) to 3 (order 7) with equal topSign leaves the first
     * record with 7 and the second with 5, swaps them in the list and fires onOrderChanged; with
     * different topSign nothing changes and no callback fires.
     */
    public void moveItem(int fromPosition, int toPosition) {
        ResourceLog item = records.get(fromPosition - 1);
        ResourceLog target = records.get(toPosition - 1);
        if (item.getTopSign() == target.getTopSign()) {
            //交换
            int order = item.getOrderNumber();
            item.setOrderNumber(target.getOrderNumber());
            target.setOrderNumber(order);
            Collections.swap(records, fromPosition - 1, toPosition - 1);
            notifyItemMoved(fromPosition, toPosition);
            //移动回调
            if (sortListener != null) {
                sortListener.onOrderChanged();
            }
        }
    }

    /**
     * Reuses ResourceViewHolder's option view as the drag handle, with a sort icon and no padding.
     */
    public class RecordViewHolder extends ResourceViewHolder {

        public TextView tagView;
        public CheckBox checkBox;

        public RecordViewHolder(View itemView) {
            super(itemView);
            tagView = itemView.findViewById(com.fanzhou.R.id.tv_tag);
            checkBox = itemView.findViewById(R.id.cb_select);
            option.setImageResource(R.drawable.ic_sort_36dp);
            option.setPadding(0, 0, 0, 0);
            setupDragHandle();
        }

        CheckBox getCheckBox() {
            return checkBox;
        }

        private void setupDragHandle() {
            option.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the initial press starts a drag; returning false leaves the event to
                    // other handlers.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (sortListener != null) {
                            sortListener.onStartDrag(RecordViewHolder.this);
                        }
                    }
                    return false;
                }
            });
        }

        /**
         * translationZ exists only from API 21, so older devices are left as they are; 0 undoes
         * the lift from raiseElevation.
         */
        public void initViews() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                itemView.setTranslationZ(0);
            }
        }

        /**
         * Lifts the row by 10 on API 21 and up; initViews puts it back.
         */
        public void raiseElevation() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                itemView.setTranslationZ(10);
            }
        }
    }

    public interface OnSortChangeListener {
        void onOrderChanged();

        void onStartDrag(RecordViewHolder recordViewHolder);
    }

    /**
     * Positions passed here are record indexes, already adjusted for the divider.
     */
    public interface OnItemCheckListener {
        void onItemChecked(ResourceLog log, int position, boolean checked);

        boolean isItemChecked(ResourceLog log, int position);
    }
}
