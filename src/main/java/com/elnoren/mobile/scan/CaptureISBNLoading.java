/*
 * Runs a loading screen that turns a scanned code into a shelf record and starts downloading it.
 * doInBackground picks a path by the code's prefix: "GEDE:" codes become a signed URL through
 * buildKeyUrl, "BORROWMACHINE:" codes are decoded into a URL, and both go to addFromCode, which
 * reads book data with fetchBookInfo; any other code is parsed as an ISBN, searched, and its first
 * hit is added to the shelf on a new thread. Both paths end in prepareDownload, which posts
 * MSG_BOOK_READY so downloadBook runs on the handler's thread. The cancelled flag, the shared
 * searchResult and the bound bookDownloader link these steps.
 */
package com.elnoren.mobile.scan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elnoren.document.Book;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.util.Security;
import com.fanzhou.bookstore.document.OpdsLoginInfo;
import com.fanzhou.document.SearchResultInfo;
import com.google.inject.Inject;

import app.shelf.ShelfDao;
import app.core.download.BaseDownloadListener;
import app.download.BookDownloadManager;
import app.misavio.AppConstants;
import app.reader.net.BookFiles;
import app.net.http2.StringUtils2;
import app.lifecycle.LoadingActivity;
import app.core.user.shelf.BookShelfManager;
import app.log.Logger;
import com.android.common.utils.NetworkUtils;
import app.lib.opds.source.OpdsSource;
import app.lib.search.service.SearchService;
import app.lib.util.CoverUtils;
import app.net.http2.CryptoUtils;
import app.net.http2.EmojiSpanParser;
import app.net.http2.HttpHelper;
import app.net.http2.RssUtils;
import app.lib.util.SsnumUtils;
import app.widget.ToastUtils2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class CaptureISBNLoading extends LoadingActivity {
    /**
     * Codes for handler messages; MSG_ERROR_TEXT and MSG_INVALID_ISBN carry their text in msg.obj,
     * and MSG_BOOK_READY carries a Book.
     */
    public static final int MSG_NOT_FOUND = 0; // 倒霉，没有找到这本书
    public static final int MSG_ALREADY_ON_SHELF = 1;
    public static final int MSG_NO_NETWORK = 2; // 无网络链接
    public static final int MSG_ERROR_TEXT = 3;
    public static final int MSG_BOOK_READY = 4;
    public static final int MSG_INVALID_ISBN = 5;
    public BookShelfManager bookShelfManager;

    public SearchResultInfo searchResult;
    /**
     * Set by onBackPressed and onStop; only addFromCode reads it, so work already past that check
     * still runs.
     */
    public boolean cancelled = false;
    public BookDownloadManager bookDownloader;
    @Inject
    public ShelfDao shelfDao;
    /**
     * Created on the first downloadBook call and reused for every later book, so it keeps the
     * first book it was made with.
     */
    public ShelfDownloadListener downloadListener;

    /**
     * A Handler built without a Looper uses the looper of the thread that creates it, so
     * background code posts here with obtainMessage().sendToTarget(). The first three cases close
     * the screen, while the two text cases leave it open.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NOT_FOUND:
                    ToastUtils2.showText(CaptureISBNLoading.this, "抱歉，没有查到此书！");
                    finish();
                    break;
                case MSG_ALREADY_ON_SHELF:
                	ToastUtils2.showNetworkUnavailable(CaptureISBNLoading.this);
                    finish();
                    break;
                case MSG_NO_NETWORK:
                	ToastUtils2.showMessage(CaptureISBNLoading.this, R.string.no_network);
                    finish();
                    break;
                case MSG_ERROR_TEXT:
                	ToastUtils2.showText(CaptureISBNLoading.this, msg.obj.toString());
                    break;
                case MSG_INVALID_ISBN:
                	ToastUtils2.showText(CaptureISBNLoading.this, msg.obj.toString());
                    break;
                case MSG_BOOK_READY:
                    Book book = (Book) msg.obj;
                    downloadBook(book);
                    break;
            }
        }
    };
    /**
     * Created only on the ISBN path, which is why onBackPressed and onStop check it for null.
     */
    public SearchService searchService;
    /**
     * Created on demand in prepareDownload and closed in onDestroy.
     */
    public OpdsSource opdsSource;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isbnCode = getIntent().getStringExtra("CaptureIsbn");
        searchResult = new SearchResultInfo();
        bookShelfManager = BookShelfManager.getInstance(getApplicationContext(), AccountManager.getInstance().getUid());
        bookDownloader = new BookDownloadManager();
        bookDownloader.bind(CaptureISBNLoading.this);
        // Called last so isbnCode, searchResult, the shelf manager and the bound downloader are
        // all set before any work reads them.
        onExecute();
    }

    @Override
    public void onBackPressed() {
        cancelled = true;
        if (searchService != null)
            searchService.cancel();
        finish();
    }

    @Override
    public void onDestroy() {
        if (opdsSource != null)
            opdsSource.close();
        // Before releasing the downloader, the listener is registered again under the ssid of the
        // book it was built for.
        if (downloadListener != null) {
            String ssid = String.valueOf(downloadListener.book.ssid);
            bookDownloader.setListener(ssid, downloadListener);
        }
        bookDownloader.release();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Same cancellation as onBackPressed, but the screen is not finished here.
        cancelled = true;
        if (searchService != null)
            searchService.cancel();
        super.onStop();
    }

    /**
     * 获取到代码后，开始
     */
    @Override
    public int doInBackground(Intent intent) {
        if (isbnCode.contains("GEDE:")) {
            int idx = isbnCode.indexOf("GEDE:");
            if (idx > -1) {
                // Adding 5 skips the five characters of "GEDE:", keeping only the text after the
                // prefix.
                isbnCode = isbnCode.substring(idx + 5);
                String keyurl = buildKeyUrl(isbnCode);
                if (StringUtils2.isEmpty(keyurl)) {
                    // No request is made when the key URL can't be built.
                    return 0;
                }
                return addFromCode(keyurl);// 直接去取pdf地址以建立书记录
            }

        } else if (isbnCode.contains("BORROWMACHINE:")) {
            int idx = isbnCode.indexOf("BORROWMACHINE:");
            if (idx > -1) {
                // Unlike the GEDE branch, the prefix is kept here and removed by the replace call
                // below before decoding.
                isbnCode = isbnCode.substring(idx);// 借阅机的处理
                Security sec = new Security();
                String url = sec.Decode(isbnCode.replace("BORROWMACHINE:", ""),
                        "REPLACE_WITH_CODE_KEY", 0);
                return addFromCode(url);
            }
        }
        // The ISBN path needs an account fid; without one it returns without posting any message.
        if (TextUtils.isEmpty(AccountManager.getInstance().getAccount().getFid())) {
            return 0;
        }
        // A null result means the text is not a valid ISBN.
        isbnCode = EmojiSpanParser.parseIsbn(isbnCode);
        if (isbnCode == null) {
            handler.obtainMessage(MSG_INVALID_ISBN, "ISBN不合法")
                    .sendToTarget();// 以handler方式传递过去
            return 0;
        }
        searchService = new SearchService(this);
        List<SearchResultInfo> bookList = null;
        try {
            // A thrown exception posts MSG_NOT_FOUND; a null or empty list posts nothing.
            bookList = searchService.search(isbnCode, "");
        } catch (Exception e) {
            e.printStackTrace();
            handler.obtainMessage(MSG_NOT_FOUND).sendToTarget();
        }
        if (bookList != null && bookList.size() > 0) {
            // Only the first hit is used: it is saved as a scan record and then handed to the
            // shelf on another thread.
            SearchResultInfo info = bookList.get(0);
            app.common.module.scan.BookShelfManager.getInstance(getApplicationContext(), AccountManager.getInstance().getAccountId()).addScanRecord(info);
            searchInBackground(info);
        }
        return 0;
    }

    /**
     * 根据扫描得到的地址取图书信息并建立书记录
     *
     * @return 1 表示书已在书架上或已开始下载，否则为 0
     */
    private int addFromCode(String url) {
        if (!cancelled && !StringUtils2.isEmpty(url)) {
            if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                handler.obtainMessage(MSG_ALREADY_ON_SHELF).sendToTarget();
                return 0;
            }
            // A result of 0 is a failure; a server errorMsg, stored in qiHao by fetchBookInfo, is
            // shown as text, otherwise the not-found toast.
            if (fetchBookInfo(url, searchResult) == 0) {
                if (!StringUtils2.isEmpty(searchResult.getQiHao())) {
                    handler.obtainMessage(MSG_ERROR_TEXT, searchResult.getQiHao()).sendToTarget();
                } else {
                    handler.obtainMessage(MSG_NOT_FOUND).sendToTarget();
                }
                return 0;
            }
            SearchResultInfo result = searchResult;
            // The redirect is followed first, so the book key, the fallback ssnum and the stored
            // protocol all come from the final URL.
            result.setPdfUrl(resolveRedirect(result.getPdfUrl()));
            String bookKey = SsnumUtils.getBookKey(searchResult.getCoverUrl(), searchResult.getPdfUrl());
            // A duplicate is checked twice, by the key from cover and PDF URLs and then by ssnum;
            // either hit returns 1 with no download.
            if (shelfDao.isExist(bookKey)) {
                return 1;
            }
            String ssnum;
            if (!StringUtils2.isEmpty(searchResult.getSsnum())) {
                ssnum = searchResult.getSsnum();
            } else {
                ssnum = SsnumUtils.getSsnum(searchResult.getPdfUrl());
            }
            if (shelfDao.isExist(ssnum)) {
                return 1;
            }
            Book book = new Book();
            book.book_source = 3;
            book.setSsid(ssnum);
            book.title = searchResult.getTitle();
            book.bookProtocol = searchResult.getPdfUrl();
            book.bookType = getBookType(searchResult.getPdfUrl());
            book.cover = searchResult.getCoverUrl();
            book.pageUrl = searchResult.getReferenceUrl();
            // prepareDownload fails only when the book has no ssid, which leads to the "download
            // failed" text.
            if (prepareDownload(book, searchResult.getPdfUrl())) {
                return 1;
            }
            handler.obtainMessage(MSG_ERROR_TEXT, "下载失败").sendToTarget();
        }
        return 0;
    }

    /**
     * 在后台线程中把搜索到的图书交给书架管理
     */
    private void searchInBackground(final SearchResultInfo info) {
        new Thread() {
            @Override
            public void run() {
                // addToShelf returning null means nothing is downloaded.
                Book book = bookShelfManager.addToShelf(info);
                if (book != null) {
                    book.bookType = getBookType(info.getPdfUrl());
                    prepareDownload(book, info.getPdfUrl());
                }
            }
        }.start();
    }

    /**
     * 根据地址中判断书的类型
     */
    private int getBookType(final String url) {
        String fileName = null;
        int idx = -1;
        if (!StringUtils2.isEmpty(url) && (idx = url.lastIndexOf(".")) > -1) {
            fileName = url.substring(idx);
        }
        int type = -1;
        if (fileName != null) {
            type = Book.getBookType(fileName);
        }
        if (type == -1) {
            type = 2;
        }
        return type;
    }

    /**
     * 跟随 302 跳转，返回最终地址
     */
    private String resolveRedirect(String url) {
        // Each hop uses a new client that is shut down in finally; only status 302 is followed,
        // recursively, and an I/O error returns the last URL reached.
        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        HttpHelper.prepareRequest(get);
        try {
            HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() == 302) {
                url = response.getFirstHeader("Location").getValue();
                url = resolveRedirect(url);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return url;
    }

    private boolean prepareDownload(Book book, String pdzUrl) {
        RssUtils.init(getApplicationContext());
        if (!TextUtils.isEmpty(book.ssid)) {
            if (opdsSource == null)
                opdsSource = new OpdsSource(getApplicationContext());
            // For each login whose main URL, from its first dot onward, appears in the book URL
            // and whose host is in the same domain, the credentials are copied into global
            // AppConstants; a later match overwrites an earlier one. For a main URL "x.y.z",
            // urlEnd is ".y.z".
            List<OpdsLoginInfo> opdsLoginInfos = opdsSource.getLoginInfos();
            for (OpdsLoginInfo opdsLoginInfo : opdsLoginInfos) {
                int idx = opdsLoginInfo.getMainUrl().indexOf(".");
                String urlEnd = opdsLoginInfo.getMainUrl().substring(idx);
                if (book.bookProtocol.contains(urlEnd)
                        && isHostInDomain(book.bookProtocol, opdsLoginInfo.getMainUrl())) {
                    AppConstants.opdsUsername = opdsLoginInfo.getUsername();
                    AppConstants.opdsPassword = opdsLoginInfo.getPassword();
                }
            }

            book.pdzUrl = pdzUrl;
            // Binds and starts the downloader until it reports bound, so downloadBook can queue
            // the book.
            while (!bookDownloader.isBound()) {
                bookDownloader.bind(CaptureISBNLoading.this);
                bookDownloader.start();
            }

            // Download starts on the handler's thread through MSG_BOOK_READY instead of on this
            // worker thread.
            handler.obtainMessage(MSG_BOOK_READY, book).sendToTarget();
            return true;
        } else
            return false;
    }

    /**
     * 判断图书地址的主机是否属于登录信息主地址所在的域
     */
    private static boolean isHostInDomain(String bookUrl, String mainUrl) {
        String mainHost = Uri.parse(mainUrl).getHost();
        if (mainHost == null) {
            mainHost = Uri.parse("http://" + mainUrl).getHost();
        }
        String host = Uri.parse(bookUrl).getHost();
        if (mainHost == null || host == null) {
            return false;
        }
        // Locale.US keeps case conversion free of locale-specific rules, so the comparison stays
        // case-insensitive.
        mainHost = mainHost.toLowerCase(Locale.US);
        host = host.toLowerCase(Locale.US);
        int idx = mainHost.indexOf(".");
        // The suffix starts at the main host's first dot: "opds.y.z" gives ".y.z", which matches
        // "files.y.z" by endsWith and "y.z" by the equals test; a one-label host "local" gives
        // ".local".
        String suffix = idx > -1 ? mainHost.substring(idx) : "." + mainHost;
        return host.endsWith(suffix) || ("." + host).equals(suffix);
    }

    private void downloadBook(Book book) {
        // The downloader may be unbound here if onCreate's bind has not yet taken effect, so it is
        // bound again before use.
        if (!bookDownloader.isBound()) {
            bookDownloader.bind(CaptureISBNLoading.this);
            bookDownloader.start();
        }
        if (downloadListener == null)
            downloadListener = new ShelfDownloadListener(book);
        bookDownloader.download(book, shelfDao, downloadListener);
        // The cover is fetched as a separate task only when a cover URL exists, and is saved to
        // the path BookFiles gives for this book.
        if (!TextUtils.isEmpty(book.cover)) {
            CoverUtils.prepare(book.cover);
            bookDownloader.startBookTask(this, String.valueOf(book.ssid),
                    book.cover, BookFiles.coverFile(book).getAbsolutePath());
        }
        // The book's fields are sent as a query string after the download is queued.
        RssUtils
                .sendBookInfo(CaptureISBNLoading.this, HttpHelper.toQueryString(book.toNameValuePairs()));
    }

    /**
     * Fills the given result in place and returns the server's "result" field: 0 if the fetch
     * returns null, the text is not JSON, or the field is absent. Book fields are read from "msg"
     * only when result is 1; any other value stores "errorMsg" in qiHao.
     */
    public static int fetchBookInfo(String url, SearchResultInfo retureSearchResult) {
        String search_result = HttpHelper.fetchText(url);
        if (null == search_result)
            return 0;
        int result = 0;
        try {
            JSONObject resultObject = new JSONObject(search_result);
            result = resultObject.optInt("result", 0);
            if (1 == result) {
                JSONObject msg = resultObject.getJSONObject("msg");
                retureSearchResult.setSsnum(msg.optString("bookNum"));
                retureSearchResult.setAuthor(msg.optString("author"));
                retureSearchResult.setTitle(msg.optString("title"));
                retureSearchResult.setCoverUrl(msg.optString("cover"));
                retureSearchResult.setPdfUrl(msg.optString("path"));
                retureSearchResult.setReferenceUrl(msg.optString("referenceUrl"));
            } else {
                retureSearchResult.setQiHao(resultObject.optString("errorMsg"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Holds the raw scanned text from the intent; doInBackground replaces it with the text after
     * the prefix or with the parsed ISBN.
     */
    public String isbnCode;

    /**
     * Decodes the link and takes the name between the last "/" and the first ".h": "h/p/abc.html"
     * gives "abc". With no slash the name starts at index 0, and ".h" must come after the slash or
     * an empty string is returned.
     */
    private String buildKeyUrl(String one_link) {
        try {
            one_link = URLDecoder.decode(one_link, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String s0 = one_link;
        int idx = s0.lastIndexOf("/") + 1;
        String s1 = "";
        int idx1 = s0.indexOf(".h");
        if (idx > -1 && idx1 > idx) {
            s1 = s0.substring(idx, idx1);
        }
        if (StringUtils2.isEmpty(s1)) {
            return "";
        }
        String s2 = String.valueOf(System.currentTimeMillis());
        if (StringUtils2.isEmpty(s2)) {
            return "";
        }
        try {
            // The name and the current time in milliseconds, joined by "&", are encrypted and
            // URL-encoded to form the key parameter.
            String raw = s1 + "&" + s2;
            String keyurl = "";
            String s0t = CryptoUtils.encrypt(raw, "REPLACE_WITH_URL_KEY");
            if (StringUtils2.isEmpty(s0t)) {
                return keyurl;
            }
            raw = URLEncoder.encode(s0t, "utf-8");
            String sn = s0;
            // A link that already contains "m=", "c=" or "?" gets "&key=", any other gets "?key=".
            if (s0.contains("m=") || s0.contains("c=") || s0.contains("?")) {
                sn = sn + "&key=";
            } else {
                sn = sn + "?key=";
            }
            sn += raw;
            keyurl = "http://" + sn;
            return keyurl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Listens for one book's download events; only success has an effect.
     */
    public class ShelfDownloadListener extends BaseDownloadListener {
        public Book book;

        public ShelfDownloadListener(Book book) {
            this.book = book;
        }

        @Override
        public void onStart(String ssid) {
            Logger.debug("wsg", "onStart()");
        }

        @Override
        public void onSuccess(String ssid) {
            // The broadcast has no extras, so receivers learn that a download finished but not
            // which ssid.
            Intent intent = new Intent();
            intent.setAction("com.superlib.opds.downloaded");
            sendBroadcast(intent);
        }
    }
}
