package app.core.ui.pages.download;

import android.content.Context;
import android.content.Intent;

import com.elnoren.document.Book;

import java.util.ArrayList;

import app.core.download.BaseDownloadListener;
import download.core.constant.DownloadActions;

/**
 * Follows the download of a book's file that some pages are waiting for: once it is there, the
 * completed-download broadcast names the book and the pages.
 */
public class PageDownloadListener extends BaseDownloadListener {

    private final Context context;
    private final Book book;
    private final ArrayList<String> pages;

    public PageDownloadListener(Context context, Book book, ArrayList<String> pages) {
        this.context = context.getApplicationContext();
        this.book = book;
        this.pages = pages;
    }

    @Override
    public void onSuccess(String taskId) {
        Intent intent = new Intent(DownloadActions.completedAction);
        intent.putExtra("id", book.ssid);
        intent.putStringArrayListExtra("pages", pages);
        context.sendBroadcast(intent);
    }
}
