/*
 * Builds popup menus as vertical lists of text rows, each tied to a MenuListener call. Each create
 * method makes a fresh Builder, adds rows in display order according to its flags, and returns the
 * window from build for the caller to show. A tapped row dismisses the window and then runs its
 * action. Every close, including a tap outside, reports onDismiss.
 */
package app.note.menu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.note.NoteBook;

/**
 * The "more" menu of the note list: what can be made or done in the root or in a notebook. Each
 * row calls its {@link MenuListener} method and closes the menu.
 */
public class NoteBookMenu {
    /**
     * Read when a row is tapped or the menu closes, not when rows are built, so it can be set or
     * replaced after a menu is created.
     */
    private MenuListener menuListener;

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /** The menu of the root list. */
    public PopupWindow createMenu(Activity activity, boolean hasData) {
        Builder builder = new Builder(activity);
        builder.add("新建笔记", () -> menuListener.onCreateNote());
        builder.add("新建文件夹", () -> menuListener.onCreateNoteBook());
        builder.add("从模板新建", () -> menuListener.onCreateFromTemplate());
        // Without data the batch-edit and sort rows are left out: an empty root list gets three
        // rows, otherwise five.
        if (hasData) {
            builder.add("批量编辑", () -> menuListener.onBatchEdit());
            builder.add("排序", () -> menuListener.sort());
        }
        return builder.build();
    }

    /** The menu inside a notebook: its own edit, share and settings rows when allowed. */
    public PopupWindow createMenu(Activity activity, boolean editable, boolean sharable, boolean isRoot,
                                  NoteBook noteBook, boolean hasData) {
        Builder builder = new Builder(activity);
        builder.add("新建笔记", () -> menuListener.onCreateNote());
        // A null notebook counts as allowing sub-notebooks; only an operable value of exactly 0
        // hides the new-notebook row.
        if (noteBook == null || noteBook.getOperable() != 0) {
            builder.add("新建文件夹", () -> menuListener.onCreateNoteBook());
        }
        if (editable) {
            builder.add("编辑文件夹", () -> menuListener.onEditNoteBook());
        }
        // The share row needs both flags, so a sharable notebook below the root gets none.
        if (sharable && isRoot) {
            builder.add("分享", () -> menuListener.onShare());
        }
        if (hasData) {
            builder.add("批量编辑", () -> menuListener.onBatchEdit());
            builder.add("排序", () -> menuListener.sort());
        }
        // Settings is always the last row. Example: an editable, non-sharable notebook with data
        // and a nonzero operable value gets six rows: new note, new notebook, edit notebook, batch
        // edit, sort, settings.
        builder.add("设置", () -> menuListener.onSettings());
        return builder.build();
    }

    /** The menu of the list of what others share. */
    public PopupWindow createSharedMenu(Activity activity) {
        Builder builder = new Builder(activity);
        builder.add("新建笔记", () -> menuListener.onCreateNote());
        builder.add("新建文件夹", () -> menuListener.onCreateNoteBook());
        return builder.build();
    }

    /**
     * Collects rows into one LinearLayout and wraps it in one PopupWindow; window is set only in
     * build, so all rows must be added first and each Builder serves one menu.
     */
    private class Builder {
        private final Activity activity;
        private final LinearLayout content;
        private PopupWindow window;

        Builder(Activity activity) {
            this.activity = activity;
            content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setBackgroundColor(Color.WHITE);
        }

        void add(String text, final Runnable action) {
            TextView item = new TextView(activity);
            // 12dp converted to pixels for the screen's density, doubled horizontally: at density
            // 2.0 a row gets 24px above and below and 48px at the sides.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, activity.getResources().getDisplayMetrics());
            item.setPadding(padding * 2, padding, padding * 2, padding);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setTextColor(0xFF333333);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setText(text);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss notifies the dismiss listener, so onDismiss reaches the listener
                    // before the row's action runs.
                    if (window != null) {
                        window.dismiss();
                    }
                    // With no listener set, a tap only closes the menu.
                    if (menuListener != null) {
                        action.run();
                    }
                }
            });
            content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        PopupWindow build() {
            // The true argument makes the popup focusable, so it takes touches and the back key;
            // with outside touches enabled and a background set, a tap outside closes it.
            window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setOutsideTouchable(true);
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (menuListener != null) {
                        menuListener.onDismiss();
                    }
                }
            });
            return window;
        }
    }

    /** What the menu's rows do. */
    public interface MenuListener {
        void onShare();

        void onCreateNote();

        void onEditNoteBook();

        void onCreateNoteBook();

        void onBatchEdit();

        void onCreateFromTemplate();

        void onSettings();

        void sort();

        void onImport();

        void onExport();

        void onDismiss();
    }
}
