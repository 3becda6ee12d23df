/*
 * Declares what the reader asks of the host app: the current user with their name, folders and
 * database, note handling on PageMark positions, sharing, analysis support, reading-job reports
 * and PDZX unpacking. The app passes one implementation to CReader.init, and CReader forwards its
 * note calls and user lookups to it.
 */
package com.elnoren.reader;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.router.reader.bean.CBook;

import java.io.File;
import java.util.List;

import app.core.reader.model.RichTextListener;
import app.study.reader.core.config.ReaderConfig;
import app.study.readerlib.NoteCallback;

/**
 * What the reader needs from the app: the user and their folders and database, notes on marks,
 * sharing, statistics and reading jobs. The app hands its implementation to CReader.init.
 */
public interface CReaderCallback {
    void closeCReaderUserDB();
    /**
     * CReader.deleteNote calls this with a null NoteCallback, so implementations must accept null
     * there.
     */
    void deleteNote(Activity activity, CBook book, PageMark mark, NoteCallback noteCallback);
    void editNote(Activity activity, CBook book, PageMark mark, int requestCode);
    String getCReaderBindingInfo(String root, String name);
    ReaderConfig getCReaderConfig();
    String getCReaderCurUserName();
    String getCReaderCurUserRootDir();
    String getCReaderPublicDir();
    SQLiteDatabase getCReaderUserDB();
    String getCReaderUserId(String bindingInfo, String name);
    String getCReaderUserLibInfo(String bindingInfo, String name);
    String getCReaderUserNameAll(String bindingInfo, String name);
    /**
     * CReader.getUserPuid turns a null result into "".
     */
    String getUserId();
    boolean isShowNote();
    boolean isSupportAnalysis(String type);
    void loadNote(Activity activity, CBook book, PageMark mark, RichTextListener callback);
    void loadNotes(Activity activity, CBook book, List<PageMark> marks, RichTextListener callback);
    /**
     * CReader forwards openNote and editNote here only when a callback has been set; otherwise the
     * call is dropped.
     */
    void openNote(Activity activity, CBook book, PageMark mark, int requestCode);
    void sendReadBookJob(String ssid, int curPageNo, int curPageType, int pages);
    void setCReaderUserName(String name);
    void share(Activity activity, CBook book, String highlightContent, int requestCode);
    void statisticalAnalysis();
    void takeNotes(Activity activity, CBook book, PageMark mark, int requestCode);
    /**
     * Declared to throw Throwable, so callers must catch Throwable rather than just Exception.
     */
    boolean unzipPdzx(Application application, File src, File filter) throws Throwable;
}
