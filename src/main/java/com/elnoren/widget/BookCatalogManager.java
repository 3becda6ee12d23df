/*
 * Loads the book's table of contents from the shared EPUB parser into a list and shows it as a
 * full-screen list popup over the activity's window. Tapping a row asks the hosting activity, when
 * it is a ReaderCallback, to go to that entry's page. initMuluData, or downloadCat which only
 * calls it, must run before showCatalogView, or the popup lists nothing. The entries list is
 * guarded by its own lock, so a reload and a display never see it half rebuilt.
 */
package com.elnoren.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.bookCatelog;

import java.util.ArrayList;
import java.util.List;

import app.core.reader.page.ReaderCallback;
import app.reader.bean.BookReaderInfo;

/** The table of contents of the book being read, shown in a popup; picking an entry goes to its page. */
public class BookCatalogManager {

    private final Context context;
    private final BookReaderInfo bookReaderInfo;
    /**
     * Each load replaces the entries rather than adding to them, and every access goes through
     * synchronized(entries).
     */
    private final List<bookCatelog> entries = new ArrayList<>();
    private ReadNoteManager readNoteManager;
    private PopupWindow popupWindow;

    public BookCatalogManager(Context context, BookReaderInfo bookReaderInfo) {
        this.context = context;
        this.bookReaderInfo = bookReaderInfo;
    }

    public void setReadNoteManager(ReadNoteManager readNoteManager) {
        this.readNoteManager = readNoteManager;
    }

    /** Reads the EPUB's table of contents from the parser. */
    public void initMuluData() {
        // With no parser or no catalogue the list ends up empty rather than keeping the previous
        // entries, because clear runs either way.
        bookCatelog[] catalog = BookReaderInfo.epubParser == null ? null
                : BookReaderInfo.epubParser.getCatalog(bookReaderInfo.bookPath);
        synchronized (entries) {
            entries.clear();
            if (catalog != null) {
                for (bookCatelog item : catalog) {
                    // Null slots in the parser's array are skipped, so list positions match the
                    // rows that get titles.
                    if (item != null) {
                        entries.add(item);
                    }
                }
            }
        }
    }

    /** The PDF/PDZ reader has no parsed catalogue; the EPUB one is read instead. */
    public void downloadCat() {
        initMuluData();
    }

    public void showEpubCatalogPopView() {
        showCatalogView();
    }

    public void showCatalogView() {
        // The popup needs an Activity for the decor view it is anchored to, so any other context
        // shows nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        List<String> titles = new ArrayList<>();
        final List<bookCatelog> shown;
        synchronized (entries) {
            // The snapshot lets the click handler resolve a position against the same list the
            // adapter was built from, even if initMuluData reloads meanwhile.
            shown = new ArrayList<>(entries);
        }
        for (bookCatelog item : shown) {
            titles.add(item.title);
        }
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, titles));
        list.setBackgroundColor(0xFFFFFFFF);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (context instanceof ReaderCallback) {
                ((ReaderCallback) context).goToPage(new PageInfo(6, shown.get(position).pageNo));
            }
        });
        // Each call builds a new popup and overwrites the field, so dismissPopupWindow reaches
        // only the latest one.
        popupWindow = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.START, 0, 0);
    }

    public void dismissPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
