/*
 * Stores one book on the shelf, finds its grid position in BookShelf by ssid, long-presses it and
 * picks the second dialog item. The started intent must go to WifiSendActivity carrying the book.
 * With Wi-Fi off, that screen must show the title and an open dialog.
 */
package com.elnoren.bookshelf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.GridView;
import android.widget.TextView;

import com.elnoren.document.Book;
import com.elnoren.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.dao.ShelfDaoImpl;
import roboguice.RoboGuice;
import app.wifi.WifiSendActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J43: a book on the shelf is sent over Wi-Fi from its shelf actions. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfWifiSendTest {

    @Test
    public void shelfBookGoesToWifiSendScreen() {
        RoboGuice.setUseAnnotationDatabases(false); // as at the app's start
        Context context = RuntimeEnvironment.getApplication();
        Book book = new Book();
        book.ssid = "13000001";
        book.title = "Algebra";
        book.bookPath = context.getFilesDir() + "/Algebra.pdz";
        // The book goes in through ShelfDaoImpl, so BookShelf loads it like any stored book.
        new ShelfDaoImpl(context).insert(book);

        BookShelf shelf = Robolectric.buildActivity(BookShelf.class).setup().get();
        GridView grid = shelf.findViewById(R.id.gvShelfBooks);
        int position = -1;
        // The grid may hold other books, so the position is found by ssid; with no match it stays
        // -1 and the assert below fails.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("13000001".equals(((Book) grid.getAdapter().getItem(i)).ssid)) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        // The long-press listener is called directly, with null for the row view and the position
        // as both position and id.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        // Index 1 is the second action in the dialog, the one that must start the Wi-Fi send
        // screen.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);

        Intent send = shadowOf(shelf).getNextStartedActivity();
        assertEquals(WifiSendActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("Algebra", ((Book) send.getSerializableExtra("book")).title);

        // With Wi-Fi off the screen asks to switch it on before it searches for devices.
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        WifiSendActivity sendScreen = Robolectric.buildActivity(WifiSendActivity.class, send).setup().get();
        assertTrue(((TextView) sendScreen.findViewById(R.id.book_on_send)).getText().toString().contains("Algebra"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
