package com.fanzhou.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.fanzhou.document.BookDetailUrlInfo;
import com.fanzhou.document.SearchResultInfo;

import app.util2.ImageLoader2;

/**
 * A book's detail: the searched book's title, author, ISBN and cover (type 5, with its online
 * reading address), or the detail page at "detailUrl" (type 6). Reading opens the book's page
 * below the data.
 */
public class BookDetailActivity extends AppCompatActivity {

    /** The book's title ("d" of the detail request). */
    public static final String EXTRA_D = "d";
    public static final String KEY_TITLE = EXTRA_D;
    /** Where the detail was opened from. */
    public static final String KEY_FROM = "from";
    /** The book's number (or bookuid). */
    public static final String EXTRA_DX_NUMBER = "dxNumber";
    public static final String KEY_BOOK_ID = EXTRA_DX_NUMBER;
    /** A Chinese book is looked up by its number, another one by its uid. */
    public static final String EXTRA_IS_CHINESE = "isChinese";
    public static final String EXTRA_IS_DX_NUMBER = EXTRA_IS_CHINESE;
    public static final String KEY_LANGUAGE_DEFAULT = EXTRA_IS_CHINESE;
    /** The catalogue id of a shared book. */
    public static final String EXTRA_ID = "id";

    /** A page of a pager screen that takes the results of activities its host started. */
    public interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_detail);
        webView = findViewById(R.id.wvBookDetail);
        webView.setWebViewClient(new WebViewClient());
        Intent intent = getIntent();
        SearchResultInfo info = (SearchResultInfo) intent.getSerializableExtra("searchResultInfo");
        BookDetailUrlInfo urls = (BookDetailUrlInfo) intent.getSerializableExtra("bookDetailUrlInfo");
        String detailUrl = intent.getStringExtra("detailUrl");
        View infoView = findViewById(R.id.llBookInfo);
        if (info == null) {
            infoView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(detailUrl)) {
                webView.loadUrl(detailUrl);
            }
            return;
        }
        ((TextView) findViewById(R.id.tvBookTitle)).setText(info.getTitle());
        ((TextView) findViewById(R.id.tvBookAuthor)).setText(info.getAuthor());
        ((TextView) findViewById(R.id.tvBookIsbn)).setText(info.getIsbn());
        ImageLoader2.loadImage(this, info.getCoverUrl(), (ImageView) findViewById(R.id.ivBookCover));
        final String readUrl = urls != null && !TextUtils.isEmpty(urls.getEpuburl()) ? urls.getEpuburl() : info.getReferenceUrl();
        Button readButton = findViewById(R.id.btnReadBook);
        readButton.setVisibility(TextUtils.isEmpty(readUrl) ? View.GONE : View.VISIBLE);
        readButton.setOnClickListener(v -> webView.loadUrl(readUrl));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
