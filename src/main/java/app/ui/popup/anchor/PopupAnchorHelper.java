package app.ui.popup.anchor;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Shows a popup right below its anchor. A popup that fills the height is cut to the space under
 * the anchor, so it does not cover the anchor on Android 7 and later.
 */
public class PopupAnchorHelper {

    public static void show(Context context, View anchor, PopupWindow popupWindow) {
        if (popupWindow.getHeight() == ViewGroup.LayoutParams.MATCH_PARENT) {
            Rect visible = new Rect();
            anchor.getGlobalVisibleRect(visible);
            int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
            popupWindow.setHeight(Math.max(0, screenHeight - visible.bottom));
        }
        popupWindow.showAsDropDown(anchor);
    }

    public static void showAtAnchor(Context context, View anchor, PopupWindow popupWindow) {
        show(context, anchor, popupWindow);
    }
}
