/*
 * Builds a drop-down action menu as a PopupWindow whose rows are the given strings, and sends a
 * tapped row to one ActionListener callback. createPopup inflates the list layout, fills it
 * through ActionAdapter and stores the context. The click handler later uses that context to match
 * the tapped text against localized strings. The listener is attached separately with setListener
 * and is read only at click time, so it may be set before or after the popup is created.
 */
package app.team.share;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.net.http2.DisplayUtils;

import com.elnoren.study.contacts.R;

public class ActionPopup {
    /**
     * Set by createPopup and read by the click handler to resolve string resources; it stays null
     * until createPopup runs.
     */
    public Context context;
    public ActionListener listener;

    public PopupWindow createPopup(final Context context, final String[] items) {
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);
        // The width is a fixed 112 dp converted to pixels, and the height follows the list
        // content.
        final PopupWindow popup = new PopupWindow(contentView, DisplayUtils.dp2px(context, 112), ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView) contentView.findViewById(R.id.listView);
        listView.setAdapter(new ActionAdapter(items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Rows are matched by their text, not their position, so an action works
                    // wherever it appears in items. A row whose text matches none of the five
                    // strings does nothing and leaves the popup open, and so does any tap while
                    // the listener is null.
                    String item = items[position];
                    if (item.equals(ActionPopup.this.context.getString(R.string.myfriend_createGroup))) {
                        listener.onCreateGroup();
                        popup.dismiss();
                    } else if (item.equals(ActionPopup.this.context.getString(R.string.myfriend_addfriend))) {
                        listener.onAddFriend();
                        popup.dismiss();
                    }else if (item.equals(ActionPopup.this.context.getString(R.string.common_batch_edit))) {
                        listener.onBatchEdit();
                        popup.dismiss();
                    }else if (item.equals(ActionPopup.this.context.getString(R.string.sort))) {
                        listener.onSort();
                        popup.dismiss();
                    }else if (item.equals(ActionPopup.this.context.getString(R.string.myfriend_addmember))) {
                        listener.onAddMember();
                        popup.dismiss();
                    }
                }
            }
        });
        // A background drawable together with outside-touchable and focusable lets a touch outside
        // the popup or the back key dismiss it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        return popup;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public static interface ActionListener {
        void onCreateGroup();
        void onAddFriend();
        void onBatchEdit();
        void onAddMember();
        void onSort();
    }

    public class ActionAdapter extends BaseAdapter {
        public String[] items;

        public ActionAdapter(String[] items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null array yields an empty list rather than an exception.
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items[position];
        }

        @Override
        public long getItemId(int position) {
            // Row ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_popupwindow_item, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tv_item);
            tv.setText(items[position]);
            return convertView;
        }
    }
}
