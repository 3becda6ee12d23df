/*
 * Builds a popup column of tappable text rows from any list and shows it below an anchor. setItems
 * and its aliases init, setup and show(Context, List) create a new window, then fill it through
 * updateItems. updateItems can later replace the rows in that same window. Every show and showAt
 * variant ends in the four-argument showAt, which does nothing before setItems or while the list
 * is empty. A tap reports the row's text and leaves the menu open.
 */
package app.common.widget;

import android.content.Context;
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
 * The action-sheet menu of the toolbars' "more" buttons: a column of text items in a popup by an
 * anchor. setItems (init, setup, show(Context, List)) gives the items, showAt places the menu, a
 * tap reports the item's text to the {@link ActionSheetItemListener}.
 */
public class PopupMenu {

    /** Callers implement one of the two; a tap calls onItemSelected, which hands on to onItemClick. */
    public interface ActionSheetItemListener {
        /**
         * A listener that overrides only onItemClick still hears taps through this default. One
         * that overrides onItemSelected decides for itself whether onItemClick runs.
         */
        default void onItemSelected(String item) {
            onItemClick(item);
        }

        default void onItemClick(String item) {
        }
    }

    private Context context;
    private PopupWindow popupWindow;
    private LinearLayout content;
    private ActionSheetItemListener itemListener;
    private final List<String> items = new ArrayList<>();

    public PopupMenu setItems(Context context, List<?> list) {
        this.context = context;
        // Each call replaces the window and the content; the earlier ones are no longer referenced
        // here.
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        updateItems(list);
        return this;
    }

    public PopupMenu init(Context context, List<?> list) {
        return setItems(context, list);
    }

    public PopupMenu setup(Context context, List<?> list) {
        return setItems(context, list);
    }

    public PopupMenu show(Context context, List<?> list) {
        return setItems(context, list);
    }

    /** Replaces the items; before setItems the list is only kept. */
    public void updateItems(List<?> list) {
        items.clear();
        if (list != null) {
            for (Object item : list) {
                // String.valueOf turns each element into its text, so a null element shows as
                // "null" and a number as its digits.
                items.add(String.valueOf(item));
            }
        }
        // Before setItems there is no content and no context for dp, so only the list is stored.
        // setItems later fills the menu from its own argument, not from this list.
        if (content == null) {
            return;
        }
        // The old rows are removed first, so repeated calls replace the rows rather than add to
        // them.
        content.removeAllViews();
        int padH = dp(20);
        int padV = dp(12);
        for (final String item : items) {
            TextView view = new TextView(context);
            view.setText(item);
            view.setTextColor(Color.parseColor("#333333"));
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            view.setPadding(padH, padV, padH, padV);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        // The listener is read at tap time, so one set after the rows are built
                        // still hears taps.
                        itemListener.onItemSelected(item);
                    }
                }
            });
            content.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private int dp(int v) {
        // Uses the context stored by setItems. updateItems calls this only once content exists,
        // and setItems sets the content together with the context.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
    }

    public List<String> getItems() {
        return items;
    }

    public void setItemListener(ActionSheetItemListener listener) {
        this.itemListener = listener;
    }

    public void setOnItemClickListener(ActionSheetItemListener listener) {
        // Sets the same field as setItemListener, so whichever runs last wins.
        this.itemListener = listener;
    }

    /** Shows the menu below the anchor; gravity (e.g. RIGHT|TOP) aligns it with the anchor. */
    public void showAt(View anchor, int gravity) {
        showAt(anchor, gravity, 0, 0);
    }

    public void showAt(View anchor, int gravity, int xOff, int yOff) {
        // The check is on items, not on the built rows, so an empty list never shows the window.
        if (popupWindow == null || anchor == null || items.isEmpty()) {
            return;
        }
        popupWindow.showAsDropDown(anchor, xOff, yOff, gravity);
    }

    public void show(View anchor, int gravity) {
        showAt(anchor, gravity, 0, 0);
    }

    public void show(View anchor, int gravity, int xOff, int yOff) {
        showAt(anchor, gravity, xOff, yOff);
    }

    public void showAtAnchor(View anchor, int gravity, int xOff, int yOff) {
        showAt(anchor, gravity, xOff, yOff);
    }

    public void showAtLocation(View anchor, int gravity, int xOff, int yOff) {
        showAt(anchor, gravity, xOff, yOff);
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
