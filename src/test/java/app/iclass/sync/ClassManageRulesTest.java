package app.iclass.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnoren.mobile.course.persistence.db.TaskRedCount;
import com.elnoren.mobile.course.persistence.db.TaskRedCountDatabase;
import com.elnoren.mobile.misavio.model.ClassManageInfo;
import com.elnoren.mobile.misavio.model.ClassManageStudent;
import com.elnoren.mobile.misavio.ui.TeacherClassManageAdapter;
import com.fanzhou.loader.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A class's management detail is read from the server reply; the swipe actions of a student row follow the
 * mode and the student's role; an opened activity stays read for that account only.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassManageRulesTest {

    @Test
    public void theClassDetailIsReadAndARefusalKeepsTheServersMessage() {
        Result ok = new Result();
        ok.setRawData("{\"result\":1,\"data\":{\"clazzName\":\"A\",\"studentCount\":30,\"groupPower\":1,"
                + "\"addStudentBycouseSet\":1,\"group\":[{\"groupId\":5,\"groupName\":\"G5\",\"groupStudentCount\":3}]}}");
        ClassManageParser.getInstance().parseClassManageInfo(ok);
        assertEquals(1, ok.getStatus());
        ClassManageInfo info = (ClassManageInfo) ok.getData();
        assertEquals(30, info.getStudentCount());
        assertEquals("G5", info.getGroup().get(0).getGroupName());

        Result refused = new Result();
        refused.setRawData("{\"result\":0,\"errorMsg\":\"no right\"}");
        ClassManageParser.getInstance().parseClassManageInfo(refused);
        assertEquals(0, refused.getStatus());
        assertEquals("no right", refused.getMessage());

        Result broken = new Result();
        broken.setRawData("<html>");
        ClassManageParser.getInstance().parseClassManageInfo(broken);
        assertEquals(0, broken.getStatus());
    }

    @Test
    public void swipeActionsFollowTheModeAndTheRole() {
        List<ClassManageStudent> students = new ArrayList<>();
        ClassManageStudent assistant = new ClassManageStudent();
        assistant.setRole(3);
        ClassManageStudent cadre = new ClassManageStudent();
        cadre.setRole(4);
        ClassManageStudent header = new ClassManageStudent();
        header.setType(1);
        students.add(assistant);
        students.add(cadre);
        students.add(header);
        TeacherClassManageAdapter adapter = new TeacherClassManageAdapter(RuntimeEnvironment.getApplication(), null, students);

        adapter.setSlideMode(TeacherClassManageAdapter.SLIDE_MODE_ASSISTANT);
        assertEquals(TeacherClassManageAdapter.ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_CANCEL_DELETE.ordinal(), adapter.getItemViewType(0));
        assertEquals(TeacherClassManageAdapter.ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_SETTING_DELETE.ordinal(), adapter.getItemViewType(1));
        assertEquals(TeacherClassManageAdapter.ITEM_TYPE.ITEM_TYPE_SECTION.ordinal(), adapter.getItemViewType(2));
        adapter.setSlideMode(TeacherClassManageAdapter.SLIDE_MODE_MOVE);
        assertEquals(TeacherClassManageAdapter.ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_MOVE.ordinal(), adapter.getItemViewType(0));
        adapter.setSlideMode(TeacherClassManageAdapter.SLIDE_MODE_DELETE);
        assertEquals(TeacherClassManageAdapter.ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_DELETE.ordinal(), adapter.getItemViewType(1));
    }

    @Test
    public void anActivityIsMarkedReadForOneAccountOnly() {
        TaskRedCountStore store = new TaskRedCountStore(RuntimeEnvironment.getApplication());
        assertFalse(store.isRead("a1", "p1"));
        store.markReadNow("a1", "p1");
        TaskRedCount again = store.markReadNow("a1", "p1");
        assertEquals(1, again.getRead());
        assertEquals(1, TaskRedCountDatabase.getInstance(RuntimeEnvironment.getApplication()).taskRedCountDao().queryNow("p1").size());
        assertTrue(store.isRead("a1", "p1"));
        assertFalse(store.isRead("a1", "p2"));
        assertFalse(store.isRead("a2", "p1"));
    }
}
