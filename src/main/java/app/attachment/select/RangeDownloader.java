package app.attachment.select;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import app.download.dao.ProgressDao;
import app.network.ApiClients;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one attachment (by its object id) into savePath and can resume: the bytes saved so far
 * are kept in ProgressDao under the id, and the next download asks the server only for the rest
 * (an HTTP Range request). getFileSize must be called before download. The transfer runs on the
 * calling thread; pause or stop from another thread ends it after the current chunk, keeping the
 * progress. threadCount is kept for the callers; the transfer always uses one connection.
 */
public class RangeDownloader {

    /** What the downloader reports; both DownloadEntry flavours are adapted to it. */
    interface Listener {
        void onStart(String id);

        void onProgress(String id, int downloaded, int total);

        void onStop(String id);

        void onError(String id, Exception e);
    }

    private static final int BUFFER = 16 * 1024;

    private final ProgressDao progressDao;
    private final String id;
    private final String url;
    private final String savePath;
    private final int threadCount;
    private final int startOffset;
    private OkHttpClient client = ApiClients.ClientHolder.defaultClient;
    private Listener listener;
    private volatile boolean stopped;
    private boolean finished;
    private int fileSize = -1;
    private long downloaded;

    public RangeDownloader(ProgressDao progressDao, String id, String url, String savePath, int threadCount, int startOffset) {
        this.progressDao = progressDao;
        this.id = id;
        this.url = url;
        this.savePath = savePath;
        this.threadCount = threadCount;
        this.startOffset = startOffset;
    }

    /** For tests: the client the requests go through. */
    public void setClient(OkHttpClient client) {
        this.client = client;
    }

    public void setListener(final app.download.task.DownloadEntry entry) {
        listener = entry == null ? null : new Listener() {
            public void onStart(String id) { entry.onStart(id); }
            public void onProgress(String id, int downloaded, int total) { entry.onProgress(id, downloaded, total); }
            public void onStop(String id) { entry.onStop(id); }
            public void onError(String id, Exception e) { entry.onError(id, e); }
        };
    }

    public void setListener(final common.core.download.task.DownloadEntry entry) {
        listener = entry == null ? null : new Listener() {
            public void onStart(String id) { entry.onStart(id); }
            public void onProgress(String id, int downloaded, int total) { entry.onProgress(id, downloaded, total); }
            public void onStop(String id) { entry.onCancel(id); }
            public void onError(String id, Exception e) { entry.onError(id, e); }
        };
    }

    /**
     * The file's length as the server reports it (Content-Length of a plain GET whose body is not
     * read); -1 when the request fails or the server does not tell.
     */
    public int getFileSize() {
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return fileSize = -1;
            }
            long length = response.body().contentLength();
            fileSize = length > Integer.MAX_VALUE ? -1 : (int) length;
        } catch (IOException e) {
            fileSize = -1;
        }
        return fileSize;
    }

    /** Where the next download starts: the saved progress if the file still holds it, else startOffset. */
    long resumeOffset() {
        File file = new File(savePath);
        long saved = progressDao == null ? 0 : progressDao.getProgress(id);
        long offset = saved > 0 ? Math.min(saved, file.exists() ? file.length() : 0) : startOffset;
        if (fileSize > 0 && offset > fileSize) {
            offset = 0;
        }
        return Math.max(0, offset);
    }

    /**
     * Transfers the rest of the file. A server that ignores the range (200 instead of 206) sends
     * the whole file, which is then written from the start. Errors go to the listener's onError.
     */
    public void download() {
        if (fileSize < 0) {
            getFileSize();
        }
        long offset = resumeOffset();
        downloaded = offset;
        if (fileSize > 0 && offset >= fileSize) {
            finished = true;
            return;
        }
        File file = new File(savePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        if (listener != null) listener.onStart(id);
        Request.Builder builder = new Request.Builder().url(url);
        if (offset > 0) {
            builder.header("Range", "bytes=" + offset + "-");
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            if (offset > 0 && response.code() != 206) {
                offset = 0;
                downloaded = 0;
            }
            try (RandomAccessFile out = new RandomAccessFile(file, "rw"); InputStream in = body.byteStream()) {
                out.setLength(offset);
                out.seek(offset);
                byte[] buffer = new byte[BUFFER];
                int n;
                while (!stopped && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    downloaded += n;
                    if (progressDao != null) progressDao.saveProgress(id, downloaded);
                    if (listener != null) listener.onProgress(id, (int) downloaded, fileSize);
                }
            }
            if (stopped) {
                if (listener != null) listener.onStop(id);
                return;
            }
            if (fileSize <= 0) {
                fileSize = (int) downloaded;
            }
            finished = downloaded >= fileSize;
            if (finished && progressDao != null) {
                progressDao.delete(id);
            }
        } catch (IOException e) {
            if (listener != null) listener.onError(id, e);
        }
    }

    /** true once download() transferred the whole file. */
    public boolean isFinished() {
        return finished;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void pause() {
        stopped = true;
    }

    public void stop() {
        stopped = true;
    }
}
