package com.elnoren.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.audio.ui.AudioSearchResultActivity;
import com.elnoren.mobile.contentcenter.audio.ui.ContentCenterAudioActivity;
import com.elnoren.mobile.upload.FileUploadActivity;
import com.elnoren.mobile.upload.FileUploadDetailActivity;
import com.elnoren.upload.entity.UploadFileInfo;

import com.elnoren.video.document.AudioChannelInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.common.media.audio.ScheduleDao;
import app.course.list.CourseJobs;
import app.core.store.db.UploadManager;
import app.lifecycle.AppInfo2;
import app.lifecycle.AppManager;
import roboguice.RoboGuice;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivity3Test {

    @BeforeClass
    public static void startServer() throws Exception {
        StandinServer.start();
        RoboGuice.setUseAnnotationDatabases(false); // as at the app's start
    }

    @AfterClass
    public static void stopServer() {
        StandinServer.stop();
    }

    private static void addEpisodes(String seriesId, int count) {
        for (int i = 1; i <= count; i++) {
            String url = "http://video-search.example/media/" + seriesId + "-" + i + ".mp3";
            StandinServer.store().table("seriesVideos").insert(Json.obj("seriesid", seriesId, "id", seriesId + i, "title", "Part " + i, "url1", url));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        }
    }

    private static AudioPlayerActivity3 startPlaying(String seriesId) throws InterruptedException {
        Application application = RuntimeEnvironment.getApplication();
        AppManager.initialize(application, new AppInfo2.Builder().build()); // as at the app's start
        AudioPlayerService service = Robolectric.setupService(AudioPlayerService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, AudioPlayerService.class), service.onBind(null));
        AudioChannelInfo info = new AudioChannelInfo();
        info.setDxid(seriesId);
        info.setName("Album");
        Intent intent = new Intent(application, AudioPlayerActivity3.class).putExtra("audioInfo", info);
        AudioPlayerActivity3 activity = Robolectric.buildActivity(AudioPlayerActivity3.class, intent).setup().get();

        for (int i = 0; i < 600 && (activity.playerBinder == null || !activity.playerBinder.isPlaying()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return activity;
    }

    /** The series' episodes are listed and the first one plays. */
    @Test
    public void playsTheFirstEpisodeOfTheSeries() throws Exception {
        StandinServer.store().clear();
        addEpisodes("s1", 3);
        AudioPlayerActivity3 activity = startPlaying("s1");
        assertEquals(3, activity.episodeList.size());
        assertEquals("Part 1", activity.episodeList.get(0).getStrVideoFileName());
        assertTrue(activity.catalogButton.isEnabled());
        assertTrue(activity.playerBinder.isPlaying());
        assertEquals(1, activity.playerBinder.getCurrentEpisode());
        assertEquals("Album 第1集", activity.nameText.getText().toString());
        // The episode's report reaches the media broadcast receiver.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(report ->
                "s1".equals(report.getStringExtra("seriesId")) && shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(report)));
    }

    /** The audio centre lists its first category's albums, and a tap opens the album in the player. */
    @Test
    public void theAudioCentreListsItsCategoryAndOpensAnAlbum() throws Exception {
        StandinServer.store().clear();
        StandinServer.store().table("npAreas").insert(Json.obj("type", 4, "cataId", "c40", "cataName", "Stories", "resourceType", 4));
        StandinServer.store().table("cataChannels").insert(Json.obj("cataId", "c40", "resourceType", 4, "uuid", "s40",
                "channel", "Album 40"));
        ContentCenterAudioActivity centre = Robolectric.buildActivity(ContentCenterAudioActivity.class).setup().get();
        ListView list = centre.findViewById(R.id.contentLv);
        TestSession.await(() -> list.getChildCount() > 0 && list.getChildAt(0).getHeight() > 0
                && list.getAdapter().getCount() > 1);
        View row = list.getChildAt(0);
        assertEquals("Album 40", ((TextView) row.findViewById(R.id.tvChannelName)).getText().toString());
        assertEquals("Stories", ((TextView) centre.cateMenu.getContainer().getChildAt(0)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent opened = shadowOf(centre).getNextStartedActivity();
        assertEquals(AudioPlayerActivity3.class.getName(), opened.getComponent().getClassName());
        assertEquals("s40", ((AudioChannelInfo) opened.getSerializableExtra("audioInfo")).getDxid());
    }

    /** With two audios in a category, the audio centre lists each once (the next page is not page 1 again). */
    @Test
    public void theAudioCentreListsEachAudioOnce() throws Exception {
        StandinServer.store().clear();
        StandinServer.store().table("npAreas").insert(Json.obj("type", 4, "cataId", "c41", "cataName", "Stories", "resourceType", 4));
        for (String name : new String[] {"Album A", "Album B"}) {
            StandinServer.store().table("cataChannels").insert(Json.obj("cataId", "c41", "resourceType", 4, "uuid", name, "channel", name));
        }
        ContentCenterAudioActivity centre = Robolectric.buildActivity(ContentCenterAudioActivity.class).setup().get();
        ListView list = centre.findViewById(R.id.contentLv);
        TestSession.await(() -> list.getChildCount() > 2 && list.getChildAt(1).getHeight() > 0);
        for (int i = 0; i < 100; i++) { // time for a page the scroll asks for to arrive
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tvChannelName);
            if (name != null) {
                shown.add(name.getText().toString());
            }
        }
        assertEquals(Arrays.asList("Album A", "Album B"), shown);
    }

    /**
     * An audio waiting to upload shows under the upload screen's "uploading"; sent from there, it is listed in the
     * history. The centre's search finds an album by its name.
     */
    @Test
    public void anAudioUploadIsSentAndListedAndASearchFindsAnAlbum() throws Exception {
        StandinServer.store().clear();
        TestSession.initAccounts();
        TestSession.signIn("13800000040");
        Application app = RuntimeEnvironment.getApplication();
        File audio = new File(app.getCacheDir(), "talk.mp3");
        Files.write(audio.toPath(), new byte[] {1, 2, 3});
        UploadFileInfo pending = new UploadFileInfo();
        pending.setUpid("up40");
        pending.setTitle("Talk");
        pending.setType(UploadFileInfo.audioType);
        pending.setFilePath(audio.getPath());
        UploadManager.getInstance(app).addRecord(pending);

        ContentCenterAudioActivity centre = Robolectric.buildActivity(ContentCenterAudioActivity.class).setup().get();
        centre.findViewById(R.id.btnaudioUpload).performClick();
        FileUploadActivity uploads = Robolectric.buildActivity(FileUploadActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
        uploads.findViewById(R.id.btnUploading).performClick();
        FileUploadDetailActivity uploading = Robolectric.buildActivity(FileUploadDetailActivity.class,
                shadowOf(uploads).getNextStartedActivity()).setup().visible().get();
        TestSession.await(() -> uploading.listView.getChildCount() == 1);
        assertEquals("Talk", ((TextView) uploading.listView.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());

        uploading.listView.getChildAt(0).findViewById(R.id.btnPause).performClick(); // resume: send it
        TestSession.await(uploading::isFinishing);
        centre.findViewById(R.id.btnaudioUpload).performClick(); // the upload screen again: its history
        FileUploadActivity history = Robolectric.buildActivity(FileUploadActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
        TestSession.await(() -> history.items.size() == 1);
        assertEquals("Talk", history.items.get(0).getTitle());
        assertEquals("2", StandinServer.store().table("uploads").all().get(0).get("type"));

        StandinServer.store().table("cataChannels").insert(Json.obj("cataId", "c42", "resourceType", 4, "uuid", "s42", "channel", "Talk show"));
        Intent search = new Intent(app, AudioSearchResultActivity.class).putExtra("keyWord", "Talk"); // as ContentSearchActivity opens it
        CourseJobs.awaitShown(Robolectric.buildActivity(AudioSearchResultActivity.class, search).setup().visible().get(), "Talk show");
    }

    /** An audio waiting to upload, as the upload screen's "uploading" list shows it (kept on the device). */
    private static void addPendingAudio(String upid, String title) throws Exception {
        File audio = new File(RuntimeEnvironment.getApplication().getCacheDir(), upid + ".mp3");
        Files.write(audio.toPath(), new byte[] {1, 2, 3});
        UploadFileInfo pending = new UploadFileInfo();
        pending.setUpid(upid);
        pending.setTitle(title);
        pending.setType(UploadFileInfo.audioType);
        pending.setFilePath(audio.getPath());
        UploadManager.getInstance(RuntimeEnvironment.getApplication()).addRecord(pending);
    }

    private static FileUploadActivity openUploadScreen() {
        ContentCenterAudioActivity centre = Robolectric.buildActivity(ContentCenterAudioActivity.class).setup().get();
        centre.findViewById(R.id.btnaudioUpload).performClick();
        return Robolectric.buildActivity(FileUploadActivity.class, shadowOf(centre).getNextStartedActivity()).setup().visible().get();
    }

    /** Of two audios waiting to upload, the one deleted leaves the "uploading" list at once; the other stays listed. */
    @Test
    public void aDeletedUploadLeavesTheUploadingList() throws Exception {
        StandinServer.store().clear();
        TestSession.initAccounts();
        TestSession.signIn("13800000040");
        addPendingAudio("up41", "Talk A");
        addPendingAudio("up42", "Talk B");
        FileUploadActivity uploads = openUploadScreen();
        uploads.findViewById(R.id.btnUploading).performClick();
        FileUploadDetailActivity uploading = Robolectric.buildActivity(FileUploadDetailActivity.class,
                shadowOf(uploads).getNextStartedActivity()).setup().visible().get();
        TestSession.await(() -> uploading.listView.getChildCount() == 2);
        String deleted = ((TextView) uploading.listView.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString();

        uploading.listView.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        TestSession.await(() -> uploading.listView.getChildCount() == 1);
        String kept = ((TextView) uploading.listView.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString();
        assertEquals("Talk A".equals(deleted) ? "Talk B" : "Talk A", kept);
        assertFalse(uploading.isFinishing());
    }

    /** The upload screen, empty at first, shows the audio sent from its "uploading" list once the upload is done. */
    @Test
    public void anUploadSentFromTheEmptyUploadScreenIsListedThere() throws Exception {
        StandinServer.store().clear();
        TestSession.initAccounts();
        TestSession.signIn("13800000040");
        addPendingAudio("up43", "Talk C");
        FileUploadActivity uploads = openUploadScreen();
        TestSession.await(() -> uploads.noContentView.isShown());
        uploads.findViewById(R.id.btnUploading).performClick();
        FileUploadDetailActivity uploading = Robolectric.buildActivity(FileUploadDetailActivity.class,
                shadowOf(uploads).getNextStartedActivity()).setup().visible().get();
        TestSession.await(() -> uploading.listView.getChildCount() == 1);

        uploading.listView.getChildAt(0).findViewById(R.id.btnPause).performClick(); // resume: send it
        TestSession.await(uploading::isFinishing);
        TestSession.await(() -> uploads.recordsListView.isShown() && uploads.recordsListView.getChildCount() > 1);
        assertEquals("Talk C", ((TextView) uploads.recordsListView.getChildAt(0).findViewById(R.id.tvBookTitle)).getText().toString());
        assertFalse(uploads.noContentView.isShown());
    }

    /** The play record brings back its episode: the page holding it is loaded and played from there. */
    @Test
    public void resumesTheRecordedEpisodeOnItsPage() throws Exception {
        StandinServer.store().clear();
        addEpisodes("s2", AudioPlayerService.PAGE_SIZE + 5);
        new ScheduleDao("s2").save(RuntimeEnvironment.getApplication(), AudioPlayerService.PAGE_SIZE + 2, 0);
        AudioPlayerActivity3 activity = startPlaying("s2");
        assertEquals(5, activity.episodeList.size());
        assertEquals(AudioPlayerService.PAGE_SIZE + 2, activity.playerBinder.getCurrentEpisode());
        assertEquals(1, activity.playerBinder.getCurrentIndex());
        assertTrue(activity.playerBinder.hasPreviousPage());
        assertFalse(activity.playerBinder.hasNextPage());
    }

    /** The album opened again while it plays: the new screen takes the playing episode over and its button shows pause. */
    @Test
    public void reopenedWhilePlayingTheButtonShowsPause() throws Exception {
        StandinServer.store().clear();
        addEpisodes("s3", 2);
        AudioPlayerActivity3 first = startPlaying("s3");
        AudioPlayerActivity3 again = Robolectric.buildActivity(AudioPlayerActivity3.class, first.getIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.playerBinder.isPlaying());
        assertEquals(com.fanzhou.R.drawable.video_view_pause, shadowOf(again.playPauseButton.getBackground()).getCreatedFromResId());
    }
}
