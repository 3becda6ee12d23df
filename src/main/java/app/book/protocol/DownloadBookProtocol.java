package app.book.protocol;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import app.base.AppContext;
import app.download.DownloadStatusUtils;
import app.core.download.config.DownloadConfig;
import app.core.download.shelf.BookshelfUpdater;
import app.capture.task.BookUtils;
import app.cloud.upload.FileSizeFormatter;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.reader.net.BookFiles;
import app.util2.CommonUtils2;
import special.chapter.ConfirmDialog;

import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.entity.DownloadFileInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

/**
 * 下载pdf, epub等电子书 自动加入到书架
 * 
 */
@Protocol(name = "CLIENT_DOWNLOAD_BOOK")
public class DownloadBookProtocol extends BookProtocolBase {
    public DownloadBookProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    private void startDownload(final String bookProtocol, final JSONObject json) throws Exception {
        // On Wi-Fi the download starts without granting the no-Wi-Fi permission. With no network
        // at all, the user only gets a toast.
        if (CommonUtils2.isWifi(activity)) {
            startDownloadAfterCheck(bookProtocol, json, false);
        } else if (CommonUtils2.isNetworkConnected(activity)) {
            // A missing fileSize gives -1 and leads to the dialog that omits the size.
            final long size = json.optLong("fileSize", -1);
            Book book = BookUtils.parseBook(bookProtocol);

            DownloadFileInfo info = null;
            long limitSize = size;
            // When part of the file already exists, only the remaining bytes are weighed. For
            // example, an 8 MB file with 5 MB done leaves 3 MB.
            if (book != null && (info = DownloadStatusUtils.getDownloadInfo(activity, book.ssid)) != null) {
                limitSize = size - info.getExistLen();
            }

            if (size == -1) {
                showNoWifiDialog(bookProtocol, json, activity.getString(R.string.comment_no_wifi_message_without_size));
                return;
            }

            // Remaining sizes under 5 MiB (5,242,880 bytes) start at once with permission to use
            // mobile data. Larger ones ask first, showing the formatted size.
            if (limitSize < 5 * 1024 * 1024) {
                startDownloadAfterCheck(bookProtocol, json, true);
                return;
            }
            String message = String.format(activity.getString(R.string.comment_no_wifi_message),
                    FileSizeFormatter.format(limitSize));
            showNoWifiDialog(bookProtocol, json, message);
        } else {
            ToastUtils2.showToast(activity, activity.getString(R.string.downloadres_Network_connection_exception));
        }
    }

    /**
     * The page receives a JSON object with taskStatus, progress and the ssid under the key
     * "uniquelD". Any exception is printed and nothing is sent.
     */
    private void sendStatusToPage(String ssid, int downloadStatus) {
        try {
            DownloadFileInfo info = DownloadStatusUtils.getDownloadInfo(activity, ssid);
            long existLen = 0;
            long totalLen = 0;
            int progress = 0;
            JSONObject json;
            Book book = shelfDao.get(ssid, SqliteShelfDao.BOOK_INFO_MAPPER);
            if (info != null) {
                // existLen/totalLen is the fraction done. For example, 3 MB of 4 MB gives 75.
                existLen = info.getExistLen();
                totalLen = info.getTotalLen();
            }

            // A passed status of 2 is kept as is. Any other value is recomputed from the shelf
            // record, in this order: completed 1 gives 3, an active download gives 0, a paused one
            // gives 1, completed 2 gives 2, and anything else, or no shelf record, gives -1.
            if (downloadStatus != 2) {
                if (book != null) {
                    if (book.completed == 1) {
                        downloadStatus = 3;
                    } else if (DownloadStatusUtils.isDownloading(ssid)) {
                        downloadStatus = 0;
                    } else if (DownloadStatusUtils.isPaused(ssid)) {
                        downloadStatus = 1;
                    } else if (book.completed == 2) {
                        downloadStatus = 2;
                    } else {
                        downloadStatus = -1;
                    }
                } else {
                    downloadStatus = -1;
                }
            }

            // Without download info, or with a zero total length, progress stays 0 instead of
            // dividing by zero.
            if (totalLen != 0) {
                progress = (int) ((existLen / (totalLen * 1.0f)) * 100);
            }
            json = new JSONObject();
            json.put("taskStatus", downloadStatus);
            json.put("progress", progress);
            json.put("uniquelD", ssid);
            sendResult("CLIENT_DOWNLOAD_BOOK", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 询问状态 */
    private void reportStatus(final String bookProtocol) {
        Book book = BookUtils.parseBook(bookProtocol);
        if (book != null && !TextUtils.isEmpty(book.ssid)) {
            // The 0 passed here is always replaced by the status derived from the shelf record.
            sendStatusToPage(book.ssid, 0);
        }

    }

    /**
     * 取消下载任务，将状态置为 2 并通知页面
     */
    private void markDownloadComplete(final String bookProtocol) {
        Book book = BookUtils.parseBook(bookProtocol);
        if (book != null && !TextUtils.isEmpty(book.ssid)) {
            // The task is cancelled and the shelf entry is flagged 2 before reporting. Because 2
            // is passed, the report skips the recomputation and the page sees 2.
            bookHelper.cancelTask(book.ssid);
            shelfDao.updateCompletedFlag(book.ssid, 2);
            book.completed = 2;
            sendStatusToPage(book.ssid, 2);
        }
    }

    @Override
    public void handle(final String bookProtocol) {
        // Calls that arrive within 100 ms of construction are posted again 100 ms later. For
        // example, a call at 30 ms runs again at about 130 ms and passes the check.
        if (System.currentTimeMillis() - createdTime < 100) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handle(bookProtocol);
                }
            }, 100);
            return;
        }

        try {
            if (StringUtils3.isEmpty(bookProtocol)) {
                return;
            }
            // The same JSON string is later handed to BookUtils.parseBook. A parse error is caught
            // below, and a downStatus outside 0 to 2 does nothing.
            JSONObject jsonObject = new JSONObject(bookProtocol);
            int downStatus = jsonObject.optInt("downStatus", 0);
            if (downStatus == 0) {//0开始下载 (默认)
                if (jsonObject.optInt("noWifiDownTip") == 0) {//noWifiDownTip 1:当前不是wifi提示下载。0:不做处理(默认)
                    startDownloadAfterCheck(bookProtocol, jsonObject, false);
                } else {//1:当前不是wifi提示下载
                    startDownload(bookProtocol, jsonObject);
                }
            } else if (downStatus == 1) {
                markDownloadComplete(bookProtocol);
            } else if (downStatus == 2) {
                reportStatus(bookProtocol);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNoWifiDialog(final String bookProtocol, final JSONObject json, String message) {
        // Without an attached fragment no dialog is shown, so the download never starts.
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        ConfirmDialog progressDialog = null;
        progressDialog = new ConfirmDialog(activity);
        progressDialog.setMessage(message).setPositiveButton(
                AppContext.getString(R.string.comment_continue), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Continuing grants the book permission to download without Wi-Fi.
                        // Declining only closes the dialog.
                        startDownloadAfterCheck(bookProtocol, json, true);
                    }
                }).setNegativeButton(AppContext.getString(R.string.downloadres_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        progressDialog.show();
    }

    public void startDownloadAfterCheck(final String bookProtoal, final JSONObject json, boolean alwaysDown) {
        Book book = BookUtils.parseBook(bookProtoal);
        // A protocol that does not parse, or a negative book type, is ignored without telling the
        // page.
        if (book == null || book.getBookType() < 0) {
            return;
        }
        if (!TextUtils.isEmpty(book.bookProtocol) && book.bookProtocol.startsWith("book://")) {
            book.bookProtocol = encodeCoverUrl(book.bookProtocol);
            openBookWithStartPage(book.bookProtocol, 0, 0, -1);
            return;
        }
        // For other protocols, the protocol string itself is used as the download URL.
        String pdzUrl = book.pdzUrl = book.bookProtocol;

        if (book != null && !TextUtils.isEmpty(pdzUrl)) {
            // 不在询问是否通过非wifi下载
            if (alwaysDown) {
                DownloadConfig.getInstance().allowWithoutWifi(book.ssid);
            }
            bookHelper.download(book, shelfDao, null);
            // 下载封面
            bookHelper.startBookTask(getActivity(), String.valueOf(book.ssid), book.cover,
                    BookFiles.coverFile(book).getAbsolutePath());

            // 成功下载回调
            sendStatusToPage(book.ssid, 0); // 开始下载
            // shelfTip defaults to 1. A blank tipMessage gives the standard "added to bookshelf"
            // toast, and otherwise a dialog shows that message with a bookshelf button.
            if (json.optInt("shelfTip", 1) == 1) {
                String tipMessage = json.optString("tipMessage");
                if (StringUtils3.isEmpty(tipMessage)) {
                    app.widget.ToastUtils2.showToast(activity, R.string.already_add_to_bookshelf);
                } else {
                    showAddedDialog(tipMessage);
                }
            }
        }
    }
}
