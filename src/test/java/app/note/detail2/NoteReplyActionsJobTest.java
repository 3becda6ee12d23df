package app.note.detail2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.note.ui.NoteReplyEditorActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import app.group.GroupJobs;
import standin.TestSession;
import standin.endpoints.Accounts;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * The reply rows of a note page (Bo's note with a reply of Bo's and one of mine): a replier's picture opens
 * that person; a reply's Reply button answers it in the reply editor, listed as an answer to it; my reply's long-press
 * Edit edits it and its Delete, confirmed, deletes it; a reply's Like praises it and takes the praise back.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteReplyActionsJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void bosNoteWithTwoReplies() {
        StandinServer.store().clear();
        StandinServer.store().table(Accounts.ACCOUNTS).insert(Json.obj("puid", "17", "uid", "17", "name", "Ann"));
        StandinServer.store().table(Accounts.ACCOUNTS).insert(Json.obj("puid", "52", "uid", "5200", "name", "Bo"));
        StandinServer.store().table(Accounts.SESSIONS).insert(Json.obj("token", "t1", "puid", "17"));
        TestSession.initAccounts();
        AccountManager.getInstance().getCurrentAccount().setUid("17");
        AccountManager.getInstance().getCurrentAccount().setPuid("17");
        StandinServer.store().table("notes").insert(Json.obj("cid", "note-5", "puid", "52", "title", "Field trip"));
        StandinServer.store().table("noteReplies").insert(Json.obj("noteCid", "note-5", "uuid", "r-bo",
                "content", "Bring water", "creater_name", "Bo", "createrPuid", 52));
        StandinServer.store().table("noteReplies").insert(Json.obj("noteCid", "note-5", "uuid", "r-ann",
                "content", "I can drive", "creater_name", "Ann", "createrPuid", 17));
    }

    @Test
    public void aRepliersPictureOpensThatPerson() throws Exception {
        ShowNoteActivity note = NoteReadersJobTest.openShared("note-5");
        await(() -> row(note, "Bring water") != null);
        row(note, "Bring water").findViewById(R.id.ivAvatar).performClick();

        Intent person = shadowOf(note).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("5200", person.getStringExtra("uid"));
        assertEquals("52", person.getStringExtra("puid"));
    }

    @Test
    public void aReplyIsAnsweredAndTheAnswerListedUnderIt() throws Exception {
        ShowNoteActivity note = NoteReadersJobTest.openShared("note-5");
        await(() -> row(note, "Bring water") != null);
        row(note, "Bring water").findViewById(R.id.btnReply).performClick();

        send(note, "Two bottles each");
        await(() -> row(note, "Two bottles each") != null);
        assertEquals(NoteDetailAdapter.TYPE_REPLY, viewType(note, "Two bottles each"));
        assertEquals(NoteDetailAdapter.TYPE_TOPIC, viewType(note, "Bring water"));
        assertEquals("r-bo", StandinServer.store().table("noteReplies").findOne("content", "Two bottles each").get("p3"));
    }

    @Test
    public void myReplyIsEditedThenDeleted() throws Exception {
        ShowNoteActivity note = NoteReadersJobTest.openShared("note-5");
        await(() -> row(note, "I can drive") != null);
        row(note, "I can drive").findViewById(R.id.tvReplyContent).performLongClick();
        GroupJobs.tapMenuItem(note.getString(R.string.topiclist_code_Edit));

        send(note, "I can drive four");
        await(() -> row(note, "I can drive four") != null);
        row(note, "I can drive four").findViewById(R.id.tvReplyContent).performLongClick();
        GroupJobs.tapMenuItem(note.getString(R.string.common_delete));
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();

        await(() -> row(note, "I can drive four") == null && row(note, "Bring water") != null);
        assertNull(StandinServer.store().table("noteReplies").findOne("uuid", "r-ann"));
    }

    @Test
    public void aReplyIsLikedAndTheLikeTakenBack() throws Exception {
        ShowNoteActivity note = NoteReadersJobTest.openShared("note-5");
        await(() -> row(note, "Bring water") != null);
        row(note, "Bring water").findViewById(R.id.btnPraise).performClick();
        await(() -> "1".equals(likes(note, "Bring water")));

        ShowNoteActivity again = NoteReadersJobTest.openShared("note-5");
        await(() -> "1".equals(likes(again, "Bring water")));
        row(again, "Bring water").findViewById(R.id.btnPraise).performClick();
        await(() -> "".equals(likes(again, "Bring water")));
        assertEquals(0, StandinServer.store().table("noteReplyPraises").size());
    }

    @Test
    public void aReplyWithTwoPicturesFromTheAlbumSendsBoth() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
        ArrayList<AlbumItem> chosen = new ArrayList<>();
        for (String name : new String[]{"shore.jpg", "dunes.jpg"}) {
            AlbumItem picture = new AlbumItem();
            picture.setMediaPath(Files.write(new File(dir, name).toPath(), new byte[]{1, 2}).toFile().getPath());
            picture.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
            chosen.add(picture);
        }
        ShowNoteActivity note = NoteReadersJobTest.openShared("note-5");
        await(() -> row(note, "Bring water") != null);
        row(note, "Bring water").findViewById(R.id.btnReply).performClick();
        Intent started = shadowOf(note).getNextStartedActivityForResult().intent;
        NoteReplyEditorActivity editor = Robolectric.buildActivity(NoteReplyEditorActivity.class, started).setup().get();

        editor.editorFragment.actionListener.onEmojiPageChanged(R.string.attach_picture);
        Intent album = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("selectedBmp", chosen));
        ((EditText) editor.findViewById(R.id.etReplyText)).setText("Two views");
        editor.findViewById(R.id.btnSubmit).performClick();
        await(editor::isFinishing);
        assertEquals(2L, StandinServer.store().table("noteReplies").findOne("content", "Two views").get("files"));
    }

    /** Sends the text from the reply editor the note page opened, and hands the editor's result back to the page. */
    private static void send(ShowNoteActivity note, String text) throws Exception {
        Intent started = shadowOf(note).getNextStartedActivityForResult().intent;
        assertEquals(NoteReplyEditorActivity.class.getName(), started.getComponent().getClassName());
        NoteReplyEditorActivity editor = Robolectric.buildActivity(NoteReplyEditorActivity.class, started).setup().get();
        ((EditText) editor.findViewById(R.id.etReplyText)).setText(text);
        editor.findViewById(R.id.btnSubmit).performClick();
        await(editor::isFinishing);
        shadowOf(note).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** The laid-out row of the note's list that shows the text, or null. */
    private static View row(ShowNoteActivity note, String text) {
        return GroupJobs.laidOutRow(NoteReadersJobTest.laidOut(note), text);
    }

    private static int viewType(ShowNoteActivity note, String text) {
        RecyclerView list = NoteReadersJobTest.laidOut(note);
        return list.getChildViewHolder(GroupJobs.laidOutRow(list, text)).getItemViewType();
    }

    /** The like count the reply row shows ("" for none), or null while the row is not shown. */
    private static String likes(ShowNoteActivity note, String text) {
        View row = row(note, text);
        return row == null ? null : ((TextView) row.findViewById(R.id.btnPraise)).getText().toString();
    }
}
