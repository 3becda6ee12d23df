package com.elnoren.mobile.note.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttMapLocation;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.attachment.popup.AttachmentPopupHelper;
import app.base.AppContext;
import app.lifecycle.FragmentLauncher;
import app.note.detail2.MicroCourseListFragment;
import app.note.detail2.NoteEditorFragment2;
import app.note.detail2.NoteListFragment;
import app.note.editor.NoteEditorFragment;
import app.note.store.NoteStore;
import standin.TestSession;
import standin.endpoints.Accounts;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * The note list's "new note" opens the editor; the editor page (its JavaScript does not run here, so the test
 * answers the page's calls through the editor's javaJs bridge) reports the title and HTML; "done" keeps the note in
 * the local store and uploads it to the account's cloud notes.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateNoteJobTest {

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
        StandinServer.store().table(Accounts.ACCOUNTS).insert(Json.obj("puid", "u1", "uid", "u1", "name", "Ann"));
        StandinServer.store().table(Accounts.SESSIONS).insert(Json.obj("token", "t1", "puid", "u1"));
        AppContext.init(RuntimeEnvironment.getApplication());
        TestSession.initAccounts();
        AccountManager.getInstance().getCurrentAccount().setUid("u1");
        AccountManager.getInstance().getCurrentAccount().setPuid("u1");
        AccountManager.getInstance().getCurrentAccount().setName("Ann");
    }

    /** The editor's call of the page's function (zss_editor.function), once the editor makes it. */
    public static String awaitPageCall(NoteEditorFragment editor, String function) throws Exception {
        String js = String.valueOf(shadowOf(editor.editorWebView).getLastEvaluatedJavascript());
        for (int i = 0; i < 5000 && !js.contains("zss_editor." + function + "("); i++) {
            Thread.sleep(1);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1));  // the editor's calls are posted with a delay
            js = String.valueOf(shadowOf(editor.editorWebView).getLastEvaluatedJavascript());
        }
        return js;
    }

    /** The page answers the editor's "javaJs.onResult(s)('id', zss_editor.fn())" call, once the editor makes it. */
    public static void pageAnswers(NoteEditorFragment editor, String function, String... values) throws Exception {
        String js = awaitPageCall(editor, function);
        Matcher call = Pattern.compile("javaJs\\.(onResults?)\\('([^']*)',zss_editor\\." + function + "\\(\\)\\)").matcher(js);
        assertTrue(js, call.find());
        if (call.group(1).equals("onResults")) {
            editor.editorHelper.onResults(call.group(2), values);
        } else {
            editor.editorHelper.onResult(call.group(2), values[0]);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    /** A new note's screen, as the note list's "create" opens it. */
    static ActivityController<CreateNoteActivity> openNewNote() {
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentLauncher.startFragment(caller, NoteListFragment.class, new Bundle());
        FragmentContainerActivity host = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        ((NoteListFragment) host.getSupportFragmentManager().findFragmentById(R.id.fl_container)).createNote();
        ActivityController<CreateNoteActivity> screen = Robolectric.buildActivity(CreateNoteActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void aWrittenNoteIsStoredAndUploaded() throws Exception {
        CreateNoteActivity screen = openNewNote().get();
        NoteEditorFragment2 page = screen.editorFragment;
        NoteEditorFragment editor = page.editorFragment;

        editor.editorHelper.readyDom();
        editor.editorHelper.isExistContent(true);
        shadowOf(Looper.getMainLooper()).idle();
        page.rightAction.performClick();
        pageAnswers(editor, "contrastAllData", "false");
        pageAnswers(editor, "getAllData", "Lecture 4", "<p>entropy rises</p>", "entropy rises", "",
                "<p>entropy rises</p>", "entropy rises");
        String cid = page.note.getCid();
        await(() -> !StandinServer.store().table("notes").find("cid", cid).isEmpty());

        Note stored = NoteStore.getInstance(RuntimeEnvironment.getApplication()).getNote(cid);
        assertEquals("Lecture 4", stored.getTitle());
        List<Map<String, Object>> uploaded = StandinServer.store().table("notes").find("cid", cid);
        assertEquals(1, uploaded.size());
        assertEquals("Lecture 4", uploaded.get(0).get("title"));
        assertTrue(String.valueOf(uploaded.get(0).get("content")).contains("entropy rises"));
        assertTrue(screen.isFinishing());
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    @Test
    public void aPictureChosenInTheAlbumIsInsertedOnce() throws Exception {
        CreateNoteActivity screen = openNewNote().get();
        NoteEditorFragment editor = screen.editorFragment.editorFragment;
        editor.editorHelper.readyDom();
        shadowOf(Looper.getMainLooper()).idle();

        editor.onAttachRequested(R.string.attach_picture, false);
        Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        AlbumItem chosen = new AlbumItem();
        chosen.setMediaPath("/sdcard/DCIM/coast.jpg");
        chosen.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK,
                new Intent().putExtra("selectedBmp", new ArrayList<>(Collections.singletonList(chosen))));
        shadowOf(Looper.getMainLooper()).idle();
        String asked = shadowOf(editor.editorWebView).getLastEvaluatedJavascript();
        pageAnswers(editor, "hasEditorContent", "true");
        shadowOf(Looper.getMainLooper()).idle();
        // Answered once, the picture goes on to insertPictures (whose ImageUtils needs EGL, absent here), not to
        // the same question again.
        assertEquals(asked, shadowOf(editor.editorWebView).getLastEvaluatedJavascript());
    }

    /** The editor screen that the user leaves is destroyed without a crash (its views are released). */
    @Test
    public void theLeftEditorIsDestroyedWithoutACrash() throws Exception {
        ActivityController<CreateNoteActivity> screen = openNewNote();
        screen.get().editorFragment.editorFragment.editorHelper.readyDom();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));  // the screen settles

        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isDestroyed());
    }

    /** A place picked with the editor's location tool is inserted into the note. */
    @Test
    public void aPickedPlaceIsInsertedIntoTheNote() throws Exception {
        CreateNoteActivity screen = openNewNote().get();
        NoteEditorFragment editor = screen.editorFragment.editorFragment;
        editor.editorHelper.readyDom();
        shadowOf(Looper.getMainLooper()).idle();

        editor.onAttachRequested(R.string.attach_location, false);
        Intent map = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MyLocationMapActivity.class.getName(), map.getComponent().getClassName());
        AttMapLocation place = new AttMapLocation();
        place.setName("Main Library");
        place.setAddress("Main Library");
        Attachment picked = new Attachment();
        picked.setAttachmentType(Attachment.TYPE_MAP_LOCATION);
        picked.setAtt_map_location(place);
        shadowOf(screen).receiveResult(map, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("attachmentList", new ArrayList<>(Collections.singletonList(picked))));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(shadowOf(editor.editorWebView).getLastEvaluatedJavascript()).contains("Main Library"));
    }

    /** HTML copied in the app and pasted into the editor reaches the page as it was copied. */
    @Test
    public void copiedHtmlIsPastedUnchanged() throws Exception {
        CreateNoteActivity screen = openNewNote().get();
        NoteEditorFragment editor = screen.editorFragment.editorFragment;
        editor.editorHelper.readyDom();
        shadowOf(Looper.getMainLooper()).idle();

        String html = "<p>Ann's notes</p>\n<p>line two</p>";
        AttachmentPopupHelper.copyHtml(screen, html, "Ann's notes line two");
        editor.editorHelper.onPasteEvent();
        String js = String.valueOf(shadowOf(editor.editorWebView).getLastEvaluatedJavascript());
        for (int i = 0; i < 20 && !js.contains("insertHTML"); i++) {  // the paste, before the page is asked for its content
            shadowOf(Looper.getMainLooper()).runOneTask();
            js = String.valueOf(shadowOf(editor.editorWebView).getLastEvaluatedJavascript());
        }
        Matcher call = Pattern.compile("zss_editor\\.insertHTML\\((.*)\\)$", Pattern.DOTALL).matcher(js);
        assertTrue(js, call.find());
        assertEquals(html, new JSONArray("[" + call.group(1) + "]").getString(0));
    }

    /**
     * The editor's micro-course attachment lists the account's micro courses; its search (after a keyword that
     * finds nothing) lists those whose title holds the keyword typed.
     */
    @Test
    public void microCourseSearchFindsByTheKeyword() throws Exception {
        StandinServer.store().table("microCourses").insert(Json.obj("puid", "u1", "uuid", "m1", "title", "Fractions intro"));
        StandinServer.store().table("microCourses").insert(Json.obj("puid", "u1", "uuid", "m2", "title", "Poetry basics"));
        CreateNoteActivity screen = openNewNote().get();
        NoteEditorFragment editor = screen.editorFragment.editorFragment;

        editor.onAttachRequested(R.string.attach_microcourse, false);
        FragmentContainerActivity courses = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        MicroCourseListFragment list = (MicroCourseListFragment) courses.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        await(() -> titles(list).size() == 2);

        list.searchBar.performClick();
        MyClassListSearchActivity search = Robolectric.buildActivity(MyClassListSearchActivity.class,
                shadowOf(courses).getNextStartedActivityForResult().intent).setup().get();
        MicroCourseListFragment results = (MicroCourseListFragment) search.searchHandler;
        ((EditText) search.findViewById(R.id.et_keyword)).setText("Algebra");
        await(() -> titles(results).isEmpty());
        ((EditText) search.findViewById(R.id.et_keyword)).setText("Poetry");
        await(() -> titles(results).equals(Collections.singletonList("Poetry basics")));
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    private static List<String> titles(MicroCourseListFragment list) {
        List<String> titles = new ArrayList<>();
        for (Object course : list.items) {
            titles.add(((com.elnoren.mobile.attachment.model.MicroCourse) course).getTitle());
        }
        return titles;
    }
}
