package app.dao;

import com.elnoren.document.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The bookshelf store the book protocols use: a book put on the shelf is found there with its
 * record, newest order first, and removing it takes it off again.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfDaoImplTest {

    private static Book book(String ssid, String title) {
        Book b = new Book();
        b.ssid = ssid;
        b.title = title;
        b.author = "A. Writer";
        b.classify = "default";
        return b;
    }

    @Test
    public void shelvedBookIsListedUntilRemoved() {
        ShelfDaoImpl shelf = new ShelfDaoImpl(RuntimeEnvironment.getApplication());
        assertFalse(shelf.isExist("1001"));

        assertTrue(shelf.insert(book("1001", "First")));
        assertTrue(shelf.insert(book("1002", "Second")));
        assertTrue(shelf.isExist("1001"));

        List<Book> books = shelf.getAllshelfbooks();
        assertEquals(2, books.size());
        // the book shelved last gets the highest order and comes first
        assertEquals("1002", books.get(0).ssid);
        assertEquals("Second", books.get(0).title);
        assertEquals("A. Writer", books.get(1).author);

        assertTrue(shelf.delete("1001"));
        assertFalse(shelf.isExist("1001"));
        assertEquals(1, shelf.getAllshelfbooks().size());
    }
}
