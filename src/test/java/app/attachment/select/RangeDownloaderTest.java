/*
 * Drives RangeDownloader against an OkHttp client whose interceptor answers in memory instead of
 * over the network. The interceptor serves the ten bytes of VIDEO and honours a "bytes=N-" header
 * with a 206 and the rest of the array. Each downloader is built with the shared ProgressDao, the
 * id obj1 and a target path, then given the client and sometimes a recording listener. Every test
 * calls getFileSize before download. The interceptor logs each Range header into ranges so tests
 * can check what was asked for, and setUp deletes any saved progress for obj1 so each test starts
 * from none.
 */
package app.attachment.select;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.download.dao.ProgressDao;
import app.download.task.DownloadEntry;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Chapter video downloads (student chapter list): a whole download, a download resumed from the
 * saved progress with a Range request, and a stopped download that keeps its progress.
 */
@RunWith(RobolectricTestRunner.class)
public class RangeDownloaderTest {

    /**
     * Ten known bytes, so the written file can be compared byte for byte and an offset such as 4
     * maps to an easy tail, "456789".
     */
    private static final byte[] VIDEO = "0123456789".getBytes();
    private static final String URL = "https://video.example/v/obj1.mp4";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ProgressDao dao;
    /**
     * Every Range header value the fake server received, with null when none was sent; tests read
     * the last entry, the most recent request.
     */
    private final List<String> ranges = new ArrayList<>();
    /**
     * Listener callbacks in order of arrival; only progress entries keep their done and total
     * numbers.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.application;
        dao = ProgressDao.getInstance(context);
        // Progress is kept in a shared store keyed by object id, so it is cleared first to keep an
        // earlier test from turning a fresh download into a resumed one.
        dao.delete("obj1");
    }

    /** A server holding VIDEO that honours "bytes=N-" ranges with 206. */
    private OkHttpClient server() {
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            String range = request.header("Range");
            ranges.add(range);
            // The six-character prefix and the trailing dash are cut off: "bytes=4-" gives 4, and
            // the body is VIDEO from index 4 to the end, six bytes.
            int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.length() - 1));
            byte[] body = Arrays.copyOfRange(VIDEO, from, VIDEO.length);
            // A plain request gets 200 with the whole array, and a ranged one gets 206 with only
            // the tail.
            return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                    .code(range == null ? 200 : 206).message("OK")
                    .body(ResponseBody.create(MediaType.parse("video/mp4"), body)).build();
        }).build();
    }

    private DownloadEntry recorder() {
        return new DownloadEntry() {
            public void onStart(String id) { events.add("start"); }
            public void onSizeKnown(String id, int size) { events.add("size"); }
            public void onProgress(String id, int done, int size) { events.add("progress " + done + "/" + size); }
            public void onStop(String id) { events.add("stop"); }
            public void onComplete(String id) { events.add("complete"); }
            public void onError(String id, Exception e) { events.add("error"); }
            public void onStorageFull(String id) { events.add("full"); }
        };
    }

    @Test
    public void wholeDownloadWritesTheFileAndClearsTheProgress() throws Exception {
        // The target sits in a subfolder that does not exist yet, so the file can be read
        // afterwards only if the download creates that folder.
        File file = new File(tmp.getRoot(), "temp/obj1.mp4");
        RangeDownloader downloader = new RangeDownloader(dao, "obj1", URL, file.getPath(), 1, 0);
        downloader.setClient(server());
        downloader.setListener(recorder());

        // The size comes from the fake server before any download starts: ten bytes here.
        assertEquals(10, downloader.getFileSize());
        downloader.download();

        assertTrue(downloader.isFinished());
        assertArrayEquals(VIDEO, Files.readAllBytes(file.toPath()));
        // A finished download leaves saved progress at zero, not at the full length, so a later
        // start is fresh.
        assertEquals(0L, dao.getProgress("obj1"));
        // With no saved progress, the last request carries no Range header.
        assertNull("no range on a fresh download", ranges.get(ranges.size() - 1));
        assertEquals("start", events.get(0));
        // The test expects progress 10/10 as the final event, with no complete event after it.
        assertEquals("progress 10/10", events.get(events.size() - 1));
    }

    @Test
    public void savedProgressResumesWithARangeRequest() throws Exception {
        // Four bytes already on disk and a saved progress of 4 make a half-done download.
        File file = new File(tmp.getRoot(), "obj1.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(VIDEO, 0, 4);
        }
        dao.saveProgress("obj1", 4);

        RangeDownloader downloader = new RangeDownloader(dao, "obj1", URL, file.getPath(), 1, 0);
        downloader.setClient(server());
        downloader.getFileSize();
        downloader.download();

        // The resumed request asks for "bytes=4-", and the appended tail must rebuild the whole
        // ten-byte file.
        assertEquals("bytes=4-", ranges.get(ranges.size() - 1));
        assertTrue(downloader.isFinished());
        assertArrayEquals(VIDEO, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void progressLargerThanTheFileOnDiskRestartsFromWhatIsThere() throws Exception {
        File file = new File(tmp.getRoot(), "obj1.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(VIDEO, 0, 2);
        }
        // Saved progress says 7, but only 2 bytes are on disk. The request must follow the file
        // and ask for "bytes=2-", and the file must still end up with all ten bytes.
        dao.saveProgress("obj1", 7);

        RangeDownloader downloader = new RangeDownloader(dao, "obj1", URL, file.getPath(), 1, 0);
        downloader.setClient(server());
        downloader.getFileSize();
        downloader.download();

        assertEquals("bytes=2-", ranges.get(ranges.size() - 1));
        assertArrayEquals(VIDEO, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aStoppedDownloadIsNotFinishedAndReportsStop() {
        File file = new File(tmp.getRoot(), "obj1.mp4");
        RangeDownloader downloader = new RangeDownloader(dao, "obj1", URL, file.getPath(), 1, 0);
        downloader.setClient(server());
        downloader.setListener(recorder());
        downloader.getFileSize();
        // Stopping before download starts must still end in a stop callback, with no complete
        // callback and an unfinished state.
        downloader.stop();
        downloader.download();

        assertFalse(downloader.isFinished());
        assertTrue(events.contains("stop"));
        assertFalse(events.contains("complete"));
    }

    @Test
    public void aFailingServerGivesNoSizeAndAnError() {
        // Every request gets a 404 with an empty body.
        OkHttpClient failing = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(404).message("Not Found")
                .body(ResponseBody.create(MediaType.parse("text/plain"), "")).build()).build();
        RangeDownloader downloader = new RangeDownloader(dao, "obj1", URL, new File(tmp.getRoot(), "x.mp4").getPath(), 1, 0);
        downloader.setClient(failing);
        downloader.setListener(recorder());

        // A refusing server gives a size of -1, and download then reports an error instead of
        // finishing.
        assertEquals(-1, downloader.getFileSize());
        downloader.download();
        assertFalse(downloader.isFinished());
        assertTrue(events.contains("error"));
    }
}
