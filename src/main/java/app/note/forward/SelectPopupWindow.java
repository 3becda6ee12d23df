package app.note.forward;

import android.view.View;
import android.widget.PopupWindow;

/** Full-screen popup for choosing where to forward (recent targets, notes, groups). */
public class SelectPopupWindow extends PopupWindow {

    public SelectPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }
}
