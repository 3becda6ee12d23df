/*
 * Binds option labels into rows of item_resource_selector_option, each showing the label next to
 * the icon looked up for that label in iconMap. getView keeps the row's icon and text views in a
 * ViewHolder stored as the row's tag, so recycled rows skip the findViewById calls. The same list
 * is given to ArrayAdapter, which supplies getItem and the item count.
 */
package app.settings.mode;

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

public class ResourceOptionAdapter extends ArrayAdapter<String> {

    public List<String> options;
    /**
     * Must hold an entry for every label in options, keyed by the exact label text.
     */
    public Map<String, Integer> iconMap;
    public LayoutInflater inflater;

    public ResourceOptionAdapter(@NonNull Context context, @NonNull List<String> options, Map<String, Integer> iconMap) {
        super(context, R.layout.item_resource_selector_option, options);
        this.options = options;
        this.iconMap = iconMap;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Cached child views of one row, stored as that row's tag.
     */
    public static class ViewHolder {
        public ImageView icon;
        public TextView label;
    }

    private void bindOption(ViewHolder holder, String data) {
        // A label missing from iconMap gives null, and unboxing it to int throws
        // NullPointerException.
        holder.icon.setImageResource(iconMap.get(data));
        holder.label.setText(data);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A new row is inflated with no parent and its holder built only when there is no
            // recycled view.
            convertView = inflater.inflate(R.layout.item_resource_selector_option, null);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(com.fanzhou.R.id.iv_icon);
            holder.label = convertView.findViewById(com.fanzhou.R.id.tv_option);

            convertView.setTag(holder);
        } else {
            // A recycled view always comes from this adapter, so its tag is the holder set above.
            holder = (ViewHolder) convertView.getTag();
        }

        bindOption(holder, getItem(position));

        return convertView;
    }
}
