/*
 * Builds a dropdown PopupWindow for choosing between two note groups, all and particular, with ids
 * 1 and 8 and names from string resources. The constructor fills the group list. createPopup
 * records the selected id and fills a ListView through the inner adapter, which marks the row
 * whose id equals selectedType. Tapping a row passes that group to the listener from setListener
 * and closes the popup; with no listener set, a tap does nothing.
 */
package app.group.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteGroup;

import java.util.ArrayList;
import java.util.List;

import app.net.http2.DisplayUtils;

public class NoteGroupPopup {
    public Context context;
    public List<NoteGroup> groups;
    public NoteGroupListener listener;
    /**
     * Id of the group shown as checked; set on each createPopup call and read by the adapter
     * whenever it binds a row.
     */
    public int selectedType;

    public NoteGroupPopup(Context context) {
        this.context = context;
        initGroups();
    }

    private void initGroups() {
        groups = new ArrayList<>();
        Resources res = context.getResources();

        NoteGroup all = new NoteGroup(1, res.getString(R.string.pcenter_notes_all_all));
        groups.add(all);

        NoteGroup particular = new NoteGroup(8, res.getString(R.string.pcenter_notes_all_particular));
        groups.add(particular);
    }



    /**
     * The context argument, not the one given to the constructor, inflates the layout and sizes
     * the window at 120dp wide with content height.
     */
    public PopupWindow createPopup(Context context, int selectedType) {
        this.selectedType = selectedType;

        View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_list, null);
        PopupWindow popupWindow = new PopupWindow(contentView, DisplayUtils.dp2px(context, 120.0F), android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView) contentView.findViewById(R.id.listView);

        NoteGroupAdapter adapter = new NoteGroupAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                if (listener != null) {
                    listener.onGroupSelected(groups.get(position));
                    popupWindow.dismiss();
                }
            }
        });
        // Setting a background drawable together with outside-touchable lets a tap outside the
        // window dismiss it; focusable lets the window take key events such as back.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        return popupWindow;
    }

    public class NoteGroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read directly from groups in getView and in the click listener, so neither
            // item lookup nor ids are used.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            // A recycled row is reused when given; text and check mark are set again on every
            // bind, so a reused row keeps no state from its previous group.
            if (contentView == null) {
                contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.popupwindow_item_2, null);
            }

            TextView tv = (TextView) contentView.findViewById(com.fanzhou.R.id.tv_item);
            ImageView iv = (ImageView) contentView.findViewById(R.id.ivSelected);
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);

            NoteGroup group = groups.get(position);
            tv.setText(group.getName());

            if (group.getId() == selectedType) {
                iv.setVisibility(View.VISIBLE);
            } else {
                iv.setVisibility(View.GONE);
            }
            return contentView;
        }
    }

    public interface NoteGroupListener {
        void onGroupSelected(NoteGroup group);
    }

    public void setListener(NoteGroupListener listener) {
        this.listener = listener;
    }
}
