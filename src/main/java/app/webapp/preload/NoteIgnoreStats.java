/*
 * Records one preloadNoteIgnore analytics event through MobclickAgent, using the application held
 * by AppManager.
 */
package app.webapp.preload;

import com.umeng.analytics.MobclickAgent;

import app.lifecycle.AppManager;

public class NoteIgnoreStats {

    public static void reportNoteIgnore() {
        MobclickAgent.onEvent(AppManager.getInstance().getApp(), "preloadNoteIgnore");
    }
}
