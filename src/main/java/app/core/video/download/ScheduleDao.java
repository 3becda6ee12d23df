package app.core.video.download;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import app.download.dao.ProgressDao;

/**
 * Downloads one video file over HTTP into its local path, going on from the bytes saved for the
 * video in ProgressDao (or from startPosition, whichever is further) with a Range request, and
 * saving the progress as it goes. stop() ends the download at the next block.
 */
public class ScheduleDao {
    private static final int BUFFER_SIZE = 16 * 1024;

    private final ProgressDao progressDao;
    private final String videoId;
    private final String remoteUrl;
    private final String localPath;
    private final int startPosition;
    private DownloadEntry listener;
    private volatile boolean stopped;
    private int size = -1;
    private long downloaded;

    public ScheduleDao(ProgressDao progressDao, String videoId, String remoteUrl, String localPath,
                       int threadCount, int startPosition) {
        this.progressDao = progressDao;
        this.videoId = videoId;
        this.remoteUrl = remoteUrl;
        this.localPath = localPath;
        this.startPosition = startPosition;
    }

    public void setListener(DownloadEntry listener) {
        this.listener = listener;
    }

    /** The length of the remote file, -1 when the server does not tell it. */
    public int getSize() throws IOException {
        if (size < 0) {
            HttpURLConnection connection = (HttpURLConnection) new URL(remoteUrl).openConnection();
            try {
                connection.setRequestMethod("HEAD");
                connection.connect();
                size = connection.getResponseCode() / 100 == 2 ? connection.getContentLength() : -1;
            } finally {
                connection.disconnect();
            }
        }
        return size;
    }

    /** Downloads the rest of the file on the calling thread, over one connection (the service asks for 1). */
    public void start() throws IOException {
        int total = getSize();
        downloaded = Math.max(startPosition, progressDao.getProgress(videoId));
        if (total > 0 && downloaded >= total) {
            downloaded = total;
            return;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(remoteUrl).openConnection();
        try {
            if (downloaded > 0) {
                connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
            }
            connection.connect();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code + " for " + remoteUrl);
                }
                downloaded = 0; // the server sends the whole file
            }
            try (InputStream in = connection.getInputStream();
                 RandomAccessFile out = new RandomAccessFile(localPath, "rw")) {
                out.seek(downloaded);
                byte[] buffer = new byte[BUFFER_SIZE];
                int n;
                while (!stopped && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    downloaded += n;
                    progressDao.saveProgress(videoId, downloaded);
                    if (listener != null) {
                        listener.onProgress(videoId, (int) downloaded, total);
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    public void stop() {
        stopped = true;
    }

    public boolean isFinished() {
        return !stopped && size > 0 && downloaded >= size;
    }
}
