package com.elnoren.mobile.misavio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.inputmethod.EditorInfo;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.ui.CourseMangeActivity;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.study.contacts.ContactPersonInfo;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import app.contacts.dao.ContactPersonInfoDao;
import app.course.list.CourseJobs;
import app.course.list.HomeCourseFragment;
import app.search.ui.FragmentIntents;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A teacher creates a course (it is kept by the course server and opens as the teacher's course); from the
 * teacher's course list the page of a course with one class opens on that class's activities, and its Manage button
 * opens the manage page, which lists the course's teachers. A teacher invited from the manage page's contacts
 * search is listed there after; a person the course server does not know is refused and the invite page stays open.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseManageJobTest {

    private String puid;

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
    }

    @Test
    public void aNewCourseOpensAndItsManagePageListsItsTeacher() throws Exception {
        CreateCourseActivity create = Robolectric.buildActivity(CreateCourseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateCourseActivity.class)).setup().get();
        EditText name = create.findViewById(R.id.et_course_name);
        name.requestFocus();
        shadowOf(create).setCurrentFocus(name); // the field typed into has the focus
        name.setText("Chemistry");
        ((CToolbar) create.findViewById(R.id.viewTitleBar)).getRightAction().performClick();
        await(() -> shadowOf(create).peekNextStartedActivity() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page closes half a second after
        assertTrue(create.isFinishing());

        Map<String, Object> made = StandinServer.store().table("courses").findOne("name", "Chemistry");
        assertNotNull(made);
        assertEquals(puid, String.valueOf(made.get("createrid")));
        Intent opened = shadowOf(create).getNextStartedActivity();
        assertEquals(TeacherCourseActivity.class.getName(), opened.getComponent().getClassName());

        assertEquals(String.valueOf(made.get("id")), ((Course) opened.getParcelableExtra("course")).id);

        // the teacher's course list opens the course page, which shows its one class's activities and opens its manage page
        CourseJobs.clazz(made, "Class 1A");
        FragmentActivity hub = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentIntents.startFragment(hub, new Intent(hub, HomeCourseFragment.class).putExtra("toolBar", 2));
        Activity home = open(shadowOf(hub).getNextStartedActivity());
        CourseJobs.clickable(CourseJobs.awaitShown(home, "Chemistry")).performClick();
        Intent coursePageIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(TeacherCourseActivity.class.getName(), coursePageIntent.getComponent().getClassName());
        Activity coursePage = open(coursePageIntent);
        CourseJobs.awaitShown(coursePage, coursePage.getString(R.string.course_teacher_class_activity));
        CourseJobs.clickable(CourseJobs.awaitShown(coursePage, coursePage.getString(R.string.course_teacher_manage))).performClick();
        Intent manageIntent = shadowOf(coursePage).getNextStartedActivity();
        assertEquals(CourseMangeActivity.class.getName(), manageIntent.getComponent().getClassName());
        Activity managePage = open(manageIntent);
        CourseJobs.awaitShown(managePage, "13800000030");
    }

    @Test
    public void anInvitedTeacherIsListedAndAnUnknownPersonIsRefused() throws Exception {
        Map<String, Object> physics = CourseJobs.course("Physics", "Wang", puid);
        StandinServer.store().table("accounts").insert(Json.obj("id", 2030, "puid", 2030, "uid", 2030, "name", "Li Lei"));
        for (String[] person : new String[][]{{"2030", "Li Lei"}, {"2039", "Nobody Known"}}) {
            ContactPersonInfo contact = new ContactPersonInfo();
            contact.setUid(person[0]);
            contact.setPuid(person[0]);
            contact.setName(person[1]);
            contact.setCata(2);
            ContactPersonInfoDao.getInstance(RuntimeEnvironment.getApplication()).saveContact(contact);
        }
        Course course = new Course();
        course.id = String.valueOf(physics.get("id"));
        course.name = "Physics";
        course.createrid = puid;
        course.role = 1;
        Activity managePage = open(new Intent(RuntimeEnvironment.getApplication(), CourseMangeActivity.class).putExtra("course", (Parcelable) course));
        CourseJobs.clickable(CourseJobs.awaitShown(managePage, managePage.getString(R.string.course_manage_add_member))).performClick();
        Intent addIntent = shadowOf(managePage).getNextStartedActivity();
        Activity add = open(addIntent);

        invite(add, "Nobody");
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("no such user", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        assertTrue(!add.isFinishing());

        Activity again = open(addIntent);
        invite(again, "Li");
        await(again::isFinishing);
        shadowOf(managePage).receiveResult(addIntent, Activity.RESULT_OK, null);
        CourseJobs.awaitShown(managePage, "Li Lei");
    }

    /** Searches the contacts for the word, picks the person found and confirms. */
    private static void invite(Activity add, String word) throws Exception {
        EditText search = add.findViewById(R.id.et_search);
        search.setText(word);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = add.findViewById(R.id.lv_result);
        CourseJobs.layOut(add);
        found.performItemClick(found.getChildAt(0), 0, 0);
        add.findViewById(R.id.btn_confirm).performClick();
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }
}
