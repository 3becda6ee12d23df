/*
 * Gives a WebView control over the touch gestures it shares with its parent, and customises the
 * menu shown when text is selected. A caller sets horizontalScrollState through
 * setHorizontalScrollState. While that state is positive, onTouchEvent stops the parent from
 * taking move events, and it goes back to 0 on up or cancel. startActionMode keeps the new mode,
 * reduces its menu to the copy item's group, adds items that OperationCallback turns on, and
 * clears the drag helper. refreshActionMode applies the copy filtering again, but only while the
 * helper is dragging.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.elnoren.mobile.R;

import app.net.http2.DisplayUtils;
import app.log.Logger;
import app.note.detail2.WebViewDragHelper;
import app.note.editor.HtmlEditorBridge;
import app.widget.ToastUtils2;

public class NoteDetailWebView extends WebView implements HtmlEditorBridge.ScrollStateWebView {
    public WebViewDragHelper dragTouchHelper;
    public float downY = 0;
    public float downX = 0;
    /**
     * A value of 0 lets the parent intercept, any positive value keeps move events here, and 2
     * keeps every move whatever its direction.
     */
    public int horizontalScrollState; //0:不受控制

    public OperationCallback operationCallback;
    public ActionMode actionMode = null;
    public NoteDetailWebView(Context context) {
        this(context,null);
    }


    public NoteDetailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns true only when a helper is set and that helper reports that it is dragging.
     */
    public boolean isDragTouchEnabled() {
        return dragTouchHelper != null && dragTouchHelper.isDragging();
    }

    public void refreshActionMode() {
        if (actionMode != null && isDragTouchEnabled()) {
            compatMiuiCopyMenu(actionMode);
        }
    }

    /**
     * Returns the x position of the last down event, not a distance.
     */
    public float getDistance_X() {
        return downX;
    }

    public float getDistance_Y() {
        return downY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction()==MotionEvent.ACTION_DOWN){
            downY = event.getY();
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            if (horizontalScrollState > 0) {
                // A move is kept when the sideways travel times 1.5 is more than the vertical
                // travel: dx 30 and dy 40 give 45 > 40, so it is kept, while dy 50 lets the parent
                // take it. A move under 5dp of vertical travel is also kept.
                if (horizontalScrollState == 2 || (Math.abs(event.getX() - downX) * 1.5 > Math.abs(event.getY() - downY))
                        || Math.abs(event.getY() - downY) < DisplayUtils.dp2px(getContext(), 5.0f)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // The result from super is ignored, because the event has been claimed either
                    // way.
                    super.onTouchEvent(event);
                    return true;
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            getParent().requestDisallowInterceptTouchEvent(false);
            // The state is cleared so each new gesture starts without control, and the caller must
            // set it again.
            horizontalScrollState = 0;
        }
        return super.onTouchEvent(event);

    }

    public void setDragTouchHelper(WebViewDragHelper dragTouchHelper) {
        this.dragTouchHelper = dragTouchHelper;
    }

    @Override
    public void setHorizontalScrollState(int state) {
        horizontalScrollState = state;
        // Interception is blocked at once, before the next move event arrives.
        if (horizontalScrollState > 0) {
            //0代表不受控制
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    public void setOnOperationCallback(OperationCallback callback) {
        this.operationCallback = callback;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        // The mode is stored so refreshActionMode and the menu listeners can reach it, and it may
        // be null.
        actionMode = super.startActionMode(callback, type);
        if (null != actionMode && null != actionMode.getMenu()) {
            compatMiuiCopyMenu(actionMode);
            addCustomMenuItems(actionMode);
        }
        if (dragTouchHelper != null) {
            dragTouchHelper.clear();
        }
        return actionMode;
    }

    private void addCustomMenuItems(ActionMode actionMode) {
        if (actionMode == null || actionMode.getMenu() == null) return;

        Menu menu = actionMode.getMenu();
        // Starting at 1 puts new items after the existing ones: a highest order of 5 gives the
        // to-do item 6 and report 7. If the to-do item is off, report still gets maxOrder + 1.
        int maxOrder = 1;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item != null) {
                maxOrder = Math.max(maxOrder, item.getOrder());
            }
        }

        if (operationCallback != null) {

            if (operationCallback.isDaibanEnabled()) {
                maxOrder++;
                // Both added items use id 0, so only their listeners tell them apart.
                MenuItem daibanMenuItem = menu.add(0, 0, maxOrder, R.string.add_daiban);
                daibanMenuItem.setOnMenuItemClickListener(item -> {
                    operationCallback.onAddDaiban();
                    // Finishing the mode closes the selection menu after the callback runs.
                    actionMode.finish();
                    return true;
                });
            }

            if (operationCallback.isReportEnabled()) {
                MenuItem reportMenuItem = menu.add(0, 0, maxOrder + 1, R.string.topic_Report);
                reportMenuItem.setOnMenuItemClickListener(item -> {
                    operationCallback.onReport();
                    actionMode.finish();
                    return true;
                });
            }
        }
    }

    /**
     * Finds the item whose title equals the system copy string and gives it a toast listener. That
     * listener returns false, so the normal copy still runs. Every other group is then hidden. If
     * no copy item is found, the menu stays as it is, and an exception is printed, which may leave
     * the menu half changed.
     */
    private void compatMiuiCopyMenu(ActionMode mode) {
        try {
            Logger.info("NoteDetailWebView", "compatMIUI...");
            Menu menu = mode.getMenu();
            int groupid = -1;
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item != null) {
                    if (item.getTitle() != null && item.getTitle().toString().equals(getContext().getString(
                            android.R.string.copy))) {
                        groupid = item.getGroupId();
                        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                ToastUtils2.showToast(getContext(), R.string.copy_success_tip);
                                return false;
                            }
                        });
                        break;
                    }
                }
            }
            if (groupid != -1) {
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (item != null && item.getGroupId() != groupid) {
                        // Hiding works on whole groups, so items that share the copy item's group
                        // stay visible.
                        menu.setGroupVisible(item.getGroupId(), false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The enable flags are read each time a selection menu is built.
     */
    public interface OperationCallback {
        void onAddDaiban();

        boolean isDaibanEnabled();

        void onReport();

        boolean isReportEnabled();
    }
}
