/*
 * Copies the body of an HTTP GET into the target file on a new thread for each start call, and
 * reports to an optional BaseDownloadListener using the url string as task id. download() first
 * refuses a target that already exists. It then streams into a sibling ".tmp" file and renames
 * that over the target only after the whole body has been read, so the target never holds a
 * partial copy. Any failure deletes the temporary file and goes to onError.
 */
package app.core.download;

import android.content.Context;

import com.elnoren.download.error.FileAlreadyExistException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads one file of a book (such as its cover) from a url to a path on its own thread and
 * tells the listener; a file that is already there is reported as FileAlreadyExistException.
 */
public class BookDownloader {

    private final URL url;
    private final String path;
    /**
     * May stay null; every report checks it first.
     */
    private BaseDownloadListener listener;

    public BookDownloader(Context context, String url, String path) throws MalformedURLException {
        this.url = new URL(url);
        this.path = path;
    }

    public void setDownloadListener(BaseDownloadListener listener) {
        this.listener = listener;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
    }

    private void download() {
        String id = url.toString();
        File target = new File(path);
        if (target.exists()) {
            if (listener != null) {
                listener.onError(id, new FileAlreadyExistException(path));
            }
            return;
        }
        if (listener != null) {
            listener.onStart(id);
        }
        File partial = new File(path + ".tmp");
        HttpURLConnection connection = null;
        try {
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            connection = (HttpURLConnection) url.openConnection();
            // This is -1 when the server sends no length, and it is passed to onProgress as is.
            long total = connection.getContentLength();
            long current = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    if (listener != null) {
                        listener.onProgress(id, current, total, 0);
                    }
                }
            }
            // renameTo returns false rather than throwing, so a failed move is turned into an
            // IOException to reach the same catch.
            if (!partial.renameTo(target)) {
                throw new IOException("cannot move " + partial + " to " + target);
            }
            if (listener != null) {
                listener.onSuccess(id);
            }
        } catch (Exception e) {
            // Also runs after a failed connect, when the temporary file may not exist; delete then
            // just returns false.
            partial.delete();
            if (listener != null) {
                listener.onError(id, e);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
