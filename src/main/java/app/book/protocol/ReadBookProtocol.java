package app.book.protocol;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.elnoren.document.Book;
import com.elnoren.misavio.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.misavio.aphone.ui.chapter.detail.viewmodel.ChapterDetailViewModel;
import com.elnoren.misavio.aphone.ui.webapp.JobInfo;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.reader.CReader;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.widget.ReaderEx4Phone;
import com.elnoren.widget.readerex.JobBookEvent;
import com.elnoren.widget.readerex.JobBookEvent2;
import com.fanzhou.ui.WebClient;

import app.reader.net.ActivityUtils;
import app.reader.bean.BookReaderInfo;
import app.capture.task.BookUtils;
import app.net.http2.HttpHelper;
import app.net.http2.StringUtils3;
import app.course.chapter.url.ChapterNavigator;
import app.chapter.card.KnowledgeCardFragment;
import app.misavio.settings.ApiUrls;
import json.JsonParser;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开文档协议
 */
@Protocol(name = "CLIENT_READ_BOOK")
public class ReadBookProtocol extends BookProtocolBase {

    /**
     * Parsed from the "jobInfor" object on each readBook call; it keeps its earlier value when the
     * new JSON lacks that key or does not parse.
     */
    public JobInfo jobInfo;

    public ReadBookProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        // Registration lets the @Subscribe methods below receive reader events; the bus holds this
        // instance until destory() unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Returns the "ext" object serialized back to a string, or "" when the key is missing, is not
     * an object, or the input is not valid JSON.
     */
    private String extractExt(String info) {
        try {
            JSONObject json = new JSONObject(info);
            JSONObject o = json.optJSONObject("ext");
            if (o == null) {
                return "";
            } else {
                return o.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void execute(final String info) {
        // A request arriving within 100 ms of createdTime is re-posted in 100 ms steps until that
        // window has passed; for example, a call at 30 ms runs again at about 130 ms.
        if (System.currentTimeMillis() - createdTime < 100L) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    execute(info);
                }
            }, 100L);
            return;
        }
        readBook(info);
    }

    @Override
    public void destory() {
        EventBus.getDefault().unregister(this);
        super.destory();
    }

    /**
     * Guards against sending the same job twice; set before the request goes out and cleared again
     * when the request fails or the server reports failure.
     */
    public boolean jobSubmitted = false;

    public boolean readBook(String bookInfo) {
        Book book = BookUtils.parseBook(bookInfo);
        try {
            JSONObject json = new JSONObject(bookInfo);
            JSONObject jobObj = json.optJSONObject("jobInfor");
            if (jobObj != null) {
                jobInfo = JsonParser.getInstance().fromJson(jobObj.toString(), JobInfo.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        statisticExt = extractExt(bookInfo);
        if (book == null || book.getBookType() < 0) {
            return false;
        }
        // optInt yields 0 for a missing key, so both values stay -1 only when the JSON fails to
        // parse; valid JSON without page keys takes the openBookWithStartPage branch with 0 and 0.
        int startPage = -1;
        int lastPage = -1;
        try {
            JSONObject json = new JSONObject(bookInfo);
            startPage = json.optInt("startPage");
            lastPage = json.optInt("lastPage");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(book.bookProtocol) && book.bookProtocol.startsWith("book://")) {
            book.bookProtocol = encodeCoverUrl(book.bookProtocol);
            if (startPage == -1 && lastPage == -1) {
                openBook(book.bookProtocol, 0, 0);
            } else {
                openBookWithStartPage(book.bookProtocol, 0, lastPage, startPage);
            }
            return true;
        }
        if (!TextUtils.isEmpty(book.bookProtocol) && StringUtils3.isUrl(book.bookProtocol)) {
            book.bookProtocol = encodeCoverUrl(book.bookProtocol);
            book.pdzUrl = book.bookProtocol;
            // statisticFrom is 1 when the hosting fragment is a KnowledgeCardFragment and 0
            // otherwise.
            book.statisticFrom = fragment instanceof KnowledgeCardFragment ? 1 : 0;
            book.statisticExt = statisticExt;
            // Two cache locations are tried in order: a file in the external cache dir named ssid
            // plus the Book.exts entry for bookType, then the path from
            // ActivityUtils.getCachedBookFile. A download with a loading indicator starts only
            // when neither exists.
            java.io.File externalCacheFile = new java.io.File(activity.getExternalCacheDir(), book.ssid + Book.exts[book.bookType]);
            java.io.File cachedFile = ActivityUtils.getCachedBookFile(book);
            if (externalCacheFile.exists()) {
                openLocalBook(book, externalCacheFile);
            } else if (cachedFile.exists()) {
                openLocalBook(book, cachedFile);
            } else {
                bookHelper.downloadToCache(book);
                webClient.showLoading();
                // The ssid, not a URL, is stored as lastLoadedUrl.
                WebAppViewerFragment.lastLoadedUrl = book.ssid;
            }
            return true;
        }
        return false;
    }

    /**
     * Types 6 to 11 inclusive go to the reader named by ActivityUtils.getReaderName, and nothing
     * opens if that name is empty. Other types open in CReader through a CBook, falling back to a
     * VIEW intent on ReaderEx4Phone with a file Uri when no CBook is built.
     */
    private void openLocalBook(Book book, File file) {
        if (book.bookType >= 6 && book.bookType <= 11) {
            String ssidName = ActivityUtils.getReaderName(book.bookType);
            if (!StringUtils3.isEmpty(ssidName)) {
                ActivityUtils.openWithReader(activity, file, ssidName);
            }
        } else {
            CBook cbook = ActivityUtils.toCBook(book, file);
            if (cbook != null) {
                CReader.openBook(activity, cbook);
            } else {
                Intent intent = new Intent(activity, ReaderEx4Phone.class);
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.fromFile(file));
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Proceeds only when the host is a ChapterDetailActivity, the role is "student", jobInfo has a
     * non-empty jobid and is not passed, and pendingSsid is set.
     */
    @Subscribe
    public void onFinishReadBookJob(JobBookEvent event) {
        if (!(activity instanceof ChapterDetailActivity)) {
            return;
        }
        ChapterDetailViewModel viewModel = ViewModelProviders.of((ChapterDetailActivity) activity).get(ChapterDetailViewModel.class);
        ChapterNavigator navigator = viewModel.getChapterNavigator();
        if (!TextUtils.equals("student", navigator.getRole())) {
            return;
        }
        if (jobInfo == null || TextUtils.isEmpty(jobInfo.getJobid()) || jobInfo.isPass()) {
            return;
        }
        BookReaderInfo bookReaderInfo = event.getBookReaderInfo();
        if (TextUtils.isEmpty(pendingSsid)) {
            return;
        }
        int pageNo = 0;
        int lastPage = 0;
        // With no reader info or a different ssid nothing is submitted.
        if (bookReaderInfo != null && TextUtils.equals(pendingSsid, bookReaderInfo.ssid)) {
            if (bookReaderInfo.pageInfo != null) {
                pageNo = bookReaderInfo.pageInfo.pageNo;
            }
            lastPage = bookReaderInfo.pageNo;
        } else {
            return;
        }

        // Submits when the current page equals bookReaderInfo.pageNo; for example, page 12 of 12
        // submits and page 11 of 12 does nothing. With a null pageInfo the current page stays 0.
        if (pageNo == lastPage) {
            submitJob(navigator);
        }
    }

    /**
     * Uses the same gate as onFinishReadBookJob, but takes the pages from the JobBook in
     * JobBookEvent2 and compares getCurPageNo with getPages.
     */
    @Subscribe
    public void onFinishReadBookJob2(JobBookEvent2 event) {
        if (!(activity instanceof ChapterDetailActivity)) {
            return;
        }
        ChapterDetailViewModel viewModel = ViewModelProviders.of((ChapterDetailActivity) activity).get(ChapterDetailViewModel.class);
        ChapterNavigator navigator = viewModel.getChapterNavigator();
        if (!TextUtils.equals("student", navigator.getRole())) {
            return;
        }
        if (jobInfo == null || TextUtils.isEmpty(jobInfo.getJobid()) || jobInfo.isPass()) {
            return;
        }
        JobBookEvent2.JobBook jobBook = event.getJobBook();
        if (TextUtils.isEmpty(pendingSsid)) {
            return;
        }

        if (jobBook != null && TextUtils.equals(pendingSsid, jobBook.getSsid())) {
            if (jobBook.getCurPageNo() == jobBook.getPages()) {
                submitJob(navigator);
            }
        }
    }

    private void submitJob(ChapterNavigator navigator) {
        // Because the flag is raised before the request starts, further page events on the main
        // thread stop here while the submission is in flight.
        if (jobSubmitted) {
            return;
        }
        jobSubmitted = true;
        if (TextUtils.isEmpty(jobInfo.getJobid())) {
            return;
        }
        if (TextUtils.isEmpty(jobInfo.getJtoken())) {
            return;
        }
        final String url = ApiUrls.ananasJobUrl(jobInfo.getJobid(), navigator.getKnowledgeId(),
                navigator.getClazzId(), navigator.getRemark(), jobInfo.getJtoken());

        // The HTTP call runs on a new thread; both outcomes are posted back through mainHandler,
        // so jobSubmitted and webClient are changed on the handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String res = HttpHelper.fetchTextWithCookies(url);
                    final JSONObject json = new JSONObject(res);
                    // optBoolean gives false when "status" is missing or not a boolean, which
                    // takes the failure branch.
                    final boolean optBoolean = json.optBoolean("status");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A result arriving after the host fragment has begun finishing is
                            // dropped, leaving jobSubmitted as it was.
                            if (getHostFragment() != null && getHostFragment().isFinishing()) {
                                return;
                            }
                            if (optBoolean) {
                                jobSubmitted = true;
                                // Tells the web page to refresh its state after the server accepts
                                // the job.
                                webClient.dispatchEvent("CLIENT_REFRESH_EVENT");
                            } else {
                                // A false status clears the flag so a later page event can
                                // resubmit; a network or parse error clears it too.
                                jobSubmitted = false;
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            jobSubmitted = false;
                        }
                    });
                }
            }
        }).start();
    }
}
