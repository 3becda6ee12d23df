package app.study.readerlib.util;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import app.misavio.AppConstants;

/**
 * The reader's per-user storage: the current reader user (set when someone signs in), the user's
 * folder and database (bookmarks, reading records), the shared public folder, and the user's ids
 * as the reader library asks for them.
 */
public final class ReaderUserDirs {

    public static final String GUEST = "guest";
    private static final String DB_NAME = "reader_user.db";

    private static volatile String currentUserName;
    private static volatile boolean userPresent;
    private static SQLiteDatabase database;
    private static String databaseUser;

    private ReaderUserDirs() {}

    public static void setUserPresent(boolean present) {
        userPresent = present;
    }

    public static boolean isUserPresent() {
        return userPresent;
    }

    /** Switches the reader user; the previous user's database is closed. */
    public static synchronized void setCurrentUserName(String name) {
        if (!TextUtils.equals(name, currentUserName)) {
            closeDatabase();
        }
        currentUserName = name;
    }

    /** The reader user, or "guest" when nobody is set. */
    public static String currentUserName() {
        return TextUtils.isEmpty(currentUserName) ? GUEST : currentUserName;
    }

    private static File baseDir() {
        return AppConstants.baseDir;
    }

    /** The folder of the current reader user (created on demand). */
    public static String currentUserRootDir() {
        File dir = new File(new File(baseDir(), "users"), currentUserName());
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The folder shared by all users (created on demand). */
    public static String publicDir() {
        File dir = new File(baseDir(), "public");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The binding record of a user under a root folder (its "binding.info" file), "" when none. */
    public static String bindingInfo(String root, String name) {
        if (root == null || name == null) {
            return "";
        }
        File file = new File(new File(root, name), "binding.info");
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0, n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, Charset.forName("UTF-8")).trim();
        } catch (IOException e) {
            return "";
        }
    }

    private static Account account() {
        try {
            return AccountManager.getInstance().getAccount();
        } catch (Exception e) {
            return null;
        }
    }

    /** The signed-in user's id (puid), else the given name. */
    public static String userId(String bindingInfo, String name) {
        Account a = account();
        return a != null && !TextUtils.isEmpty(a.getPuid()) ? a.getPuid() : name;
    }

    /** The user's library (unit) id, "" when none. */
    public static String userLibInfo(String bindingInfo, String name) {
        Account a = account();
        return a != null && a.getFid() != null ? a.getFid() : "";
    }

    /** The user's full display name, else the given name. */
    public static String userNameAll(String bindingInfo, String name) {
        Account a = account();
        return a != null && !TextUtils.isEmpty(a.getName()) ? a.getName() : name;
    }

    /** The current reader user's database (bookMark, commentTable and bookFont tables), opened on demand. */
    public static synchronized SQLiteDatabase getDatabase() {
        String user = currentUserName();
        if (database == null || !database.isOpen() || !user.equals(databaseUser)) {
            closeDatabase();
            File file = new File(currentUserRootDir(), DB_NAME);
            database = SQLiteDatabase.openOrCreateDatabase(file, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS bookMark (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " ssid TEXT, title TEXT, timer TEXT, publisher TEXT, bmType INTEGER, pageType INTEGER,"
                    + " pageNo INTEGER, remark TEXT, fontNo INTEGER, fontType INTEGER, readRecord TEXT,"
                    + " insertTime INTEGER, updateTime INTEGER)");
            database.execSQL("CREATE TABLE IF NOT EXISTS commentTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " ssid TEXT, title TEXT, timer TEXT, publisher TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS bookFont (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " fontTitle TEXT, fontName TEXT, fontDefault INTEGER, insertTime INTEGER, updateTime INTEGER)");
            databaseUser = user;
        }
        return database;
    }

    public static synchronized void closeDatabase() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
        databaseUser = null;
    }
}
