/*
 * Starts, stops and queries book downloads through a bound download service and chooses where each
 * one is saved. The service binder is stored in onServiceConnected, and every method that uses
 * service depends on that call having happened first. Most download methods pair a book's ssid
 * (the task id), a URL field and a target path with a freshly configured HTTP client and a
 * listener that reacts to the outcome. startBookTask is separate: it keeps its own BookDownloader
 * instances in the tasks map, keyed by task id, until they end.
 */
package app.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.elnoren.document.Book;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.download.service.DownloadService;

import app.core.AppConfig;
import app.net.http2.StringUtils3;
import app.shelf.ShelfDao;
import app.core.download.BaseDownloadListener;
import app.core.download.BookDownloader;
import app.core.download.DownloadCallback;
import download.core.constant.DownloadActions;
import app.reader.net.ActivityUtils;
import app.misavio.AppConstants;
import app.core.ui.pages.download.PageDownloadListener;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;

public class BookDownloadManager extends BaseDownloadManager {
    /**
     * Folder used for zip downloads, built as baseDir/subscript/temp/ with a trailing separator,
     * so getZipPath can append the file name directly.
     */
    public static final String TEMP_DIR = AppConstants.baseDir + File.separator
            + "subscript" + File.separator + "temp" + File.separator;
    public DownloadService.DownloadBinder service;
    /**
     * Holds only the downloaders started by startBookTask; their listeners remove the entries when
     * the task ends.
     */
    public Map<String, BookDownloader> tasks = new HashMap<String, BookDownloader>();

    public BookDownloadManager() {
    }

    public static Map getTasks(BookDownloadManager manager) {
        return manager.tasks;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        this.service = (DownloadService.DownloadBinder) service;
    }

    @Override
    public String getActionName() {
        return AppConfig.packageName + ".SsreaderBookDownloadManager";
    }

    private String getZipPath(Book book) {
        return TEMP_DIR + book.ssid + ".zip";
    }

    public void download(final Book book, final ShelfDao database, final DownloadCallback callback) {
        // Passing null for user agent and credentials gives the client its default user agent and
        // no credentials.
        this.startDownload(book, database, callback, null, null, null);
    }

    public void startDownload(Book book, ShelfDao database, DownloadCallback callback, String userAgent, String auth, String connection) {
        BookDownloadListener l = new BookDownloadListener(context, book, database);
        HttpClient client = ConfiguredHttpClient.createClient(
                userAgent, auth, connection);

        // The ssid doubles as the service task id, and the file goes to the book's regular
        // location from ActivityUtils.getBookFile.
        service.downloadWithClient(book.ssid, book.pdzUrl, ActivityUtils.getBookFile(book).getAbsolutePath(), client,
                l, callback);
    }

    public boolean isRunning(String taskId) {
        return service.isDownloading(taskId);
    }

    /**
     * 停止任务
     */
    public void stopTask(String taskId) {
        service.cancel(taskId);
    }

    /**
     * 给任务设置监听
     */
    public void setListener(String id, DownloadCallback l) {
        service.cancelWithListener(id, l);
    }

    public void downloadToCache(Book book) {
        try {
            // The file name is ssid plus the extension at index bookType in Book.exts; any
            // exception here, including an index outside that array, is printed and the download
            // is not started.
            File file = new File(context.getExternalCacheDir(),
                    book.ssid + Book.exts[book.bookType]);
            ReaderDownloadListener bl = new ReaderDownloadListener(context, book);
            service.downloadWithClient(book.ssid, book.pdzUrl, file.getAbsolutePath(), ConfiguredHttpClient.createClient(null, null, null),
                    bl, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void downloadBook(Book book, ShelfDao database) {
        BookDownloadListener l = new BookDownloadListener(context, book, database);
        // Fetches from bookProtocol rather than pdzUrl and stores the result as ssid.zip in
        // TEMP_DIR.
        service.downloadWithClient(book.ssid, book.bookProtocol, getZipPath(book), ConfiguredHttpClient.createClient(null, null, null), l, null);
    }

    public void downloadBookWithListener(Book book, ShelfDao database, DownloadCallback l) {
        // A caller-given callback replaces the default BookDownloadListener, so shelf and
        // notification updates then come only from that callback.
        DownloadCallback listener = (l != null ? l : new BookDownloadListener(context, book, database));
        service.downloadWithClient(book.ssid, book.bookProtocol, getZipPath(book), ConfiguredHttpClient.createClient(null, null, null), listener, null);
    }

    public void downloadPages(Book book, ArrayList<String> pages) {
        File file = new File(context.getExternalCacheDir(),
                book.ssid + Book.exts[book.bookType]);

        PageDownloadListener listener = new PageDownloadListener(context, book, pages);

        service.downloadWithClient(book.ssid, book.pdzUrl, file.getAbsolutePath(), ConfiguredHttpClient.createClient(null, null, null),
                listener, null);
    }

    public void downloadWithClient(Book book, ShelfDao database, HttpClient client, DownloadCallback callback) {
        BookDownloadListener l = new BookDownloadListener(context, book, database);
        service.downloadWithClient(book.ssid, book.pdzUrl, ActivityUtils.getBookFile(book).getAbsolutePath(), client, l, callback);
    }

    public void downloadWithHeaders(Book book, ShelfDao database, Header[] headers, DownloadCallback callback) {
        BookDownloadListener l = new BookDownloadListener(context, book, database);
        service.downloadWithHeaders(book.ssid, book.pdzUrl, ActivityUtils.getBookFile(book).getAbsolutePath(), headers, l, callback);
    }

    public void cancelTask(String taskId) {
        // Null or empty ids are ignored before the service is reached.
        if (StringUtils3.isEmpty(taskId)) {
            return;
        }
        service.pause(taskId);
    }

    public void addListener(String id, DownloadCallback l) {
        service.pauseWithListener(id, l);
    }

    public void startBookTask(final Context context, final String taskId, String appId, String iconUrl) {
        try {
            // A second call with a task id that is still running returns at once, so one id never
            // has two downloaders.
            if (tasks.containsKey(taskId)) {
                return;
            }
            BookDownloader downloader = new BookDownloader(context,
                    appId, iconUrl);
            BaseDownloadListener listener = new BaseDownloadListener() {

                @Override
                public void onSuccess(String id) {
                    Intent intent = new Intent(DownloadActions.completedAction);
                    intent.putExtra("id", taskId);
                    context.sendBroadcast(intent);
                    getTasks(BookDownloadManager.this).remove(taskId);
                }

                @Override
                public void onError(String id, Throwable t) {
                    if (t instanceof FileAlreadyExistException) {
                        // An existing file is reported as completed through the same broadcast as
                        // a real success.
                        onSuccess(id);
                    }
                    getTasks(BookDownloadManager.this).remove(taskId);
                }
            };
            downloader.setDownloadListener(listener);
            // The entry is added before start(), so the listener's remove always finds it.
            tasks.put(taskId, downloader);
            downloader.start();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
}
