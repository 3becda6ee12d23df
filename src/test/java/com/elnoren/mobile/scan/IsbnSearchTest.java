package com.elnoren.mobile.scan;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.service.DownloadService;
import com.elnoren.mobile.R;
import com.elnoren.reader.epub.EpubActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.document.SearchResultInfo;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.common.module.scan.BookShelfManager;
import app.reader.net.BookFiles;
import roboguice.RoboGuice;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

/** A scanned ISBN, searched again from the scan history, puts the book the library has on the shelf. */
@RunWith(RobolectricTestRunner.class)
public class IsbnSearchTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signedIn() throws Exception {
        StandinServer.store().clear();
        RoboGuice.setUseAnnotationDatabases(false); // as at the app's start
        TestSession.initAccounts();
        TestSession.signIn("13800000043");
        String pdf = StandinServer.store().putBlob("a pdf".getBytes("UTF-8"), "11223344.pdf", "application/pdf");
        StandinServer.store().table("books").insert(Json.obj("isbn", "9787111213826", "ssnum", "11223344",
                "title", "Thinking in Java", "author", "Bruce Eckel", "pdfUrl", "https://files.example/standin/blob/" + pdf + "/11223344.pdf"));
        // the shelf's download service, as Android binds it to the screens that ask for it
        DownloadService downloads = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class), downloads.onBind(null));
    }

    @Test
    public void knownIsbnPutsTheBookOnTheShelf() throws Exception {
        CaptureISBNLoading search = searchAgainFromHistory("978-7-111-21382-6");
        await(search::isFinishing);
        await(() -> new SqliteShelfDao(RuntimeEnvironment.getApplication()).isExist("11223344", RuntimeEnvironment.getApplication()));
        Book book = new SqliteShelfDao(RuntimeEnvironment.getApplication()).get("11223344", SqliteShelfDao.BOOK_INFO_MAPPER);
        assertEquals("Thinking in Java", book.title);
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /** A book found by its ISBN comes on the shelf with its file and opens from there in its reader. */
    @Test
    public void foundBookOpensFromTheShelfInItsReader() throws Exception {
        String blob = StandinServer.store().putBlob("an epub".getBytes("UTF-8"), "tides.epub", "application/epub+zip");
        StandinServer.store().table("books").insert(Json.obj("isbn", "9787020002203", "ssnum", "55667788", "title", "Tides",
                "author", "Ann Shore", "pdfUrl", "https://files.example/standin/blob/" + blob + "/tides.epub"));

        searchAgainFromHistory("9787020002203");
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> "com.superlib.opds.downloaded".equals(sent.getAction())));
        BookShelf shelf = Robolectric.buildActivity(BookShelf.class).setup().get();
        GridView grid = shelf.findViewById(R.id.gvShelfBooks);
        assertEquals("55667788", ((Book) grid.getAdapter().getItem(0)).ssid);
        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(shelf).getNextStartedActivity();
        assertEquals(EpubActivity.class.getName(), open == null ? ShadowToast.getTextOfLatestToast() : open.getComponent().getClassName());
    }

    /** A book found by its ISBN comes on the shelf with the cover the library has for it. */
    @Test
    public void foundBookComesWithItsCover() throws Exception {
        String cover = StandinServer.store().putBlob(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9}, "cover.jpg", "image/jpeg");
        String pdf = StandinServer.store().putBlob("a pdf".getBytes("UTF-8"), "99887766.pdf", "application/pdf");
        StandinServer.store().table("books").insert(Json.obj("isbn", "9787544253994", "ssnum", "99887766", "title", "Harbour Lights",
                "author", "Ann Shore", "coverUrl", "https://files.example/standin/blob/" + cover + "/cover.jpg",
                "pdfUrl", "https://files.example/standin/blob/" + pdf + "/99887766.pdf"));

        searchAgainFromHistory("9787544253994");
        await(() -> BookFiles.coverFileNamed("99887766").length() > 0);
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /** An ISBN the library does not have ends with the screen's not-found message. */
    @Test
    public void unknownIsbnSaysNotFound() throws Exception {
        CaptureISBNLoading search = searchAgainFromHistory("9787302000006");
        await(search::isFinishing);
        await(() -> ShadowToast.getLatestToast() != null);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("抱歉，没有查到此书！", ((TextView) toast.getView().findViewById(R.id.message)).getText().toString());
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /** Opens the scan history with one earlier scan and taps it, as a user searches a scanned book again. */
    private static CaptureISBNLoading searchAgainFromHistory(String isbn) throws Exception {
        SearchResultInfo scanned = new SearchResultInfo();
        scanned.setIsbn(isbn);
        scanned.setTitle("Scanned " + isbn);
        scanned.setSsnum("scan-" + isbn);
        BookShelfManager.getInstance(RuntimeEnvironment.getApplication(), AccountManager.getInstance().getAccountId())
                .addScanRecord(scanned);
        ScannedRecordsActivity history = Robolectric.buildActivity(ScannedRecordsActivity.class).setup().visible().get();
        ListView list = history.findViewById(R.id.lvContent);
        await(() -> list.getChildCount() > 0 && list.getChildAt(0).getHeight() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(CaptureISBNLoading.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(CaptureISBNLoading.class, open).setup().get();
    }
}
