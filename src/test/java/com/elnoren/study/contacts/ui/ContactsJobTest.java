package com.elnoren.study.contacts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.widget.DeptItemView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.base.AppContext;
import app.contacts.select.ContactSelectFragment;
import app.webapp.contacts.OpenContactsDepartmentProtocol;
import app.webapp.contacts.OpenContactsProtocol;
import standin.TestSession;
import standin.endpoints.Accounts;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * The contacts (the app market's "tongxunlu": ContactsPersonActivity) sync the account's unit from the server:
 * its departments are listed at the root and its members found by name in the contact search; a department row
 * opens that department with its sub-departments and members; in a team department (a web page's
 * CLIENT_OPEN_CONTACTSDEPARTMENT) the menu's new department makes a team department under it on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobTest {

    private Object maths;

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signIn() throws Exception {
        StandinServer.store().clear();
        StandinServer.store().table(Accounts.ACCOUNTS).insert(Json.obj("puid", "u1", "uid", "u1", "name", "Ann"));
        StandinServer.store().table(Accounts.SESSIONS).insert(Json.obj("token", "t1", "puid", "u1"));
        StandinServer.store().table("contactUnits").insert(Json.obj("puid", "u1", "fid", "3001", "name", "Hill School"));
        maths = StandinServer.store().table("unitDepts").insert(Json.obj("fid", "3001", "name", "Maths", "level", 1)).get("id");
        Object algebra = StandinServer.store().table("unitDepts").insert(Json.obj("fid", "3001", "name", "Algebra",
                "level", 2, "pid", String.valueOf(maths))).get("id");
        StandinServer.store().table("unitMembers").insert(Json.obj("fid", "3001", "deptid", maths, "puid", "2101", "name", "Wang Fang"));
        StandinServer.store().table("unitMembers").insert(Json.obj("fid", "3001", "deptid", algebra, "puid", "2102", "name", "Li Lei"));
        AppContext.init(RuntimeEnvironment.getApplication());
        // the contacts tables' database helper is a singleton: an earlier test's would still hold that test's database
        java.lang.reflect.Field helper = app.cache2.BaseDao.DbHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        TestSession.initAccounts();
        BuildNewDeptActivity.deptCreated = false; // a static flag: a department made in an earlier test reloads the lists
        BuildPersonActivity.personAdded = false;
        AccountManager.getInstance().getCurrentAccount().setUid("u1");
        AccountManager.getInstance().getCurrentAccount().setPuid("u1");
    }

    @After
    public void letTheSyncEnd() throws Exception {
        // the contacts sync runs on the task pool; it ends here, not in the next test's database
        java.util.concurrent.ThreadPoolExecutor pool =
                (java.util.concurrent.ThreadPoolExecutor) e.g.i.e.e.c.TaskExecutor.getInstance().executor;
        for (int i = 0; i < 500 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(10);
        }
        BuildNewDeptActivity.deptCreated = false;
        BuildPersonActivity.personAdded = false;
    }

    /** Item 5: the root's sync brings the unit's departments and members; the search finds a member by name. */
    @Test
    public void unitSyncListsDepartmentsAndFindsMembers() throws Exception {
        ContactSelectFragment root = openRoot();
        assertEquals(Collections.singletonList("Maths"), names(root.deptList));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactPersonSearchActivity.class)
                .putExtra("showToolBar", 1).putExtra("showSearchView", 1);
        ContactPersonSearchActivity search = Robolectric.buildActivity(ContactPersonSearchActivity.class, intent).setup().get();
        ContactSelectFragment results = (ContactSelectFragment) search.searchHandler;
        await(() -> listed(results).size() == 2);
        ((EditText) search.findViewById(R.id.et_keyword)).setText("Zhao");
        await(() -> results.personList.getVisibility() == android.view.View.GONE);
        ((EditText) search.findViewById(R.id.et_keyword)).setText("Wang");
        await(() -> listed(results).equals(Collections.singletonList("Wang Fang")));
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /** Item 6: the root's department row opens that department: its sub-department and its member. */
    @Test
    public void departmentRowOpensTheDepartment() throws Exception {
        ContactSelectFragment root = openRoot();
        DeptItemView row = (DeptItemView) root.adapter.createDeptView(root.deptList.get(0), null);
        row.itemContainer.performClick();
        Intent opened = shadowOf(root.getActivity()).getNextStartedActivity();
        assertEquals(ContactsPersonActivity.class.getName(), opened.getComponent().getClassName());

        ContactSelectFragment dept = fragment(Robolectric.buildActivity(ContactsPersonActivity.class, opened).setup().get());
        assertEquals("Maths", dept.currentDept.getName());
        await(() -> names(dept.deptList).equals(Collections.singletonList("Algebra")) && listed(dept).equals(Collections.singletonList("Wang Fang")));
    }

    /** Item 7: a team department's menu makes a new team department under it (after an empty name is refused). */
    @Test
    public void newTeamDepartmentIsMade() throws Exception {
        Object chess = StandinServer.store().table("teamDepts").insert(Json.obj("puid", "u1", "name", "Chess club", "level", 1)).get("id");
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new OpenContactsDepartmentProtocol(page, null).execute(Json.write(Json.obj("id", String.valueOf(chess),
                "name", "Chess club", "level", 1, "custom", 1)));
        Intent started = shadowOf(page).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> hostType = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
        ContactSelectFragment team = fragment((FragmentActivity) Robolectric.buildActivity(hostType, started).setup().get());
        Thread.sleep(400); // the fragment ignores a tap within 300 ms of the last one
        team.rightButton.performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) menu.getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            if ("新建部门".contentEquals(((TextView) items.getChildAt(i)).getText())) {
                items.getChildAt(i).performClick();
            }
        }
        Intent create = shadowOf(team.getActivity()).getNextStartedActivity();
        BuildNewDeptActivity editor = Robolectric.buildActivity(BuildNewDeptActivity.class, create).setup().get();
        editor.sureButton.performClick();
        assertTrue(!editor.isFinishing());
        editor.nameEdit.setText("Robotics");
        editor.sureButton.performClick();
        await(editor::isFinishing);

        Map<String, Object> made = StandinServer.store().table("teamDepts").findOne("name", "Robotics");
        assertEquals(String.valueOf(chess), made.get("pid"));
        assertEquals("u1", made.get("puid"));
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /** An account with no unit and no team: pulled down, the root syncs once and shows its empty list. */
    @Test
    public void rootWithoutContactsEndsItsSync() throws Exception {
        StandinServer.store().table("contactUnits").deleteWhere(u -> true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsPersonActivity.class);
        ContactSelectFragment root = fragment(Robolectric.buildActivity(ContactsPersonActivity.class, intent).setup().get());
        long t = SystemClock.uptimeMillis();
        root.personList.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        root.personList.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 2000, 0));
        root.personList.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 2000, 0));
        await(() -> root.waitView.getVisibility() == View.VISIBLE);
        await(() -> root.waitView.getVisibility() == View.GONE);
        for (int i = 0; i < 100; i++) { // the spinner stays down: no sync follows
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, root.waitView.getVisibility());
        }
        assertTrue(listed(root).isEmpty());
    }

    /** A page's CLIENT_OPEN_CONTACTS with "refresh": the contacts open synced, the unit's departments listed. */
    @Test
    public void contactsOpenedFromAPageWithRefreshAreSynced() throws Exception {
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new OpenContactsProtocol(page, null).execute(Json.write(Json.obj("showType", 1, "refresh", true)));
        Intent started = shadowOf(page).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> hostType = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
        ContactSelectFragment contacts = fragment((FragmentActivity) Robolectric.buildActivity(hostType, started).setup().get());
        await(() -> names(contacts.deptList).equals(Collections.singletonList("Maths")));
    }

    /**
     * The contacts root as the app market opens it (empty on a new phone), pulled down to refresh, once its sync has
     * listed the departments.
     */
    private static ContactSelectFragment openRoot() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsPersonActivity.class);
        ContactSelectFragment root = fragment(Robolectric.buildActivity(ContactsPersonActivity.class, intent).setup().get());
        long t = SystemClock.uptimeMillis();
        root.personList.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        root.personList.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 2000, 0));
        root.personList.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 2000, 0));
        await(() -> root.deptList != null && !root.deptList.isEmpty());
        return root;
    }

    private static ContactSelectFragment fragment(FragmentActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactSelectFragment) {
                return (ContactSelectFragment) f;
            }
        }
        throw new AssertionError("no contacts list in " + screen);
    }

    private static List<String> names(List<ContactsDepartmentInfo> depts) {
        List<String> names = new ArrayList<>();
        for (ContactsDepartmentInfo d : depts == null ? new ArrayList<ContactsDepartmentInfo>() : depts) {
            names.add(d.getName());
        }
        return names;
    }

    /** The people the list shows. */
    private static List<String> listed(ContactSelectFragment list) {
        List<String> names = new ArrayList<>();
        for (int g = 0; g < list.adapter.getGroupCount(); g++) {
            for (int c = 0; c < list.adapter.getChildrenCount(g); c++) {
                Object child = list.adapter.getChild(g, c);
                if (child instanceof ContactPersonInfo) {
                    names.add(((ContactPersonInfo) child).getName());
                }
            }
        }
        return names;
    }
}
