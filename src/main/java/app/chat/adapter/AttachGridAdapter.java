/*
 * Builds the grid cells of one attach panel page in code, with no layout file. Each cell is a
 * vertical LinearLayout holding an ImageView and then a TextView, filled from the AttachItem at
 * that position. A recycled cell is reused as it is, so only its icon and label are bound again.
 */
package app.chat.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import chat.message.AttachItem;

/**
 * One page of an attach panel: the entries (icon over label) in a grid. Style 1 shows the label
 * under the icon in dark text.
 */
public class AttachGridAdapter extends BaseAdapter {
    private final Context context;
    private final int style;
    private final List<AttachItem> items;

    public AttachGridAdapter(Context context, int style, List<AttachItem> items) {
        this.context = context;
        this.style = style;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AttachItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes every convertView was made by this method. Children are looked up by
        // index, so the image must stay child 0 and the label child 1.
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            // 8dp of padding converted to pixels; for example, 16 px at density 2.0.
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            cell.setPadding(pad, pad, pad, pad);
            cell.addView(new ImageView(context));
            TextView label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            // The text color is fixed when the cell is created: dark grey for style 1 and white
            // for any other style.
            label.setTextColor(style == 1 ? 0xFF333333 : 0xFFFFFFFF);
            cell.addView(label);
        }
        AttachItem item = items.get(position);
        ((ImageView) cell.getChildAt(0)).setImageResource(item.getIconRes());
        ((TextView) cell.getChildAt(1)).setText(item.getLabel());
        return cell;
    }
}
