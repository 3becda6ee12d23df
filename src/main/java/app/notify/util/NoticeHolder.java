/*
 * Keeps three DAO references in public static fields, so whoever assigns them shares them
 * process-wide.
 */
package app.notify.util;

import android.app.Activity;

import notice.db.FolderDao;
import notice.db.NoticeInfoDao;
import notice.db.NoticeDao;

public class NoticeHolder {

    public static NoticeInfoDao noticeService;
    public static NoticeDao noticeCache;
    public static FolderDao noticeDispatcher;

    public static void bindActivity(Activity activity) {

    }
}
