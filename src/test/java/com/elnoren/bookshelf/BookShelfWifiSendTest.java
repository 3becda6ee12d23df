package com.elnoren.bookshelf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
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

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import app.dao.ShelfDaoImpl;
import roboguice.RoboGuice;
import app.wifi.SocketBookSender;
import app.wifi.TransferProgressActivity;
import app.wifi.WifiSendActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A book on the shelf is sent over Wi-Fi from its shelf actions. */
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
        new ShelfDaoImpl(context).insert(book);

        BookShelf shelf = Robolectric.buildActivity(BookShelf.class).setup().get();
        GridView grid = shelf.findViewById(R.id.gvShelfBooks);
        int position = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("13000001".equals(((Book) grid.getAdapter().getItem(i)).ssid)) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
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

    /** While a book is being sent, a tap on its progress notification opens the transfer progress screen. */
    @Test
    public void sendProgressNotificationOpensTheProgressScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Book book = new Book();
        book.ssid = "13000002";
        book.title = "Geometry";
        book.bookPath = context.getFilesDir() + "/Geometry.pdz";
        Files.write(Paths.get(book.bookPath), new byte[]{1, 2, 3});
        AtomicReference<PendingIntent> tap = new AtomicReference<>();
        Thread receiver;
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            receiver = new Thread(() -> receive(peer, context, book.hashCode(), tap));
            receiver.start();
            new SocketBookSender(peer.getLocalSocketAddress(), book, context).run();
        }
        receiver.join();

        ResolveInfo opened = context.getPackageManager().resolveActivity(shadowOf(tap.get()).getSavedIntent(),
                PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull("the tap reaches no screen", opened);
        assertEquals(TransferProgressActivity.class.getName(), opened.activityInfo.name);
    }

    /** Reopened while the last search still holds its port, the screen ends its search with "not found". */
    @Test
    public void searchEndsWhenItsPortIsStillHeld() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Book book = new Book();
        book.title = "Physics";
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        try (ServerSocket lastSearch = new ServerSocket(20389)) {
            WifiSendActivity sendScreen = Robolectric.buildActivity(WifiSendActivity.class,
                    new Intent(context, WifiSendActivity.class).putExtra("book", book)).setup().get();
            TextView status = sendScreen.findViewById(R.id.wifi_status);
            String notFound = context.getString(R.string.wifi_dev_not_found);
            for (int i = 0; i < 50 && !notFound.contentEquals(status.getText()); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(notFound, status.getText().toString());
        }
    }

    /** The receiving device: accepts the book (keeping the notification's tap shown meanwhile), then the cover notice. */
    private static void receive(ServerSocket peer, Context context, int notificationId, AtomicReference<PendingIntent> tap) {
        try (Socket bookLink = peer.accept()) {
            DataInputStream in = new DataInputStream(bookLink.getInputStream());
            DataOutputStream out = new DataOutputStream(bookLink.getOutputStream());
            in.readInt();
            in.readUTF();
            out.writeInt(1);
            in.readFully(new byte[(int) in.readLong()]);
            NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            tap.set(shadowOf(notifications).getNotification(notificationId).contentIntent);
            out.writeInt(12);
            try (Socket coverLink = peer.accept()) {
                DataInputStream cover = new DataInputStream(coverLink.getInputStream());
                cover.readInt();
                cover.readUTF();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
