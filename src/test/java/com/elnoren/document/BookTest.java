/*
 * Pins down Book's mapping between extensions and numeric book types, which sources count as store
 * books, and which extensions BookFormat lets the reader open, all by calling static helpers or a
 * plain Book with no Android runtime.
 */
package com.elnoren.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnoren.router.reader.bean.BookFormat;

import org.junit.Test;

/** Which file a book is and where a book detail opens, as downloads and the reader decide it. */
public class BookTest {

    @Test
    public void aFileExtensionGivesTheBookTypeAndBack() {
        // The lookup ignores case: ".PDF" gives 2, ".pdzx" gives 5, and an unknown or empty
        // extension gives -1.
        assertEquals(2, Book.getBookType(".PDF"));
        assertEquals(5, Book.getBookType(".pdzx"));
        assertEquals(-1, Book.getBookType(".mp3"));
        assertEquals(-1, Book.getBookType(""));
        Book book = new Book();
        book.bookType = 1;
        book.title = "History.EPUB";
        // The extension comes back in lower case, while getTitleWithoutExt drops ".EPUB" from the
        // title and keeps the rest's case.
        assertEquals(".epub", book.getBookExt());
        assertEquals("History", book.getTitleWithoutExt());
    }

    @Test
    public void onlyStoreSourcesOpenTheStoreDetail() {
        // Sources 1 and 10 open the store detail; 0 and 2 do not.
        assertTrue(Book.isFromShuCheng(1));
        assertTrue(Book.isFromShuCheng(10));
        assertFalse(Book.isFromShuCheng(0));
        assertFalse(Book.isFromShuCheng(2));
    }

    @Test
    public void theReaderOpensOnlyKnownFormats() {
        // Lookup ignores case and gives null for a format the reader cannot open.
        assertEquals(BookFormat.EPUB, BookFormat.get(".Epub"));
        assertTrue(BookFormat.get(".txt").isTxt());
        assertNull(BookFormat.get(".doc"));
    }
}
