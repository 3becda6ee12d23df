/*
 * Shows a string-array resource as a 120dp-wide popup list and turns each tap into one
 * AddMenuListener call. It routes the tap by comparing the tapped item's text with known string
 * resources. The window is built once, on the first show, and both show methods reuse it
 * afterwards. The menu resource therefore counts only if setMenu is called before that first show.
 * A listener set at any time is used, because dispatch reads the field at tap time.
 */
package app.study.mobile.main.popup;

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

/**
 * The collection's "add" menu: a popup list of the items of a string array; a tapped item reaches
 * the {@link AddMenuListener} method that its text names.
 */
public class AddMenuPopup {

    private final Context context;
    /**
     * This default array is used unless setMenu supplies another. It is read only inside create().
     */
    private int menuRes = R.array.home_popup_Add;
    private AddMenuListener listener;
    /**
     * Stays null until the first show. From then on both show methods reuse the same window.
     */
    private PopupWindow popupWindow;

    public AddMenuPopup(Context context) {
        this.context = context;
    }

    public void setMenu(int menuRes) {
        this.menuRes = menuRes;
    }

    public void setOnMenuClickListener(AddMenuListener listener) {
        this.listener = listener;
    }

    private PopupWindow create() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.group_popupwindow, null);
        popupWindow = new PopupWindow(contentView, DisplayUtils.dpToPx(context, 120f), ViewGroup.LayoutParams.WRAP_CONTENT);
        // The array is read once, so later calls to setMenu do not change a window that already
        // exists.
        final String[] items = context.getResources().getStringArray(menuRes);
        ListView listView = (ListView) contentView.findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(context, R.layout.group_popupwindow_item, R.id.home_tv, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes before dispatch. A tap therefore dismisses the menu even when
                // no listener is set or the text matches no action.
                popupWindow.dismiss();
                if (listener != null) {
                    // The tapped row's text is looked up by position in the same array the adapter
                    // shows.
                    dispatch(items[position]);
                }
            }
        });
        // Gives the window a background. Older platform versions need one before
        // setOutsideTouchable lets an outside touch dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    /**
     * The first matching branch wins. Text that matches none of these strings, such as an array
     * item with no known action, calls nothing.
     */
    private void dispatch(String item) {
        if (is(item, R.string.create_folder)) {
            listener.onCreateFolder();
        } else if (is(item, R.string.create_folder_subject)) {
            listener.onCreateSubject();
        } else if (is(item, R.string.create_course)) {
            listener.onCreateCourse();
        } else if (is(item, R.string.create_group)) {
            listener.onCreateGroup();
        } else if (is(item, R.string.create_resource)) {
            listener.onAddResource();
        } else if (is(item, R.string.edit_resources)) {
            listener.onEditResources();
        } else if (is(item, R.string.tab_personal)) {
            listener.onSwitchMode();
        } else if (is(item, R.string.to_scan)) {
            listener.onScan();
        } else if (is(item, R.string.inviteCode_title)) {
            listener.onInvitationCode();
        } else if (is(item, R.string.app_market_title)) {
            listener.onAppMarket();
        } else if (is(item, R.string.add_menu_study_room)) {
            listener.onStudyRoom();
        } else if (is(item, R.string.menu_book_room_transfer)) {
            listener.onShareStudyRoom();
        }
    }

    /**
     * Compares the item with the resource string in the current locale. The array and these
     * strings must therefore resolve to identical text.
     */
    private boolean is(String item, int textRes) {
        return context.getString(textRes).equals(item);
    }

    /** Opens the menu at the top right of the screen, above the anchor's window. */
    public void showAtTop(View anchor) {
        if (popupWindow == null) {
            create();
        }
        // Pins the window to the screen's top-right corner, 5dp from the right edge and 64dp from
        // the top, whatever the anchor's own position.
        popupWindow.showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP,
                DisplayUtils.dpToPx(context, 5f), DisplayUtils.dpToPx(context, 64f));
        PopupManager.getInstance().addPopup(popupWindow);
    }

    /** Opens the menu below the anchor. */
    public void showAsDropDown(View anchor) {
        if (popupWindow == null) {
            create();
        }
        popupWindow.showAsDropDown(anchor);
        PopupManager.getInstance().addPopup(popupWindow);
    }
}
