/*
 * Builds a two-item action sheet for a chapter page and forwards the user's pick to an
 * ActionListener. show() creates a fresh popup from items(), and the popup's item callback
 * dismisses it before onItem() matches the chosen label against the same two string resources. The
 * listener may be set any time before an item is picked; with none set, a pick only closes the
 * sheet. dismiss() closes the popup last shown.
 */
package app.main.course.data.online;

import android.app.Activity;
import android.view.View;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

import app.common.widget.ActionSheetPopup;

/**
 * The share menu of a chapter page: send the chapter as a course notice, or open it on the web.
 * Shown under the toolbar's right action.
 */
public class OnlineMenu {

    public interface ActionListener {
        void onNoticeSelected();

        void onWebSelected();
    }

    private final Activity activity;
    private final CToolbar toolbar;
    private ActionListener listener;
    private ActionSheetPopup popup;

    public OnlineMenu(Activity activity, CToolbar toolbar) {
        this.activity = activity;
        this.toolbar = toolbar;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Labels come from string resources so onItem can compare the picked text with them; the order
     * here is the order in the sheet.
     */
    public List<String> items() {
        List<String> items = new ArrayList<>();
        items.add(activity.getString(R.string.online_menu_notice));
        items.add(activity.getString(R.string.online_menu_web));
        return items;
    }

    /** Routes a chosen item to the listener. */
    void onItem(String item) {
        if (listener == null) {
            return;
        }
        // Matching is by label text, so a label that equals neither resource is ignored.
        if (item.equals(activity.getString(R.string.online_menu_notice))) {
            listener.onNoticeSelected();
        } else if (item.equals(activity.getString(R.string.online_menu_web))) {
            listener.onWebSelected();
        }
    }

    public void show() {
        // Each show() builds a new popup; the field keeps only the latest one for dismiss().
        popup = new ActionSheetPopup();
        popup.create(activity, items());
        popup.setItemListener(new ActionSheetPopup.ActionSheetItemListener() {
            @Override
            public void onItemSelected(String item) {
                popup.dismiss();
                onItem(item);
            }
        });
        // Anchors to the toolbar's right action when there is one, otherwise to the window's decor
        // view.
        View anchor = toolbar != null && toolbar.getRightAction() != null ? toolbar.getRightAction() : activity.getWindow().getDecorView();
        popup.show(anchor, android.view.Gravity.RIGHT | android.view.Gravity.TOP);
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
    }
}
