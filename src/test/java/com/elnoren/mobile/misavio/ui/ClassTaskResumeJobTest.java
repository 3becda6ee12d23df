package com.elnoren.mobile.misavio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.fanzhou.refresh.PullToRefreshExpandableListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import app.course.list.CourseJobs;
import app.course.list.HomeCourseFragment;
import app.editor.MissionEditFragment;
import app.editor.MissionEditJobTest;
import app.search.ui.FragmentIntents;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A teacher's class activities (ClassTaskActivity, as the course page's class row opens it, with the course's
 * authority) each time they show: the class group's discussion row shows its newest topic and how many are new; an
 * activity opens its page, whose editor (CLIENT_CLASS_GROUP_TASK) changes its title, and the activity is read again
 * from the course server when the teacher comes back, so the new title shows and the activity still opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassTaskResumeJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Test
    public void theDiscussionRowShowsTheNewestTopicAndAnActivityEditedFromItsPageShowsOnReturn() throws Exception {
        String puid = CourseJobs.signIn("13800000621");
        Map<String, Object> biology = CourseJobs.course("Biology", "Wang", puid);
        Map<String, Object> classA = CourseJobs.clazz(biology, "Class A");
        CourseJobs.clazz(biology, "Class B"); // a course of one class opens on its activities, with no class row
        StandinServer.store().table("clazzes").update(classA.get("id"), Json.obj("bbsid", "bbs-class-a"));
        StandinServer.store().table("topics").insert(Json.obj("bbsid", "bbs-class-a", "title", "Why are leaves green",
                "createrId", "2051", "createrName", "Li Lei"));
        Map<String, Object> quiz = CourseJobs.active(classA, "Quiz on cells", 1);
        String quizPage = "https://learn.example/class/task.html?aid=" + quiz.get("id");
        StandinServer.store().table("courseActives").update(quiz.get("id"), Json.obj("content", "Ten questions",
                "extraInfo", Json.write(Json.obj("url", quizPage))));

        // the teacher's course list opens the course page, whose class row opens the class's activities
        FragmentActivity hub = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentIntents.startFragment(hub, new Intent(hub, HomeCourseFragment.class).putExtra("toolBar", 2));
        Activity home = open(shadowOf(hub).getNextStartedActivity());
        CourseJobs.clickable(CourseJobs.awaitShown(home, "Biology")).performClick();
        Activity coursePage = open(shadowOf(home).getNextStartedActivity());
        View classRow = CourseJobs.awaitShown(coursePage, "Class A");
        ExpandableListView classes = ((PullToRefreshExpandableListView) coursePage.findViewById(R.id.lv_class)).getRefreshableView();
        Thread.sleep(600); // the list drops a tap within 500 ms of the last one (wall clock)
        int row = classes.getPositionForView(classRow);
        classes.performItemClick(classRow, row, classes.getItemIdAtPosition(row));
        ActivityController<ClassTaskActivity> page = Robolectric.buildActivity(ClassTaskActivity.class,
                shadowOf(coursePage).getNextStartedActivity()).setup();
        ClassTaskActivity tasks = page.get();
        CourseJobs.awaitShown(tasks, "Li Lei:Why are leaves green");
        CourseJobs.awaitShown(tasks, "[1条新话题]");

        CourseJobs.clickable(CourseJobs.awaitShown(tasks, "Quiz on cells")).performClick();
        Intent opened = shadowOf(tasks).getNextStartedActivity();
        assertNotNull("the activity's page opens", opened);
        assertEquals(quizPage, ((WebViewerParams) opened.getParcelableExtra("webViewerParams")).getUrl());
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = viewer.fragment.getRootView().findViewById(R.id.webView);
        ((WebAppViewerFragment.JsInterfaceBridge) shadowOf(web).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME))
                .postNotification("CLIENT_CLASS_GROUP_TASK", "{\"key\":\"" + quiz.get("id") + "\",\"needLoad\":1}");
        await(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        FragmentActivity host = (FragmentActivity) open(shadowOf(viewer).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        MissionEditFragment editor = (MissionEditFragment) host.getSupportFragmentManager().getFragments().get(0);
        WebView editorPage = editor.editorBridge.webView;
        shadowOf(editorPage).getWebViewClient().onPageFinished(editorPage, shadowOf(editorPage).getLastLoadedUrl());
        await(() -> "Quiz on cells".equals(editor.titleEditText.getText().toString()));
        editor.titleEditText.setText("Quiz on cells and tissues");
        editor.rightWebAction.performClick();
        MissionEditJobTest.pageAnswers(editor.editorBridge, "HH.getAttachments()", "[]");
        MissionEditJobTest.pageAnswers(editor.editorBridge, "HH.getContent()", "Ten questions");
        await(host::isFinishing);

        page.pause().resume(); // back from the activity's page
        CourseJobs.clickable(CourseJobs.awaitShown(tasks, "Quiz on cells and tissues")).performClick();
        assertNotNull("the activity read again opens its page", shadowOf(tasks).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }
}
