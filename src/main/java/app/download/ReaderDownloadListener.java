/*
 * Handles a download started from the reader, with no shelf database or notifications. Success
 * marks the book completed and broadcasts it under READER_ACTION with the book in the "bookinfo"
 * extra. Failure marks it failed and reports the taskId to BookshelfUpdater. An existing file
 * counts as success. confirmTraffic follows the same prompt rules as the shelf listener, but
 * always names the book and never skips a prompt for a task already held in DownloadConfig.
 */
package app.download;

import android.content.Context;
import android.content.Intent;

import com.elnoren.document.Book;
import com.elnoren.download.error.FileAlreadyExistException;
import com.fanzhou.upload.book.AlertDialogActivity;

import app.core.download.BaseDownloadListener;
import app.core.download.config.DownloadConfig;
import app.core.download.shelf.BookshelfUpdater;
import com.android.common.utils.NetworkUtils;

public final class ReaderDownloadListener extends BaseDownloadListener {
    public static final String READER_ACTION = "com.elnoren.reader.action";
    public Context context;
    public Book book;

    public ReaderDownloadListener(Context context, Book book) {
        this.context = context;
        this.book = book;
    }

    @Override
    public void onStart(String taskId) {

    }

    @Override
    public void onProgress(String taskId, long current, long total, long speed) {

    }

    @Override
    public void onSuccess(String taskId) {
        book.completed = 1;
        sendBookBroadcast(book);
    }

    @Override
    public void onFailed(String taskId) {
        book.completed = 2;
        // The application context is passed, so the updater does not hold the caller's context.
        BookshelfUpdater.getInstance(context.getApplicationContext()).markFailed(taskId);
    }

    @Override
    public void onError(String taskId, Throwable t) {
        // A file that is already present goes through the success path and is broadcast as
        // completed.
        if (t instanceof FileAlreadyExistException) {
            onSuccess(taskId);
        } else {
            onFailed(taskId);
        }
    }

    @Override
    public boolean confirmTraffic(String taskId, Context context, long current, long total) {
        boolean should;
        String msg;
        if (DownloadConfig.trafficMode == 3) {
            msg = "下载《%s》将耗费您%s流量，是否继续？";
            should = true;
        } else if (!NetworkUtils.isMobileNetwork(context) || DownloadConfig.trafficMode != 1 || total <= 5 * 1024 * 1024) {
            msg = "";
            should = false;
        } else {
            msg = "您使用的是手机移动网络，下载《%s》将耗费您%s流量，是否继续？";
            should = true;
        }
        if (should) {
            String length = formatSize(total - current);
            // Both messages take the title and then the remaining size, so one format call serves
            // either case.
            String message = String.format(msg, book.title, length);
            Intent intent = new Intent(context, AlertDialogActivity.class);
            // A new task is required because the passed context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("id", taskId);
            intent.putExtra("msg", message);
            context.startActivity(intent);
        }
        return should;
    }

    private void sendBookBroadcast(Book book) {
        Intent intent = new Intent();
        intent.setAction(READER_ACTION);
        // Receivers of READER_ACTION read the updated book, including its completed flag, from
        // this extra.
        intent.putExtra("bookinfo", book);
        context.sendBroadcast(intent);
    }

    /**
     * 格式化文件大小
     */
    public String formatSize(long size) {
        // Sizes are truncated to one decimal digit: 2,621,440 bytes gives "2.5M" and 100 bytes
        // gives "100b".
        long temp = size / 1024;
        String result = "";
        if (temp > 0) {
            temp = size / (1024 * 1024);
            if (temp > 0) {
                result = temp + "." + size % (1024 * 1024) * 10 / (1024 * 1024) + "M";
            } else {
                result = size / 1024 + "." + size % 1024 * 10 / 1024 + "k";
            }
        } else {
            result = size + "b";
        }
        return result;
    }

    @Override
    public void onResume(String taskId) {
        onStart(taskId);
    }

    @Override
    public int hashCode() {
        return book.hashCode();
    }
}
