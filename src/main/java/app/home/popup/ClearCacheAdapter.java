/*
 * Shows cache entries in a list: each row has the entry's name, its formatted size, a label on the
 * right and a check box. The adapter stores no check state of its own. On every bind, getView asks
 * the ClearCacheListener for the row's state and reports user toggles back to it, so the listener
 * owns the selection. Rows are recycled through a ViewHolder kept in the view's tag. Each per-row
 * setting (tag visibility, right drawable, click handler) is reset before it is applied. The
 * listener has to be set before the list binds, because getView calls isItemChecked directly.
 */
package app.home.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.Model.ClearCacheItem;
import app.cloud.upload.FileSizeFormatter;

import java.util.List;

public class ClearCacheAdapter extends BaseAdapter {

    /**
     * Callback set from outside: it gives each row's check state and receives check changes and
     * clicks on course rows.
     */
    public interface ClearCacheListener {

        public boolean isItemChecked(ClearCacheItem item);

        public void onItemChecked(ClearCacheItem item, boolean isChecked);


        public void onCourseClick(ClearCacheItem item);
    }

    public LayoutInflater inflater;
    /**
     * Read directly by getCount, getItem and getView, so a position is used as a plain index into
     * this list, and getItemId returns that same index.
     */
    public List<ClearCacheItem> items;
    public Context context;

    /**
     * Public field that is read at bind time and again inside each row's handlers, so replacing it
     * also changes the behavior of rows that are already bound.
     */
    public ClearCacheListener listener;

    public ClearCacheAdapter(Context context, List<ClearCacheItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are looked up only when a row is newly inflated. A recycled convertView gets
        // its holder back from the tag stored below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_download_cache, null);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbCheck);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvItemName);
            holder.contentView = (TextView) convertView.findViewById(R.id.tvItemContent);
            holder.rightView = (TextView) convertView.findViewById(R.id.tvCleanRight);
            holder.tagView = (TextView) convertView.findViewById(com.fanzhou.R.id.tvTag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Hidden on every bind because only type 40960 shows the tag; otherwise a recycled row
        // would keep it visible.
        holder.tagView.setVisibility(View.GONE);
        final ClearCacheItem item = items.get(position);
        holder.nameView.setText(item.getItemName());
        holder.contentView.setText(FileSizeFormatter.format(item.getItemSize()) + "");
        // The drawable and the row click handler are cleared first. Without this, a row first
        // bound to a type 40960 item and then reused for a type 40961 item would still show the
        // arrow and still call onCourseClick.
        holder.rightView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        convertView.setOnClickListener(null);
        convertView.setClickable(false);
        int itemType = item.getItemType();
        // Type 40960 is the only type that gets an arrow, a visible tag and a row click routed to
        // onCourseClick. Types 40961 and 40964 get a fixed text label, and 40962 gets empty text.
        if (itemType == 40960) {
            holder.rightView.setText("课程");
            holder.rightView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCourseClick(item);
                    }
                }
            });
            holder.tagView.setVisibility(View.VISIBLE);
        } else if (itemType == 40961) {
            holder.rightView.setText("专题");
        } else if (itemType == 40964) {
            holder.rightView.setText("章节");
        } else if (itemType == 40962) {
            holder.rightView.setText("");
        }
        // The old listener is removed before setChecked, so restoring this item's state does not
        // fire onItemChecked for the item the row showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        boolean isChecked = listener.isItemChecked(item);
        holder.checkBox.setChecked(isChecked);
        // The handler captures this row's item, so a toggle reports the item that is shown now.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onItemChecked(item, isChecked);
                }
            }
        });
        return convertView;
    }

    public ClearCacheListener getListener() {
        return listener;
    }

    public void setListener(ClearCacheListener listener) {
        this.listener = listener;
    }


    /**
     * Caches the row's child views so recycled rows can skip findViewById.
     */
    public static class ViewHolder {

        public CheckBox checkBox;

        public TextView nameView; // 类型名称

        public TextView contentView; // 类型内容

        public TextView rightView; // 右侧标签

        public TextView tagView; // 缓存标签

    }
}
