package com.elnoren.mobile.misavio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.aphone.ui.course.ClazzSearchActivity;
import com.elnoren.misavio.aphone.ui.course.CourseArgs;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.course.ui.ClazzSortActivity;
import com.elnoren.mobile.misavio.model.ClassManageGroup;
import com.elnoren.mobile.resource.ResourceScreens;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.net.URL;

import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import app.attachment.select.StudentClassFragment;
import app.chat.course.viewer.TeacherClazzListFragment;
import app.clazz.manage.adapter.ClazzSortAdapter;
import app.course.data.CourseRepository;
import app.course.list.CourseJobs;
import app.lifecycle.FragmentLauncher;
import app.search.ui.SearchActivity;
import standin.server.Json;
import standin.server.StandinServer;
import standin.server.Store;

/**
 * A student's course materials and class search; score weights; a course's slides and their batch delete;
 * sorting and creating classes and class groups; the personal activity library and its search.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassManageJobTest {

    private String puid;
    private Map<String, Object> made;
    private Map<String, Object> madeClazz;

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
        puid = CourseJobs.signIn("13800000032");
        made = CourseJobs.course("Botany", "Wang", puid);
        madeClazz = CourseJobs.clazz(made, "Class 1A");
    }

    private Course course() {
        Course course = new Course();
        course.id = String.valueOf(made.get("id"));
        course.name = "Botany";
        course.createrid = puid;
        course.personid = puid;
        course.role = 1;
        return course;
    }

    private Clazz clazz() {
        Clazz clazz = new Clazz();
        clazz.id = String.valueOf(madeClazz.get("id"));
        clazz.name = "Class 1A";
        clazz.course = course();
        return clazz;
    }

    private static Map<String, Object> data(Object courseId, Object rootId, String name) {
        return StandinServer.store().table("courseData").insert(Json.obj("courseId", courseId, "rootId", rootId, "dataName", name,
                "cataid", "100000017", "dataId", name.hashCode() + "", "content", Json.write(Json.obj("folderName", name, "isOpen", "0"))));
    }

    @Test
    public void aStudentSeesTheCourseMaterialsAndFindsOneInAFolder() throws Exception {
        Map<String, Object> week = data(made.get("id"), "0", "Week 1");
        data(made.get("id"), week.get("id"), "Leaf notes");
        data("other", "0", "Not this course");
        // StudentCourseMoreFragment.openResources
        Intent open = new Intent(RuntimeEnvironment.getApplication(), StudentResourceActivity.class).putExtra("pageIndex", 1)
                .putExtra("courseId", String.valueOf(made.get("id"))).putExtra("searchKey", "").putExtra("rootId", "")
                .putExtra("clazzId", String.valueOf(madeClazz.get("id")));
        Activity materials = Robolectric.buildActivity(StudentResourceActivity.class, open).setup().get();
        CourseJobs.awaitShown(materials, "Week 1");
        assertFalse(CourseJobs.shownTexts(materials).contains("Not this course"));

        // StudentCourseActivity.openSearch
        CourseArgs args = new CourseArgs();
        args.setCourseId(String.valueOf(made.get("id")));
        args.setClazzId(String.valueOf(madeClazz.get("id")));
        args.setTeacher(false);
        SearchActivity search = Robolectric.buildActivity(com.elnoren.misavio.aphone.ui.course.ResourceDataSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.elnoren.misavio.aphone.ui.course.ResourceDataSearchActivity.class)
                        .putExtra("courseArgs", args)).setup().get();
        search.keywordInput.setText("Leaf");
        search.onEditorAction(search.keywordInput, EditorInfo.IME_ACTION_SEARCH, null);
        CourseJobs.awaitShown(search, "Leaf notes");
        assertFalse(CourseJobs.shownTexts(search).contains("Week 1"));
    }

    @Test
    public void theClassPageOpensAndItsSearchFindsAStudent() throws Exception {
        CourseJobs.member(madeClazz, "2051", "Li Lei");
        CourseJobs.member(madeClazz, "2052", "Wang Fang");
        // StudentCourseMoreFragment.openDetail
        FragmentActivity course = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz());
        FragmentLauncher.startFragment(course, StudentClassFragment.class, bundle);
        Activity classPage = open(shadowOf(course).getNextStartedActivity());
        CourseJobs.awaitShown(classPage, "Wang Fang");
        RecyclerView members = classPage.findViewById(R.id.rvMembers);
        members.getChildAt(0).performClick(); // the search bar, the list's first row
        Intent searchIntent = shadowOf(classPage).getNextStartedActivity();
        SearchActivity search = (SearchActivity) open(searchIntent);
        search.keywordInput.setText("Li");
        search.onEditorAction(search.keywordInput, EditorInfo.IME_ACTION_SEARCH, null);
        CourseJobs.awaitShown(search, "Li Lei");
        assertFalse(CourseJobs.shownTexts(search).contains("Wang Fang"));
    }

    @Test
    public void classesSortedAreKeptInTheirNewOrder() throws Exception {
        CourseJobs.clazz(made, "Class 1B");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClazzSortActivity.class)
                .putExtra("courseid", String.valueOf(made.get("id")));
        Activity sort = open(intent);
        CourseJobs.awaitShown(sort, "Class 1B");
        RecyclerView list = sort.findViewById(R.id.rv_units);
        ((ClazzSortAdapter) list.getAdapter()).moveItem(1, 2); // a drag of the first class below the second
        sort.findViewById(R.id.btnRight).performClick();
        await(sort::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sort).getResultCode());

        Activity again = open(intent);
        CourseJobs.awaitShown(again, "Class 1A");
        List<String> shown = CourseJobs.shownTexts(again);
        assertTrue(shown.toString(), shown.indexOf("Class 1B") < shown.indexOf("Class 1A"));
    }

    @Test
    public void aNewClassIsKeptAndABlankNameIsRefused() throws Exception {
        // TeacherCourseFragment.openCreateClass
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateClassActivity.class)
                .putExtra("courseid", String.valueOf(made.get("id"))).putExtra("title", "Create class");
        Activity create = open(intent);
        EditText name = create.findViewById(R.id.et_class_name);
        name.setText("  ");
        create.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(create.isFinishing());

        name.setText("Class Reef");
        create.findViewById(R.id.btn_confirm).performClick();
        await(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertEquals(1, StandinServer.store().table("clazzes").where(c -> Store.same(c.get("courseId"), made.get("id"))
                && Store.same(c.get("name"), "Class Reef")).size());
    }

    /** The class search as TeacherCourseFragment.openClazzSearch opens it, once it lists the course's classes. */
    private TeacherClazzListFragment classSearch() throws Exception {
        ClazzSearchActivity search = (ClazzSearchActivity) open(new Intent(RuntimeEnvironment.getApplication(), ClazzSearchActivity.class)
                .putExtra("searchType", 31).putExtra("params", CourseRepository.buildSearchParams(course())));
        search.keywordInput.setText("1A");
        search.onEditorAction(search.keywordInput, EditorInfo.IME_ACTION_SEARCH, null);
        CourseJobs.awaitShown(search, "Class 1A");
        return search.searchFragment;
    }

    @Test
    public void aClassRenamedFromTheClassSearchIsKeptAndListedSo() throws Exception {
        TeacherClazzListFragment list = classSearch();
        ReflectionHelpers.callInstanceMethod(list, "openEditClazzAction",
                ReflectionHelpers.ClassParameter.from(Clazz.class, list.clazzes.get(0))); // the row's swipe menu "rename"
        Activity rename = open(shadowOf(list.getActivity()).getNextStartedActivity());
        ((EditText) rename.findViewById(R.id.et_class_name)).setText("Class Coral");
        rename.findViewById(R.id.btn_confirm).performClick();
        await(rename::isFinishing);
        assertEquals("Class Coral", StandinServer.store().table("clazzes").get(madeClazz.get("id")).get("name"));
        CourseJobs.awaitShown(list.getActivity(), "Class Coral");
    }

    @Test
    public void theClassListsInviteShowsTheCodeAndAQrPictureOfTheJoinAddress() throws Exception {
        TeacherClazzListFragment list = classSearch();
        ((RecyclerView) list.getView().findViewById(R.id.rv_clazz)).findViewById(R.id.invite_code).performClick();
        await(() -> list.qrCodeDialog != null && list.qrCodeDialog.isShowing());
        String code = String.valueOf(StandinServer.store().table("clazzes").get(madeClazz.get("id")).get("inviteCode"));
        assertEquals(list.getString(R.string.invite_code_label, code),
                ((TextView) list.qrCodeDialog.findViewById(R.id.tv_invite_code)).getText().toString());
        // the picture the dialog loads (Glide does not finish under Robolectric): read as its address answers it
        BufferedImage picture = ImageIO.read(new URL(list.qrCodeDialog.getQrCode().getQrcode()));
        int[] pixels = picture.getRGB(0, 0, picture.getWidth(), picture.getHeight(), null, 0, picture.getWidth());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)))).getText();
        assertTrue(read, read.endsWith("/clazz/join?inviteCode=" + code));
    }

    @Test
    public void aNewGroupIsRenamedAndAStudentMovedIntoIt() throws Exception {
        Map<String, Object> li = CourseJobs.member(madeClazz, "2051", "Li Lei");
        Bundle args = new Bundle();
        args.putParcelable("course", course());
        args.putParcelable("class", clazz());
        args.putInt("mode", ClassManageGroupEditActivity.MODE_CREATE);
        Activity create = open(new Intent(RuntimeEnvironment.getApplication(), ClassManageGroupEditActivity.class).putExtras(args));
        ((EditText) create.findViewById(R.id.et_mission_name)).setText("Reef Team");
        create.findViewById(R.id.tv_name_save).performClick();
        await(create::isFinishing);
        ClassManageGroup group = shadowOf(create).getResultIntent().getParcelableExtra("group");

        args.putInt("mode", ClassManageGroupEditActivity.MODE_RENAME);
        args.putParcelable("group", group);
        Activity rename = open(new Intent(RuntimeEnvironment.getApplication(), ClassManageGroupEditActivity.class).putExtras(args));
        ((EditText) rename.findViewById(R.id.et_mission_name)).setText("Coral Team");
        rename.findViewById(R.id.tv_name_save).performClick();
        await(rename::isFinishing);
        assertEquals("Coral Team", StandinServer.store().table("classGroups").get(group.getGroupId()).get("groupName"));

        // the class's groups (OpenClassManagerHandler) -> Ungrouped -> Li Lei's swipe Move
        CourseJobs.member(madeClazz, "2053", "Han Mei");
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClassGroupListActivity.start(page, String.valueOf(madeClazz.get("id")), String.valueOf(made.get("id")), "Class 1A");
        Activity groupsPage = Robolectric.buildActivity(ClassGroupListActivity.class, shadowOf(page).getNextStartedActivity()).setup().visible().get();
        ViewGroup groupRows = groupsPage.findViewById(R.id.rv_group);
        ResourceScreens.awaitShown(() -> ResourceScreens.row(groupRows, "Ungrouped") != null);
        ((ViewGroup) ResourceScreens.row(groupRows, "Ungrouped").findViewById(R.id.swipe_content)).getChildAt(0).performClick();
        Activity students = ungrouped(groupsPage, "Li Lei");
        ((ViewGroup) ResourceScreens.row(students.findViewById(R.id.rvStudnetlist), "Li Lei").findViewById(R.id.swipe_right))
                .getChildAt(0).performClick(); // Move
        Activity choose = open(shadowOf(students).getNextStartedActivity());
        CourseJobs.awaitShown(choose, "Coral Team");
        ListView groups = choose.findViewById(R.id.lv_knowledge_result);
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        await(choose::isFinishing);
        assertEquals(String.valueOf(group.getGroupId()), String.valueOf(StandinServer.store().table("clazzMembers").get(li.get("id")).get("groupId")));

        ((ViewGroup) ResourceScreens.row(groupRows, "Ungrouped").findViewById(R.id.swipe_content)).getChildAt(0).performClick();
        assertNull(ResourceScreens.row(ungrouped(groupsPage, "Han Mei").findViewById(R.id.rvStudnetlist), "Li Lei"));
    }

    @Test
    public void aStudentMovedOutOfAGroupLargerThanAPageLeavesTheGroupsTotalInTheTitle() throws Exception {
        Map<String, Object> reef = StandinServer.store().table("classGroups").insert(Json.obj("clazzId", madeClazz.get("id"), "groupName", "Reef Team"));
        for (int i = 0; i < 22; i++) { // 20 a page
            Map<String, Object> member = CourseJobs.member(madeClazz, String.valueOf(2100 + i), i == 0 ? "Li Lei" : "Student " + i);
            StandinServer.store().table("clazzMembers").update(member.get("id"), Json.obj("groupId", reef.get("id")));
        }
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClassGroupListActivity.start(page, String.valueOf(madeClazz.get("id")), String.valueOf(made.get("id")), "Class 1A");
        Activity groupsPage = Robolectric.buildActivity(ClassGroupListActivity.class, shadowOf(page).getNextStartedActivity()).setup().visible().get();
        ViewGroup groupRows = groupsPage.findViewById(R.id.rv_group);
        ResourceScreens.awaitShown(() -> ResourceScreens.row(groupRows, "Reef Team") != null);
        ((ViewGroup) ResourceScreens.row(groupRows, "Reef Team").findViewById(R.id.swipe_content)).getChildAt(0).performClick();
        Activity students = ungrouped(groupsPage, "Li Lei");
        ViewGroup rows = students.findViewById(R.id.rvStudnetlist);
        ((ViewGroup) ResourceScreens.row(rows, "Li Lei").findViewById(R.id.swipe_right)).getChildAt(1).performClick(); // Move out
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        ResourceScreens.awaitShown(() -> ResourceScreens.row(rows, "Li Lei") == null);
        assertTrue(CourseJobs.shownTexts(students).toString(), CourseJobs.shownTexts(students).contains("Reef Team(21人)"));
    }

    /** The student list the groups page opened, once it shows the student. */
    private static Activity ungrouped(Activity groupsPage, String student) throws Exception {
        Activity page = Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(groupsPage).getNextStartedActivity()).setup().visible().get();
        ResourceScreens.awaitShown(() -> ResourceScreens.row(page.findViewById(R.id.rvStudnetlist), student) != null);
        return page;
    }

    @Test
    public void theSlidesAreListedAndOnePickedInTheBatchEditIsDeleted() throws Exception {
        StandinServer.store().table("coursePpts").insert(Json.obj("courseId", made.get("id"), "aid", 601, "paid", 0,
                "title", "Cells.ppt", "type", 1));
        StandinServer.store().table("coursePpts").insert(Json.obj("courseId", made.get("id"), "aid", 602, "paid", 0,
                "title", "Roots.ppt", "type", 1));
        StandinServer.store().table("coursePpts").insert(Json.obj("courseId", "other", "aid", 603, "paid", 0,
                "title", "Not this course.ppt", "type", 1));
        // TeacherCourseFragment.openClassPpt
        ActivityController<ClassPPTActivity> slidesPage = Robolectric.buildActivity(ClassPPTActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClassPPTActivity.class).putExtra("course", (Parcelable) course())).setup();
        ClassPPTActivity slides = slidesPage.get();
        CourseJobs.awaitShown(slides, "Roots.ppt");
        CourseJobs.awaitShown(slides, "Cells.ppt");
        assertFalse(CourseJobs.shownTexts(slides).contains("Not this course.ppt"));

        // the toolbar menu's "batch edit"
        CourseJobs.tapToolbarMenu(slides, slides.getString(com.fanzhou.R.string.common_batch_edit));
        Activity edit = open(shadowOf(slides).getNextStartedActivity());
        View row = CourseJobs.awaitShown(edit, "Cells.ppt");
        while (row.findViewById(R.id.cb_selector) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.cb_selector).performClick();
        edit.findViewById(R.id.btn_edit_ppt_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> StandinServer.store().table("coursePpts").findOne("aid", 601) == null
                && !CourseJobs.shownTexts(edit).contains("Cells.ppt"));
        assertTrue(CourseJobs.shownTexts(edit).contains("Roots.ppt"));
        slidesPage.pause().stop().destroy(); // leaving the slides page drops the list it handed on (a sticky event)
    }

    @Test
    public void thePersonalLibraryListsTheCoursesActivitiesAndItsSearchFindsOne() throws Exception {
        CourseJobs.active(madeClazz, "Quiz on seeds", 1);
        CourseJobs.active(madeClazz, "Vote on leaves", 2);
        // TeacherCourseFragment.openPersonalMissionLibrary
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course());
        bundle.putParcelable("clazz", clazz());
        Activity library = open(new Intent(RuntimeEnvironment.getApplication(), PersonalMissionLibrary.class).putExtras(bundle));
        CourseJobs.awaitShown(library, "Quiz on seeds");
        CourseJobs.awaitShown(library, "Vote on leaves");

        ((RecyclerView) library.findViewById(R.id.lv_personal_mission)).getChildAt(0).performClick(); // the search bar
        SearchActivity search = (SearchActivity) open(shadowOf(library).getNextStartedActivity());
        search.keywordInput.setText("leaves");
        search.onEditorAction(search.keywordInput, EditorInfo.IME_ACTION_SEARCH, null);
        CourseJobs.awaitShown(search, "Vote on leaves");
        assertFalse(CourseJobs.shownTexts(search).contains("Quiz on seeds"));
    }

    @Test
    public void weightsAreKeptOnlyWhenTheyAddUpToAHundred() throws Exception {
        Course course = course();
        course.clazzList.add(clazz());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseWeightActivity.class).putExtra("course", (Parcelable) course);
        Activity weights = open(intent);
        CourseJobs.awaitShown(weights, "Homework");
        ViewGroup items = weights.findViewById(R.id.ll_weight_items);
        weight(items, 0).setText("50");
        weight(items, 1).setText("30");
        weights.findViewById(R.id.tv_weight_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(StandinServer.store().table("courseWeights").findOne("itemKey", "video"));

        weight(items, 2).setText("20");
        weights.findViewById(R.id.tv_weight_save).performClick();
        await(() -> StandinServer.store().table("courseWeights").size() == 4);

        Activity again = open(intent);
        CourseJobs.awaitShown(again, "Homework");
        await(() -> "50".equals(weight(again.findViewById(R.id.ll_weight_items), 0).getText().toString()));
    }

    private static EditText weight(ViewGroup items, int row) {
        return (EditText) ((ViewGroup) items.getChildAt(row)).getChildAt(1);
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }
}
