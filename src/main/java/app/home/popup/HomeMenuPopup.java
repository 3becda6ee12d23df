/*
 * Builds a small fixed-width dropdown whose rows come from a string-array resource and turns a
 * tapped row into a call on MenuActionListener. createPopupWindow inflates the chosen layout,
 * fills its listView from itemsResId and routes clicks by comparing the tapped text with known
 * string resources. The three show methods create the window lazily on first use and place it near
 * the top-left or top-right with fixed dp offsets. Because the window is cached in popupWindow,
 * the first show call fixes the layout and the items, and later show calls reuse that window.
 */
package app.home.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;

import app.base.popup.PopupManager;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;

public class HomeMenuPopup {
    public PopupWindow popupWindow;
    public MenuActionListener listener;
    public Context context;
    /**
     * This is the default item set. setItemsResId only affects windows created after the call,
     * because createPopupWindow reads this field once.
     */
    public int itemsResId = R.array.home_popupwindow_subscripte;

    public HomeMenuPopup(Context context) {
        this.context = context;
    }

    public void setListener(MenuActionListener listener) {
        this.listener = listener;
    }

    public PopupWindow createPopupWindow(int layoutId, int bgId) {
        View contentView = LayoutInflater.from(context)
                .inflate(layoutId, null);
        // A bgId of 0 means no resource, so the layout keeps its own background.
        if (bgId != 0) {
            contentView.setBackgroundResource(bgId);
        }
        // The width is fixed at 100dp converted to pixels, so the menu keeps the same physical
        // size on every screen density.
        popupWindow = new PopupWindow(contentView, DisplayUtils.dpToPx(context, 100f), ViewGroup.LayoutParams.WRAP_CONTENT);
        //默认都会显示这个listview
        ListView listView = (ListView) contentView.findViewById(R.id.listView);
        // The items are read once here and the adapter keeps this array, so the rows cannot change
        // without building a new window.
        final String[] items = context.getResources().getStringArray(itemsResId);
        MenuItemAdapter adapter = new MenuItemAdapter(context,
                R.layout.group_popupwindow_item, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Dispatch matches the displayed text, not the position, so one handler serves any
                // item array in any order. For example, a row whose text equals create_folder
                // calls onCreateFolder. A row matching none of these strings only dismisses the
                // popup. If two resources resolve to the same text, the earlier branch wins.
                if (StringUtils3.isEqual(adapter.getItem(position),
                        context.getResources().getString(R.string.create_folder))) {
                    if (listener != null) {
                        listener.onCreateFolder();
                    }
                } else if (StringUtils3.isEqual(adapter.getItem(position),
                        context.getResources().getString(com.fanzhou.R.string.inviteCode_title))) {
                    if (listener != null) {
                        listener.onInviteCode();
                    }
                } else if (StringUtils3.isEqual(adapter.getItem(position),
                        context.getResources().getString(R.string.to_scan))) {
                    if (listener != null) {
                        listener.onScan();
                    }
                } else if (StringUtils3.isEqual(adapter.getItem(position),
                        context.getResources().getString(R.string.tab_personal))) {
                    if (listener != null) {
                        listener.onPersonalTab();
                    }
                } else if (StringUtils3.isEqual(adapter.getItem(position),
                        context.getResources().getString(R.string.app_market_title))) {
                    if (listener != null) {
                        listener.onAppMarket();
                    }
                } else if (StringUtils3.isEqual(adapter.getItem(position),
                        context.getResources().getString(R.string.create_group))) {
                    if (listener != null) {
                        listener.onCreateGroup();
                    }
                } else if (StringUtils3.isEqual(adapter.getItem(position),
                        context.getResources().getString(R.string.create_resource))) {
                    if (listener != null) {
                        listener.onCreateResource();
                    }
                } else if (StringUtils3.isEqual(adapter.getItem(position),
                        context.getResources().getString(R.string.create_course))) {
                    if (listener != null) {
                        listener.onCreateCourse();
                    }
                } else if (StringUtils3.isEqual(adapter.getItem(position),
                        context.getResources().getString(R.string.sort_resource))) {
                    if (listener != null) {
                        listener.onSortResource();
                    }
                } else if (StringUtils3.isEqual(adapter.getItem(position),
                        context.getResources().getString(R.string.edit_resources))) {
                    if (listener != null) {
                        listener.onEditResources();
                    }
                } else if (StringUtils3.isEqual(adapter.getItem(position),
                        context.getResources().getString(R.string.create_folder_subject))) {
                    if (listener != null) {
                        listener.onCreateFolderSubject();
                    }
                } else if (StringUtils3.isEqual(adapter.getItem(position),
                        context.getResources().getString(R.string.menu_book_room_transfer))) {
                    listener.onRoomTransfer();
                } else if (StringUtils3.isEqual(adapter.getItem(position),
                        context.getResources().getString(R.string.menu_bookMark))) {
                    listener.onBookmark();
                }
                // The popup is dismissed after every tap, whether or not the text matched a
                // branch.
                popupWindow.dismiss();
            }
        });
        // A background drawable is set so that outside touches and Back dismiss the window. On
        // older platform versions, PopupWindow ignores outside touches when it has no background.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    public void showLeftPopup(View anchorView) {
        // Only the first show method called chooses the layout. For example, showLeftPopup after
        // showGroupPopup reuses the group layout and its background.
        if (popupWindow == null) {
            createPopupWindow(R.layout.home_popwindow_left, 0);

        }
        // The window sits 6dp from the left and 64dp from the top of anchorView's window.
        // showAtLocation uses the anchor only for its window token, not its position.
        popupWindow.showAtLocation(anchorView, Gravity.LEFT | Gravity.TOP,
                DisplayUtils.dpToPx(context, 6f), DisplayUtils.dpToPx(context, 64f));
        PopupManager.getInstance().addPopup(popupWindow);
    }

    public void showGroupPopup(View anchorView) {
        if (popupWindow == null) {
            // Only this variant applies the bg_popup_mid background to the content view.
            createPopupWindow(R.layout.group_popupwindow, com.fanzhou.R.drawable.bg_popup_mid);

        }
        // Right-aligned, 8dp from the right edge and 64dp down.
        popupWindow.showAtLocation(anchorView, Gravity.RIGHT | Gravity.TOP,
                DisplayUtils.dpToPx(context, 8f), DisplayUtils.dpToPx(context, 64f));
        PopupManager.getInstance().addPopup(popupWindow);
    }

    public void showPopup(View anchorView) {
        if (popupWindow == null) {
            createPopupWindow(R.layout.group_popupwindow, 0);
        }

        // Same placement as showGroupPopup, but 5dp from the right edge and with the layout's own
        // background.
        popupWindow.showAtLocation(anchorView, Gravity.RIGHT | Gravity.TOP,
                DisplayUtils.dpToPx(context, 5f), DisplayUtils.dpToPx(context, 64f));
        PopupManager.getInstance().addPopup(popupWindow);
    }

    public void setItemsResId(int itemsResId) {
        this.itemsResId = itemsResId;
    }

    public interface MenuActionListener {
        void onCreateFolder();

        void onScan();

        void onPersonalTab();

        void onAppMarket();

        void onBookmark();

        void onCreateGroup();

        void onCreateResource();

        void onCreateCourse();

        void onSortResource();

        void onEditResources();

        void onInviteCode();

        void onCreateFolderSubject();

        void onRoomTransfer();

    }

    /**
     * Re-inflates group_popupwindow_item for every row and lets ArrayAdapter put the item text
     * into it.
     */
    public class MenuItemAdapter extends ArrayAdapter<String> {
        public String[] items;

        public MenuItemAdapter(Context context, int resource, String[] items) {
            super(context, resource, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.group_popupwindow_item, null);
            // ArrayAdapter fills the row by treating the inflated view as a TextView, because no
            // text view id was given. The item layout must therefore be a TextView itself.
            return super.getView(position, convertView, parent);
        }

        @Override
        public String getItem(int position) {
            // Reads from the same array the superclass shows, so the click dispatch compares
            // exactly the displayed text.
            return items[position];
        }
    }
}
