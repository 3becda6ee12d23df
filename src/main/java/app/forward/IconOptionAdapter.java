/*
 * Shows string options in a list, each with an icon looked up in a map keyed by the option text.
 * Rows are reused through a holder kept in the view's tag.
 */
package app.forward;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.List;
import java.util.Map;

public class IconOptionAdapter extends ArrayAdapter<String> {

    public LayoutInflater inflater;

    public List<String> options;
    /**
     * Must hold every option string: get returns null for a missing key, and unboxing that null
     * for setImageResource throws a NullPointerException.
     */
    public Map<String, Integer> iconMap;

    public IconOptionAdapter(Context context,
                             List<String> options,
                             Map<String, Integer> iconMap) {
        super(context, R.layout.item_resource_selector_option, options);
        this.options = options;
        this.iconMap = iconMap;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OptionHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_resource_selector_option, null);
            holder = new OptionHolder();
            holder.icon = (ImageView) convertView.findViewById(com.fanzhou.R.id.iv_icon);
            holder.label = (TextView) convertView.findViewById(com.fanzhou.R.id.tv_option);
            convertView.setTag(holder);
        } else {
            holder = (OptionHolder) convertView.getTag();
        }
        // New and recycled rows are bound the same way, so both the icon and the label are
        // overwritten every time.
        bindOption(holder, getItem(position));
        return convertView;
    }

    private void bindOption(OptionHolder holder, String option) {
        holder.icon.setImageResource(iconMap.get(option));
        holder.label.setText(option);
    }

    /**
     * Static, so each holder keeps no reference to the adapter.
     */
    public static class OptionHolder {
        public ImageView icon;
        public TextView label;
    }
}
