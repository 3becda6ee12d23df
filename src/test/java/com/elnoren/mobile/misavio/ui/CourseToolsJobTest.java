package com.elnoren.mobile.misavio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.misavio.aphone.ui.course.AddCourseUnitActivity;
import com.elnoren.misavio.aphone.ui.course.CourseChapterSettingActivity;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.CourseTeacher;
import com.elnoren.mobile.resource.ui.CourseQrCodeActivity;
import com.elnoren.mobile.webapp.WebViewerParams;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Map;

import app.course.list.CourseJobs;
import json.JsonParser;
import standin.server.Json;
import standin.server.StandinServer;
import standin.server.Store;

/**
 * A teacher's course tools: the manage page's Statistics and its copy to my courses (whose invite page shows the
 * copy's class code), chapter numbering, a co-teacher's rights and a new unit in the course's chapters.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseToolsJobTest {

    private String puid;
    private Map<String, Object> made;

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
        puid = CourseJobs.signIn("13800000030");
        made = CourseJobs.course("Botany", "Wang", puid);
    }

    /** The teacher's course, as the course list hands it to the course's screens. */
    private Course course() {
        Course course = new Course();
        course.id = String.valueOf(made.get("id"));
        course.name = "Botany";
        course.createrid = puid;
        course.personid = puid;
        course.role = 1;
        return course;
    }

    @Test
    public void theManagePageStatisticsOpensTheCourseStatistics() throws Exception {
        Activity manage = open(new Intent(RuntimeEnvironment.getApplication(), TeacherCourseMangeActivity.class)
                .putExtra("course", (Parcelable) course()));
        CourseJobs.clickable(CourseJobs.awaitShown(manage, manage.getString(R.string.course_teacher_statistic))).performClick();
        WebViewerParams params = shadowOf(manage).getNextStartedActivity().getParcelableExtra("webViewerParams");
        assertTrue(params.getUrl(), params.getUrl().contains("mobile/index?courseid=" + made.get("id")));
    }

    @Test
    public void hidingChapterNumbersIsKeptAndHandedBack() throws Exception {
        Activity setting = open(new Intent(RuntimeEnvironment.getApplication(), CourseChapterSettingActivity.class)
                .putExtra("course", (Parcelable) course()));
        setting.findViewById(R.id.number_switch_button).performClick();
        await(() -> "Dot".equals(made.get("bulletformat")) && setting.findViewById(R.id.view_loading).getVisibility() == View.GONE);
        setting.onBackPressed();
        assertFalse(shadowOf(setting).getResultIntent().getBooleanExtra("show", true));
    }

    @Test
    public void aCoTeachersRightsAreListedAndATurnedOffRightIsKept() throws Exception {
        StandinServer.store().table("courseTeachers").insert(Json.obj("courseId", made.get("id"), "puid", "2031",
                "personName", "Li Lei", "memberType", 1));
        CourseTeacher teacher = JsonParser.getInstance().fromJson(Json.write(Json.obj("id", "2031", "personId", "2031",
                "userId", "2031", "personName", "Li Lei", "role", 1)), CourseTeacher.class);
        Activity rights = open(new Intent(RuntimeEnvironment.getApplication(), CourseAuthoritySettingActivity.class)
                .putExtra("course", (Parcelable) course()).putExtra("teacher", teacher));
        View notices = CourseJobs.awaitShown(rights, "Notices");
        ((View) notices.getParent()).findViewById(R.id.switch_button).performClick();
        await(() -> StandinServer.store().table("teacherPowers").where(p -> Store.same(p.get("personId"), "2031")
                && Store.same(p.get("backName"), "notice") && Store.same(p.get("openState"), 0)).size() == 1);
    }

    @Test
    public void aNewUnitIsAddedToTheCoursesChapters() throws Exception {
        Activity add = open(new Intent(RuntimeEnvironment.getApplication(), AddCourseUnitActivity.class)
                .putExtra("courseId", String.valueOf(made.get("id"))).putExtra("chapterId", "").putExtra("personId", puid));
        ((EditText) add.findViewById(R.id.et_name)).setText("Seeds");
        add.findViewById(R.id.btnRight).performClick();
        await(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(1, StandinServer.store().table("courseChapters").where(c -> Store.same(c.get("courseId"), made.get("id"))
                && Store.same(c.get("name"), "Seeds")).size());
    }

    @Test
    public void aCourseCopiedToMyCoursesIsKeptUnderItsNewName() throws Exception {
        StandinServer.store().table("courseChapters").insert(Json.obj("courseId", made.get("id"), "name", "Roots"));
        Activity manage = open(new Intent(RuntimeEnvironment.getApplication(), TeacherCourseMangeActivity.class)
                .putExtra("course", (Parcelable) course()));
        CourseJobs.awaitShown(manage, "Creator");
        RecyclerView page = ((TeacherCourseMangeActivity) manage).recyclerView;
        page.scrollToPosition(page.getAdapter().getItemCount() - 1); // the footer, below the teachers
        CourseJobs.clickable(CourseJobs.awaitShown(manage, manage.getString(R.string.course_manage_clone))).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> option = new ArrayList<>();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewsWithText(option, manage.getString(R.string.course_clone_self), View.FIND_VIEWS_WITH_TEXT);
        CourseJobs.clickable(option.get(0)).performClick();

        Activity create = open(shadowOf(manage).getNextStartedActivity());
        EditText name = create.findViewById(R.id.et_course_name);
        shadowOf(create).setCurrentFocus(name); // the field typed into has the focus
        name.setText("Botany 2");
        ((CToolbar) create.findViewById(R.id.viewTitleBar)).getRightAction().performClick();
        await(() -> shadowOf(create).peekNextStartedActivity() != null);
        Intent invite = shadowOf(create).getNextStartedActivity();
        assertEquals(CourseQrCodeActivity.class.getName(), invite.getComponent().getClassName());
        Map<String, Object> copied = StandinServer.store().table("courses").findOne("name", "Botany 2");
        assertEquals(puid, String.valueOf(copied.get("createrid")));
        assertEquals("Roots", StandinServer.store().table("courseChapters").findOne("courseId", copied.get("id")).get("name"));

        // the invite page shows the code of the copy's class
        Activity invitePage = open(invite);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Map<String, Object> clazz = StandinServer.store().table("clazzes").findOne("courseId", copied.get("id"));
        assertEquals(invitePage.getString(R.string.invite_code_label, String.valueOf(clazz.get("inviteCode"))),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_invite_code)).getText().toString());
        assertFalse(invitePage.isFinishing());
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }
}
