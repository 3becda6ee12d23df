/*
 * Robolectric tests of searching a scanned ISBN again from ScannedRecordsActivity, against the
 * local test server holding one book row. searchAgainFromHistory stores one scan record for the
 * signed-in account and taps it in the history list. It then builds CaptureISBNLoading from the
 * intent that tap started, and each test waits for that screen to finish. A known ISBN must leave
 * the book in the local shelf database, read through SqliteShelfDao by its ssnum. An unknown ISBN
 * must end in the screen's toast.
 */
package com.elnoren.mobile.scan;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.mobile.R;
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
import roboguice.RoboGuice;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

/** J43: a scanned ISBN, searched again from the scan history, puts the book the library has on the shelf. */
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
        // This isbn is the digits of "978-7-111-21382-6" without its hyphens, so the first test's
        // search must match it once the hyphens are dropped.
        StandinServer.store().table("books").insert(Json.obj("isbn", "9787111213826", "ssnum", "11223344",
                "title", "Thinking in Java", "author", "Bruce Eckel", "pdfUrl", "https://content.example/books/11223344.pdf"));
    }

    @Test
    public void knownIsbnPutsTheBookOnTheShelf() throws Exception {
        CaptureISBNLoading search = searchAgainFromHistory("978-7-111-21382-6");
        await(search::isFinishing);
        // Presence is checked by the book's ssnum 11223344, not by the scan record's "scan-"
        // ssnum.
        await(() -> new SqliteShelfDao(RuntimeEnvironment.getApplication()).isExist("11223344", RuntimeEnvironment.getApplication()));
        Book book = new SqliteShelfDao(RuntimeEnvironment.getApplication()).get("11223344", SqliteShelfDao.BOOK_INFO_MAPPER);
        assertEquals("Thinking in Java", book.title);
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /** An ISBN the library does not have ends with the screen's not-found message. */
    @Test
    public void unknownIsbnSaysNotFound() throws Exception {
        // No row in the books table has this isbn, so the search finds nothing.
        CaptureISBNLoading search = searchAgainFromHistory("9787302000006");
        await(search::isFinishing);
        await(() -> ShadowToast.getLatestToast() != null);
        Toast toast = ShadowToast.getLatestToast();
        // The toast's text is read from its message view and must equal the screen's not-found
        // string.
        assertEquals("抱歉，没有查到此书！", ((TextView) toast.getView().findViewById(R.id.message)).getText().toString());
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /** Opens the scan history with one earlier scan and taps it, as a user searches a scanned book again. */
    private static CaptureISBNLoading searchAgainFromHistory(String isbn) throws Exception {
        SearchResultInfo scanned = new SearchResultInfo();
        scanned.setIsbn(isbn);
        // Title and ssnum are built from the isbn, and the "scan-" prefix keeps the record's ssnum
        // apart from the library book's.
        scanned.setTitle("Scanned " + isbn);
        scanned.setSsnum("scan-" + isbn);
        // The record is stored under the signed-in account's id.
        BookShelfManager.getInstance(RuntimeEnvironment.getApplication(), AccountManager.getInstance().getAccountId())
                .addScanRecord(scanned);
        ScannedRecordsActivity history = Robolectric.buildActivity(ScannedRecordsActivity.class).setup().visible().get();
        ListView list = history.findViewById(R.id.lvContent);
        // The first row is clicked only once it is laid out with a height.
        await(() -> list.getChildCount() > 0 && list.getChildAt(0).getHeight() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(CaptureISBNLoading.class.getName(), open.getComponent().getClassName());
        // Robolectric does not start activities, so the loading screen is built by hand from the
        // queued intent.
        return Robolectric.buildActivity(CaptureISBNLoading.class, open).setup().get();
    }
}
