package com.elnoren.mobile.misavio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.CreateNoteJobTest;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.course.list.CourseJobs;
import app.note.detail2.NoteEditorFragment2;
import app.note.editor.NoteEditorFragment;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A course's slides (ClassPPTActivity): the + menu's "create teach plan" opens the note editor; publishing the plan
 * keeps it with the course (learn /api/addTeachPlan), and the reopened slides list shows it. A lesson plan a web page
 * writes for a folder of the slides is kept in that folder.
 */
@RunWith(RobolectricTestRunner.class)
public class TeachPlanJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Test
    public void aPublishedTeachPlanIsListedWithTheSlides() throws Exception {
        String puid = CourseJobs.signIn("13800000363");
        Map<String, Object> physics = CourseJobs.course("Physics", "Li", puid);
        StandinServer.store().table("coursePpts").insert(Json.obj("courseId", physics.get("id"), "aid", 503, "paid", 0,
                "title", "Waves.ppt", "type", 1, "topsign", 0));
        Course course = new Course();
        course.id = String.valueOf(physics.get("id"));
        course.name = "Physics";
        course.role = 1;
        Intent opener = new Intent(RuntimeEnvironment.getApplication(), ClassPPTActivity.class).putExtra("course", (Parcelable) course);
        AppCompatActivity slides = Robolectric.buildActivity(ClassPPTActivity.class, opener).setup().get();
        CourseJobs.awaitShown(slides, "Waves.ppt");

        CourseJobs.tapToolbarMenu(slides, slides.getString(R.string.create_teach_plan)); // the toolbar's + menu
        CreateNoteActivity screen = Robolectric.buildActivity(CreateNoteActivity.class,
                shadowOf(slides).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NoteEditorFragment2 page = screen.editorFragment;
        NoteEditorFragment editor = page.editorFragment;
        editor.editorHelper.readyDom();
        editor.editorHelper.isExistContent(true);
        shadowOf(Looper.getMainLooper()).idle();
        page.rightAction.performClick();
        CreateNoteJobTest.pageAnswers(editor, "contrastAllData", "false");
        CreateNoteJobTest.pageAnswers(editor, "getAllData", "Lesson 3 plan", "<p>standing waves</p>", "standing waves", "",
                "<p>standing waves</p>", "standing waves");
        await(() -> StandinServer.store().table("coursePpts").findOne("title", "Lesson 3 plan") != null);

        Map<String, Object> plan = StandinServer.store().table("coursePpts").findOne("title", "Lesson 3 plan");
        assertEquals(5, plan.get("type"));
        assertEquals(course.id, String.valueOf(plan.get("courseId")));
        assertTrue(String.valueOf(plan.get("content")).contains("standing waves"));
        await(screen::isFinishing);
        Activity reopened = Robolectric.buildActivity(ClassPPTActivity.class, opener).setup().get();
        CourseJobs.awaitShown(reopened, "Lesson 3 plan");
    }

    /**
     * A lesson plan the web page writes for a folder of the slides (CLIENT_WRITE_TEACH_PLAN, fromType 3) opens the note
     * editor titled as the lesson plan ("教案"); published, the plan is kept in that folder of the course.
     */
    @Test
    public void aLessonPlanWrittenForAFolderIsKeptInIt() throws Exception {
        String puid = CourseJobs.signIn("13800000754");
        Map<String, Object> physics = CourseJobs.course("Physics", "Li", puid);
        FragmentActivity opener = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://learn.example/plans.html");
        params.setUseClientTool(1);
        opener.startActivity(new Intent(opener, WebAppViewerActivity.class).putExtra("webViewerParams", params));
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class,
                shadowOf(opener).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = viewer.fragment.getRootView().findViewById(R.id.webView);
        ((WebAppViewerFragment.JsInterfaceBridge) shadowOf(page).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME))
                .postNotification("CLIENT_WRITE_TEACH_PLAN", Json.write(Json.obj("courseId", physics.get("id"),
                        "editorName", "Physics", "fromType", 3, "parentFolderId", "601")));
        await(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        CreateNoteActivity screen = Robolectric.buildActivity(CreateNoteActivity.class,
                shadowOf(viewer).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NoteEditorFragment2 note = screen.editorFragment;
        assertEquals("教案", note.titleView.getText().toString());

        NoteEditorFragment editor = note.editorFragment;
        editor.editorHelper.readyDom();
        editor.editorHelper.isExistContent(true);
        shadowOf(Looper.getMainLooper()).idle();
        note.rightAction.performClick();
        CreateNoteJobTest.pageAnswers(editor, "contrastAllData", "false");
        CreateNoteJobTest.pageAnswers(editor, "getAllData", "Lesson 4 plan", "<p>interference</p>", "interference", "",
                "<p>interference</p>", "interference");
        await(() -> StandinServer.store().table("coursePpts").findOne("title", "Lesson 4 plan") != null);

        Map<String, Object> plan = StandinServer.store().table("coursePpts").findOne("title", "Lesson 4 plan");
        assertEquals(601L, ((Number) plan.get("paid")).longValue());
        assertEquals(String.valueOf(physics.get("id")), String.valueOf(plan.get("courseId")));
        await(screen::isFinishing);
    }
}
