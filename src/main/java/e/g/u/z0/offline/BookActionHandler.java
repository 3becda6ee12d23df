/*
 * Implements the resource-manager contract that the wider app calls for account lookups, scanning,
 * screen navigation and offline topic packages. Each topic package is found by two keys: its
 * unpacked folder is named by the special id derived from the book subject, and its zip is named
 * by the book ssid; opening, unpacking and deleting all rely on these paths. Download failures go
 * to one lazily created inner handler whose counters persist between calls and decide when a
 * feedback report is built and which dialog is shown. An ISBN scanned while the user is not fully
 * signed in is held in a field until the login screen returns.
 */
package e.g.u.z0.offline;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.entity.DownloadFileInfo;
import com.elnoren.download.error.NoMemoryException;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.ui.ContentSearchActivity;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadspecial.ui.DownloadCenterChapterActivity;
import com.elnoren.mobile.feedback.FeedbackMessage;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.scan.CaptureISBNLoading;
import com.elnoren.mobile.upload.FileUploadActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.scan.ScanOptions;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.AccountInfoMerge;
import com.fanzhou.bookstore.document.OpdsLoginInfo;
import com.fanzhou.bookstore.ui.BookStoreActivity;

import app.lib.opds.source.OpdsSource;
import app.async.DefaultTaskCallback;
import app.common.util.DeviceUtils;
import app.net.http2.EmojiSpanParser;
import app.log.Logger;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.base.AppContext;
import app.download.DownloadStatusUtils;
import app.bookdownload.db.BookDownloadDao;
import special.chapter.db.SpecialChapterDao;
import app.device.UniqueIdStore;
import app.resources.DownloadManager;
import app.resources.DownloadPaths;
import app.media.VideoUploadHelper;
import app.media.ZipHelper;
import app.group.ProtocolCodes;
import app.capture.task.TextHolder;
import app.protocol.webapp.ZhuantiTurnPageProtocol;
import app.misavio.AppConstants;
import app.mobile.resource.ResourceManager;
import app.mobile.resource.book.BookFactory;
import app.lifecycle.AppManager;
import app.qr.QrUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 程序主要都是document 相关的处理
 */
public class BookActionHandler implements ResourceManager {
    /**
     * The log tag comes from the interface's simple name, not from this class.
     */
    public static final String TAG = ResourceManager.class.getSimpleName();

    /**
     * Holds an ISBN scan made while the user was not fully signed in; onActivityResult replays it
     * once when request code 992 returns OK and then clears it, so only the latest pending scan
     * survives.
     */
    public String pendingScanCode;
    /**
     * Created on first use by handleDownloadError and reused after that, so error counts and
     * cooldown state carry across every download error reported through this instance.
     */
    public DownloadErrorHandler errorHandler;

    @Override
    public int getUserType() {
        return UniqueIdStore.peekInstance().getUniqueInteger();
    }

    @Override
    public String getName2(Context context) {
        return AccountManager.getInstance().getAccount().getName();
    }

    @Override
    public String getPuid3(Context context) {
        return AccountManager.getInstance().getAccount().getPuid();
    }

    @Override
    public String getUid3(Context context) {
        return AccountManager.getInstance().getAccount().getUid();
    }

    @Override
    public String getFid2(Context context) {
        return AccountManager.getInstance().getAccount().getFid();
    }

    @Override
    public int getDxfidInt(Context context) {
        // A null or empty dxfid maps to -1; any other value is parsed, so a non-numeric string
        // throws NumberFormatException.
        return TextUtils.isEmpty(AccountManager.getInstance().getAccount().getDxfid()) ? -1 : Integer.parseInt(AccountManager.getInstance().getAccount().getDxfid());
    }

    @Override
    public void startScan(Context context) {
        // The context is cast to Activity, so callers must pass one; the scan result comes back
        // under request code 991, with the beep enabled.
        QrUtils.startScanWithOptions((Activity) context, 991, new ScanOptions.Builder().setBeepEnabled(true).build());
    }

    @Override
    public void openBookStore(Context context) {
        // Needs an Activity context, because the slide transition is applied through a cast right
        // after the start.
        Intent it = new Intent(context, BookStoreActivity.class);
        context.startActivity(it);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
    }

    /**
     * Unpacks a downloaded topic zip in the background and opens the book once extraction
     * finishes.
     */
    private void unzipTopicPackage(final Context context, final Book book, final File zipFile) {
        final ZipHelper zipHelper = new ZipHelper();

        // The dialog cannot be cancelled, so it stays up while extraction runs; it is shown from
        // onStart and dismissed on both finish and error.
        final CustomerDialog dialog = new CustomerDialog(context);
        dialog.setTitle("提示");
        dialog.setMessageText("专题包正在解压，请耐心等待");
        dialog.setCancelable(false);


        ZipHelper.ZipCallback callback = new ZipHelper.ZipCallback() {
            @Override
            public void onStart() {
                dialog.show();
            }

            @Override
            public void onProgress(int p) {
            }

            @Override
            public void onFinish(File[] files) {
                // openLocalBook only needs the extracted folder, so the zip can be deleted after
                // it without affecting the opened book.
                openLocalBook(context, book);
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                dialog.dismiss();
            }

            @Override
            public void onError() {
                // On error the zip is kept, so a later call can try extraction again as long as no
                // unpacked folder exists.
                dialog.dismiss();
            }
        };

        zipHelper.setListener(callback);
        // Extracts into the shared unzip directory with the package's fixed password; progress
        // callbacks are ignored.
        zipHelper.extractAsync(zipFile, DownloadPaths.UNZIP_DIR, "q1w2e3r4", true);
    }

    @Override
    public void openOrDownloadBook(Context context, Book book) {
        // Null inputs and a subject with no special id return silently, with no toast.
        if (book == null || context == null) {
            return;
        }
        String bookName = BookFactory.getSpecialId(book.subject);
        if (StringUtils3.isEmpty(bookName)) {
            return;
        }
        //判断本地是否存在 专题包 文件
        File unzipPath = new File(DownloadPaths.UNZIP_DIR + bookName);
        //专题包文件 .zip
        File zipFile = new File(DownloadPaths.ZIP_DIR + book.ssid + ".zip");
        // The unpacked folder is checked first, so when both the folder and the zip exist the book
        // opens straight away and the zip is left alone.
        if (unzipPath.exists()) {                //判断本地是否存在解压文件
            openLocalBook(context, book);
        } else if (zipFile.exists()) {               //判断本地是否存在zip文件
            unzipTopicPackage(context, book, zipFile);
        }else{
            // No download is started here; with neither folder nor zip the user only gets the "no
            // local file" toast.
            ToastUtils2.showText(context, AppContext.getString(R.string.downloadres_chapterDownload_localnofile));
        }
    }

    /**
     * Opens the unpacked package's index.html in the web viewer in offline mode, or removes the
     * stale shelf entry if the folder is gone.
     */
    private void openLocalBook(Context context, Book book) {
        String bookDirName = BookFactory.getSpecialId(book.subject);
        if (StringUtils3.isEmpty(bookDirName))
            return;
        String localUrl = DownloadPaths.UNZIP_DIR + bookDirName;
        File tempFile = new File(localUrl);
        // A missing folder means the shelf entry points at nothing, so the shelf record for this
        // ssid is deleted before the failure toast.
        if (!tempFile.exists()) {
            SqliteShelfDao shelfDao = new SqliteShelfDao(context);
            shelfDao.delete(book.ssid);
            ToastUtils2.showText(context, "本地文件夹查找失败!!!");
        } else {
            // Like the folder check, this joins the unzip directory and the id with no separator
            // between them, so the directory constant must already end with one.
            String url = "file://" + DownloadPaths.UNZIP_DIR + bookDirName + File.separator + "index.html";
            WebViewerParams params1 = new WebViewerParams();
            params1.setTitle(book.getTitle());
            params1.setUrl(url);
            params1.setUseClientTool(1);
            params1.setIsOffline(1);
            // The online address of the same course is passed alongside the local file URL.
            params1.setExtraUrl("https://special.app.example/mobile/mooc/tocourse/" + bookDirName);
            Intent viewerIntent = new Intent(context, WebAppViewerActivity.class);
            viewerIntent.putExtra("webViewerParams", params1);
            viewerIntent.putExtra("isLocal", true);
            // This static flag is shared with the page-turn protocol and is cleared before every
            // local launch.
            ZhuantiTurnPageProtocol.useLocalCache = false;
            context.startActivity(viewerIntent);
        }
    }

    @Override
    public void openFileUpload(Context context, Intent intent) {
        // Reuses the caller's intent, keeping its extras, and only retargets it to the upload
        // screen; the context must be an Activity for the transition.
        intent.setClass(context, FileUploadActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right,
                R.anim.scale_out_left);
    }

    @Override
    public void fetchBookDetail(Context context, Book book, DefaultTaskCallback callback) {
        // Runs asynchronously with the book ssid as its only argument; the result reaches the
        // given callback, and the task is handed the download DAO.
        BookDetailFetchTask task = new BookDetailFetchTask();
        task.setCallback(callback);
        task.setBookDb(BookDownloadDao.getInstance(context));
        task.execute(String.valueOf(book.getSsid()));
    }

    @Override
    public void applyOpdsCredentials(Context context, String domain) {
        Logger.debug(TAG, domain + "");
        OpdsSource opdsSource = OpdsSource.getInstance(context);
        List<OpdsLoginInfo> info = opdsSource.getLoginInfos();

        // Matches by domain suffix: each stored main URL is cut from its first dot on, so "a.b.c"
        // gives ".b.c", and any domain that contains that text matches. Every match overwrites the
        // global OPDS credentials, so the last matching entry wins, and with no match the old
        // values stay. A main URL with no dot gives index -1, and substring(-1) throws.
        for (OpdsLoginInfo i : info) {
            int index = i.getMainUrl().indexOf(".");
            if (domain.contains(i.getMainUrl().substring(index))) {
                AppConstants.opdsUsername = i.getUsername();
                AppConstants.opdsPassword = i.getPassword();
            }
        }
    }

    /**
     * Counts non-network download errors to decide when to build a feedback report, and shows a
     * reusable dialog for out-of-space and file-creation failures.
     */
    public class DownloadErrorHandler implements Runnable {
        /**
         * From the third error onward, a report is built only if the time since the first error
         * lies strictly between these two bounds.
         */
        public static final long ERROR_WINDOW_MIN_MS = 5000L;
        public static final long ERROR_WINDOW_MAX_MS = 600000L;
        /**
         * Once a report is sent, later reports are held back until this interval has passed.
         */
        public static final long REPORT_COOLDOWN_MS = 300000L;

        public CustomerDialog noSpaceDialog;
        public CustomerDialog cannotCreateFileDialog;

        public CustomerDialog errorDialog;
        /**
         * Start of the current counting window; it is set only when the count becomes 1.
         */
        public long firstErrorTime;
        public int errorCount;
        public long lastErrorReportTime;
        /**
         * Becomes true after the first report; until then the cooldown never applies.
         */
        public boolean feedbackSent = false;

        @Override
        public void run() {

        }


        /**
         * Builds the feedback record for one failure from the stored download info, the book and
         * the account.
         */
        private FeedbackMessage buildErrorFeedback(Context context, Book book, Throwable throwable) {
            String downloadUrl;
            String info;
            DownloadFileInfo downloadFileInfo =
                    DownloadStatusUtils.getDownloadInfo(context, String.valueOf(book.getSsid()));

            // Prefers the recorded download URL and the exception class name; with no record, no
            // URL, or a message saying the path server was unreachable, it falls back to the book
            // protocol string and the raw message.
            if (downloadFileInfo != null && downloadFileInfo.getUrl() != null &&
                    (throwable.getMessage() == null || !throwable.getMessage().contains("can't reach path server"))) {
                downloadUrl = downloadFileInfo.getUrl();
                info = throwable.getClass().getName();
            } else {
                downloadUrl = book.getBookProtocol();
                info = throwable.getMessage();
            }

            String content = String.format("download book error: title=%s, ssid=%s, schoolId=%s, username=%s, ip=%s, error=%s",
                    book.getTitle(), book.getSsid(), getFid2(context), getUid3(context),
                    DeviceUtils.getIpAddress(), info);

            // The full stack trace is written to a string so it can follow the download URL in the
            // info field.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);

            String errInfo = "downloadUrl=" + downloadUrl + "&error=" + sw.toString();
            FeedbackMessage feedbackMessage = new FeedbackMessage();
            feedbackMessage.setContent(content);
            feedbackMessage.setInfo(errInfo);
            feedbackMessage.setSign(1);
            feedbackMessage.setMediaType(1);
            feedbackMessage.setMessageType(1);
            feedbackMessage.setState(1);
            feedbackMessage.setTime(System.currentTimeMillis());
            feedbackMessage.setOwner(AccountManager.getInstance().getLoginName());
            feedbackMessage.setSchoolId(AccountManager.getInstance().getAccount().getFid());

            Logger.log(feedbackMessage.toString());
            return feedbackMessage;
        }

        /**
         * Entry point for every download error; a null throwable is ignored.
         */
        public void onDownloadError(Context context, Book book, Throwable throwable) {
            if (throwable == null) {
                return;
            }
            // Network errors skip the counting entirely but still pass through the dialog checks
            // below.
            if (!(throwable instanceof NetworkErrorException)) {
                if (throwable != null) {
                    // Example: errors at 0 s, 2 s and 7 s; the third sees 7000 ms, inside the
                    // window, so a report is sent and the count resets. Errors at 0 s, 1 s and 2
                    // s; the third sees 2000 ms, too early, the count stays at 3, and a fourth
                    // error at 6 s reports. Once 10 minutes have passed the count resets with no
                    // report, and the next error starts a new window.
                    ++errorCount;
                    if (errorCount == 1) {
                        firstErrorTime = System.currentTimeMillis();
                    } else if (errorCount >= 3) {
                        // During the cooldown the method returns here, so that error gets no
                        // dialog either.
                        if (isInCooldown()) {
                            return;
                        }

                        long timeFromFirstError = System.currentTimeMillis() - firstErrorTime;
                        Logger.log("timeFromFirstError\u3000" + timeFromFirstError);
                        if (timeFromFirstError > ERROR_WINDOW_MIN_MS && timeFromFirstError < ERROR_WINDOW_MAX_MS) {
                            // Reset before the report is built, so the next error opens a fresh
                            // window.
                            errorCount = 0;

                            FeedbackMessage feedbackMessage = buildErrorFeedback(context, book, throwable);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("message", feedbackMessage);
                            sendFeedback(context, bundle);
                            lastErrorReportTime = System.currentTimeMillis();
                            feedbackSent = true;
                        } else if (timeFromFirstError >= ERROR_WINDOW_MAX_MS) {
                            errorCount = 0;
                        }
                    }
                }
            }

            // Out-of-space is tested before file-not-found, so an IOException whose message
            // matches both shows only the space dialog.
            if (isNoSpaceError(throwable)) {
                // The cached dialog is reused unless it has no owner activity or that activity is
                // finishing; then a new one is built on the current context.
                if (noSpaceDialog == null || noSpaceDialog.getOwnerActivity() == null
                        || noSpaceDialog.getOwnerActivity().isFinishing()) {
                    noSpaceDialog = createErrorDialog(context,
                            context.getString(com.fanzhou.R.string.no_enough_space_for_book));
                }
                noSpaceDialog.show();
            } else if (isFileNotFoundError(throwable)) {
                if (cannotCreateFileDialog == null || cannotCreateFileDialog.getOwnerActivity() == null
                        || cannotCreateFileDialog.getOwnerActivity().isFinishing()) {
                    cannotCreateFileDialog = createErrorDialog(context,
                            context.getString(com.fanzhou.R.string.cannot_create_file_sdcard_error));
                }
                cannotCreateFileDialog.show();
            }
        }

        /**
         * True for NoMemoryException, or for any IOException whose message contains the system "No
         * space left on device" text; a null message never matches.
         */
        public boolean isNoSpaceError(Throwable throwable) {
            if (throwable instanceof NoMemoryException)
                return true;
            else if (throwable instanceof IOException && throwable.getMessage() != null
                    && throwable.getMessage().contains("No space left on device"))
                return true;
            return false;
        }

        /**
         * True for FileNotFoundException, or for any IOException whose message contains "No such
         * file or directory"; a null message never matches.
         */
        public boolean isFileNotFoundError(Throwable throwable) {
            if (throwable instanceof FileNotFoundException)
                return true;
            else if (throwable instanceof IOException && throwable.getMessage() != null
                    && throwable.getMessage().contains("No such file or directory"))
                return true;
            return false;
        }

        private boolean isInCooldown() {
            // True only after a report has been sent and while less than five minutes have passed
            // since it.
            return feedbackSent && System.currentTimeMillis() - lastErrorReportTime < REPORT_COOLDOWN_MS;
        }

        /**
         * Returns an unshown dialog with the message and a confirm button that has no listener, so
         * tapping it only closes the dialog.
         */
        public CustomerDialog createErrorDialog(Context context, String message) {
            CustomerDialog dialog = new CustomerDialog(context);
            dialog.setMessageText(message)
                    .setConfirmButton(R.string.yes, null);
            return dialog;
        }

        public void sendFeedback(Context context, Bundle bundle) {
        }
    }

    @Override
    public void handleDownloadError(Context context, Book book, Throwable throwable) {
        if (errorHandler == null) {
            errorHandler = new DownloadErrorHandler();
        }
        errorHandler.onDownloadError(context, book, throwable);
    }

    @Override
    public void openContentSearch(Context context, Intent intent, int requestCode) {
        intent.setClass(context, ContentSearchActivity.class);
        intent.putExtra("channel", 8);
        // A request code of 0 or more starts for a result, and -1 or lower does a plain start;
        // both paths need an Activity for the transition.
        if (requestCode > -1) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
        ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.hold);
    }

    private void openTopicList(Context context, String bookId, String bookName, String type) {
        Intent intent = new Intent(context, TopicListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("groupInfo4Res", ProtocolCodes.buildJson(bookId, type, bookName));
        bundle.putInt("from", 5);
        bundle.putInt("resourceType", 2);
        // If the put fails, the exception is printed and resourceEntry becomes an empty JSON
        // object.
        JSONObject json = new JSONObject();
        try {
            json.put("bookuid", bookId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bundle.putString("resourceEntry", json.toString());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void openTopicListByType(Context context, String bookId, String bookName, String type) {
        // Maps "1", "2" and "3" to the three topic types; any other value keeps the primary type.
        String topicListType = ProtocolCodes.TOPIC_TYPE_PRIMARY;
        if (StringUtils3.isEqual(type, "1")) {
            topicListType = ProtocolCodes.TOPIC_TYPE_PRIMARY;
        } else if (StringUtils3.isEqual(type, "2")) {
            topicListType = ProtocolCodes.TOPIC_TYPE_SECONDARY;
        } else if (StringUtils3.isEqual(type, "3")) {
            topicListType = ProtocolCodes.TOPIC_TYPE_TERTIARY;
        }
        openTopicList(context, bookId, bookName, topicListType);
    }

    @Override
    public void saveDownloadRecord(Context context, int id, String bookTitle, String dxNumber, String bookUrl) {
        BookDownloadDao bookDownloadDao = BookDownloadDao.getInstance(context.getApplicationContext());
        BookDownloadInfo bookDownloadInfo = new BookDownloadInfo();
        bookDownloadInfo.setBookTitle(bookTitle);
        bookDownloadInfo.setDxNumber(dxNumber);
        bookDownloadInfo.setType(String.valueOf(id));
        bookDownloadInfo.setBookUrl(bookUrl);
        // Records are de-duplicated by dxNumber: an existing entry is left as it is, not updated
        // with the new title or URL.
        if (!bookDownloadDao.exist(dxNumber)) {
            bookDownloadDao.insert(bookDownloadInfo);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent dataIntent) {
        // Code 992 is the login screen's return; the held scan is replayed through
        // handleScanResult and then cleared.
        if (requestCode == 992 && resultCode == Activity.RESULT_OK) {
            if (pendingScanCode != null) {
                handleScanResult(activity, pendingScanCode);
                pendingScanCode = null;
            }
        }
    }

    @Override
    public void handleScanResult(Context context, String s) {
        Intent intent = new Intent(context, CaptureISBNLoading.class);
        intent.putExtra("CaptureIsbn", s);
        // The checks run in order: device markers first (opened for result 993), then URLs in an
        // external viewer, then ISBNs, and anything else gets a toast. A URL that contains a
        // marker therefore goes to the ISBN loader.
        if (s.contains("BORROWMACHINE:") || s.contains("GEDE:")) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, 993);
        } else if (EmojiSpanParser.isUrl(s)) {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setData(Uri.parse(s));
            context.startActivity(viewIntent);
        } else if (EmojiSpanParser.parseIsbn(s) != null) {
            // An ISBN lookup needs the user to be logged in, active and verified; if any one
            // fails, the scan is stored instead of being started.
            if (!AccountManager.getInstance().isLoggedIn() || !AccountManager.getInstance().isAccountActive() || !AccountManager.getInstance().isAccountVerified()) {
                // kept until the login screen returns with request code 992
                pendingScanCode = s;
            } else {
                context.startActivity(intent);
            }
        } else {
            ToastUtils2.showTextRes(context, R.string.scan_result_cannot_process);
        }
    }

    @Override
    public boolean needsLogin(Context context) {
        // Checks only that the user is logged in, not the active and verified flags that ISBN
        // scanning also requires.
        return !AccountManager.getInstance().isLoggedIn();
    }

    @Override
    public void openDownloadChapters(Context context, Book book) {
        String bookName;
        if (context == null || book == null) {
            return;
        }
        Intent intent = new Intent(context, DownloadCenterChapterActivity.class);
        Bundle bundle = new Bundle();
        bookName = BookFactory.getSpecialId(book.subject);
        if (StringUtils3.isEmpty(bookName))
            return;
        // Chapters are listed with the special id as their parent.
        bundle.putString("parentId", bookName);
        bundle.putInt("cateId", 1);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void deleteDownloadTasks(Context context, Book book) {
        String bookName = BookFactory.getSpecialId(book.subject);
        if (StringUtils3.isEmpty(bookName))
            return;
        DownloadManager downloadManager = DownloadManager.getInstance(context);

        List<DownloadTask> tasks = downloadManager.getTasks(bookName);

        // For each task: stop, delete and remove it from the manager, then delete its chapter
        // folder (named by task id) and its chapter record (keyed by enclosure), and post an event
        // with the enclosure so the list drops that row. Null entries are skipped.
        for (DownloadTask dt : tasks) {
            if (dt == null) {
                continue;
            }
            downloadManager.stopTask(dt); //停止DownloadTask
            downloadManager.deleteTask(dt); // delete tasks
            downloadManager.removeTask(dt);

            String taskChapterPath = DownloadPaths.CHAPTER_DIR + dt.getId();
            File tempFile = new File(taskChapterPath);
            if (tempFile.exists()) {
                VideoUploadHelper.deleteRecursively(tempFile);
            }
            SpecialChapterDao chapterDao = SpecialChapterDao.getInstance(AppContext.getContext());
            chapterDao.delete(dt.getEnclosure());                     // delete db
            EventBus.getDefault().post(new TextHolder(dt.getEnclosure())); // delete ui
        }
    }

    @Override
    public void deleteLocalBook(Context context, Book book) {
        // Removes both the zip (by ssid) and the unpacked folder (by special id), then the chapter
        // records keyed by the special id, and posts an event so the UI refreshes.
        String bookName = BookFactory.getSpecialId(book.subject);
        if (StringUtils3.isEmpty(bookName))
            return;
        File zipFile = new File(DownloadPaths.ZIP_DIR + book.ssid + ".zip");
        File tempFile = new File(DownloadPaths.UNZIP_DIR + bookName);
        if (zipFile.exists()) {
            zipFile.delete();
        }
        // Unlike the zip, the folder is passed for deletion without an existence check.
        VideoUploadHelper.deleteRecursively(tempFile);

        SpecialChapterDao chapterDao = SpecialChapterDao.getInstance(AppContext.getContext());
        chapterDao.delete(bookName);
        EventBus.getDefault().post(new TextHolder(bookName));
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public boolean tryLogout(Context context, int userType){
        // Returns whether a logout took place; it is false when no one is signed in.
        if (!AccountManager.getInstance().isLoggedIn()) {
            return false;
        }else{
           AccountManager.getInstance().logout();
           return true;
        }
    }


    @Override
    public Activity getCurrentActivity(){
        // Returns the activity that the app manager tracks as topmost.
        return AppManager.getInstance().getTopActivity();
    }

    @Override
    public void switchAccount(Activity activity, int localeFlag){
        // Signs in again through the login URL of the type-1 merged account info, passing mode 2.
        AccountInfoMerge accountInfoMerge = AccountManager.getInstance().getInfoMergeByType(1);
        AccountManager.getInstance().loginByUrl(accountInfoMerge.getLoginUrl(), 2);
    }
}
