/*
 * Builds a popup column of tappable text rows from a list of strings and shows it under an anchor
 * view. create must run before show; show before create does nothing. Running create again builds
 * a new window and new rows from the new list. A tap only reports the item's text to the listener
 * and leaves the menu open.
 */
package app.common.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A small menu of text items shown by an anchor (e.g. the toolbar's "+" button). create() builds
 * it, show() places it, a tap reports the item's text to the {@link ActionSheetItemListener}.
 */
public class ActionSheetPopup {

    public interface ActionSheetItemListener {
        void onItemSelected(String item);
    }

    private PopupWindow popupWindow;
    private ActionSheetItemListener itemListener;
    /**
     * A copy of the list passed to create, so later changes to the caller's list do not reach the
     * menu.
     */
    private final List<String> items = new ArrayList<>();

    public void create(Activity activity, List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        int padH = dp(activity, 20);
        int padV = dp(activity, 12);
        // Each row captures its own item through the final loop variable. The listener is read at
        // tap time, so one set after create still hears taps.
        for (final String item : items) {
            TextView view = new TextView(activity);
            view.setText(item);
            view.setTextColor(Color.parseColor("#333333"));
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            view.setPadding(padH, padV, padH, padV);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onItemSelected(item);
                    }
                }
            });
            content.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The window is focusable, has a background and accepts outside touches, so a tap outside
        // it or the back key closes it.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
    }

    private static int dp(Activity a, int v) {
        // Converts dp to pixels for the screen. 20 dp on a density-2 screen gives 40 px, and the
        // cast truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, a.getResources().getDisplayMetrics());
    }

    public void setItemListener(ActionSheetItemListener listener) {
        this.itemListener = listener;
    }

    public List<String> getItems() {
        // Returns the live list. Editing it does not rebuild the rows; only create does.
        return items;
    }

    /** Shows the menu below the anchor; gravity (e.g. RIGHT|TOP) aligns it with the anchor. */
    public void show(View anchor, int gravity) {
        if (popupWindow == null || anchor == null) {
            return;
        }
        popupWindow.showAsDropDown(anchor, 0, 0, gravity);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
