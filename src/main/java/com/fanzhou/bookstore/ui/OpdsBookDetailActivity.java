/*
 * Shows one book's detail, taken either from a passed BookInfo or from a uid looked up on the
 * content server. onCreate picks the source. DetailTask fetches and parses the JSON off the main
 * thread. show renders the text through describe and reveals the download button only when the
 * book has a download address.
 */
package com.fanzhou.bookstore.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fanzhou.bookstore.document.BookInfo;

import app.api.ApiUrls3;
import app.net.http2.HttpHelper;

/**
 * The detail of a book-store book: either extra "bookInfo" (type 2, a shared book) or the book's
 * uid (KEY_BOOK_ID / EXTRA_BOOK_UID), whose detail is fetched from the content server. Shows title,
 * author, publisher and summary; the download button opens the book's download address.
 */
public class OpdsBookDetailActivity extends Activity {

    public static final String KEY_BOOK_ID = "bookUid";
    /**
     * Same key as KEY_BOOK_ID, so either constant reads the same extra.
     */
    public static final String EXTRA_BOOK_UID = KEY_BOOK_ID;
    public static final String DETAIL_URL = ApiUrls3.CONTENT + "/api/bookstore/book?uid=%s";

    private TextView tvInfo;
    private Button btnDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        tvInfo = new TextView(this);
        btnDownload = new Button(this);
        btnDownload.setText("下载");
        btnDownload.setVisibility(View.GONE);
        root.addView(tvInfo);
        root.addView(btnDownload);
        setContentView(root);

        BookInfo info = (BookInfo) getIntent().getSerializableExtra("bookInfo");
        String uid = getIntent().getStringExtra(KEY_BOOK_ID);
        // A passed BookInfo wins over a uid; with neither, the screen closes at once.
        if (info != null) {
            show(info);
        } else if (!TextUtils.isEmpty(uid)) {
            // The uid is URL-encoded before it fills the %s of DETAIL_URL.
            new DetailTask().execute(String.format(DETAIL_URL, Uri.encode(uid)));
        } else {
            finish();
        }
    }

    /**
     * Joins the non-null fields one per line, with a blank line before the summary; title T, no
     * author, publisher P and summary S give T, a newline, P, two newlines, then S.
     */
    static String describe(BookInfo info) {
        StringBuilder sb = new StringBuilder();
        if (info.getTitle() != null) sb.append(info.getTitle()).append('\n');
        if (info.getAuthor() != null) sb.append(info.getAuthor()).append('\n');
        if (info.getPublisher() != null) sb.append(info.getPublisher()).append('\n');
        if (info.getSummary() != null) sb.append('\n').append(info.getSummary());
        return sb.toString();
    }

    private void show(final BookInfo info) {
        // A failed fetch or parse arrives here as null and shows the failure text, leaving the
        // download button hidden.
        if (info == null) {
            tvInfo.setText("加载失败");
            return;
        }
        tvInfo.setText(describe(info));
        // A null or empty address keeps the button hidden, so it never opens an empty link.
        if (!TextUtils.isEmpty(info.getDownloadUrl())) {
            btnDownload.setVisibility(View.VISIBLE);
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getDownloadUrl())));
                }
            });
        }
    }

    private class DetailTask extends AsyncTask<String, Void, BookInfo> {
        @Override
        protected BookInfo doInBackground(String... urls) {
            String json = HttpHelper.fetchTextQuietly(urls[0]);
            // A null response skips parsing and reaches show as null.
            return json == null ? null : BookInfo.getObjectByJson(json);
        }

        @Override
        protected void onPostExecute(BookInfo info) {
            // Skips the update when the screen is already closing.
            if (!isFinishing()) {
                show(info);
            }
        }
    }
}
