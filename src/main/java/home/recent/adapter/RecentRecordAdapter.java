/*
 * Shows a list of ResourceLog records in a RecyclerView, where a record whose cataid equals one of
 * two sentinel constants is drawn as a section header and every other record as an item row. One
 * records list, set by setRecords, is read when binding and changed in place by removeRecord,
 * moveToTop and swapItems. Pinned records (topSign 1) get a drag handle that reports to
 * OnOrderChangeListener. Unpinned records get a pin icon that reports to OnRecordActionListener,
 * but only while an action listener is set. swapItems reorders only within the same topSign group
 * and swaps orderNumber values with the positions.
 */
package home.recent.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;

import app.util2.CommonUtils2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class RecentRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_DIVIDER = 1;
    public static final int VIEW_TYPE_ITEM = 2;
    public static final String TOP_SIGN_DIVIDER_CATAID = "DIVIDER_TOP_SIGN_RECORD";
    public static final String NO_TOP_SIGN_DIVIDER_CATAID = "DIVIDER_NO_TOP_SIGN_RECORD";
    /**
     * The list is stored as given by setRecords, not copied, so removals, inserts and swaps here
     * change the caller's list too.
     */
    public List<ResourceLog> records;
    public Context context;
    public OnOrderChangeListener orderListener;
    public OnRecordActionListener actionListener;
    /**
     * Maps each (cataid, key) pair to the id it was first given. Entries are never removed, so an
     * id stays tied to its pair across setRecords calls.
     */
    private final Map<List<Object>, Long> stableIds = new HashMap<>();

    /**
     * Lookup and removal go by ResourceLog.equals. The call does nothing when no list is set or
     * the record is absent, and otherwise redraws the whole list.
     */
    public void removeRecord(ResourceLog resourceLog) {
        if (records != null) {
            if (records.contains(resourceLog)) {
                records.remove(resourceLog);
                notifyDataSetChanged();
            }
        }
    }

    public interface OnOrderChangeListener {
        void onOrderChanged();

        void onDragStart(ResourceLogHolder holder);
    }

    public interface OnRecordActionListener {
        void onTopSignChanged(ResourceLog resourceLog, int topSign);

        void onRecordClick(ResourceLog resourceLog);
    }

    public RecentRecordAdapter(Context context) {
        this.context = context;
        // The RecyclerView API rejects this call once an observer is registered, so it is made
        // here, before the adapter can be attached.
        setHasStableIds(true);
    }

    /**
     * There is no null or bounds check, so a list must be set and position must be in range.
     */
    public ResourceLog getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        ResourceLog resourceLog = getItem(position);
        // Stable id is assigned once per distinct (cataid, key) pair, so ids stay distinct because
        // setHasStableIds(true) is on. Null parts are kept as null in the pair.
        List<Object> idKey = Arrays.asList((Object) resourceLog.getCataid(), resourceLog.getKey());
        Long id = stableIds.get(idKey);
        if (id == null) {
            // New ids come from the map size, so they are handed out in order of first request.
            // The first pair seen gets 0 and the next new pair gets 1, no matter where each sits
            // in the list.
            id = (long) stableIds.size();
            stableIds.put(idKey, id);
        }
        return id;
    }

    @Override
    public int getItemViewType(int position) {
        // Check if the item at the given position is a divider
        if (isDivider(getItem(position))) {
            return VIEW_TYPE_DIVIDER;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The view type from getItemViewType picks the layout: the divider layout for headers and
        // the recent-item layout for everything else.
        if (viewType == VIEW_TYPE_DIVIDER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.divider_recent_record, parent, false);
            holder = new DividerViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_recent, parent, false);
            holder = new ResourceLogHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DividerViewHolder) {
            bindDividerViewHolder((DividerViewHolder) holder, position);
        } else if (holder instanceof ResourceLogHolder) {
            bindItemViewHolder((ResourceLogHolder) holder, position);
        }
    }

    public void setRecords(List<ResourceLog> logs) {
        this.records = logs;
        notifyDataSetChanged();
    }


    /**
     * Objects.equals lets a null cataid compare without throwing, so a record with no cataid
     * counts as an item.
     */
    public boolean isDivider(ResourceLog resourceLog) {
        return Objects.equals(resourceLog.getCataid(), TOP_SIGN_DIVIDER_CATAID) ||
                Objects.equals(resourceLog.getCataid(), NO_TOP_SIGN_DIVIDER_CATAID);
    }


    /**
     * Any existing occurrence is removed first, so the record never appears twice. For example,
     * [A, B, C] with C becomes [C, A, B]. A record not in the list is still inserted at index 0.
     * topSign and orderNumber are left unchanged.
     */
    public void moveToTop(ResourceLog resourceLog) {
        if (records == null) {
            return;
        }
        if (records.contains(resourceLog)) {
            records.remove(resourceLog);
        }
        records.add(0, resourceLog);
        notifyDataSetChanged();

    }

    public static class DividerViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public DividerViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_divider);
        }
    }

    /**
     * Picks the header text from the sentinel cataid. Only records that pass isDivider reach this
     * method, through the divider view type.
     */
    private void bindDividerViewHolder(DividerViewHolder holder, int position) {
        ResourceLog resourceLog = records.get(position);
        if (Objects.equals(resourceLog.getCataid(), TOP_SIGN_DIVIDER_CATAID)) {
            holder.titleView.setText(context.getResources().getString(R.string.string_home_commonly_used));
        } else if (Objects.equals(resourceLog.getCataid(), NO_TOP_SIGN_DIVIDER_CATAID)) {
            holder.titleView.setText(context.getResources().getString(R.string.string_home_recents));
        }
    }

    private void bindItemViewHolder(ResourceLogHolder holder, int position) {
        holder.reset();
        ResourceLog resourceLog = records.get(position);
        // 非固定记录显示 unsign，允许点击 unsign 改变固定标志
        if (resourceLog.getTopSign() != 1 && actionListener != null) {
            holder.optionIcon.setVisibility(View.VISIBLE);
            holder.optionIcon.setImageResource(R.drawable.ic_recent_unsign);
            holder.optionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        // The new value is worked out at click time. Because this icon appears
                        // only when topSign is not 1, a click on it normally asks for 1.
                        actionListener.onTopSignChanged(resourceLog, resourceLog.getTopSign() == 1 ? 0 : 1);
                    }
                }
            });
        } else {
            // 固定后记录显示排序按钮，并允许拖拽该按钮排序列表记录
            if (resourceLog.getTopSign() == 1) {
                holder.optionIcon.setVisibility(View.VISIBLE);
                holder.optionIcon.setImageResource(R.drawable.ic_sort_36dp);
                holder.optionIcon.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (orderListener != null) {
                                orderListener.onDragStart(holder);
                            }
                        }
                        // Returning false does not consume the touch, so other handlers still
                        // receive it. The drag begins on ACTION_DOWN, not after a long press.
                        return false;
                    }
                });
            }
        }
        // A tap on deleteIcon passes this row's record to onRecordClick.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onRecordClick(resourceLog);
                }
            }
        });

        holder.bindData(resourceLog, position);
        // Runs after bindData, so any unit name it finds is the last text set on contentText.
        bindWfwUnitName(resourceLog, holder);
    }

    /**
     * Applies only to two specific cataid values. It parses the resource content as JSON and, when
     * wfwUnitConfig holds a non-blank wfwUnitName, shows that name in contentText. A missing
     * resource returns early. Any parse failure is caught and printed, which leaves the row as
     * bindData left it.
     */
    private void bindWfwUnitName(ResourceLog resourceLog, ResourceLogHolder holder) {
        if (TextUtils.equals("100000009", resourceLog.getCataid()) ||
                TextUtils.equals("100000015", resourceLog.getCataid())) {
            Resource resource = resourceLog.getResource();
            if (resource == null) return;
            String json = resource.getContent();
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject configJson = jsonObject.optJSONObject("wfwUnitConfig");
                if (configJson != null) {
                    String wfwUnitName = configJson.optString("wfwUnitName");
                    if (!CommonUtils2.isBlank(wfwUnitName)) {
                        holder.contentText.setText(wfwUnitName);
                        holder.contentText.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records with different topSign values are never swapped, and such a call sends no
     * notification or callback. Otherwise the two orderNumber values trade places with the items.
     * For example, position 2 with order 5 and position 3 with order 7 end up holding 7 and 5
     * before the list swap.
     */
    public void swapItems(int fromPosition, int toPosition) {
        ResourceLog fromItem = records.get(fromPosition);
        ResourceLog toItem = records.get(toPosition);
        //固定和非固定记录直接不允许排序改变顺序
        if (fromItem.getTopSign() != toItem.getTopSign()) {
            return;
        }
        //交换orderNumber的值
        int tempOrderNumber = fromItem.getOrderNumber();
        fromItem.setOrderNumber(toItem.getOrderNumber());
        toItem.setOrderNumber(tempOrderNumber);
        Collections.swap(records, fromPosition, toPosition);
        // Only the move is reported, not a full refresh, and the order listener is told after
        // every successful swap.
        notifyItemMoved(fromPosition, toPosition);

        if (orderListener != null) {
            orderListener.onOrderChanged();
        }
    }

    public void setOrderListener(OnOrderChangeListener orderListener) {
        this.orderListener = orderListener;
    }

    public void setActionListener(OnRecordActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public int getItemCount() {
        // Returns 0 until setRecords is called, so the adapter can be attached before any data
        // arrives.
        return records != null ? records.size() : 0;
    }
}
