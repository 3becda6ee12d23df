package app.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.elnoren.study.account.AccountManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.util2.SharedPrefs;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * The timetable page comes from a plug-in the server publishes; a newer plug-in is downloaded, unpacked,
 * checked against its md5 list and then shown instead of the built-in page. A plug-in whose files don't match its
 * md5 list is not installed.
 */
@RunWith(RobolectricTestRunner.class)
public class TimetablePluginJobTest {

    private static final String HTML = "<html><body>timetable v3</body></html>";
    private Application app;

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signIn() {
        StandinServer.store().clear();
        app = RuntimeEnvironment.getApplication();
        TestSession.initAccounts();
        AccountManager.getInstance().getCurrentAccount().setUid("1001");
        AccountManager.getInstance().getCurrentAccount().setPuid("2001");
        CourseScheduleManager.instance = null;
    }

    private void publish(String md5OfPage) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("schedule.html"));
            zip.write(HTML.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("md5.txt"));
            zip.write(("{\"schedule.html\":\"" + md5OfPage + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        String blob = StandinServer.store().putBlob(bytes.toByteArray(), "schedule.zip", "application/zip");
        StandinServer.store().table("schedulePlugins").insert(Json.obj("version", 3, "blob", blob));
    }

    private static void waitFor(File file) throws InterruptedException {
        for (int i = 0; i < 500 && !file.exists(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerPluginIsInstalledAndShown() throws Exception {
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(HTML.getBytes(StandardCharsets.UTF_8))));
        publish(md5);
        CourseScheduleManager manager = CourseScheduleManager.getInstance(app);
        manager.checkUpdate();
        File page = new File(app.getFilesDir(), "schedule/schedule.html");
        waitFor(page);

        assertEquals(3, SharedPrefs.getInt(app, CourseScheduleManager.KEY_SCHEDULE_VERSION, 0));
        assertEquals(HTML, new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
        assertEquals(Uri.fromFile(page).toString(), manager.getScheduleUrl());
    }

    @Test
    public void pluginNotMatchingItsMd5ListIsNotInstalled() throws Exception {
        publish("00000000000000000000000000000000");
        CourseScheduleManager manager = CourseScheduleManager.getInstance(app);
        manager.checkUpdate();
        waitFor(new File(app.getFilesDir(), "temp_schedule/md5.txt"));

        assertEquals(0, SharedPrefs.getInt(app, CourseScheduleManager.KEY_SCHEDULE_VERSION, 0));
        assertTrue(!new File(app.getFilesDir(), "schedule/schedule.html").exists());
        assertEquals("file:///android_asset/schedule/schedule.html", manager.getScheduleUrl());
    }
}
