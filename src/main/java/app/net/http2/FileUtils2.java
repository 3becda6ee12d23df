package app.net.http2;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import com.fanzhou.to.TData;

/**
 * File copies, deletes and writes, and a few checks around them.
 */
public class FileUtils2 {

    private static final ExecutorService downloadExecutor = Executors.newCachedThreadPool();

    /**
     * Downloads url to path in the background: the result is 1 with the file, or 0 when the
     * download failed or took longer than timeoutMs. Null when there is nothing to download.
     */
    public static LiveData<TData<File>> download(final String url, final String path, final long timeoutMs) {
        if (url == null || url.isEmpty() || path == null || path.isEmpty()) {
            return null;
        }
        final MutableLiveData<TData<File>> result = new MutableLiveData<>();
        downloadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Future<Boolean> task = downloadExecutor.submit(() -> HttpHelper.downloadToFile(url, path));
                boolean ok;
                try {
                    ok = task.get(timeoutMs, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    task.cancel(true);
                    ok = false;
                }
                TData<File> data = new TData<>();
                data.setResult(ok ? 1 : 0);
                if (ok) {
                    data.setData(new File(path));
                } else {
                    data.setErrorMsg("download failed: " + url);
                }
                result.postValue(data);
            }
        });
        return result;
    }

    public static final long ONE_DAY = 24L * 60 * 60 * 1000;

    private static final int BUFFER_SIZE = 8192;

    /** Copies source over target (parent folders are made); false when it fails. */
    public static boolean copyFile(File source, File target) {
        if (source == null || target == null || !source.isFile()) {
            return false;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(source)) {
            return write(target.getAbsolutePath(), in, null);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyFileTo(File source, File target) {
        return copyFile(source, target);
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(File file) {
        return delete(file);
    }

    public static boolean deleteFile(String path) {
        return path != null && delete(new File(path));
    }

    /**
     * Writes the stream to the file at path (parent folders are made). The listener, when given,
     * hears the bytes written so far.
     */
    public static boolean write(String path, InputStream in, ProgressListener listener) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            byte[] buffer = new byte[BUFFER_SIZE];
            long written = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                written += n;
                if (listener != null) {
                    listener.onProgress(written);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static boolean writeToFile(String path, InputStream in, ProgressListener listener) {
        return write(path, in, listener);
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Re-encodes an image file as JPEG. */
    public static boolean convertToJpg(File source, File target) {
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
        if (bitmap == null) {
            return false;
        }
        try {
            return saveBitmapToFile(bitmap, target, Bitmap.CompressFormat.JPEG, 90);
        } finally {
            bitmap.recycle();
        }
    }

    /** Whether the file starts with the GIF signature. */
    public static boolean isGifFile(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        byte[] head = new byte[3];
        try (InputStream in = new FileInputStream(file)) {
            return in.read(head) == 3 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F';
        } catch (IOException e) {
            return false;
        }
    }

    /** GIFs are kept as they are: turning one would re-encode only its first frame. */
    public static boolean shouldSkipRotation(File file) {
        return isGifFile(file);
    }

    /** The file name without folders and extension. */
    public static String baseName(String path) {
        if (path == null) {
            return null;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Seconds as m:ss, or h:mm:ss from an hour on. */
    public static String formatDuration(long seconds) {
        long s = Math.max(0, seconds);
        long h = s / 3600;
        long m = (s % 3600) / 60;
        long sec = s % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, sec);
        }
        return String.format(Locale.US, "%02d:%02d", m, sec);
    }

    /** Whether the context is gone: null, or an activity that is finishing or destroyed. */
    public static boolean isContextInvalid(Context context) {
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
        }
        return false;
    }

    /** Hears how many bytes a write has done. */
    public interface ProgressListener {
        void onProgress(long bytesWritten);
    }
}
