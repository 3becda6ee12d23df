/*
 * Resolves where the current user's full-size and mini avatar images go and keeps their paths in
 * shared preferences, with keys and file names scoped per user through SharedPrefs.buildUserKey.
 * The two file-path methods compute a target under the app's images directory and create that
 * directory if needed. The save and getSaved methods store and read a path string whether or not
 * that file exists.
 */
package app.user.profile;

import android.content.Context;
import android.os.Environment;

import app.util2.SharedPrefs;
import app.common.storage.AppStorage;

import java.io.File;

public class AvatarPathHelper extends SharedPrefs {

    public static final String AVATAR_KEY_PREFIX = "user_avatar_";
    public static final String MINI_AVATAR_KEY_PREFIX = "user_mini_avatar_";

    public static String getAvatarFilePath(final Context context) {
        // Returns an empty string when external storage is not mounted, so callers must check for
        // that before writing.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }
        final File directory = AppStorage.getInstance().getDirectory("images");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // The file name is buildUserKey with avatar_ plus .jpg, not the preference key prefix; the
        // mini variant uses avatar_mini_.
        return new File(directory, SharedPrefs.buildUserKey(context, "avatar_") + ".jpg").toString();
    }

    public static String getSavedAvatarPath(Context context) {
        final String key = SharedPrefs.buildUserKey(context, AVATAR_KEY_PREFIX);
        // Falls back to an empty string when no path has been saved for this user.
        return SharedPrefs.getString(context, key, "");
    }

    public static String getMiniAvatarFilePath(final Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }
        final File directory = AppStorage.getInstance().getDirectory("images");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return new File(directory, SharedPrefs.buildUserKey(context, "avatar_mini_") + ".jpg").toString();
    }

    public static String getSavedMiniAvatarPath(final Context context) {
        final String key = SharedPrefs.buildUserKey(context, MINI_AVATAR_KEY_PREFIX);
        return SharedPrefs.getString(context, key, "");
    }

    public static void saveAvatarPath(Context context, String path) {
        final String key = SharedPrefs.buildUserKey(context, AVATAR_KEY_PREFIX);
        SharedPrefs.putString(context, key, path);
    }

    public static void saveMiniAvatarPath(Context context, String path) {
        final String key = SharedPrefs.buildUserKey(context, MINI_AVATAR_KEY_PREFIX);
        SharedPrefs.putString(context, key, path);
    }


}
