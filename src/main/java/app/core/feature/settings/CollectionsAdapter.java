/*
 * Builds each row in code as a horizontal LinearLayout holding a name TextView and a CheckBox, and
 * recycles rows by their child order. The box shows the item's readOffline flag (1 is checked). A
 * tap writes the new state into the same RssCollectionsInfo object and then calls the listener, so
 * the list and the listener see the change together.
 */
package app.core.feature.settings;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.rss.RssCollectionsInfo;

import java.util.List;

/**
 * The subscribed collections of the offline settings: name and a box that is checked when the
 * collection is read offline; ticking the box reports the new state to the listener.
 */
public class CollectionsAdapter extends BaseAdapter {
    public Context context;
    public List<RssCollectionsInfo> collections;
    public OnItemStateListener listener;

    public CollectionsAdapter(Context context, List<RssCollectionsInfo> collections) {
        this.context = context;
        this.collections = collections;
    }

    public void setOnItemStateListener(OnItemStateListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list shows as empty, but getItem and getView read the list directly.
        return collections == null ? 0 : collections.size();
    }

    @Override
    public Object getItem(int position) {
        return collections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        TextView nameView;
        CheckBox checkBox;
        // A recycled row is reused by child index: 0 is the name and 1 the box, matching the order
        // they are added below.
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
            nameView = (TextView) row.getChildAt(0);
            checkBox = (CheckBox) row.getChildAt(1);
        } else {
            // 12 dp in pixels, e.g. 24 px at density 2.0.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            nameView = new TextView(context);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            nameView.setTextColor(Color.BLACK);
            // Width 0 with weight 1 lets the name take all the space left beside the box.
            row.addView(nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            checkBox = new CheckBox(context);
            // Keeps the box from taking focus, so ListView item clicks on the row still arrive.
            checkBox.setFocusable(false);
            row.addView(checkBox);
        }
        final RssCollectionsInfo info = collections.get(position);
        nameView.setText(info.getSiteName());
        // Drops any change listener left on a recycled box before setChecked runs.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(info.getReadOffline() == 1);
        final CheckBox box = checkBox;
        // A click listener fires only on user taps, not on the setChecked above. It is replaced on
        // every bind, so it always writes to this position's item.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = box.isChecked();
                info.setReadOffline(checked ? 1 : 0);
                if (listener != null) {
                    listener.onStateChanged(info, checked);
                }
            }
        });
        return row;
    }

    public interface OnItemStateListener {
        void onStateChanged(RssCollectionsInfo collections, boolean checked);
    }
}
