/*
 * Base for web-page protocols that open or shelve books. It parses a book protocol's query string,
 * starts PathRequestActivity for a result, and handles the reply. A failed reply is passed to
 * resultHandler. For usestyle 2, a successful reply becomes a Book whose file and cover downloads
 * are queued. The constructor sets up state that subclasses share: a main-thread Handler, the
 * creation time, preferences, the shelf DAO, the download manager and the device unique id.
 * openBook or openBookWithStartPage must start the request first, so onActivityResult only acts on
 * REQUEST_CODE_ADD_BOOK. The dialog helpers register each dialog with PopupManager and offer a
 * jump to the bookshelf.
 */
package app.book.protocol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.account.AccountManager2;
import app.base.popup.PopupManager;
import app.widget.ToastUtils2;
import app.chat.mediapick.BaseProtocol;
import app.dao.ShelfDaoImpl;
import app.device.UniqueIdStore;
import app.download.BookDownloadManager;
import app.log.Logger;
import app.net.http2.HttpHelper;
import app.net.http2.StringUtils2;
import app.observer.DownloadObserver;
import app.reader.net.BookFiles;
import app.shelf.ShelfDao;
import app.util2.CommonUtils2;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.document.Book;
import com.elnoren.mobile.ElnoRenMobileModule;
import com.elnoren.mobile.R;
import com.elnoren.pathserver.PathRequestActivity;
import com.elnoren.pathserver.PathResponse;
import com.fanzhou.ui.WebClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public abstract class BookProtocolBase extends BaseProtocol {
    /**
     * onActivityResult matches on this request code to tell its own PathRequestActivity replies
     * from other results.
     */
    public static final int REQUEST_CODE_ADD_BOOK = 7940;
    /**
     * Equals Activity.RESULT_OK, so any other code, including a cancel, counts as a failure in
     * onActivityResult.
     */
    public static final int RESULT_SUCCESS = -1;
    public static final int USESTYLE_OPEN = 1;
    /**
     * Same value as the literal 2 that openBook, openBookWithStartPage and onActivityResult check.
     */
    public static final int USESTYLE_ADD_TO_SHELF = 2;
    /**
     * Set in the constructor; DownloadBookProtocol.handle compares against it to hold off calls
     * made within 100 ms of construction.
     */
    public long createdTime;
    public SharedPreferences preferences;
    public ShelfDao shelfDao;
    public BookDownloadManager bookHelper;
    /**
     * Bound to the main looper, so runnables posted here, such as the delayed retry in
     * DownloadBookProtocol.handle, run on the UI thread.
     */
    public Handler mainHandler;
    public String uniqueId;
    public String pendingSsid;// 打开之前记录的 ssid
    public DownloadObserver resultHandler;
    /**
     * Passed to PathRequestActivity only when not blank; otherwise the extra is left out.
     */
    public String statisticExt;

    public BookProtocolBase(Activity activity, WebClient webClient) {
        super(activity, webClient);
        // The constructor must run on a thread with an Activity available, because the DAO,
        // preferences and download manager are all built from getActivity().
        mainHandler = new Handler(Looper.getMainLooper());
        createdTime = System.currentTimeMillis();
        preferences = ElnoRenMobileModule.getSharedPreferences(getActivity());
        shelfDao = new ShelfDaoImpl(getActivity());
        uniqueId = UniqueIdStore.peekInstance().getUniqueId();
        bookHelper = new BookDownloadManager();
        bookHelper.attach(getActivity());

        resultHandler = new DownloadObserver() {
            @Override
            public void onDownloadResponse(String bookProtocol, PathResponse response) {

            }
        }.attach(getActivity());

    }

    /**
     * 打开书本, 任何书类型都可以， 在返回重新处理usestyle
     */
    public int openBook(String bookProtocol, int bookType, int pageNo) {
        List<NameValuePair> params;
        try {
            // Reads the query parameters as GBK. A string that is not a valid URI makes the method
            // return -1 before anything is launched.
            params = URLEncodedUtils.parse(new URI(bookProtocol), "gbk");
        } catch (Exception e) {
            return -1;
        }

        String ssid = "";
        int usestyle = -1;
        // If a name repeats, the last occurrence wins. A usestyle that never appears stays -1.
        for (NameValuePair pair : params) {
            if (pair.getName().equals("ssid")) {
                ssid = pair.getValue();
            } else if (pair.getName().equals("usestyle")) {
                usestyle = StringUtils2.toInt((Object) pair.getValue());
            }
        }

        if (TextUtils.isEmpty(ssid)) {
            return -1;
        }

        // Only add-to-shelf requests are checked for duplicates. A plain open of a book that is
        // already on the shelf still goes ahead. The toast says the book already exists.
        if (usestyle == 2 && shelfDao.isExist(ssid)) {
            ToastUtils2.show(getActivity(), "这本书已经存在!");
            return -1;
        } else {
            pendingSsid = ssid;
        }

        try {
            Logger.debug("BookProtocol", "--------" + bookProtocol);
            Intent intent = new Intent();
            // NO_HISTORY keeps PathRequestActivity out of the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setClass(getActivity(), PathRequestActivity.class);

            intent.putExtra("bookProtocal", bookProtocol);
            final String userName = AccountManager2.getInstance().getUserName();
            intent.putExtra("userName", userName);
            intent.putExtra("uniqueId", uniqueId);
            intent.putExtra("page_type", bookType);
            intent.putExtra("page_no", pageNo);
            intent.putExtra("extra_user_name", userName);
            intent.putExtra("extra_cloud_svr", "http://cloud.example/cloud");
            if (CommonUtils2.isNotBlank(statisticExt)) {
                intent.putExtra("statisticExt", statisticExt);
            }
            // The result comes back through onActivityResult with REQUEST_CODE_ADD_BOOK.
            getActivity().startActivityForResult(intent, REQUEST_CODE_ADD_BOOK);
        } catch (ActivityNotFoundException e) {
        }
        // This is returned even when the launch failed with ActivityNotFoundException, because
        // that exception is swallowed. Callers cannot tell a failed launch from a successful one.
        return usestyle;
    }

    public String encodeCoverUrl(String bookProtocol) {
        // Everything after the last "coverurl=" is treated as the cover value, including any
        // parameters that follow it. For example, "...&coverurl=a b/c.jpg" becomes
        // "...&coverurl=a+b%2Fc.jpg". A protocol without "coverurl=" comes back unchanged.
        int startIndex = bookProtocol.lastIndexOf("coverurl=");
        if (startIndex == -1)
            return bookProtocol;
        int length = bookProtocol.length();
        String prefix = bookProtocol.substring(0, startIndex + "coverurl=".length());
        String coverUrl = bookProtocol.substring(startIndex + "coverurl=".length(), length);
        StringBuffer sb = new StringBuffer(prefix);
        String result = null;
        try {
            // Uses GB2312 form encoding: spaces become '+', and reserved characters become %XX
            // sequences.
            result = URLEncoder.encode(coverUrl, "gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append(result);
        return sb.toString();
    }

    /**
     * The cancel slot is used as "go to bookshelf" and the confirm slot just closes. Registering
     * with PopupManager puts the dialog under its tracking.
     */
    public void showAddedDialog(String description) {
        Activity activity = getActivity();
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessageText(description);
        dialog.setCancelButton(R.string.goto_bookshelf, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openBookShelf();
            }
        });
        dialog.setConfirmButton(R.string.i_know, null);
        dialog.show();
        PopupManager.getInstance().add(dialog);
    }

    public void openBookShelf() {
        Intent intent = new Intent(getActivity(), BookShelf.class);
        // CLEAR_TOP reuses an existing BookShelf in the task and removes the activities above it,
        // instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(intent);
    }

    public void showUnsupportedDialog() {
        Activity activity = getActivity();
        // The message reads "unsupported resource type".
        AlertDialog dlg = new AlertDialog.Builder(activity).setMessage("暂不支持的资源类型!")
                .setPositiveButton(R.string.i_know, null).create();
        dlg.show();
        PopupManager.getInstance().add(dlg);
    }

    /**
     * 打开书本, 任何书类型都可以， 在返回重新处理usestyle
     */
    public int openBookWithStartPage(String bookProtocol, int bookType, int pageNo, int startPage) {
        List<NameValuePair> params;
        try {
            // Same parsing, duplicate check and launch as openBook. The difference is two extra
            // flags, courseChapterBook and startPage, which DownloadBookProtocol calls with
            // startPage -1.
            params = URLEncodedUtils.parse(new URI(bookProtocol), "gbk");
        } catch (Exception e) {
            return -1;
        }

        String ssid = "";
        int usestyle = -1;
        for (NameValuePair pair : params) {
            if (pair.getName().equals("ssid")) {
                ssid = pair.getValue();
            } else if (pair.getName().equals("usestyle")) {
                usestyle = StringUtils2.toInt((Object) pair.getValue());
            }
        }

        if (TextUtils.isEmpty(ssid)) {
            return -1;
        }

        if (usestyle == 2 && shelfDao.isExist(ssid)) {
            ToastUtils2.show(getActivity(), "这本书已经存在!");
            return -1;
        } else {
            pendingSsid = ssid;
        }
        try {
            Logger.debug("BookProtocol", "--------" + bookProtocol);
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setClass(getActivity(), PathRequestActivity.class);

            intent.putExtra("bookProtocal", bookProtocol);
            final String userName = AccountManager2.getInstance().getUserName();
            intent.putExtra("userName", userName);
            intent.putExtra("uniqueId", uniqueId);
            intent.putExtra("page_type", bookType);
            intent.putExtra("page_no", pageNo);
            intent.putExtra("courseChapterBook", true);
            intent.putExtra("startPage", startPage);
            intent.putExtra("extra_user_name", userName);
            intent.putExtra("extra_cloud_svr", "http://cloud.example/cloud");
            if (CommonUtils2.isNotBlank(statisticExt)) {
                intent.putExtra("statisticExt", statisticExt);
            }

            getActivity().startActivityForResult(intent, REQUEST_CODE_ADD_BOOK);
        } catch (ActivityNotFoundException e) {
        }
        return usestyle;
    }

    /**
     * 保存pdz到书架, 同时下载
     */
    public boolean saveBookToShelf(PathResponse response, String bookProtocol) {
        final Book book = new Book();
        book.title = response.getBookName();
        book.author = response.getAuthor();
        book.ssid = response.getSSId();
        book.publisher = response.getPublisher();
        book.publishdate = response.getPublishDate();
        book.pageNum = response.getPages();
        // The cover comes from the protocol's coverurl parameter, not from the response.
        book.cover = HttpHelper.getQueryParam(bookProtocol, "coverurl");
        book.bookProtocol = bookProtocol;

        // "book/epubpdg" maps to bookType 5. Any other or missing media type maps to 0.
        if (response.getMediaType() != null && response.getMediaType().equals("book/epubpdg")) {
            book.bookType = 5;
        } else {
            book.bookType = 0;
        }

        String encodePdzUrl = response.getPdzUrl();
        // Without a PDZ URL or an ssid nothing is queued, and false tells onActivityResult not to
        // show the confirmation.
        if (encodePdzUrl == null) {
            return false;
        }
        if (!TextUtils.isEmpty(book.ssid)) {
            try {
                // Only the last path segment is UTF-8 form encoded. For example, "dir/a b.pdz"
                // becomes "dir/a+b.pdz". A URL without '/' is kept as is.
                int index = encodePdzUrl.lastIndexOf('/');
                if (index > -1) {
                    encodePdzUrl = encodePdzUrl.substring(0, index + 1)
                            + URLEncoder.encode(encodePdzUrl.substring(index + 1), "utf-8");
                }
                book.pdzUrl = encodePdzUrl;
                // The saved "classify" preference, or null, tags the new shelf entry.
                book.classify = preferences.getString("classify", null);
                bookHelper.download(book, shelfDao, null);
                // 开始下载封面
                bookHelper.startBookTask(getActivity(), String.valueOf(book.ssid), book.cover,
                        BookFiles.coverFile(book).getAbsolutePath());
                return true;
            } catch (IOException e) {
                // Any IOException during encoding or queuing aborts with false. A download queued
                // before the failure is not undone here.
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ADD_BOOK) {
            // A failed or cancelled request is forwarded as an empty message whose what is the
            // result code.
            if (resultCode != RESULT_SUCCESS) {
                resultHandler.sendEmptyMessage(resultCode);
            } else if (resultCode == RESULT_SUCCESS && data != null) {
                // usestyle is taken from the returned Intent, not from the value openBook
                // returned. A success with null data is ignored.
                int usestyle = data.getIntExtra("usestyle", -1);
                PathResponse response = (PathResponse) data.getSerializableExtra("response");
                String bookProtcol = data.getStringExtra("bookProtocal");
                // Only add-to-shelf replies are handled here. Other usestyles have no follow-up in
                // this class.
                if (usestyle == 2) {
                    if (saveBookToShelf(response, bookProtcol)) {
                        showMessageDialog(R.string.already_add_to_bookshelf);
                    }
                }
            }
        }
    }

    /**
     * Same layout as showAddedDialog, but the message comes from a string resource id.
     */
    public void showMessageDialog(int msgId) {
        Activity activity = getActivity();
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessageRes(msgId);
        dialog.setCancelButton(R.string.goto_bookshelf, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openBookShelf();
            }
        });
        dialog.setConfirmButton(R.string.i_know, null);
        dialog.show();
        PopupManager.getInstance().add(dialog);
    }

}
