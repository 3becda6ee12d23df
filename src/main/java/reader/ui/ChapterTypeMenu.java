/*
 * Shows a screen-covering popup at the bottom for choosing a sub-chapter or a course chapter, and
 * reports the choice through ChapterTypeListener. Each call to show inflates a new layout and
 * PopupWindow, wires the taps and registers the window with PopupManager. Every tap handler checks
 * the listener at tap time, and onDismiss fires whenever the popup closes.
 */
package reader.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.libhtmleditor.R;

import app.base.popup.PopupManager;

public class ChapterTypeMenu {
    private final Context context;
    private View anchorView;

    /**
     * The listener is read when a tap happens, not when show runs, so it may be set or changed
     * after show.
     */
    public void setListener(ChapterTypeListener listener) {
        this.listener = listener;
    }

    private ChapterTypeListener listener;

    public ChapterTypeMenu(View anchorView, Context context) {
        this.anchorView = anchorView;
        this.context = context;
    }

    public void show() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_select_chapter_type_window, null);
        // Match-parent in both directions, so the window covers the screen, and a tap on
        // rlContainer dismisses it.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView subChapterView = contentView.findViewById(R.id.tvSubChapter);
        contentView.findViewById(R.id.rlContainer).setOnClickListener(v -> popupWindow.dismiss());
        // Without a listener, the two choice taps and the cancel tap do nothing, and the popup
        // closes only through the container or an outside touch.
        subChapterView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSubChapter();
                // The listener runs before dismiss, so onSubChapter reaches it before onDismiss.
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.tvCourseChapter).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCourseChapter();
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.tvCancel).setOnClickListener(v -> {
            if (listener != null) {
                if (listener != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // Fires for every way the popup closes, including right after a choice.
        popupWindow.setOnDismissListener(() -> {
            if (listener != null) {
                listener.onDismiss();
            }
        });
        popupWindow.setOutsideTouchable(true);
        // A background drawable together with outside-touchable and focusable lets touches outside
        // the content close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        // Hands the window to PopupManager.
        PopupManager.getInstance().addPopupWindow(popupWindow);
    }

    public interface ChapterTypeListener {
        public void onSubChapter();

        public void onCourseChapter();

        public void onDismiss();
    }
}
