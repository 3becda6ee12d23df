/*
 * Splits a toolbar action click into one hook per action view by comparing the target with each
 * action view by identity. Each hook does nothing until a subclass overrides it.
 */
package app.widget;

import android.view.View;

import com.elnoren.library.widget.CToolbar;

public class ToolbarClickAdapter implements CToolbar.ToolbarActionListener {
    @Override
    public void onActionClick(CToolbar toolbar, View target) {
        // The first match wins, and a view that is none of the four is ignored.
        if (target == toolbar.getLeftAction()) {
            onLeftActionClick(toolbar, target);
        } else if (target == toolbar.getLeftAction2()) {
            onLeftAction2Click(toolbar, target);
        } else if (target == toolbar.getRightAction()) {
            onRightActionClick(toolbar, target);
        } else if (target == toolbar.getRightAction2()) {
            onRightAction2Click(toolbar, target);
        }
    }

    public void onRightAction2Click(CToolbar toolbar, View right2) {
    }

    public void onRightActionClick(CToolbar toolbar, View right) {
    }

    public void onLeftAction2Click(CToolbar toolbar, View left) {
    }

    public void onLeftActionClick(CToolbar toolbar, View left) {
    }

}
