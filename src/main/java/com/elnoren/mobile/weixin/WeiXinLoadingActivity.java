/*
 * Turns a book identifier passed in the launching Intent into a book-detail URL, fetches and
 * parses it on a worker thread, and opens BookDetailActivity with the first parsed entry. The
 * worker thread reports back through LoadingHandler, which runs on the main thread and either
 * opens the detail screen or shows a toast for a timeout or network error. The fields detailUrl,
 * searchResult and jsonString are written during loading and read later by openBookDetail. Only
 * MODE_DX_NUMBER starts a load; with any other type the activity stays open and does nothing.
 */
package com.elnoren.mobile.weixin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elnoren.mobile.R;
import com.fanzhou.document.BookDetailUrlInfo;
import com.fanzhou.document.SearchResultInfo;
import com.fanzhou.scholarship.ui.BookDetailActivity;

import app.util2.CommonUtils2;
import lib.core.cloud.CloudManager;
import lib.core.cloud.parser.BookDetailParser;
import app.widget.ToastUtils2;
import app.lifecycle.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class WeiXinLoadingActivity extends BaseActivity {

    /**
     * Created in onCreate on the main thread, so messages posted from the worker thread are
     * handled on the UI thread; it must exist before searchBook starts.
     */
    public LoadingHandler handler;
    public static final int MODE_DX_NUMBER = 1;
    public static final int MODE_SEARCH = 2;
    public static final int MODE_OTHER = 3;

    public static final String KEY_TYPE = "_key_WeiXinLoading_type";
    /**
     * Static, so it is shared by every instance and overwritten on each onCreate; a missing extra
     * leaves 0, which matches no mode.
     */
    public static int loadType = 0;

    public String detailUrl;
    public SearchResultInfo searchResult = null;
    public String jsonString = null;

    public class LoadingHandler extends Handler {
        /**
         * 结果返回消息
         */
        public static final int MSG_RESULT = 1;
        public static final int MSG_PENDING = 2;
        /**
         * 超时消息
         */
        public static final int MSG_TIMEOUT = 3;
        /**
         * 网络错误
         */
        public static final int MSG_NETWORK_ERROR = 4;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_RESULT:
                    // A result arriving in any other mode is dropped.
                    if (loadType == MODE_DX_NUMBER) {
                        openBookDetail((BookDetailUrlInfo) msg.obj);
                    }
                    break;
                case MSG_TIMEOUT:
                    showMessageResource(R.string.network_timeout);
                    break;

                case MSG_NETWORK_ERROR:
                    showMessageResource(R.string.network_exception);
                    break;
            }
        }
    }

    private void showMessageResource(int aResId) {
        ToastUtils2.showText(this, aResId);
    }

    private void showMessageText(String text) {
        ToastUtils2.showText(this, text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new LoadingHandler();
        // Must be set before onHandleIntent, which branches on it.
        loadType = getIntent().getIntExtra(KEY_TYPE, 0);
        onHandleIntent(getIntent());
    }

    /**
     * Reads its extras from getIntent(), not from the argument, and returns 0 in every case.
     */
    public int onHandleIntent(Intent intent) {
        if (loadType == MODE_DX_NUMBER) {
            String exts = Uri.encode(getIntent().getStringExtra(BookDetailActivity.EXTRA_D));
            String dxNumber = getIntent().getStringExtra(BookDetailActivity.EXTRA_DX_NUMBER);
            // A missing flag defaults to true, which selects the query-string form of the URL.
            boolean isDxNumber = getIntent().getBooleanExtra(BookDetailActivity.EXTRA_IS_DX_NUMBER, true);
            String dxPath = "dxNumber=" + dxNumber;
            String extPath = "&d=" + exts;
            // Example: dxNumber "123" and d "a b" give BOOK_DETAIL_URL + "dxNumber=123&d=a%20b";
            // only d is URI-encoded, while dxNumber is inserted unchanged in both branches.
            if (isDxNumber) {
                detailUrl = CloudManager.BOOK_DETAIL_URL + dxPath + extPath;
            } else {
                detailUrl = String.format(CloudManager.BOOK_DETAIL_URL_FORMAT, dxNumber, exts);
            }
            searchBook(detailUrl);
        }
        return 0;
    }

    private void searchBook(final String bookDetailUrl) {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    // Replaced on each load so that openBookDetail forwards this run's parse
                    // output together with the entry.
                    searchResult = new SearchResultInfo();
                    List<BookDetailUrlInfo> bookDetailUrlInfoList = new ArrayList<BookDetailUrlInfo>();
                    jsonString = BookDetailParser.parse(bookDetailUrl, bookDetailUrlInfoList, searchResult);
                    // An empty result is reported as a network error when offline and as a timeout
                    // otherwise; an exception is reported as a network error.
                    if (bookDetailUrlInfoList.size() > 0) {
                        // Only the first parsed entry is forwarded; any others are discarded.
                        handler.obtainMessage(LoadingHandler.MSG_RESULT, bookDetailUrlInfoList.get(0)).sendToTarget();
                    } else {
                        if (!CommonUtils2.isNetworkConnected(WeiXinLoadingActivity.this)) {
                            handler.obtainMessage(LoadingHandler.MSG_NETWORK_ERROR).sendToTarget();
                        } else {
                            handler.obtainMessage(LoadingHandler.MSG_TIMEOUT).sendToTarget();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    handler.obtainMessage(LoadingHandler.MSG_NETWORK_ERROR).sendToTarget();
                }
            }
        };
        t.start();
    }

    private void openBookDetail(BookDetailUrlInfo bookDetailUrlInfo) {
        Intent intent = new Intent(this, BookDetailActivity.class);
        intent.putExtra("type", 5);
        intent.putExtra("bookDetailUrlInfo", bookDetailUrlInfo);
        intent.putExtra("searchResultInfo", searchResult);
        intent.putExtra("jsonString", jsonString);
        intent.putExtra("detailUrl", detailUrl);
        // The result is set and the activity finished after starting the detail screen, so this
        // loading screen does not stay on the back stack.
        setResult(RESULT_OK);
        startActivity(intent);
        finish();
    }
}
