/*
 * Builds a 112dp-wide popup list of string-resource options and reports the chosen resource id to
 * a listener. The menuItems array feeds both the adapter's labels and the value passed on click,
 * so labels and reported ids stay in step; by default it holds two options.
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

import com.elnoren.study.contacts.R;

import app.net.http2.DisplayUtils;

/**
 * 笔记popupWindow
 */
public class NotePopupMenu {
    private int[] menuItems = {R.string.myfriend_createGroup, R.string.common_batch_edit};
    private OnOptionSelectedListener listener;

    public PopupWindow createPopupWindow(Context context) {
        View mView = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);
        // Width is fixed at 112dp converted to pixels; height follows the list content.
        PopupWindow mPopupWindow = new PopupWindow(mView, DisplayUtils.dp2px(context, 112.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView optionListView = mView.findViewById(R.id.listView);
        optionListView.setAdapter(new OptionAdapter());
        optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The clicked row's position indexes menuItems, so the listener receives the
                    // string resource id, not the row index.
                    int item = menuItems[position];
                    listener.onOptionSelected(item);
                }
            }
        });
        // A background drawable together with outside touch lets a tap outside the popup dismiss
        // it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        return mPopupWindow;
    }


    /**
     * 设置选择项
     *
     * @param options
     */
    public void setMenuItems(int[] options) {
        // The adapter reads this array on each call, so set it before creating the popup for the
        // list to be built from it.
        this.menuItems = options;
    }

    /**
     * 选项框选中接口
     */
    public interface OnOptionSelectedListener {
        void onOptionSelected(int selectedOption);
    }

    public class OptionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuItems.length;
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
            // Rows are inflated only when no recycled view is given; the label is set every time.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_popupwindow_item, null);
            }

            TextView optionTextView = convertView.findViewById(R.id.tv_item);
            optionTextView.setText(menuItems[position]);
            return convertView;
        }
    }

    public void setListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }
}
