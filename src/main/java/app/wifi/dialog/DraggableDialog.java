/*
 * Lets the user drag a dialog downward and close it by releasing far enough. dispatchTouchEvent
 * sends down, move and up events to three helpers, which share viewDragging and startY. A down
 * event resets that state. Move events shift the window's decor view once the downward travel
 * passes twice the window touch slop. An up event either dismisses the dialog or snaps it back.
 * Subclasses supply the height on which the close threshold is based.
 */
package app.wifi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.elnoren.mobile.R;

/**
 * <p>
 * DraggableDialog 可向下拖动关闭的弹窗，关闭阈值基于子类提供的高度计算
 * </p>
 */
public abstract class DraggableDialog extends Dialog {

    /**
     * 标识用户有没有开始手势拖动窗口
     */
    public boolean viewDragging = false;

    /**
     * 滑动开始时Y坐标
     */
    public float startY;

    /**
     * Base for the close threshold; onDragEnd compares the drag distance with one sixth of this
     * value.
     */
    public abstract int getContentHeight();

    public DraggableDialog(@NonNull Context context) {
        super(context, R.style.abnormal_dialog_style);
    }

    public DraggableDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onDragStart(ev);
                break;
            case MotionEvent.ACTION_UP:
                onDragEnd(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                onDragMove(ev);
                break;
        }
        // Once dragging, short-circuiting skips super, so content views stop getting events. The
        // up event that ends a drag is also withheld, since viewDragging is still true.
        return viewDragging || super.dispatchTouchEvent(ev);
    }

    /**
     * 拖动开始，重置拖动状态并记录起始Y坐标
     */
    private void onDragStart(MotionEvent ev) {
        viewDragging = false;
        startY = ev.getY();
    }

    /**
     * 手指移动，正在拖动或下移超过阈值时窗口跟随手指移动，并进入拖动状态
     */
    private void onDragMove(MotionEvent ev) {
        float dragDeltaY = ev.getY() - startY;
        // A drag starts only downward; with a scaled slop of 16, the finger must move 32 down
        // first. After that, every move follows the finger.
        if (viewDragging || dragDeltaY >= 2 * ViewConfiguration.get(getContext()).getScaledWindowTouchSlop()) {
            if (getWindow() == null) {
                return;
            }
            // Clamps upward moves so the window never rises above its resting position.
            if (dragDeltaY <= 0) {
                getWindow().getDecorView().setY(0);
            } else {
                getWindow().getDecorView().setY(dragDeltaY);
            }
            viewDragging = true;
        }
    }

    /**
     * 拖动结束，评估拖动是否达到1/6规则，弹窗被拖到高度1/6位置释放手势可以关闭窗口，否则弹窗弹回
     */
    private void onDragEnd(MotionEvent ev) {
        // A tap or short move never offset the window, so there is nothing to settle.
        if (!viewDragging) {
            return;
        }
        // The threshold uses integer division. For example, a content height of 900 closes the
        // dialog after a downward drag of 150 or more. Anything less snaps it back to 0.
        if (ev.getY() - startY >= getContentHeight() / 6) {
            dismiss();
        } else {
            if (getWindow() == null) {
                return;
            }
            getWindow().getDecorView().setY(0);
        }
    }
}
