package com.elnoren.study.contacts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.study.account.AccountManager;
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
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.base.AppContext;
import app.contacts.select.ContactSelectFragment;
import standin.TestSession;
import standin.endpoints.Accounts;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * Contacts: in a department of the unit's contacts a member not using the app is sent an invitation (the
 * row's long press); in a sub-department the account added, a member is deleted (long press) and then the
 * sub-department itself (its row's Delete). A page opens a unit's department (CLIENT_OPEN_CONTACTSDEPARTMENT), whose
 * menu adds a department (the account's own) and a person (Add person: AddMemberFragment, from the unit's list). The
 * server keeps each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the unit's people all in view
public class ContactsActionJobTest {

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
        StandinServer.store().table(Accounts.ACCOUNTS).insert(Json.obj("puid", "2100", "uid", "2100", "name", "Ann"));
        StandinServer.store().table(Accounts.SESSIONS).insert(Json.obj("token", "t1", "puid", "2100"));
        StandinServer.store().table("contactUnits").insert(Json.obj("puid", "2100", "fid", "3001", "name", "Hill School"));
        maths = StandinServer.store().table("unitDepts").insert(Json.obj("fid", "3001", "name", "Maths", "level", 1)).get("id");
        // a sub-department Ann added to Maths earlier
        Object algebra = StandinServer.store().table("unitDepts").insert(Json.obj("fid", "3001", "name", "Algebra",
                "level", 2, "pid", String.valueOf(maths), "custom", 1, "creatorid", "2100")).get("id");
        Object physics = StandinServer.store().table("unitDepts").insert(Json.obj("fid", "3001", "name", "Physics", "level", 1)).get("id");
        StandinServer.store().table("unitMembers").insert(Json.obj("fid", "3001", "deptid", maths, "puid", "2101", "name", "Wang Fang",
                "phone", "13800000001"));
        StandinServer.store().table("unitMembers").insert(Json.obj("fid", "3001", "deptid", maths, "puid", "2100", "name", "Ann"));
        StandinServer.store().table("unitMembers").insert(Json.obj("fid", "3001", "deptid", algebra, "puid", "2102", "name", "Li Lei"));
        StandinServer.store().table("unitMembers").insert(Json.obj("fid", "3001", "deptid", physics, "puid", "2103", "name", "Zhou Min",
                "phone", "13800000003"));
        AppContext.init(RuntimeEnvironment.getApplication());
        java.lang.reflect.Field helper = app.cache2.BaseDao.DbHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        TestSession.initAccounts();
        BuildNewDeptActivity.deptCreated = false;
        BuildPersonActivity.personAdded = false;
        AccountManager.getInstance().getCurrentAccount().setUid("2100");
        AccountManager.getInstance().getCurrentAccount().setPuid("2100");
    }

    @After
    public void letTheSyncEnd() throws Exception {
        java.util.concurrent.ThreadPoolExecutor pool =
                (java.util.concurrent.ThreadPoolExecutor) e.g.i.e.e.c.TaskExecutor.getInstance().executor;
        for (int i = 0; i < 500 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(10);
        }
        BuildNewDeptActivity.deptCreated = false;
        BuildPersonActivity.personAdded = false;
    }

    @Test
    public void inviteAMemberDeleteAMemberAndTheDepartmentOfOnesOwn() throws Exception {
        ContactSelectFragment dept = openMaths();
        await(() -> row(dept, "Algebra") != null && row(dept, "Wang Fang") != null);

        row(dept, "Wang Fang").performLongClick();
        confirm();
        await(() -> StandinServer.store().table("inviteMsgs").findOne("phone", "13800000001") != null);

        DeptItemView algebra = (DeptItemView) row(dept, "Algebra");
        algebra.itemContainer.performClick();
        ContactSelectFragment own = fragment(Robolectric.buildActivity(ContactsPersonActivity.class,
                shadowOf(dept.getActivity()).getNextStartedActivity()).setup().get());
        await(() -> row(own, "Li Lei") != null);
        row(own, "Li Lei").performLongClick();
        confirm();
        await(() -> StandinServer.store().table("unitMembers").find("puid", "2102").isEmpty() && row(own, "Li Lei") == null);

        assertEquals(View.VISIBLE, algebra.deleteButton.getVisibility());
        algebra.deleteButton.performClick();
        confirm();
        await(() -> StandinServer.store().table("unitDepts").findOne("name", "Algebra") == null);
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    @Test
    public void aPageOpensADepartmentWhoseMenuAddsADepartmentAndAPerson() throws Exception {
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new app.webapp.contacts.OpenContactsDepartmentProtocol(page, null).execute(Json.write(Json.obj("id", String.valueOf(maths),
                "name", "Maths", "level", 1, "fid", "3001")));
        Intent started = shadowOf(page).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends FragmentActivity> hostType = (Class<? extends FragmentActivity>) Class.forName(started.getComponent().getClassName());
        ContactSelectFragment opened = fragment(Robolectric.buildActivity(hostType, started).setup().get());

        menu(opened, "新建部门");
        BuildNewDeptActivity editor = Robolectric.buildActivity(BuildNewDeptActivity.class,
                shadowOf(opened.getActivity()).getNextStartedActivity()).setup().get();
        editor.nameEdit.setText("Geometry");
        editor.sureButton.performClick();
        await(editor::isFinishing);

        // Add person: the picker's unit opens the unit's list, where Zhou Min is ticked; the picker then adds him
        menu(opened, "添加成员");
        FragmentActivity pickerScreen = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(opened.getActivity()).getNextStartedActivity()).setup().get();
        app.contacts.select.AddMemberFragment picker = (app.contacts.select.AddMemberFragment)
                pickerScreen.getSupportFragmentManager().findFragmentById(com.elnoren.mobile.R.id.fl_container);
        await(() -> find(picker.searchHeaderView, DeptItemView.class, "Hill School") != null);
        pause();
        find(picker.searchHeaderView, DeptItemView.class, "Hill School").performClick();
        Intent toUnit = shadowOf(pickerScreen).getNextStartedActivityForResult().intent;
        FragmentActivity unitScreen = Robolectric.buildActivity(FragmentContainerActivity.class, delivered(toUnit)).setup().get();
        ContactSelectFragment unit = fragment(unitScreen);
        await(() -> row(unit, "Zhou Min") != null);
        tap(unit, row(unit, "Zhou Min"));
        pause();
        unit.confirmButton.performClick();
        shadowOf(pickerScreen).receiveResult(toUnit, shadowOf(unitScreen).getResultCode(), delivered(shadowOf(unitScreen).getResultIntent()));
        picker.confirmButton.performClick();
        await(pickerScreen::isFinishing);
        assertEquals(1, StandinServer.store().table("unitMembers").where(m -> "2103".equals(m.get("uid"))
                && String.valueOf(maths).equals(String.valueOf(m.get("deptid")))).size());

        // the new department is listed in Maths as the account's own: its Delete is offered
        ContactSelectFragment dept = openMaths();
        await(() -> row(dept, "Geometry") != null);
        assertEquals(View.VISIBLE, ((DeptItemView) row(dept, "Geometry")).deleteButton.getVisibility());
        assertEquals("[]", StandinServer.get().misses().toString());
    }

    /** The contacts root as the app market opens it, pulled down to refresh; its Maths row opens Maths. */
    private static ContactSelectFragment openMaths() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsPersonActivity.class);
        ContactSelectFragment root = fragment(Robolectric.buildActivity(ContactsPersonActivity.class, intent).setup().get());
        long t = SystemClock.uptimeMillis();
        root.personList.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        root.personList.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 2000, 0));
        root.personList.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 2000, 0));
        await(() -> row(root, "Maths") != null);
        ((DeptItemView) row(root, "Maths")).itemContainer.performClick();
        return fragment(Robolectric.buildActivity(ContactsPersonActivity.class,
                shadowOf(root.getActivity()).getNextStartedActivity()).setup().get());
    }

    /** The screen's menu (its right button), then the item with that label. */
    private static void menu(ContactSelectFragment screen, String item) {
        pause();
        screen.rightButton.performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        find(menu.getContentView(), TextView.class, item).performClick();
    }

    /** The user's pause between taps (the screens drop a tap that follows the last one too soon). */
    private static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The intent as the other screen gets it: marshalled, as Android hands it on (not the sender's own lists). */
    private static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** The latest dialog's confirm button. */
    private static void confirm() {
        com.elnoren.core.widget.CustomerDialog dialog = (com.elnoren.core.widget.CustomerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        dialog.confirmButton.performClick();
    }

    /** A tap on a laid-out row of the list. */
    private static void tap(ContactSelectFragment list, View row) {
        int position = list.personList.getPositionForView(row);
        list.personList.performItemClick(row, position, list.personList.getItemIdAtPosition(position));
    }

    /** The first view of that type in root (or root itself) that shows text. */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && shows(root, text)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE && text.contentEquals(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The laid-out row of the list that shows text. */
    private static View row(ContactSelectFragment list, String text) {
        for (int i = 0; i < list.personList.getChildCount(); i++) {
            View child = list.personList.getChildAt(i);
            if (child.getHeight() > 0 && child.isShown() && shows(child, text)) {
                return child;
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
