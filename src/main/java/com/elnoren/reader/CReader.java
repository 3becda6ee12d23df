package com.elnoren.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.router.reader.bean.BookFormat;
import com.elnoren.router.reader.bean.CBook;

import app.cookie2.CookieStore;

/**
 * Entry of the reader: holds the app's callback, user agent and cookie store, and opens books
 * (EPUB, TXT and PDZX in the EPUB reader, PDZ, PDG and PDF in the PDZ reader).
 */
public class CReader {

    public static final String EPUB_READER = "com.elnoren.reader.epub.EpubActivity";
    public static final String PDZ_READER = "com.elnoren.reader.pdz.PdzActivity";

    /** Development build: the reader's HTTP clients log their traffic. */
    public static boolean DEVELOP;

    private static final CReader INSTANCE = new CReader();

    private CReaderCallback callback;
    private String userAgent;
    private CookieStore cookieHandler;

    public static CReader get() {
        return INSTANCE;
    }

    public void init(CReaderCallback callback) {
        this.callback = callback;
    }

    public void initHTTP(String userAgent, CookieStore cookieHandler) {
        this.userAgent = userAgent;
        this.cookieHandler = cookieHandler;
    }

    public CReaderCallback getCallback() {
        return callback;
    }

    public CookieStore getCookieHandler() {
        return cookieHandler;
    }

    /** The signed-in user's puid, "" for a guest or before init. */
    public String getUserPuid() {
        String puid = callback == null ? null : callback.getUserId();
        return puid == null ? "" : puid;
    }

    public boolean isShowNote() {
        return callback != null && callback.isShowNote();
    }

    public void openNote(Activity activity, CBook book, PageMark mark, int requestCode) {
        if (callback != null) {
            callback.openNote(activity, book, mark, requestCode);
        }
    }

    public void editNote(Activity activity, CBook book, PageMark mark, int requestCode) {
        if (callback != null) {
            callback.editNote(activity, book, mark, requestCode);
        }
    }

    public void deleteNote(Activity activity, CBook book, PageMark mark) {
        if (callback != null) {
            callback.deleteNote(activity, book, mark, null);
        }
    }

    /** The intent that opens the book in the reader for its format; a book without a format goes to the PDZ reader. */
    public static Intent getOpenBookIntent(Context context, CBook book) {
        BookFormat format = book.getFormat();
        boolean epub = format != null && (format.isEpub() || format.isTxt() || format.isPdzx());
        Intent intent = new Intent();
        intent.setClassName(context, epub ? EPUB_READER : PDZ_READER);
        intent.putExtra("cBook", book);
        return intent;
    }

    public static void openBook(Activity activity, CBook book) {
        activity.startActivity(getOpenBookIntent(activity, book));
    }
}
