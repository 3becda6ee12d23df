package lib.app.mobile.group;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import java.util.Arrays;

import app.base2.ToolbarPopup;

/**
 * Long-press menu of an attachment in a topic: the given items in a toolbar popup over the
 * attachment (below it when there is no room above); a tap closes it and reports the item's text.
 */
public class AttachmentMenuPopup {

    public OnItemSelectedListener listener;

    /** maxWidthDp: the items are short words; the popup sizes itself to them. */
    public void show(Context context, View anchor, String[] items, int maxWidthDp) {
        ToolbarPopup popup = new ToolbarPopup().setItems(context, Arrays.asList(items), new ToolbarPopup.ItemClickListener() {
            @Override
            public void onItemClick(PopupWindow popupWindow, String item) {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onItemSelected(item);
                }
            }
        });
        popup.showPopup(context, anchor);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(String item);
    }
}
