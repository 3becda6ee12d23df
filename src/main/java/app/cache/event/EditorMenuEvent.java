/*
 * Event object that carries an activity and a menu JSON string; both are set only by the
 * constructor.
 */
package app.cache.event;

import android.app.Activity;

/**
 * 编辑器页面请求在宿主界面弹出菜单，menuJson 为菜单项列表。
 */
public class EditorMenuEvent {
    private Activity activity;
    private String menuJson;

    public Activity getActivity() {
        return activity;
    }

    public String getMenuJson() {
        return menuJson;
    }

    public EditorMenuEvent(Activity activity, String menuJson) {
        this.activity = activity;
        this.menuJson = menuJson;
    }
}
