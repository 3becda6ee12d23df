package com.elnoren.reader.epub;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.document.Book;
import com.elnoren.mobile.R;
import com.elnoren.mobile.activity.EpubSharedNoteActivity;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.PageInfo;
import com.elnoren.reader.epub.nativeapi.TextLineInfo;
import com.elnoren.reader.epub.nativeapi.WordInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.course.list.CourseJobs;
import app.dao.ShelfDaoImpl;
import roboguice.RoboGuice;
import standin.server.Json;
import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** An EPUB book on the shelf opens in the EPUB reader, which reads the file and lays out its pages. */
@RunWith(RobolectricTestRunner.class)
public class EpubReaderTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Test
    public void shelfBookOpensInReaderWithItsText() throws Exception {
        EpubActivity reader = openFromShelf("13000042");
        String text = pageText(reader);
        assertTrue(text, text.startsWith("Low water"));
        assertTrue(reader.viewModel.getReaderState().isPaginated());
        assertEquals(2, reader.viewModel.getReaderState().getPageList().getChapters().size());
        assertEquals("Ann Shore", reader.viewModel.getReaderState().getBook().getAuthor());
        assertEquals("Second", reader.naviView.getCatalogView().getAdapter().getItem(1).toString().trim());
    }

    /** Pulling the page down adds a bookmark of the page to the book's list; pulling again takes it away. */
    @Test
    public void pullDownAddsAndRemovesThePagesBookmark() throws Exception {
        EpubActivity reader = openFromShelf("13000043");
        reader.pullDownCallback.onAddBookmark();
        for (int i = 0; i < 300 && reader.naviView.getBookmarkView().getMarkList().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        assertEquals(1, reader.naviView.getBookmarkView().getMarkList().size());
        assertTrue(reader.naviView.getBookmarkView().getMarkList().get(0).getContent().startsWith("Low water"));

        reader.pullDownCallback.onDelete();
        for (int i = 0; i < 300 && !reader.naviView.getBookmarkView().getMarkList().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        assertTrue(reader.naviView.getBookmarkView().getMarkList().isEmpty());
    }

    /** A mark's shared notes open from the reader: the shared ones of its notes are listed. */
    @Test
    public void aMarksSharedNotesAreListed() throws Exception {
        CourseJobs.signIn("13800000042");
        StandinServer.store().table("notes").insert(Json.obj("cid", "n1", "puid", "77", "title", "Tide tables", "content", "<p>Low at six</p>", "openedState", 1));
        StandinServer.store().table("notes").insert(Json.obj("cid", "n2", "puid", "77", "title", "Private plan", "content", "<p>Mine</p>"));
        EpubActivity reader = openFromShelf("13000049");
        PageMark mark = new PageMark();
        mark.setCount(2);
        mark.setNoteCids("n1,n2");
        reader.dashCallback.onMarkOpen(mark);
        Intent open = shadowOf(reader).getNextStartedActivity();
        EpubSharedNoteActivity notes = Robolectric.buildActivity(EpubSharedNoteActivity.class, open).setup().visible().get();
        CourseJobs.awaitShown(notes, "Tide tables");
        assertTrue(CourseJobs.shownTexts(notes).stream().noneMatch(text -> text.contains("Private plan")));
    }

    /** Puts the test book on the shelf, opens it from there and waits until its pages have text. */
    private static EpubActivity openFromShelf(String ssid) throws Exception {
        RoboGuice.setUseAnnotationDatabases(false); // as at the app's start
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(context.getFilesDir(), "Tides.epub");
        writeEpub(file);
        Book book = new Book();
        book.ssid = ssid;
        book.title = "Tides";
        book.bookType = 1;
        book.bookPath = file.getPath();
        new ShelfDaoImpl(context).insert(book);

        BookShelf shelf = Robolectric.buildActivity(BookShelf.class).setup().get();
        GridView grid = shelf.findViewById(R.id.gvShelfBooks);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (ssid.equals(((Book) grid.getAdapter().getItem(i)).ssid)) {
                grid.performItemClick(null, i, i);
            }
        }
        Intent open = shadowOf(shelf).getNextStartedActivity();
        assertEquals(EpubActivity.class.getName(), open.getComponent().getClassName());

        EpubActivity reader = Robolectric.buildActivity(EpubActivity.class, open).setup().visible().get();
        for (int i = 0; i < 500 && !pageText(reader).contains("The second chapter"); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        return reader;
    }

    /** The text of the pages the reader has laid out so far, in page order. */
    private static String pageText(EpubActivity reader) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < reader.pageAdapter.getItemCount(); i++) {
            EpubPage page = reader.bottomBarCallback.getPage(i);
            PageInfo info = page == null ? null : page.getPageInfo();
            if (info == null || info.textInfo == null) {
                continue;
            }
            for (TextLineInfo line : info.textInfo.lineArr) {
                for (WordInfo word : line.wordArr) {
                    text.append(word.toWord());
                }
            }
        }
        return text.toString();
    }

    private static void writeEpub(File file) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Tides</dc:title><dc:creator>Ann Shore</dc:creator></metadata>"
                    + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                    + "<item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap>"
                    + "<navPoint id=\"n1\"><navLabel><text>First</text></navLabel><content src=\"c1.xhtml\"/></navPoint>"
                    + "<navPoint id=\"n2\"><navLabel><text>Second</text></navLabel><content src=\"c2.xhtml#top\"/></navPoint></navMap></ncx>");
            put(zip, "OEBPS/c1.xhtml", "<html><head><title>One</title></head><body><h1>Low water</h1>"
                    + "<p>The sea went out &amp; the sand lay bare.</p></body></html>");
            put(zip, "OEBPS/c2.xhtml", "<html><body><p>The second chapter begins here.</p></body></html>");
        }
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }
}
