/*
 * Wipes per-user local state and then turns every feature in the app config back on. The wipe
 * covers both contact-group tables, several in-memory caches and counters, and one stored
 * preference. initAsync logs the chat manager out on the caller's thread and runs the same wipe on
 * a new thread. initSync runs the wipe on whatever thread calls it.
 */
package app.init;

import android.content.Context;

import com.elnoren.mobile.chat.manager.ConversationFolderManager;

import app.contacts.ContactManager;
import app.contacts.dao.PersonGroupDao;
import app.contacts.dao.PersonInGroupDao;
import app.util2.SharedPrefs;
import app.note.detail2.ShareDynamicListFragment;
import app.note.sync.NotebookCountCache;
import app.service.config.AppConfigManager;
import app.video.upload.ChatManager;
import app.video.upload.ClassCourseCache;
import app.video.upload.MessageSpeciesManager;
import app.video.upload.UnreadCounter;
import contact.repository.AttentionManager;

public class AppInitializer {
    /**
     * 异步初始化，会在子线程中调用 {@link #initSync(Context)}
     */
    public static void initAsync(Context context) {
        // Only the application context is handed to the background thread, so the thread does not
        // keep a caller such as an Activity alive.
        Context appContext = context.getApplicationContext();

        // Logout is called before the thread starts, so it is invoked before any cache clearing
        // begins.
        ChatManager.getInstance(appContext).logout();
        new Thread(new Runnable() {
            @Override
            public void run() {
                initSync(appContext);
            }
        }).start();
    }

    /**
     * 同步初始化
     */
    public static void initSync(Context context) {
        PersonGroupDao.getInstance(context).deleteAll();
        PersonInGroupDao.getInstance(context).deleteAll();
        ConversationFolderManager.clearCache();

        ClassCourseCache.getInstance(context).clearCache();
        MessageSpeciesManager.reset();
        ContactManager.resetCache();
        AttentionManager.getInstance(context).clearItems();
        NotebookCountCache.getInstance().clear();
        UnreadCounter.getInstance().clearAllUnread();
        SharedPrefs.removeKey(context, ShareDynamicListFragment.KEY_LATEST_INSERT_NOTE);
        // 功能配置
        AppConfigManager.getInstance(context).enableAllFeatures();
    }
}
