package com.elnoren.mobile.dalnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.elnoren.mobile.dalnetia.ui.CloudDiskActionsJobTest.labelled;
import static com.elnoren.mobile.dalnetia.ui.CloudDiskActionsJobTest.openDisk;
import static com.elnoren.mobile.resource.ResourceScreens.awaitShown;
import static com.elnoren.mobile.resource.ResourceScreens.row;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttDalneTiaFolder;
import com.elnoren.mobile.audioplayer.Audio;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.audioplayer.AudioPlayerService;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import app.attachment.AttachmentOpener;
import standin.server.Json;
import standin.server.StandinServer;

/** What a cloud file's details page opens by the file's kind: a PPT's lesson, an archive's folder, a question file's preview, an audio file's player. */
@RunWith(RobolectricTestRunner.class)
public class CloudDetailsOpenJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signedIn() throws Exception {
        StandinServer.store().clear();
        Account account = new Account();
        account.setUid("16");
        account.setPuid("16");
        AccountManager.getInstance().completeLogin(account);
        CloudDiskJobTest.routeIndexAsOnADevice();
        StandinServer.store().table("accounts").insert(Json.obj("uid", "16", "puid", "16", "name", "Zhao Min"));
        StandinServer.store().table("accounts").insert(Json.obj("uid", "17", "puid", "17", "name", "Sun Wei"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A file of that puid on the disk, its content kept; returns the content's object id. */
    private static String file(String puid, String name, String resid, byte[] content) {
        String objectId = StandinServer.store().putBlob(content, name, "application/octet-stream");
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", puid, "name", name, "isfile", true, "suffix",
                name.substring(name.lastIndexOf('.') + 1), "size", String.valueOf(content.length), "objectId", objectId, "resid", resid));
        return objectId;
    }

    /** My slides opened from my disk: "On class" starts a lesson from them and opens its page. */
    @Test
    public void slidesOnClassOpenTheLesson() throws Exception {
        file("16", "waves.pptx", "981", "slides".getBytes(StandardCharsets.UTF_8));
        CloudCategoryListActivity disk = openDisk(null, "waves.pptx");
        View name = labelled(row(disk.recyclerView, "waves.pptx"), "waves.pptx");
        while (!name.hasOnClickListeners()) {
            name = (View) name.getParent();
        }
        name.performClick();
        CloudDetailsActivity details = awaitDetails(shadowOf(disk).getNextStartedActivity(), "Zhao Min");
        ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L); // no earlier tap, as in a new process
        details.findViewById(R.id.tv_on_class).performClick();

        Intent page = awaitStarted(details);
        Map<String, Object> lesson = StandinServer.store().table("pptLessons").findOne("resid", "981");
        assertEquals("waves.pptx", lesson.get("name"));
        assertEquals("https://classroom.example/widget/teachingPlan/lesson?id=" + lesson.get("id"),
                ((WebViewerParams) page.getParcelableExtra("webViewerParams")).getUrl());
    }

    /**
     * A shared folder's card opens the category list (my files, opened as from a shared list); my zip there: Open
     * unpacks it and shows the unpacked folder, shared to open it.
     */
    @Test
    public void anArchiveFromASharedListOpensItsUnpackedFolder() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("atlas.txt"));
            out.write("atlas".getBytes(StandardCharsets.UTF_8));
        }
        Map<String, Object> shareInfo = Json.obj("shareid", "s961", "owner", "17", "type", "SHARE_FOLDER_RW", "rw",
                Json.obj("shareid", "s961", "resid", "961"));
        file("16", "maps.zip", "982", zip.toByteArray());
        AttDalneTiaFolder crew = new AttDalneTiaFolder();
        crew.setPuid("17");
        crew.setResid("961");
        crew.setName("Crew");
        crew.setIsfile(false);
        crew.setShareInfo(Json.write(shareInfo));
        Attachment card = new Attachment();
        card.setAttachmentType(38);
        card.setAtt_cloudFolder(crew);
        FragmentActivity chat = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AttachmentOpener.openCloudFolder(chat, card); // a shared cloud folder sent in a chat
        CloudCategoryListActivity list = Robolectric.buildActivity(CloudCategoryListActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().visible().get();
        awaitShown(() -> row(list.recyclerView, "maps.zip") != null);
        View name = labelled(row(list.recyclerView, "maps.zip"), "maps.zip");
        while (!name.hasOnClickListeners()) {
            name = (View) name.getParent();
        }
        name.performClick();
        CloudDetailsActivity details = awaitDetails(shadowOf(list).getNextStartedActivity(), "Zhao Min");
        details.findViewById(R.id.tv_down).performClick();

        CloudFileListActivity folder = Robolectric.buildActivity(CloudFileListActivity.class, awaitStarted(details))
                .setup().visible().get();
        Map<String, Object> unpacked = StandinServer.store().table("cloudFiles").findOne("name", "maps");
        assertEquals("16", unpacked.get("puid"));
        assertEquals(1, StandinServer.store().table("cloudShares").find("resid", unpacked.get("resid")).size());
        awaitShown(() -> folder.fragment.cloudFragment.recyclerView != null
                && row(folder.fragment.cloudFragment.recyclerView, "atlas.txt") != null);
    }

    /** My question file: Open fetches its preview address and opens it. */
    @Test
    public void aQuestionFileOpensItsPreview() throws Exception {
        String objectId = file("16", "tides.que", "983", "questions".getBytes(StandardCharsets.UTF_8));
        FragmentActivity chat = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AttachmentOpener.openDalneTiaFile(chat, attachment("16", "tides.que", objectId, "983"));
        CloudDetailsActivity details = awaitDetails(shadowOf(chat).getNextStartedActivity(), "Zhao Min");
        details.findViewById(R.id.tv_down).performClick();

        Intent page = awaitStarted(details);
        assertEquals("https://disk.example/standin/blob/" + objectId + "/tides.que",
                ((WebViewerParams) page.getParcelableExtra("webViewerParams")).getUrl());
    }

    /** My audio file: Open plays it in the floating player, which asks for the audio's address. */
    @Test
    public void anAudioFilePlaysInTheFloatingPlayer() throws Exception {
        String objectId = file("16", "gulls.mp3", "984", "gulls".getBytes(StandardCharsets.UTF_8));
        StandinServer.store().table("mediaDurations").insert(Json.obj("objectId", objectId, "duration", 95));
        ShadowSettings.setCanDrawOverlays(true);
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, AudioPlayerService.class);
        AudioPlayerService player = Robolectric.buildService(AudioPlayerService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, AudioPlayerService.class),
                player.onBind(bind)); // the bind creates the player service, as Android's BIND_AUTO_CREATE does
        FragmentActivity chat = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AttachmentOpener.openDalneTiaFile(chat, attachment("16", "gulls.mp3", objectId, "984"));
        CloudDetailsActivity details = awaitDetails(shadowOf(chat).getNextStartedActivity(), "Zhao Min");
        ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L); // no earlier tap, as in a new process
        details.findViewById(R.id.tv_down).performClick();
        try {
            List<Audio> playing = AudioPlayerController.getInstance().getAudioList();
            awaitShown(() -> !playing.isEmpty() && playing.get(0).getData() != null);
            assertEquals("https://learn.example/standin/blob/" + objectId + "/gulls.mp3", playing.get(0).getData());
            assertEquals(95000L, playing.get(0).getDuration());
        } finally {
            AudioPlayerController.getInstance().disconnect(app);
        }
    }

    private static Attachment attachment(String puid, String name, String objectId, String resid) {
        AttDalneTiaFile file = new AttDalneTiaFile();
        file.setPuid(puid);
        file.setName(name);
        file.setSuffix(name.substring(name.lastIndexOf('.') + 1));
        file.setIsfile(true);
        file.setObjectId(objectId);
        file.setResid(resid);
        Attachment attachment = new Attachment();
        attachment.setAtt_dalnetia(file);
        return attachment;
    }

    private static Intent awaitStarted(CloudDetailsActivity details) throws Exception {
        awaitShown(() -> shadowOf(details).peekNextStartedActivity() != null);
        return shadowOf(details).getNextStartedActivity();
    }

    /** Opens the details page; waits until it names the holder and shows the actions (once the address is known). */
    private static CloudDetailsActivity awaitDetails(Intent intent, String holder) throws Exception {
        CloudDetailsActivity details = Robolectric.buildActivity(CloudDetailsActivity.class, intent).setup().visible().get();
        TextView author = details.findViewById(R.id.tv_author);
        awaitShown(() -> holder.contentEquals(author.getText()) && author.isShown());
        awaitShown(() -> details.findViewById(R.id.bottom_option).getVisibility() == View.VISIBLE);
        return details;
    }
}
