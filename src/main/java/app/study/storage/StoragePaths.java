package app.study.storage;

import app.common.storage.AppStorage;

import java.io.File;

/**
 * Root folders of the app's storage as paths.
 */
public class StoragePaths {
    public static final String rootDir = AppStorage.getInstance().getRoot().getAbsolutePath();
    /** The folder of the app's own data (subscriptions, logs). */
    public static final String appDir = rootDir + File.separator + "app";
}
