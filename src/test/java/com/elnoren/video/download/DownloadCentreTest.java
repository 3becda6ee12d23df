package com.elnoren.video.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.TestSession.await;

import android.content.Context;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.downloadcenter.ui.DownloadCenterActivity;
import com.elnoren.video.database.SSVideoLocalVideoBean;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import app.core.video.download.DownloadEntry;
import app.registry.ServiceRegistry;
import app.resources.DownloadListener2;
import standin.server.StandinServer;

/** Downloads: a file the app downloads lands where it was asked and shows in the download centre; a video download. */
@RunWith(RobolectricTestRunner.class)
public class DownloadCentreTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    private static String blobUrl(byte[] data, String name) {
        return "https://files.example/standin/blob/" + StandinServer.store().putBlob(data, name, "application/octet-stream") + "/" + name;
    }

    @Test
    public void aDownloadLandsInItsFolderAndShowsInTheCentre() throws Exception {
        byte[] data = "lecture notes".getBytes(StandardCharsets.UTF_8);
        Context app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "dl/notes.pdf");
        final List<String> done = new ArrayList<>();
        ServiceRegistry.getDownloadService().download("dl39", blobUrl(data, "notes.pdf"), file, new DownloadListener2() {
            @Override
            public void onTaskFinished(String id, String path) {
                done.add(path);
            }
        });
        await(() -> !done.isEmpty());
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));

        DownloadCenterActivity centre = Robolectric.buildActivity(DownloadCenterActivity.class).setup().get();
        ListView list = findList(centre.getWindow().getDecorView());
        TextView row = (TextView) list.getChildAt(0);
        assertTrue(row.getHeight() > 0);
        assertTrue(row.getText().toString(), row.getText().toString().startsWith("notes.pdf"));
    }

    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The video download service asks the file's size first (HEAD), then fetches it. */
    @Test
    public void aVideoDownloadFetchesTheWholeFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        byte[] data = new byte[40000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "v39.mp4");
        SSVideoLocalVideoBean video = new SSVideoLocalVideoBean();
        video.setVideoId("v39");
        video.setRemoteFileUrl(blobUrl(data, "v39.mp4"));
        video.setLocalPath(local.getPath());
        final List<String> events = new ArrayList<>();
        FileDownloadService service = Robolectric.buildService(FileDownloadService.class).create().get();
        service.binder.startDownload(video, recorder(events, true));
        await(() -> events.contains("complete") || events.contains("error") || events.contains("pause"));
        assertEquals("[size 40000, complete]", events.toString());
        assertArrayEquals(data, Files.readAllBytes(local.toPath()));
    }

    /** Three downloads that have ended (failed here: the files are not on the server) leave room for a fourth. */
    @Test
    public void endedDownloadsLeaveRoomForTheNext() throws Exception {
        final List<String> events = new ArrayList<>();
        DownloadEntry entry = recorder(events, false);
        FileDownloadService service = Robolectric.buildService(FileDownloadService.class).create().get();
        for (int i = 1; i <= 4; i++) {
            SSVideoLocalVideoBean video = new SSVideoLocalVideoBean();
            video.setVideoId("v5" + i);
            video.setRemoteFileUrl("https://files.example/standin/blob/none/v5" + i + ".mp4");
            video.setLocalPath(new File(RuntimeEnvironment.getApplication().getFilesDir(), "v5" + i + ".mp4").getPath());
            service.binder.startDownload(video, entry);
            for (Thread task : service.tasks.values()) {
                task.join();
            }
        }
        assertEquals("[error, error, error, error]", events.toString());
    }

    /** A download listener that writes each event into events (the file size too when withSize). */
    private static DownloadEntry recorder(final List<String> events, final boolean withSize) {
        return new DownloadEntry() {
            public void onFileSize(String videoId, int fileSize) { if (withSize) events.add("size " + fileSize); }
            public void onProgress(String videoId, int currentSize, int totalSize) { }
            public void onComplete(String videoId) { events.add("complete"); }
            public void onError(String videoId, Exception e) { events.add("error"); }
            public void onRejected(String videoId) { events.add("rejected"); }
            public void onCancel(String videoId) { events.add("cancel"); }
            public void onPause(String videoId) { events.add("pause"); }
        };
    }

    /** A downloaded video deleted once the service has started again (no task holds it) loses its file. */
    @Test
    public void aDeletedVideoLosesItsFileAfterTheServiceRestarts() throws Exception {
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "v40.mp4");
        Files.write(local.toPath(), new byte[] {1, 2, 3});
        SSVideoLocalVideoBean video = new SSVideoLocalVideoBean();
        video.setVideoId("v40");
        video.setLocalPath(local.getPath());
        FileDownloadService service = Robolectric.buildService(FileDownloadService.class).create().get();
        service.binder.deleteVideo(video);
        assertFalse(local.exists());
    }
}
