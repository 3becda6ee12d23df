/*
 * Small menu popup whose rows come from a string array fixed at construction. Taps are mapped by
 * row position to MenuActionListener callbacks. The constructor picks the array from groupMode and
 * the context's string resources, and createPopup builds the list and its click handling.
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

public class SortMenuPopup {
    public String[] items;
    /**
     * These initial values are always replaced in the constructor, so they never reach the list.
     */
    public String[] groupItems = {"使用排序", "一键群聊", "一键成组"};
    public String[] soloItems = {"使用排序"};
    public MenuActionListener listener;
    public boolean groupMode = false;
    public Context context;

    public SortMenuPopup(boolean groupMode,Context context){
        this.groupMode = groupMode;
        this.context = context;
        // The first row uses the localized sort label; the group variant adds a second row with
        // literal text.
        groupItems = new String[]{this.context.getString(R.string.pcenter_contents_ApplicationRanks),"一键群聊"};
        soloItems = new String[]{this.context.getString(R.string.pcenter_contents_ApplicationRanks)};
        // groupMode true selects the one-row soloItems and false selects the two-row groupItems,
        // so in groupMode only the sort action is offered.
        if(groupMode){
            this.items = soloItems;
        }else {
            this.items = groupItems;
        }
    }

    public PopupWindow createPopup(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);
        final PopupWindow popup = new PopupWindow(contentView, DisplayUtils.dp2px(context, 112), ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView) contentView.findViewById(R.id.listView);
        listView.setAdapter(new MenuAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(listener==null){
                    return ;
                }
                // Rows are identified by position, not text: 0 is sort, 1 is group chat and 2 is
                // group forming. The popup closes after the callback, while a null listener leaves
                // it open.
                if (position == 0) {
                    listener.onSortSelected();
                    popup.dismiss();
                }else if(position==1){
                    listener.onGroupChatSelected();
                    popup.dismiss();
                }else if(position==2){
                    listener.onGroupFormSelected();
                    popup.dismiss();
                }
            }
        });
        // A background together with outside-touchable and focusable lets an outside tap or the
        // back key close the popup.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        return popup;
    }

    public void setListener(MenuActionListener listener) {
        this.listener = listener;
    }

    public static interface MenuActionListener {
        void onSortSelected();
        void onGroupChatSelected();
        void onGroupFormSelected();
    }

    public class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count follows the array chosen in the constructor, which is one or two rows.
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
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
