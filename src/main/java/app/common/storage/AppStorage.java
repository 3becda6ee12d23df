package app.common.storage;

import android.content.Context;

import app.base.AppContext;

import java.io.File;

/**
 * The app's own storage: named folders under its external files folder (its private files folder
 * when no external storage is mounted), created on first use.
 */
public class AppStorage {
    private static final AppStorage INSTANCE = new AppStorage();

    public static AppStorage getInstance() {
        return INSTANCE;
    }

    public static AppStorage get() {
        return INSTANCE;
    }

    /** The root of the app's storage. */
    public File getRoot() {
        Context context = AppContext.getContext();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return root;
    }

    /** The folder of the given name under the root, made if missing. */
    public File getDir(String name) {
        File dir = new File(getRoot(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public File getDirectory(String name) {
        return getDir(name);
    }

    public File getSubDir(String name) {
        return getDir(name);
    }
}
