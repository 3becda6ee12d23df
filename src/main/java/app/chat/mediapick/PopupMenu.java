/*
 * Drop-down list menu shown in a PopupWindow. init must run before show, because it creates the
 * window from the given layout (given width, wrap-content height, transparent background,
 * outside-touchable, focusable) and attaches a MenuAdapter over the items list to the lvMenu
 * ListView. Row taps and taps on the viewClick mask go only to the PopupMenuListener; the menu
 * does not dismiss itself on either, so the listener decides when to call dismiss. selectedIndex
 * picks the single row that shows its icon. Each show registers the window with PopupManager.
 */
package app.chat.mediapick;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

import app.base.popup.PopupManager;

public class PopupMenu {

    public PopupWindow popupWindow;
    public Context context;
    public ListView listView;
    public MenuAdapter adapter;
    public List<String> items = new ArrayList<String>();
    public PopupMenuListener listener;
    /**
     * Defaults to 0, so the first row shows its icon until another index is set.
     */
    public int selectedIndex;
    public View clickMask;

    /**
     * popupWindow stays null until init, and show dereferences it, so init must come first.
     */
    public PopupMenu(Context context) {
        this.context = context;

    }

    public void show(View view) {
        // Every SDK level except 24 anchors the menu with showAsDropDown; level 24 computes a
        // screen position itself.
        if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(view, 0, 0);
        } else {// 24
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int x = 0;
            // y is the anchor's bottom edge in screen coordinates: an anchor at top 200 with
            // height 48 gives 248, and x 0 is the screen's left edge.
            int y = location[1] + view.getHeight();
            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N_MR1) {
                WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
                int height = wm.getDefaultDisplay().getHeight();
                popupWindow.setHeight(height - y);
            }
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
        }
        // Runs on every call, so each show registers the window again.
        PopupManager.getInstance().register(popupWindow);
    }

    public boolean isShowing() {
        // False before init.
        return popupWindow == null ? false : popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void init(Context con, List<String> list, int width, int layoutId) {
        // A null list keeps the current items. The list is cleared and refilled rather than
        // replaced because the adapter wraps this same list object.
        if (list != null) {
            items.clear();
            items.addAll(list);
        }
        View view = LayoutInflater.from(con).inflate(layoutId, null);

        popupWindow = new PopupWindow(view, width,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(con.getResources().getColor(android.R.color.transparent)));

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        listView = (ListView) view.findViewById(R.id.lvMenu);
        clickMask = view.findViewById(com.fanzhou.R.id.viewClick);
        // Only notifies the listener; the window stays open unless the listener dismisses it.
        clickMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });


        // The adapter wraps the items field itself, so setItems takes effect after
        // notifyDataSetChanged.
        adapter = new MenuAdapter(con, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (listener != null) {
                    String title = (String) parent.getItemAtPosition(position);
                    listener.onItemSelected(position, title);
                }
            }
        });
    }

    /**
     * Before init the adapter is null, so the items are only stored; init keeps them if it gets a
     * null list.
     */
    public void setItems(List<String> list) {
        if (list != null) {
            items.clear();
            items.addAll(list);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Does not refresh the list; rows show the new index the next time getView runs.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setListener(PopupMenuListener listener) {
        this.listener = listener;
    }

    public interface PopupMenuListener {
        public void onItemSelected(int position, String title);

        public void onDismiss();
    }

    public final class MenuAdapter extends ArrayAdapter<String> {
        public LayoutInflater inflater;

        public MenuAdapter(Context context, List<String> list) {
            super(context, R.layout.item_spinner_pw_menu, list);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // A holder is made once per inflated row and kept as its tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_spinner_pw_menu,
                        null);
                holder = new ViewHolder();

                holder.icon = (ImageView) convertView
                        .findViewById(com.fanzhou.R.id.iv_select);
                holder.text = (TextView) convertView.findViewById(R.id.tvMenu);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String title = getItem(pos);

            // Both branches set visibility because a recycled row keeps whatever state its
            // previous position left.
            if (selectedIndex == pos) {
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
            holder.text.setText(title);
            return convertView;

        }
    }

    public class ViewHolder {
        public ImageView icon;
        public TextView text;
    }
}
