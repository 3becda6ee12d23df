package app.video.upload;

import android.content.Context;

import com.hyphenate.util.PathUtil;

import app.base2.BaseManager;
import app.common.storage.AppStorage;

import java.io.File;

public class ChatFileCache extends BaseManager {
    public ChatFileCache(Context context) {
        super(context);
    }

    private long calcDirSize(File dir) {
        if (dir == null) {
            return 0;
        }
        long size = 0;
        File[] files = dir.listFiles();
        if (files == null) {
            return size;
        }
        for (File file : files) {
            size += file.isDirectory() ? calcDirSize(file) : file.length();
        }
        return size;
    }

    private void deleteRecursively(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteRecursively(file);
            } else {
                file.delete();
            }
        }
    }

    public void clearImageCache() {
        deleteRecursively(PathUtil.getInstance().getImagePath());
    }

    public void clearVoiceCache() {
        deleteRecursively(PathUtil.getInstance().getVoicePath());
    }

    public void clearVideoCache() {
        deleteRecursively(AppStorage.getInstance().getDir("video_cache"));
    }

    public void clearVoiceDir() {
        deleteRecursively(AppStorage.getInstance().getDir("voice"));
    }

    public long getImageCacheSize() {
        return calcDirSize(PathUtil.getInstance().getImagePath());
    }

    public long getVoiceCacheSize() {
        return calcDirSize(PathUtil.getInstance().getVoicePath());
    }

    public long getVideoCacheSize() {
        return calcDirSize(AppStorage.getInstance().getDir("video_cache"));
    }

    public long getVoiceDirSize() {
        return calcDirSize(AppStorage.getInstance().getDir("voice"));
    }
}
