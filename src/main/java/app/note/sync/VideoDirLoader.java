/*
 * Holds one process-wide list of video folders found on external storage. getVideoDirsAsync
 * answers from the cached videoDirs or starts a VideoDirScanner walk. The scan result is stored
 * for later calls and for findDirByPath.
 */
package app.note.sync;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.elnoren.mobile.note.bean.VideoDirBean;

import app.base2.BaseManager;
import app.core.task.TaskCallback;

import java.util.List;

/**
 * description: 视频解析
 */
public class VideoDirLoader extends BaseManager {
    public VideoDirScanner scanner;
    public List<VideoDirBean> videoDirs;
    public static VideoDirLoader instance;

    public VideoDirLoader(Context context) {
        super(context);
    }

    public static VideoDirLoader getInstance(Context context) {
        if (instance == null) {
            // Stores the application context, so no Activity context is kept by the singleton.
            instance = new VideoDirLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A null callback does nothing, not even a scan. Nothing here clears the cache, so later calls
     * keep getting the first result.
     */
    public void getVideoDirsAsync(TaskCallback<List<VideoDirBean>> callback) {
        if (callback != null) {
            if (videoDirs != null) {
                callback.onComplete(videoDirs);
            } else {
                loadVideoDirs(callback);
            }
        }
    }

    public void loadVideoDirs(TaskCallback<List<VideoDirBean>> callback) {
        // Reuses a running scanner so the call joins its queue instead of starting a second walk.
        if (scanner == null || !scanner.isScanning()) {
            scanner = new VideoDirScanner();
        }
        scanner.scanAsync(Environment.getExternalStorageDirectory(), new TaskCallback<List<VideoDirBean>>() {
            @Override
            public void onComplete(List<VideoDirBean> data) {
                videoDirs = data;
                if (callback != null) {
                    callback.onComplete(videoDirs);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Matches by exact path string against the cached list. Returns null before any scan has
     * stored a result, or for an empty path.
     */
    public VideoDirBean findDirByPath(String dir) {
        if (videoDirs == null || TextUtils.isEmpty(dir)) {
            return null;
        }
        for (VideoDirBean videoDir : videoDirs) {
            if (TextUtils.equals(dir, videoDir.getDir().getPath())) {
                return videoDir;
            }
        }
        return null;
    }
}
