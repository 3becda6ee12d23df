package com.elnoren.bookshelf.imports;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.document.Book;
import com.elnoren.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.bookpage.provider.PageNames;
import app.dao.ShelfDaoImpl;
import roboguice.RoboGuice;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

/** The shelf's Import opens the local files; a picked book file is imported onto the shelf. */
@RunWith(RobolectricTestRunner.class)
public class ImportLocalBooksTest {

    @Test
    public void pickedBookFileLandsOnTheShelf() throws Exception {
        File file = writeBookFile("Rivers.pdf");
        ImportLocalBooksActivity screen = openFromShelf();
        screen.fileList.performItemClick(null, rowOf(screen, file), 0);
        screen.importButton.performClick();
        Book imported = awaitShelfBook(file);
        assertEquals("Rivers.pdf", imported.title);
        assertEquals(2, imported.bookType);
    }

    /** A file that is on the shelf already shows as imported, and a tap does not pick it again. */
    @Test
    public void fileOnTheShelfCannotBePickedAgain() throws Exception {
        File file = onTheShelf(writeBookFile("Lakes.pdf"));
        ImportLocalBooksActivity screen = openFromShelf();
        int row = rowOf(screen, file);
        assertTrue(screen.files.get(row).isImported());
        screen.fileList.performItemClick(null, row, 0);
        assertEquals(View.GONE, screen.importButton.getVisibility());
        assertEquals(0, screen.fileAdapter.getSelectedCount());
    }

    /** A file picked in a subfolder is no longer picked once the up button shows the folder above. */
    @Test
    public void upToTheFolderAboveDropsThePick() throws Exception {
        File file = writeBookFile("Caves/Deep.pdf");
        ImportLocalBooksActivity screen = openFromShelf();
        screen.fileList.performItemClick(null, rowOf(screen, file.getParentFile()), 0);
        await(() -> !screen.files.isEmpty() && screen.files.get(0).getName().equals("Deep.pdf"));
        screen.fileList.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, screen.importButton.getVisibility());
        screen.upButton.performClick();
        assertEquals(View.GONE, screen.importButton.getVisibility());
        assertEquals(0, screen.fileAdapter.getSelectedCount());
    }

    /** Scan searches the folder for book files and lists them on the result screen, which imports the picked one. */
    @Test
    public void scanListsTheFoundBookForImport() throws Exception {
        File file = writeBookFile("Hills.pdf");
        ScanBookResultActivity result = scan(openFromShelf());
        for (ScanBookResultActivity.FileItemHolder holder : result.itemHolders) {
            if (holder.file.getName().equals(file.getName())) {
                holder.itemView.performClick();
            }
        }
        assertEquals(1, result.selectedFiles.size());
        result.importButton.performClick();
        assertEquals(file.getPath(), awaitShelfBook(file).bookPath);
    }

    /** A second scan shows a book that is on the shelf already as imported, and a tap does not pick it. */
    @Test
    public void scanShowsAShelfBookAsImported() throws Exception {
        File file = onTheShelf(writeBookFile("Dunes.pdf"));
        ScanBookResultActivity result = scan(openFromShelf());
        for (ScanBookResultActivity.FileItemHolder holder : result.itemHolders) {
            assertEquals(View.VISIBLE, holder.stateText.getVisibility());
            holder.itemView.performClick();
        }
        assertEquals(1, result.itemHolders.size());
        assertEquals(0, result.selectedFiles.size());
    }

    /** The import screen's Scan, until the result screen opens. */
    private static ScanBookResultActivity scan(ImportLocalBooksActivity screen) throws Exception {
        screen.scanButton.performClick();
        Intent found = null;
        for (int i = 0; i < 300 && found == null; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
            found = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(ScanBookResultActivity.class.getName(), found.getComponent().getClassName());
        return Robolectric.buildActivity(ScanBookResultActivity.class, found).setup().get();
    }

    private static File onTheShelf(File file) {
        Book book = new Book();
        book.ssid = PageNames.getSsId(file);
        book.title = file.getName();
        book.bookPath = file.getPath();
        new ShelfDaoImpl(RuntimeEnvironment.getApplication()).insert(book);
        return file;
    }

    private static Book awaitShelfBook(File file) throws Exception {
        for (int i = 0; i < 300; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
            for (Book book : new ShelfDaoImpl(RuntimeEnvironment.getApplication()).getAllshelfbooks()) {
                if (file.getPath().equals(book.bookPath)) {
                    return book;
                }
            }
        }
        throw new AssertionError(file + " not on the shelf");
    }

    private static File writeBookFile(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));
        }
        return file;
    }

    /** Opens the import screen from the shelf's Import button and waits for the storage listing. */
    private static ImportLocalBooksActivity openFromShelf() throws Exception {
        RoboGuice.setUseAnnotationDatabases(false); // as at the app's start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BookShelf shelf = Robolectric.buildActivity(BookShelf.class).setup().get();
        shelf.findViewById(R.id.btnShelfImport).performClick();
        Intent open = shadowOf(shelf).getNextStartedActivity();
        assertEquals(ImportLocalBooksActivity.class.getName(), open.getComponent().getClassName());
        ImportLocalBooksActivity screen = Robolectric.buildActivity(ImportLocalBooksActivity.class, open).setup().get();
        await(() -> !screen.files.isEmpty());
        return screen;
    }

    private static int rowOf(ImportLocalBooksActivity screen, File file) {
        for (int i = 0; i < screen.files.size(); i++) {
            if (screen.files.get(i).getName().equals(file.getName())) {
                return i;
            }
        }
        throw new AssertionError(file + " not listed in " + screen.files);
    }
}
