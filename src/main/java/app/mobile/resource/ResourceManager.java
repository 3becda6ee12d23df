package app.mobile.resource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.document.Book;

import app.async.DefaultTaskCallback;

/**
 * What the app's resource screens ask of the host: the signed-in user, scanning, the book store and
 * search, opening/downloading/deleting shelf books (special packages), download error handling and
 * login switching. The host registers one implementation at start (BookActionHandler).
 */
public interface ResourceManager {

    int getUserType();

    String getName2(Context context);

    String getPuid3(Context context);

    String getUid3(Context context);

    String getFid2(Context context);

    int getDxfidInt(Context context);

    void startScan(Context context);

    void openBookStore(Context context);

    void openOrDownloadBook(Context context, Book book);

    void openFileUpload(Context context, Intent intent);

    void fetchBookDetail(Context context, Book book, DefaultTaskCallback callback);

    void applyOpdsCredentials(Context context, String domain);

    void handleDownloadError(Context context, Book book, Throwable throwable);

    void openContentSearch(Context context, Intent intent, int requestCode);

    void openTopicListByType(Context context, String bookId, String bookName, String type);

    void saveDownloadRecord(Context context, int id, String bookTitle, String dxNumber, String bookUrl);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent dataIntent);

    void handleScanResult(Context context, String s);

    boolean needsLogin(Context context);

    void openDownloadChapters(Context context, Book book);

    void deleteDownloadTasks(Context context, Book book);

    void deleteLocalBook(Context context, Book book);

    void onMessage(String message);

    boolean tryLogout(Context context, int userType);

    Activity getCurrentActivity();

    void switchAccount(Activity activity, int localeFlag);
}
