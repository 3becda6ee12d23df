/*
 * Keeps a book's shelf state and the system notifications in step with one download task. onStart
 * stores the book in the ShelfDao if it is missing and refreshes the ongoing summary notification.
 * onSuccess and onError mark the book done or failed, post a per-book result notification and
 * refresh the summary. confirmTraffic runs before data is spent and may open a confirmation
 * activity. The summary and result notifications use different ids: NOTIFICATION_ID for the
 * summary and book.hashCode() for each book's result.
 */
package app.download;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.document.Book;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.mobile.common.NotificationChannelInfo;
import com.fanzhou.R;
import com.fanzhou.upload.book.AlertDialogActivity;

import app.net.http2.StringUtils3;
import app.lifecycle.AppManager;
import app.core.activity.state.BookFactory;
import app.shelf.ShelfDao;
import app.core.download.BaseDownloadListener;
import app.core.download.DownloadEntry;
import app.core.download.config.DownloadConfig;
import app.reader.net.ActivityUtils;
import app.base.ResourceUtils;
import com.android.common.utils.NetworkUtils;

public final class BookDownloadListener extends BaseDownloadListener {
    /**
     * Stored as the "activity" extra of every shelf intent this class builds.
     */
    public static final int SHELF_ACTIVITY = 1;
    /**
     * Id of the one ongoing summary notification that updateNotification posts or cancels.
     */
    public static final int NOTIFICATION_ID = -15;

    public Context context;
    public Book book;
    public ShelfDao database;

    public BookDownloadListener(Context context, Book book, ShelfDao database) {
        this.context = context;
        this.book = book;
        this.database = database;
    }

    @Override
    public void onStart(String taskId) {
        // The row is inserted only when the ssid is not stored yet, so a resumed task (onResume
        // calls onStart) adds no second row.
        if (!database.isExist(book.ssid)) {
            database.insert(book);
        }
        updateNotification();
        // Removes any earlier success or failure notification for this book, which
        // showResultNotification posted under book.hashCode().
        cancelNotification(book.hashCode());
    }

    @Override
    public void onProgress(String taskId, long current, long max, long speed) {

    }

    @Override
    public void onSuccess(String taskId) {
        // The in-memory flag is set before the result notification and the dialog read the book.
        book.completed = 1;
        database.updateCompletedFlag(book.ssid, System.currentTimeMillis());
        showResultNotification(book, false);
        showCompletedDialog();
        updateNotification();
        // Once the taskId is removed from DownloadConfig, confirmTraffic no longer returns false
        // early for it.
        DownloadConfig.getInstance().remove(taskId);
    }

    private void showCompletedDialog() {
        if (book != null && context != null) {
            // No dialog appears when the shelf is on top, when the app is in the background, or
            // for any extension other than ".epub".
            if (BookFactory.isTopActivity(context, BookShelf.class.getName())) {
                return;
            }
            if (!BookFactory.isAppForeground(context)) {
                return;
            }
            if (!StringUtils3.isEqual(book.getBookExt(), ".epub")) {
                return;
            }

            Activity activity = AppManager.getInstance().getTopActivity();
            if (activity != null && !activity.isFinishing()) {
                new CustomerDialog(activity)
                        .setMessageText(String.format(activity.getString(R.string.download_book_complete_message), book.getTitleWithoutExt()))
                        .setCancelButton(R.string.i_know_download_book, null)
                        .setConfirmButton(R.string.read_immediately, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The anonymous listener reads the context and book through the
                                // static accessors and opens the reader only when an intent could
                                // be built.
                                Intent intent = ActivityUtils.createReaderIntent(true, getContext(BookDownloadListener.this), getBook(BookDownloadListener.this));
                                if (intent != null) {
                                    activity.startActivity(intent);
                                }
                            }
                        })
                        .show();
            }
        }
    }

    @Override
    public void onFailed(String taskId) {
        database.updateCompletedFlag(book.ssid, 2);
        book.completed = 2;
        updateNotification();
    }

    @Override
    public void onError(String taskId, Throwable t) {
        // A file that already exists counts as a finished download, so it takes the full success
        // path.
        if (t instanceof FileAlreadyExistException) {
            onSuccess(taskId);
        } else {
            onFailed(taskId);
            // Only errors post the failure notification; a direct onFailed call updates state and
            // the summary but shows nothing per book.
            showResultNotification(book, true);
        }

    }

    @Override
    public boolean confirmTraffic(String taskId, Context context, long current, long total) {
        // While DownloadConfig still holds this task, no prompt is shown and false is returned.
        if (DownloadConfig.getInstance().contains(taskId)) {
            return false;
        }
        boolean should;
        String msg;
        // Mode 3 always prompts. Otherwise a prompt is needed only on a mobile network in mode 1
        // for more than 5 MiB (5,242,880 bytes); for example, a 3 MiB file on mobile in mode 1
        // passes silently.
        if (DownloadConfig.trafficMode == 3) {
            msg = "下载《%s》将耗费您%s流量，是否继续？";
            should = true;
        } else if (!NetworkUtils.isMobileNetwork(context) || DownloadConfig.trafficMode != 1 || total <= 5 * 1024 * 1024) {
            msg = "";
            should = false;
        } else {
            msg = "正在使用非Wifi环境，将耗费%s流量，是否继续？";
            should = true;
        }
        if (should) {
            // Only the bytes still to fetch are shown, so a resumed download quotes its remainder.
            String size = formatSize(total - current);
            // the first message also names the book
            String message = DownloadConfig.trafficMode == 3
                    ? String.format(msg, book.title, size) : String.format(msg, size);
            Intent intent = new Intent(context, AlertDialogActivity.class);
            // The context may not be an Activity, and starting an activity from such a context
            // requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("id", taskId);
            intent.putExtra("msg", message);
            context.startActivity(intent);
        }
        return should;
    }

    @Override
    public void onResume(String taskId) {
        onStart(taskId);
    }

    private void updateProgress(String taskId, int progress) {
        DownloadEntry tag = DownloadStatusUtils.findEntry(taskId);
        if (tag != null) {
            tag.setProgress(progress);
        }
    }

    /**
     * Keeps one truncated decimal digit: 1,572,864 gives 1536 KiB, then 1 MiB with a remainder of
     * 524,288, and 524,288*10/1,048,576 = 5, so "1.5M". 1536 gives "1.5k" and 500 gives "500b".
     */
    public String formatSize(long size) {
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


    private synchronized void updateNotification() {
        // The running count alone decides whether the summary notification is posted or removed.
        final int count = DownloadStatusUtils.getRunningCount();
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (count > 0) {
            String title = context.getString(ResourceUtils.getId(
                    context, "string", "dl_notify_title"));
            // The formatted running count is the text shown.
            String msg = String.format(
                    context.getString(ResourceUtils.getId(
                            context, "string", "dl_notify_msg")), count);
            Intent intent = createBookShelfIntent(context, SHELF_ACTIVITY,
                    null, false);
            // setFlags replaces any flags on the shelf intent with CLEAR_TOP.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // addFlags keeps CLEAR_TOP and adds SINGLE_TOP.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(
                    context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            int icon = ResourceUtils.getId(context,
                    "drawable", "book_dl_notify");

            // The badge number is set to 0 for a single download and shows the count from two
            // upward; setWhen(0) and setOngoing keep a fixed, non-dismissable entry.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannelInfo.CHANNEL_DEFAULT.getChannelId())
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(icon)
                    .setWhen(0).setNumber(count < 2 ? 0 : count)
                    .setOngoing(true);
            Notification notification;
            // Older platform levels build the notification with getNotification and newer ones
            // with build.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.getNotification();
            } else {
                notification = builder.build();
            }

            // Reusing one id replaces the previous summary instead of stacking entries.
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        } else {
            mNotificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Failure opens the shelf and success opens the reader; if no intent can be built, nothing is
     * posted.
     */
    private void showResultNotification(Book book, boolean failed) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = 0;
        Intent intent = null;
        String title = context.getString(ResourceUtils.getId(
                context, "string", "dl_notify_title"));
        String msg = null;
        if (failed) {
            icon = ResourceUtils.getId(context,
                    "drawable", "book_dl_error");

            msg = String.format(
                    context.getString(ResourceUtils.getId(
                            context, "string", "dl_notify_error")), book.title);
            intent = createBookShelfIntent(context, SHELF_ACTIVITY, null, false);
        } else {
            icon = ResourceUtils.getId(context,
                    "drawable", "book_dl_complete");
            msg = String.format(
                    context.getString(ResourceUtils.getId(
                            context, "string", "dl_notify_complete")), book.title);
            // fromType is reset on the book before the reader intent is built from it.
            book.fromType = 0;

            intent = ActivityUtils.createReaderIntent(true, context, book);
        }
        if (intent == null) {
            return;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannelInfo.CHANNEL_DEFAULT.getChannelId())
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(msg)
                .setContentIntent(contentIntent)
                .setWhen(0)
                .setOngoing(false)
                .setAutoCancel(true);
        Notification notification;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.getNotification();
        } else {
            notification = builder.build();
        }

        // Keyed by book.hashCode() so each book keeps its own auto-cancelling result, which
        // onStart clears on the next attempt.
        mNotificationManager.notify(book.hashCode(), notification);

    }

    /**
     * The optional nested intent is added as "activity_data" only when it is non-null, while
     * "activity" and "disable_anim" are always set.
     */
    public static Intent createBookShelfIntent(Context context,
                                               int activity, Intent intent, boolean disableAnim) {
        Intent shelfIntent = new Intent(context, BookShelf.class);
        shelfIntent.putExtra("activity", activity);
        if (intent != null) {
            shelfIntent.putExtra("activity_data", intent);
        }
        shelfIntent.putExtra("disable_anim", disableAnim);
        return shelfIntent;
    }

    private void cancelNotification(int id) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(id);
    }

    /**
     * Static accessors let inner listener classes read the fields of a given listener.
     */
    public static Context getContext(BookDownloadListener listener) {
        return listener.context;
    }

    public static Book getBook(BookDownloadListener listener) {
        return listener.book;
    }

    @Override
    public int hashCode() {
        // Equal books give equal hash codes, matching the id the result notifications use.
        return book.hashCode();
    }
}
