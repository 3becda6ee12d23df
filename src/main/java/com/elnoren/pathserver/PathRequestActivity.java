/*
 * Loads a book named by a protocol URL in the launching intent and opens it in the online reader.
 * doInBackground reads the intent extras, gives the shared pathClient the user name and account
 * id, then passes the protocol to RequestController.blockRequest, which parses ssid and usestyle
 * from the query and asks the DownloadObserver callback to request it. The callback either posts
 * an error toast through messageHandler and records the error code, or stores the response and,
 * for usestyle 1, opens the book through deliverResponse and openBook. The finishing flag is
 * shared by the lifecycle methods, the callback and doInBackground, and stops responses from being
 * acted on once the activity is leaving.
 */
package com.elnoren.pathserver;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.document.Book;
import com.elnoren.router.reader.bean.CBookOnline;
import com.elnoren.router.reader.services.IReaderService;
import com.fanzhou.R;
import com.google.inject.Inject;

import app.account.AccountManager2;
import app.lifecycle.LoadingActivity;
import app.core.activity.DownloadObserver;
import app.base.ResourceUtils;
import app.net.http2.StringUtils2;
import app.core.book.BookActionHelper;
import com.elnoren.dao.BookDao;
import app.shelf.ShelfDao;
import http.async.provider.HttpAsyncClientProvider;
import app.reader.net.ActivityUtils;
import app.core.service.ServiceLocator;
import app.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class PathRequestActivity extends LoadingActivity {
    public static final String TAG = PathRequestActivity.class.getSimpleName();

    /**
     * 加载中
     */
    public static final int STATE_LOADING = 1;

    /**
     * 加载错误
     */
    public static final int STATE_ERROR = 3;

    /**
     * Shows the loading text that onCreate sets, with the view and string looked up by resource
     * name.
     */
    public TextView loadingView;

    public boolean fromJcxt = false;
    public boolean disableOnlineLibrary = false;
    /**
     * Stays -1 when the intent gives no start page; openBook saves a read record only when this
     * differs from -1.
     */
    public int startPage = -1;
    public String bookTitle = null;
    public int pageType = 0;
    /**
     * A value of zero or less is replaced by the response's page count in openBook.
     */
    public int pageNo = 0;

    @Inject
    public BookDao bookDao;

    @Inject
    public HttpAsyncClientProvider clientProvider;

    @Inject
    public ShelfDao shelfDao;

    @Inject
    public SharedPreferences preferences;

    /**
     * Receives the client provider in onCreate, and the user name and unique id in doInBackground
     * before any request is made.
     */
    @Inject
    public AsynPathRequest pathClient;
    public BookActionHelper bookHelper;
    public boolean readChapter = false;
    public boolean courseChapterBook = false;

    public String extraUserName;
    public String extraCloudServer;
    public String statisticExt;

    /**
     * Set by back press and by onStop, and reset to false by onStart. While true, responses are
     * ignored and doInBackground returns 0 without filling its result intent.
     */
    public boolean finishing = false;
    public RequestController requestHelper;
    /**
     * Handles only messages with what 300, showing obj as a short toast; onError posts its message
     * here so the toast is shown on the thread that owns this handler.
     */
    public final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 300) {
                String message = (String) msg.obj;
                Toast.makeText(PathRequestActivity.this, message, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Set before finish so that a response arriving afterwards is ignored and does not open
        // the reader.
        finishing = true;
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestHelper = new RequestController();
        bookHelper = new BookActionHelper(this);
        if (clientProvider == null) {
            Logger.verbose(TAG, "clientProvider null");
        }
        // A null provider is only logged, and is passed to pathClient anyway.
        pathClient.setClient(clientProvider);
        loadingView = (TextView) findViewById(ResourceUtils.getResourceId(this, "id", "tvLoading"));
        loadingView.setText(ResourceUtils.getResourceId(this, "string", "loading_book"));
        loadingView.setTextColor(getResources().getColor(R.color.white));
        startLoading();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with onStop: the provider is attached while the activity is started and detached
        // when it stops.
        finishing = false;
        clientProvider.attach(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        finishing = true;
        clientProvider.detach();
    }

    @Override
    public int doInBackground(Intent intent) {
        // Extras are read from the launching intent, while the intent parameter is the result
        // intent that this method fills.
        Intent getIntent = getIntent();
        String bookProtocol = getIntent.getStringExtra("bookProtocal");

        fromJcxt = getIntent.getBooleanExtra("fromJCXT", false);
        bookTitle = getIntent.getStringExtra("title");
        pageType = getIntent.getIntExtra("page_type", 0);
        pageNo = getIntent.getIntExtra("page_no", 0);
        startPage = getIntent.getIntExtra("startPage", -1);
        readChapter = getIntent.getBooleanExtra("readChapter", false);
        courseChapterBook = getIntent.getBooleanExtra("courseChapterBook", false);

        String userName = getIntent.getStringExtra("userName");
        getIntent.getStringExtra("uniqueId");

        extraUserName = getIntent.getStringExtra("extra_user_name");
        try {
            if (extraUserName != null) {
                // Spaces become %20 instead of form-style plus signs; for example "a b" encodes to
                // "a+b" and then becomes "a%20b", while a literal plus is already "%2B" and is
                // left alone.
                extraUserName = URLEncoder.encode(extraUserName, "utf-8");
                extraUserName = extraUserName.replace("+", "%20");
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        extraCloudServer = getIntent.getStringExtra("extra_cloud_svr");
        disableOnlineLibrary = getIntent.getBooleanExtra("disableOnlineLibrary", false);
        statisticExt = getIntent.getStringExtra("statisticExt");

        pathClient.setUserName(userName);
        int accountId = AccountManager2.getInstance().getUniqueId();
        pathClient.setUniqueId(accountId + "");
        try {
            // Any exception is only printed; state and response then keep their defaults of -1 and
            // null.
            requestHelper.blockRequest(bookProtocol);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns 0 with the result intent left empty when the activity was backed out or stopped
        // during the request.
        if (finishing) {
            return 0;
        }
        int style = requestHelper.getState();
        PathResponse rsp = requestHelper.getResponse();
        intent.putExtra("usestyle", style);
        intent.putExtra("response", rsp);
        intent.putExtra("bookProtocal", bookProtocol);
        // Stays -1 unless onError ran, because a successful response never changes resultCode.
        return requestHelper.getResultCode();
    }

    /**
     * Holds the outcome of one request: the callback writes state, response and resultCode, and
     * doInBackground reads them after blockRequest returns.
     */
    public class RequestController {
        /**
         * Configured with this activity and its pathClient, with progress display turned off,
         * through chained setters.
         */
        public DownloadObserver callback = new DownloadObserver() {

            // A non-empty error message from the server wins; otherwise 500 and 900 get their own
            // strings and every other code gets the 400 text. Unlike onPathResponse, this does not
            // check finishing.
            @Override
            public void onError(int errorCode, PathResponse rsp) {
                String errorMessage = "";
                if (rsp != null && !TextUtils.isEmpty(rsp.getErrorMsg())) {
                    errorMessage = rsp.getErrorMsg();
                } else if (errorCode == 500) {
                    errorMessage = PathRequestActivity.this.getString(ResourceUtils.getStringId(PathRequestActivity.this, "pathserver_http_error_500"));
                } else if (errorCode == 900) {
                    errorMessage = PathRequestActivity.this.getString(ResourceUtils.getStringId(PathRequestActivity.this,
                            "pathserver_http_error_connect"));
                } else {
                    errorMessage = PathRequestActivity.this.getString(ResourceUtils.getStringId(PathRequestActivity.this,
                            "pathserver_http_error_400"));
                }
                Message msg = messageHandler.obtainMessage();
                msg.what = 300;
                msg.obj = errorMessage;
                messageHandler.sendMessage(msg);
                // For example a 900 connect failure makes doInBackground return 900.
                resultCode = errorCode;
            }

            @Override
            public void onPathResponse(String bookProtocol, PathResponse rsp) {
                if (finishing) {
                    return;
                }
                Logger.verbose(getTag(), "BookProtocolHelper AsynPathRequestHelper proccesPathResponse  usestyle " + useStyle + "  bookProtocol " + bookProtocol);
                // With usestyle 1 the reader opens at once; with 2 only the state is set so the
                // caller can act; any other value leaves state at -1. The response is stored in
                // every case that passes the finishing check.
                if (useStyle == 1) {
                    setState(STATE_LOADING);
                    deliverResponse(PathRequestActivity.this, bookProtocol, rsp);
                } else if (useStyle == 2) {
                    setState(2);
                }
                setResponse(rsp);
            }


        }.setActivity(PathRequestActivity.this).setPathClient(PathRequestActivity.this.pathClient).setShowProgress(false);
        /**
         * Filled from the usestyle query parameter by blockRequest; stays 0 if the parameter is
         * absent.
         */
        public int useStyle = 0;

        public PathResponse response;
        /**
         * -1 means no response has been handled; onPathResponse sets it to 1 or 2.
         */
        public int state = -1;
        public int resultCode = -1;

        public RequestController() {
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getState() {
            return this.state;
        }

        public PathResponse getResponse() {
            return this.response;
        }

        public void setResponse(PathResponse pathResponse) {
            this.response = pathResponse;
        }

        public int getResultCode() {
            return this.resultCode;
        }

        public void setResultCode(int statusCode) {
            this.resultCode = statusCode;
        }

        /**
         * 解析协议中的 ssid 与 usestyle 并发起请求，请求已发出时返回 true
         */
        public boolean blockRequest(String url) {
            // Parse failures are logged and reported as false without sending a request.
            List<NameValuePair> parsed;
            try {
                parsed = URLEncodedUtils.parse(new URI(url), "utf-8");
            } catch (URISyntaxException e) {
                Logger.error(getTag(), "", e);
                return false;
            } catch (IllegalArgumentException e) {
                Logger.error(getTag(), "", e);
                return false;
            }

            int id_ssid = 0;
            // If a key repeats, the last value wins; for example "?ssid=123&usestyle=1" gives
            // id_ssid 123 and useStyle 1.
            for (NameValuePair pair : parsed) {

                if (pair.getName().equals("ssid")) {
                    id_ssid = StringUtils2.toInt((Object) pair.getValue());
                } else if (pair.getName().equals("usestyle")) {
                    useStyle = StringUtils2.toInt((Object) pair.getValue());
                }
            }
            // No request is sent when the query has no usable ssid.
            if (id_ssid == 0) {
                return false;
            }
            // The provider is attached and connected first if it is not ready, so the callback has
            // a live client.
            if (!getClientProvider(PathRequestActivity.this).isReady()) {
                getClientProvider(PathRequestActivity.this).attach(PathRequestActivity.this);
                getClientProvider(PathRequestActivity.this).connect();
            }
            Logger.verbose(getTag(), "penbook pathRequestHelper.blockRequest(url)");
            try {
                callback.blockRequest(url);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

    }

    private void openBook(String bookProtocol, PathResponse rsp) {
        String ssid;
        Book book = new Book();
        // Only the ssid is needed to test for an existing record; the remaining metadata is filled
        // and inserted only when the book is new.
        book.ssid = rsp.getSSId();
        book.bookType = 0;
        ssid = book.ssid;
        if (!bookDao.exist(ssid)) {
            book.title = rsp.getBookName();
            book.author = rsp.getAuthor();
            book.publisher = rsp.getPublisher();
            book.publishdate = rsp.getPublishDate();
            book.pageNum = rsp.getPages();
            book.book_source = 2;

            bookDao.insertIfNotExist(book);
        }
        // The read record is saved only when the intent supplied a start page.
        if (!(startPage == -1)) {
            bookHelper.saveReadRecord(book.ssid, 6, startPage, 0, "", "");
        }
        book.fromType = 1;
        book.extInfo = bookProtocol;
        book.bookProtocol = bookProtocol;
        // With no page number from the intent, the last page of the book is used.
        if (pageNo <= 0) {
            pageNo = rsp.getPages();
        }
        if (readChapter) {
            int chapterStart;
            // Builds an 11-page window centred five pages before pageNo, clamped to page 1; for
            // example pageNo 20 gives start 15 and pages 25, and pageNo 3 gives start 1 and pages
            // 11.
            if (pageNo - 5 > 0) {
                chapterStart = pageNo - 5;
            } else {
                chapterStart = 1;
            }
            rsp.setStartPage(chapterStart);
            rsp.setPages(chapterStart + 10);
        }
        // Runs after the chapter window, so when both flags are set the course values replace it:
        // start is startPage and pages is pageNo.
        if (courseChapterBook) {
            rsp.setStartPage(startPage);
            rsp.setPages(pageNo);
        }
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        // The reader receives the converted response plus the intent extras, so every change made
        // to rsp above must come before this line.
        CBookOnline cBook = ActivityUtils.toCBookOnline(rsp);
        cBook.setReadChapter(readChapter);
        cBook.setCourseChapterBook(courseChapterBook);
        cBook.setExtraUserName(extraUserName);
        cBook.setExtraPageType(pageType);
        cBook.setExtraPageNo(pageNo);
        cBook.setSource(1);
        cBook.setAnalysisExt(statisticExt);
        if (courseChapterBook) {
            cBook.setReadFrom(1);
        }
        ServiceLocator.getService(IReaderService.class).startPdgOnline(this, cBook);
    }

    public static String getTag() {
        return TAG;
    }

    public static AsynPathRequest getPathClient(PathRequestActivity instance) {
        return instance.pathClient;
    }

    public static boolean isFinishingRequested(PathRequestActivity instance) {
        return instance.finishing;
    }

    public static HttpAsyncClientProvider getClientProvider(PathRequestActivity instance) {
        return instance.clientProvider;
    }

    /**
     * Lets the inner callback reach the private openBook; the other static accessors give it the
     * client provider in the same way.
     */
    public static void deliverResponse(PathRequestActivity instance, String bookProtocol, PathResponse rsp) {
        instance.openBook(bookProtocol, rsp);
    }
}
