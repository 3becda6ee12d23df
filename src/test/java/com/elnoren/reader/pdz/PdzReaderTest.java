package com.elnoren.reader.pdz;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.document.Book;
import com.elnoren.mobile.R;
import com.elnoren.router.reader.bean.CBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.base.reader.bookpage.dialog.PageJumpDialog;
import app.base.reader.bookpage.util.ReaderUtils;
import app.dao.ShelfDaoImpl;
import app.reader.model.BookInfo2;
import app.reader.model.BookInfoGroups;
import app.reader.model.PageState;
import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

/**
 * A PDF book on the shelf opens in the page reader, which takes the book from the shelf's
 * intent, counts its pages with its page engine and draws the first (the engine's stand-in,
 * stubs/native/mupdf1.c, draws a plain white sheet).
 */
@RunWith(RobolectricTestRunner.class)
public class PdzReaderTest {

    @Test
    public void shelfPdfOpensInPageReader() throws Exception {
        RoboGuice.setUseAnnotationDatabases(false); // as at the app's start
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(context.getFilesDir(), "Atlas.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                    + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n").getBytes("US-ASCII"));
        }
        Book book = new Book();
        book.ssid = "13000044";
        book.title = "Atlas";
        book.bookType = 2;
        book.bookPath = file.getPath();
        new ShelfDaoImpl(context).insert(book);

        BookShelf shelf = Robolectric.buildActivity(BookShelf.class).setup().get();
        GridView grid = shelf.findViewById(R.id.gvShelfBooks);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("13000044".equals(((Book) grid.getAdapter().getItem(i)).ssid)) {
                grid.performItemClick(null, i, i);
            }
        }
        Intent open = shadowOf(shelf).getNextStartedActivity();
        assertEquals(PdzActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(file.getPath(), ((CBook) open.getParcelableExtra("cBook")).getPath());

        PdzActivity reader = Robolectric.buildActivity(PdzActivity.class, open).setup().visible().get();
        assertEquals(file.getPath(), reader.bookViewModel.getBookInfo().getBook().getBookPath());
        assertEquals(2, reader.bookViewModel.getBookInfo().getBook().getBookType());
        assertEquals("Atlas", reader.bookViewModel.getBookInfo().getBook().getTitle());
        await(() -> reader.bookViewModel.getPages() != null && !reader.bookViewModel.getPages().isEmpty());
        assertEquals(1, reader.bookViewModel.getPages().size());
        PageState page = reader.bookViewModel.getPages().get(0).getData();
        await(() -> page.getBitmap() != null);
        assertEquals(Color.WHITE, page.getBitmap().getPixel(1, 1));
        assertFalse(reader.isFinishing());
    }

    /** A page that has loaded is drawn in place of the loading spinner. */
    @Test
    public void aLoadedPageHidesItsSpinner() throws Exception {
        PdzActivity reader = openAtlas("13000045");
        RecyclerView pages = reader.findViewById(R.id.rvBookView);
        await(() -> pages.getChildCount() > 0
                && pages.getChildAt(0).findViewById(R.id.pb_loading).getVisibility() == View.GONE);
    }

    /** The progress dialog's page button opens the page-number dialog. */
    @Test
    public void thePageButtonOpensThePageNumberDialog() throws Exception {
        PdzActivity reader = openAtlas("13000046");
        reader.findViewById(R.id.btn_pdg_jump).performClick();
        ArrayList<View> buttons = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(buttons, "跳页", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PageJumpDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A top-level entry that follows a chapter with sections is listed in the catalog as a chapter of its own. */
    @Test
    public void aTopLevelEntryAfterAChapterIsListedInTheCatalog() throws Exception {
        File folder = ReaderUtils.getHomeFolder();
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "13000047"))) {
            out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><treeview>"
                    + "<tree id=\"p1\" Caption=\"One\" PageNumber=\"1\" InsertPageNumber=\"0\" PageType=\"6\">"
                    + "<node id=\"p1-1\" Caption=\"One A\" PageNumber=\"1\" InsertPageNumber=\"0\" PageType=\"6\"/></tree>"
                    + "<node id=\"p2\" Caption=\"Two\" PageNumber=\"1\" InsertPageNumber=\"0\" PageType=\"6\"/>"
                    + "</treeview>").getBytes("UTF-8"));
        }
        PdzActivity reader = openAtlas("13000047");
        await(() -> reader.bookViewModel.observeBookLiveData().getValue() != null);
        List<String> titles = new ArrayList<>();
        for (BookInfo2 chapter : ((BookInfoGroups) reader.bookViewModel.observeBookLiveData().getValue().getData()).chapters) {
            titles.add(chapter.getTitle());
        }
        assertEquals(Arrays.asList("One", "Two"), titles);
    }

    /** Puts a one-page PDF on the shelf under ssid (the shelf keeps its books across tests) and opens it there. */
    private static PdzActivity openAtlas(String ssid) throws Exception {
        RoboGuice.setUseAnnotationDatabases(false);
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(context.getFilesDir(), "Atlas.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                    + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n").getBytes("US-ASCII"));
        }
        Book book = new Book();
        book.ssid = ssid;
        book.title = "Atlas";
        book.bookType = 2;
        book.bookPath = file.getPath();
        new ShelfDaoImpl(context).insert(book);
        BookShelf shelf = Robolectric.buildActivity(BookShelf.class).setup().get();
        GridView grid = shelf.findViewById(R.id.gvShelfBooks);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (ssid.equals(((Book) grid.getAdapter().getItem(i)).ssid)) {
                grid.performItemClick(null, i, i);
            }
        }
        PdzActivity reader = Robolectric.buildActivity(PdzActivity.class, shadowOf(shelf).getNextStartedActivity()).setup().visible().get();
        await(() -> !reader.bookViewModel.getPages().isEmpty() && reader.bookViewModel.getPages().get(0).getData().getBitmap() != null);
        return reader;
    }
}
