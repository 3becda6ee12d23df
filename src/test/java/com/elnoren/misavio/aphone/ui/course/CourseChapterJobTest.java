package com.elnoren.misavio.aphone.ui.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.misavio.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.course.chapter.url.VersionChecker;
import app.course.list.CourseJobs;
import app.iclass.sync.CourseLauncher;
import e.g.u.course.holder.CourseClazzHolder;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A course's chapters. A student searches the chapters and opens the one found; a teacher reorders the
 * units, and the new order reaches the course server. A chapter opens on the chapter page with its name and its cards,
 * for a student from the course page's Chapters tab and for a teacher from the course's chapter list.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseChapterJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        VersionChecker.getInstance().stop();  // the chapter page's polling outlives its screen here
        StandinServer.stop();
    }

    @After
    public void clean() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    private static Knowledge chapter(String id, String label, String name, int layer, String parent) {
        Knowledge k = new Knowledge();
        k.id = id;
        k.label = label;
        k.name = name;
        k.layer = layer;
        k.parentnodeid = parent;
        return k;
    }

    private static Course course() {
        Course course = new Course();
        course.id = "c1";
        course.chapterList.add(chapter("u1", "1", "Cells", 1, "0"));
        course.chapterList.add(chapter("k11", "1.1", "Membranes", 2, "u1"));
        course.chapterList.add(chapter("k12", "1.2", "Nucleus", 2, "u1"));
        course.chapterList.add(chapter("u2", "2", "Tissues", 1, "0"));
        return course;
    }

    @Test
    public void searchFindsChaptersByNumberOrNameAndReturnsTheChosenOne() {
        EventBus.getDefault().postSticky(new CourseClazzHolder(course()));
        ActivityController<KnowLedgeSearchActivity> controller = Robolectric.buildActivity(KnowLedgeSearchActivity.class).setup();
        KnowLedgeSearchActivity activity = controller.get();

        ((EditText) activity.findViewById(R.id.et_knowledge_keyword)).setText("nucl");
        ListView list = activity.findViewById(R.id.lv_knowledge_result);
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) activity.findViewById(R.id.et_knowledge_keyword)).setText("1.");
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(list).performItemClick(1);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Knowledge chosen = (Knowledge) shadow.getResultIntent().getSerializableExtra("knowledge");
        assertEquals("k12", chosen.id);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unitsMoveOnlyAmongUnitsAndTheSavedOrderReachesTheServer() throws Exception {
        StandinServer.store().clear();
        Course course = course();
        EventBus.getDefault().postSticky(new CourseClazzHolder(course));
        Intent intent = new Intent().putExtra("sortMode", TeacherCourseKnowledgeEditorActivity.SORT_UNITS);
        TeacherCourseKnowledgeEditorActivity activity =
                Robolectric.buildActivity(TeacherCourseKnowledgeEditorActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_editor_chapters);
        assertEquals(2, list.getAdapter().getCount());

        // move unit 2 above unit 1, then save
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_sort_up).performClick();
        assertEquals("u2", ((Knowledge) list.getAdapter().getItem(0)).id);
        activity.findViewById(R.id.tv_editor_save).performClick();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<Map<String, Object>> saved = StandinServer.store().table("chapterSort").all();
        assertEquals(1, saved.size());
        String order = String.valueOf(saved.get(0).get("data"));
        assertTrue(order, order.indexOf("u2") < order.indexOf("u1"));
        assertFalse(order.contains("k11"));
    }

    /** A unit of the course with a section holding two cards; returns the section. */
    private static Map<String, Object> sectionWithCards(Map<String, Object> course) {
        Map<String, Object> unit = StandinServer.store().table("courseChapters").insert(Json.obj("courseId", course.get("id"),
                "name", "Cells", "label", "1", "layer", 1, "parentnodeid", "0"));
        Map<String, Object> section = StandinServer.store().table("courseChapters").insert(Json.obj("courseId", course.get("id"),
                "name", "Membranes", "label", "1.1", "layer", 2, "parentnodeid", unit.get("id")));
        for (String title : new String[]{"Lipids", "Proteins"}) {
            StandinServer.store().table("chapterCards").insert(Json.obj("knowledgeId", section.get("id"), "title", title,
                    "description", "<p>" + title + " of the membrane</p>"));
        }
        return section;
    }

    /** Taps the section's row; the chapter lists drop a tap within 500 ms of the last one (wall clock). */
    private static void tapChapter(Activity list) throws Exception {
        View row = CourseJobs.clickable(CourseJobs.awaitShown(list, "Membranes"));
        Thread.sleep(CommonUtils.FAST_CLICK_INTERVAL);
        row.performClick();
    }

    /** The chapter page the intent opens shows the chapter's name and its cards; the page is then closed. */
    private static void chapterPageShowsItsCards(Intent intent) throws Exception {
        assertEquals(ChapterDetailActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ChapterDetailActivity> page = Robolectric.buildActivity(ChapterDetailActivity.class, intent).setup();
        CourseJobs.awaitShown(page.get(), "Membranes");
        CourseJobs.awaitShown(page.get(), "Lipids");
        CourseJobs.awaitShown(page.get(), "Proteins");
        page.pause().stop().destroy();
    }

    @Test
    public void aStudentOpensAChapterFromTheChaptersTabAndSeesItsCards() throws Exception {
        String puid = CourseJobs.signIn("13800000029");
        Map<String, Object> biology = CourseJobs.course("Biology", "Zhang", "8001");
        Map<String, Object> clazz = CourseJobs.clazz(biology, "Class A");
        CourseJobs.member(clazz, puid, "Li");
        Map<String, Object> section = sectionWithCards(biology);

        FragmentActivity chat = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CourseLauncher.openStudentCourse(chat, Json.write(Json.obj("courseid", biology.get("id"), "classid", clazz.get("id"),
                "coursename", "Biology", "teacherfactor", "Zhang")));
        Activity coursePage = Robolectric.buildActivity(StudentCourseActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        CourseJobs.clickable(CourseJobs.awaitShown(coursePage, coursePage.getString(R.string.student_course_knowledge))).performClick();
        ViewPager pager = coursePage.findViewById(R.id.vp_course);
        for (int i = 0; i < 50 && pager.getScrollX() != pager.getCurrentItem() * pager.getWidth(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pager.computeScroll(); // the pager scrolls to the tab's page as frames are drawn; Robolectric draws none
        }
        tapChapter(coursePage);
        chapterPageShowsItsCards(shadowOf(coursePage).getNextStartedActivity());
        // the visit is sent beside the chapter's load, so it may reach the server after the cards are shown
        await(() -> !StandinServer.store().table("chapterVisits").find("chapterId", section.get("id")).isEmpty());
    }

    /** The course "Physics" of the teacher signed in with the phone, with a section of cards, as the chapter list gets it. */
    private static Course teachersPhysics(String phone) throws Exception {
        String puid = CourseJobs.signIn(phone);
        Map<String, Object> physics = CourseJobs.course("Physics", "Wang", puid);
        sectionWithCards(physics);
        Course course = new Course();
        course.id = String.valueOf(physics.get("id"));
        course.name = "Physics";
        course.role = 1;
        return course;
    }

    @Test
    public void aTeacherOpensAChapterFromTheChapterListAndSeesItsCards() throws Exception {
        Course course = teachersPhysics("13800000030");

        Activity chapterList = Robolectric.buildActivity(TeacherCourseKnowledgeActivity.class, new Intent()
                .putExtra("course", (Parcelable) course).putExtra("role", 1)).setup().get();
        tapChapter(chapterList);
        await(() -> shadowOf(chapterList).peekNextStartedActivity() != null);
        chapterPageShowsItsCards(shadowOf(chapterList).getNextStartedActivity());
    }

    /** A teacher shares a chapter as a notice (the chapter page's share, "notice"): the notice carries the chapter. */
    @Test
    public void aTeacherSharesAChapterAsANoticeCarryingTheChapter() throws Exception {
        Course course = teachersPhysics("13800000756");
        Activity chapterList = Robolectric.buildActivity(TeacherCourseKnowledgeActivity.class, new Intent()
                .putExtra("course", (Parcelable) course).putExtra("role", 1)).setup().get();
        tapChapter(chapterList);
        await(() -> shadowOf(chapterList).peekNextStartedActivity() != null);
        ActivityController<ChapterDetailActivity> page = Robolectric.buildActivity(ChapterDetailActivity.class,
                shadowOf(chapterList).getNextStartedActivity()).setup();
        CourseJobs.awaitShown(page.get(), "Lipids");

        page.get().toolbar.getRightAction2().performClick(); // the share action
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (page.get().getString(R.string.online_menu_notice).contentEquals(((TextView) menu.getChildAt(i)).getText())) {
                menu.getChildAt(i).performClick();
            }
        }
        CreateNoticeActivity2 editor = Robolectric.buildActivity(CreateNoticeEditorActivity.class,
                shadowOf(page.get()).getNextStartedActivity()).setup().get();
        List<Attachment> attached = CreateNoticeActivity2.getAttachmentManager(editor).getAttachments();
        assertEquals(1, attached.size());
        assertEquals("1.1Membranes", attached.get(0).getAtt_course().getKnowledgeLabel());
        page.pause().stop().destroy();
    }

    /** An editor without the course-setting right swipes a section and taps Delete: the delete question is asked. */
    @Test
    public void anEditorWithoutCourseSettingsDeletesASectionFromItsSwipeMenu() throws Exception {
        Course course = teachersPhysics("13800000757");
        CourseAuthority authority = new CourseAuthority();
        authority.editchapter = 1;
        authority.courseset = 0;
        Activity chapterList = Robolectric.buildActivity(TeacherCourseKnowledgeActivity.class, new Intent()
                .putExtra("course", (Parcelable) course).putExtra("authority", authority).putExtra("role", 1)).setup().get();

        View row = CourseJobs.awaitShown(chapterList, "Membranes");
        while (!row.getClass().getSimpleName().equals("SwipeMenuLayout")) {
            row = (View) row.getParent();
        }
        ArrayList<View> menu = new ArrayList<>();
        row.findViewsWithText(menu, chapterList.getString(R.string.course_teacher_student_delete), View.FIND_VIEWS_WITH_TEXT);
        View delete = menu.get(0);
        while (!delete.hasOnClickListeners()) {
            delete = (View) delete.getParent();
        }
        Thread.sleep(CommonUtils.FAST_CLICK_INTERVAL);
        delete.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomerDialog);
        ArrayList<View> question = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(question,
                chapterList.getString(R.string.course_delete_chapter_sure), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, question.size());
    }
}
