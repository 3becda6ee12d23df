package com.elnoren.study.contacts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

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

import app.base.AppContext;
import app.contacts.select.ContactSelectFragment;
import standin.TestSession;
import standin.endpoints.Accounts;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * Issue 64, Contacts: in a department of the unit's contacts a member not using the app is sent an invitation, a
 * member is deleted, a sub-department deleted and a person added (Add person: AddMemberFragment); at the root the
 * asker leaves a department. The server keeps each.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsActionJobTest {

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
        Object maths = StandinServer.store().table("unitDepts").insert(Json.obj("fid", "3001", "name", "Maths", "level", 1)).get("id");
        Object algebra = StandinServer.store().table("unitDepts").insert(Json.obj("fid", "3001", "name", "Algebra",
                "level", 2, "pid", String.valueOf(maths))).get("id");
        StandinServer.store().table("unitMembers").insert(Json.obj("fid", "3001", "deptid", maths, "puid", "2101", "name", "Wang Fang",
                "phone", "13800000001"));
        StandinServer.store().table("unitMembers").insert(Json.obj("fid", "3001", "deptid", maths, "puid", "2100", "name", "Ann"));
        StandinServer.store().table("unitMembers").insert(Json.obj("fid", "3001", "deptid", algebra, "puid", "2102", "name", "Li Lei"));
        AppContext.init(RuntimeEnvironment.getApplication());
        java.lang.reflect.Field helper = app.cache2.BaseDao.DbHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        TestSession.initAccounts();
        BuildNewDeptActivity.deptCreated = false;
        BuildPersonActivity.personAdded = false;
        AccountManager.getInstance().getCurrentAccount().setUid("u1");
        AccountManager.getInstance().getCurrentAccount().setPuid("u1");
    }

    @After
    public void letTheSyncEnd() throws Exception {
        java.util.concurrent.ThreadPoolExecutor pool =
                (java.util.concurrent.ThreadPoolExecutor) e.g.i.e.e.c.TaskExecutor.getInstance().executor;
        for (int i = 0; i < 500 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void inviteDeleteMemberDeleteAndLeaveDepartments() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsPersonActivity.class);
        ContactSelectFragment root = fragment(Robolectric.buildActivity(ContactsPersonActivity.class, intent).setup().get());
        long t = SystemClock.uptimeMillis();
        root.personList.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        root.personList.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 2000, 0));
        root.personList.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 2000, 0));
        await(() -> root.deptList != null && !root.deptList.isEmpty());
        ContactsDepartmentInfo maths = root.deptList.get(0);
        DeptItemView row = (DeptItemView) root.adapter.createDeptView(maths, null);
        row.itemContainer.performClick();
        Intent opened = shadowOf(root.getActivity()).getNextStartedActivity();
        ContactSelectFragment dept = fragment(Robolectric.buildActivity(ContactsPersonActivity.class, opened).setup().get());
        await(() -> dept.deptList != null && dept.deptList.size() == 1 && person(dept, "Wang Fang") != null);

        dept.invitePerson(person(dept, "Wang Fang"));
        await(() -> StandinServer.store().table("inviteMsgs").findOne("phone", "13800000001") != null);

        dept.deletePerson(person(dept, "Wang Fang"));
        await(() -> person(dept, "Wang Fang") == null);
        assertTrue(StandinServer.store().table("unitMembers").find("puid", "2101").isEmpty());

        ContactsDepartmentInfo algebra = dept.deptList.get(0);
        dept.quitDept(algebra);
        await(() -> StandinServer.store().table("unitDepts").findOne("name", "Algebra") == null);
        await(() -> StandinServer.store().table("unitMembers").find("puid", "2102").isEmpty());

        // the department's Add person: the picker adds a person to Maths
        dept.launchPersonPicker();
        Intent picker = shadowOf(dept.getActivity()).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends FragmentActivity> pickerType = (Class<? extends FragmentActivity>) Class.forName(picker.getComponent().getClassName());
        FragmentActivity pickerScreen = Robolectric.buildActivity(pickerType, picker).setup().get();
        app.contacts.select.AddMemberFragment adder = null;
        for (Fragment f : pickerScreen.getSupportFragmentManager().getFragments()) {
            if (f instanceof app.contacts.select.AddMemberFragment) {
                adder = (app.contacts.select.AddMemberFragment) f;
            }
        }
        ContactPersonInfo zhou = new ContactPersonInfo();
        zhou.setUid("2103");
        zhou.setName("Zhou Min");
        zhou.setPhone("13800000003");
        adder.addContacts(java.util.Collections.singletonList(zhou));
        await(pickerScreen::isFinishing);
        assertEquals(String.valueOf(maths.getId()), String.valueOf(StandinServer.store().table("unitMembers").findOne("name", "Zhou Min").get("deptid")));

        // the asker (uid 2100, a member of Maths) leaves Maths from the root's department row
        AccountManager.getInstance().getCurrentAccount().setUid("2100");
        ContactSelectFragment mine = fragment(Robolectric.buildActivity(ContactsPersonActivity.class, intent).setup().get());
        await(() -> mine.deptList != null && !mine.deptList.isEmpty());
        ContactsDepartmentInfo left = mine.deptList.get(0);
        mine.removeSelfFromDept(left);
        await(() -> StandinServer.store().table("unitMembers").find("puid", "2100").isEmpty());
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    private static ContactPersonInfo person(ContactSelectFragment list, String name) {
        for (int g = 0; g < list.adapter.getGroupCount(); g++) {
            for (int c = 0; c < list.adapter.getChildrenCount(g); c++) {
                Object child = list.adapter.getChild(g, c);
                if (child instanceof ContactPersonInfo && name.equals(((ContactPersonInfo) child).getName())) {
                    return (ContactPersonInfo) child;
                }
            }
        }
        return null;
    }

    private static ContactSelectFragment fragment(FragmentActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactSelectFragment) {
                return (ContactSelectFragment) f;
            }
        }
        throw new AssertionError("no contacts list in " + screen);
    }
}
