package lib.app.reminder.data;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.base.AppContext;
import com.elnoren.study.account.AccountManager;

/**
 * Shared values of the reminder box: whose reminders are shown (the signed-in account's uid), the
 * folder of its pictures, the time format, and how far ahead a new reminder is set by default.
 */
public class AppPaths {

    /** The default time of a new reminder: this long after now (10 minutes). */
    public static final long presentation = 10 * 60 * 1000L;

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /** The account whose reminders the box shows (and new reminders belong to). */
    public static String userAccount = currentUid();

    /** The same account, as the group editor names it. */
    public static String userId = userAccount;

    /** The folder the reminders keep their pictures under. */
    public static String rootDir = rootDir();

    private static String currentUid() {
        try {
            String uid = AccountManager.getInstance().getUid();
            return uid == null ? "" : uid;
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String rootDir() {
        File dir = AppContext.getContext() == null ? null : AppContext.getContext().getExternalFilesDir(null);
        if (dir == null && AppContext.getContext() != null) {
            dir = AppContext.getContext().getFilesDir();
        }
        return dir == null ? "" : dir.getAbsolutePath();
    }
}
