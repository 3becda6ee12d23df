/*
 * Backs a list of filter chips whose items either come from a list of labels, flattened in label
 * order, or are set directly, optionally cut to the first three. Each row shows the item's name:
 * an item of filter type 4 is drawn in blue and its tap notifies the registered
 * OnDataChangedListener, while other items are not clickable and are styled by their checked flag.
 */
package app.chat.course.viewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.FilterItemBean;
import com.elnoren.mobile.misavio.FilterLabelBean;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends BaseAdapter {
    public Context context;
    public List<FilterItemBean> items;

    /**
     * Starts with an empty item list and no labels, so notifyDataSetChanged keeps whatever
     * setItems stored.
     */
    public FilterAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /** The filter popup's labels (grade, category, course); their items are listed one after another. */
    public List<FilterLabelBean> labels;

    public FilterAdapter(Context context, List<FilterLabelBean> labels) {
        this(context);
        this.labels = labels;
        collectLabelItems();
    }

    /**
     * Rebuilds items from labels in label order; with null labels the current items stay as they
     * are.
     */
    private void collectLabelItems() {
        if (labels != null) {
            items.clear();
            for (FilterLabelBean label : labels) {
                items.addAll(label.getFilterList());
            }
        }
    }

    /**
     * Ignores null or empty input; when collapsed only the first three entries are kept. It calls
     * the base notify directly because the override would refill items from labels.
     */
    public void setItems(boolean isBottomCollapsed, List<FilterItemBean> list) {
        if (list == null || list.size() == 0) return;
        items.clear();
        if (!isBottomCollapsed) {
            items.addAll(list);
        } else{
            items.add(list.get(0));
            items.add(list.get(1));
            items.add(list.get(2));
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the recycled view's holder when there is one; the click listener and clickability are
     * set on every bind, since a recycled row may have shown a type-4 item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterViewHolder holder;
        View itemView;
        if (convertView == null) {
            holder = new FilterViewHolder();
            itemView = LayoutInflater.from(context).inflate(R.layout.filter_item, null);
            holder.nameView = itemView.findViewById(com.fanzhou.R.id.tv_name);
            itemView.setTag(holder);
        } else {
            holder = (FilterViewHolder)convertView.getTag();
            itemView = convertView;
        }
        FilterItemBean bean = items.get(position);
        holder.nameView.setText(bean.getName());
        if (bean.getFilterType() == 4) {
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dataChangedListener != null) {
                        dataChangedListener.onDataChanged();
                    }
                }
            });
            holder.nameView.setBackgroundResource(com.fanzhou.R.drawable.blue_border_corner_0099ff_circle_4);
            holder.nameView.setTextColor(context.getResources().getColor(com.fanzhou.R.color.blue_0099ff));
        } else {
            holder.nameView.setOnClickListener(null);
            holder.nameView.setClickable(false);
            if (bean.isChecked()) {
                holder.nameView.setBackgroundResource(com.fanzhou.R.drawable.filter_item_checked);
                holder.nameView.setTextColor(context.getResources().getColor(com.fanzhou.R.color.blue_0099ff));
            } else {
                holder.nameView.setBackgroundResource(com.fanzhou.R.drawable.filter_item_normal);
                holder.nameView.setTextColor(context.getResources().getColor(com.fanzhou.R.color.color_333333));
            }
        }
        return itemView;
    }

    /** The "more" entry (filter type 4) was tapped: the host shows the full list. */
    public interface OnDataChangedListener {
        void onDataChanged();
    }

    public OnDataChangedListener dataChangedListener;

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        this.dataChangedListener = listener;
    }

    public static class FilterViewHolder {
        public TextView nameView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Refilling from labels first means that, whenever labels are set, a notify replaces any
        // list given to setItems.
        collectLabelItems();
        super.notifyDataSetChanged();
    }
}
