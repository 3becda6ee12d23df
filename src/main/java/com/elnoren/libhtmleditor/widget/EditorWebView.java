/*
 * Extends WebView so that clicks on the paste items of its text selection menu go through hooks
 * that record which kind of paste was chosen. Both startActionMode overrides store the callback,
 * and the typed overload first hides every menu group except the copy group. Both then pass the
 * mode to setupPasteMenuItems, which rewires the paste items and remembers the mode. isPasteNormal
 * reports whether the last handled paste was an ordinary paste (true) or paste as plain text
 * (false), and finishActionMode ends the remembered mode.
 */
package com.elnoren.libhtmleditor.widget;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import app.cache.Clearable;

public class EditorWebView extends WebView {
    public static final int ID_PASTE_AS_PLAIN_TEXT = android.R.id.pasteAsPlainText;
    public static final int ID_PASTE = android.R.id.paste;
    /**
     * Its clear is called each time an action mode is set up.
     */
    public Clearable dragTouchListener;
    /**
     * The latest callback passed to startActionMode; the rewired paste items forward clicks to
     * whichever callback was stored last.
     */
    public ActionMode.Callback callback;
    public ActionMode actionMode;
    public boolean flagPending = false;
    /**
     * Starts false, so before any paste click it reports paste as plain text.
     */
    public boolean pasteNormal = false;

    public EditorWebView(Context context) {
        this(context, null);
    }

    public EditorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isXiaomiDevice() {
        boolean xiaomiDevice = false;
        try {
            String main_board = Build.BRAND;//品牌
            String known_mi = "xiaomi";//小米品牌
            if (TextUtils.equals(known_mi, main_board.toLowerCase())) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xiaomiDevice;
    }

    public void setDragTouchHelperLisenter(Clearable lisenter) {
        this.dragTouchListener = lisenter;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        this.callback = callback;
        ActionMode mode = super.startActionMode(callback);
        return setupPasteMenuItems(mode);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        this.callback = callback;
        ActionMode mode = super.startActionMode(callback, type);
        if (mode != null && mode.getMenu() != null) {
            hideNonCopyItems(mode.getMenu());
        }
        return setupPasteMenuItems(mode);
    }

    /**
     * Items are matched by visible title against the platform's paste strings, so every other item
     * keeps its default behaviour. Each rewired listener sets pasteNormal before forwarding to the
     * stored callback, so the callback can already read it. It then closes the mode and returns
     * true to consume the click. A null mode is returned unchanged and not stored.
     */
    public ActionMode setupPasteMenuItems(ActionMode mode) {
        if (dragTouchListener != null) {
            dragTouchListener.clear();
        }
        if (mode != null) {
            Menu menu = mode.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (TextUtils.equals(item.getTitle().toString(), getContext().getString(android.R.string.paste))) {
                    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            pasteNormal = true;
                            callback.onActionItemClicked(actionMode, menuItem);
                            finishActionMode();
                            return true;
                        }
                    });
                } else if (TextUtils.equals(item.getTitle().toString(), getContext().getString(android.R.string.paste_as_plain_text))) {
                    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            pasteNormal = false;
                            callback.onActionItemClicked(actionMode, menuItem);
                            finishActionMode();
                            return true;
                        }
                    });
                }
            }
            this.actionMode = mode;
        }
        return mode;
    }

    public boolean isPasteNormal() {
        return pasteNormal;
    }

    /**
     * The field is nulled after finishing, so a second call does nothing.
     */
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    /**
     * Takes the group of the first item titled with the platform copy string and hides every other
     * group; a menu with no such item is left as it is. Any exception is printed, and groups
     * hidden before it stay hidden.
     */
    private void hideNonCopyItems(Menu menu) {
        try {
            //Find Copy Item Group Id
            int copyGroupId = -1;
            for (int index = 0; index < menu.size(); index++) {
                MenuItem menuItem = menu.getItem(index);
                if (menuItem != null && menuItem.getTitle() != null) {
                    if (menuItem.getTitle().toString().equals(getContext().getString(android.R.string.copy))) {
                        copyGroupId = menuItem.getGroupId();
                        break;
                    }
                }
            }
            //If have copy items, hide other items
            if (copyGroupId != -1) {
                for (int index = 0; index < menu.size(); index++) {
                    MenuItem menuItem = menu.getItem(index);
                    if (menuItem != null) {
                        if (menuItem.getGroupId() != copyGroupId) {
                            menu.setGroupVisible(menuItem.getGroupId(), false);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
