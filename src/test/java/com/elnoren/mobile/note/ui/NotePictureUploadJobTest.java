package com.elnoren.mobile.note.ui;

import static com.elnoren.mobile.note.ui.CreateNoteJobTest.pageAnswers;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.os.Looper;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.study.account.AccountManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import app.base.AppContext;
import app.cache2.NoteImageDao;
import app.note.detail2.NoteEditorFragment2;
import app.note.editor.NoteEditorFragment;
import standin.TestSession;
import standin.endpoints.Accounts;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A note saved with a local picture uploads the picture to the cloud (pan.example /api/crcStorageStatus,
 * /api/panUpload) and the note kept on the server shows it from there; a second note with the same picture under
 * another name does not send it again (learn.example /api/crc2File).
 */
@RunWith(RobolectricTestRunner.class)
public class NotePictureUploadJobTest {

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
        StandinServer.store().table(Accounts.ACCOUNTS).insert(Json.obj("puid", "u65", "uid", "u65", "name", "Ida"));
        StandinServer.store().table(Accounts.SESSIONS).insert(Json.obj("token", "t65", "puid", "u65"));
        AppContext.init(RuntimeEnvironment.getApplication());
        TestSession.initAccounts();
        AccountManager.getInstance().getCurrentAccount().setUid("u65");
        AccountManager.getInstance().getCurrentAccount().setPuid("u65");
        AccountManager.getInstance().getCurrentAccount().setName("Ida");
    }

    @Test
    public void aNoteSavedWithALocalPictureShowsItFromTheCloud() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 3, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        byte[] picture = jpeg.toByteArray();
        File coast = Files.write(new File(dir, "coast.jpg").toPath(), picture).toFile();
        File copy = Files.write(new File(dir, "coast-copy.jpg").toPath(), picture).toFile();

        String first = writeNote("Trip", "<p>the coast</p>" + inserted(coast, "c0a57000-0000-4000-8000-000000000001"));
        List<Map<String, Object>> kept = StandinServer.store().table("cloudFiles").find("puid", "u65");
        assertEquals(1, kept.size());
        Map<String, Object> file = kept.get(0);
        assertEquals("coast.jpg", file.get("name"));
        assertEquals("u65", file.get("puid"));
        assertEquals(String.valueOf(picture.length), file.get("size"));
        assertArrayEquals(picture, StandinServer.store().blob(String.valueOf(file.get("objectId"))).data);
        assertTrue(first, first.contains("src=\"" + file.get("previewUrl") + "?rw=4&amp;rh=3&amp;_fileSize=" + picture.length));

        String second = writeNote("Trip again", "<p>same coast</p>" + inserted(copy, "c0a57000-0000-4000-8000-000000000002"));
        kept = StandinServer.store().table("cloudFiles").find("puid", "u65");
        assertEquals(2, kept.size());
        assertEquals("coast-copy.jpg", kept.get(1).get("name"));
        assertEquals(file.get("objectId"), kept.get(1).get("objectId")); // known content, kept again without its bytes
        assertTrue(second, second.contains("src=\"" + file.get("previewUrl") + "?rw=4&amp;rh=3&amp;_fileSize=" + picture.length));
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /** A picture whose cloud address carries an escaped character (a space in its name) is shown from that address. */
    @Test
    public void aPictureWithASpaceInItsNameShowsFromItsCloudAddress() throws Exception {
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 3, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        File sea = Files.write(new File(RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM"), "sea side.jpg").toPath(),
                jpeg.toByteArray()).toFile();

        String note = writeNote("Sea", "<p>the sea</p>" + inserted(sea, "c0a57000-0000-4000-8000-000000000003"));
        Object previewUrl = StandinServer.store().table("cloudFiles").findOne("puid", "u65").get("previewUrl");
        assertTrue(note, note.contains("src=\"" + previewUrl + "?rw=4&amp;rh=3&amp;_fileSize=" + sea.length()));
    }

    /**
     * A picture as the editor's insertPictures leaves it (its ImageUtils needs EGL, absent here): kept by its code,
     * path and size in NoteImageDao, in the page as an img of that file with the code as objectid.
     */
    private static String inserted(File picture, String code) {
        NoteImage image = new NoteImage();
        image.setCode(code);
        image.setLocalPath(picture.getPath());
        image.setWidth(4);
        image.setHeight(3);
        NoteImageDao.getInstance(RuntimeEnvironment.getApplication()).save(image);
        return "<img src=\"file://" + picture.getPath() + "\" objectid=\"" + code + "\">";
    }

    /** A new note from the note list, its page answering title and HTML, saved with "done"; its rich content as kept. */
    private static String writeNote(String title, String html) throws Exception {
        CreateNoteActivity screen = CreateNoteJobTest.openNewNote().get();
        NoteEditorFragment2 page = screen.editorFragment;
        NoteEditorFragment editor = page.editorFragment;
        editor.editorHelper.readyDom();
        editor.editorHelper.isExistContent(true);
        shadowOf(Looper.getMainLooper()).idle();
        page.rightAction.performClick();
        pageAnswers(editor, "contrastAllData", "false");
        pageAnswers(editor, "getAllData", title, html, title, "", html, title);
        String cid = page.note.getCid();
        await(() -> !StandinServer.store().table("notes").find("cid", cid).isEmpty());
        return String.valueOf(StandinServer.store().table("notes").findOne("cid", cid).get("rtf_content"));
    }
}
