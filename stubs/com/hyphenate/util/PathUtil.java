// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.util;

import android.content.Context;

import java.io.File;

/** Where the SDK keeps the files of messages: under the app's files folder, one tree per user. */
public class PathUtil {
    private static final PathUtil INSTANCE = new PathUtil();
    private File base;

    public static PathUtil getInstance() {
        return INSTANCE;
    }

    public void initDirs(String appKey, String user, Context context) {
        base = new File(context.getFilesDir(), "im" + File.separator + (appKey == null ? "" : appKey.replace('#', '_'))
                + File.separator + user);
    }

    private File dir(String name) {
        File root = base != null ? base : new File(System.getProperty("java.io.tmpdir"), "im");
        File d = new File(root, name);
        d.mkdirs();
        return d;
    }

    public File getImagePath() {
        return dir("image");
    }

    public File getVoicePath() {
        return dir("voice");
    }

    public File getFilePath() {
        return dir("file");
    }

    public File getVideoPath() {
        return dir("video");
    }

    public File getHistoryPath() {
        return dir("history");
    }
}
