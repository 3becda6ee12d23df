package app.contacts.select;

import static app.course.list.CourseJobs.awaitShown;
import static app.course.list.CourseJobs.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.group.GroupAddMemberActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.SystemContactsActivity;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMOptions;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

import app.base.AppContext;
import app.base2.Codes;
import app.cache.attention.SelectedAttentionCache;
import app.contacts.dao.ContactPersonInfoDao;
import app.lifecycle.FragmentLauncher;
import app.video.upload.ChatManager;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * The people picker as the cloud-disk share screen opens it (AddMemberFragment, persons only) lists the
 * account's contacts; the ticked person is handed back to the opener on confirm.
 */
@RunWith(RobolectricTestRunner.class)
public class PickPeopleJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signIn() {
        StandinServer.store().clear();
        AppContext.init(RuntimeEnvironment.getApplication());
        TestSession.initAccounts();
        AccountManager.getInstance().getCurrentAccount().setUid("1");
        AccountManager.getInstance().getCurrentAccount().setPuid("1");
        AccountManager.getInstance().getCurrentAccount().setUnitConfigInfo(new UnitConfigInfo());
    }

    @Test
    public void tickedContactIsHandedBack() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putInt(Codes.EXTRA_FROM3, Codes.CODE_20);
        bundle.putString("from", "addGroupMember");
        bundle.putInt(Codes.EXTRA_FROM, Codes.CODE_7);
        bundle.putInt("newTeamDept", 2);
        bundle.putInt("fromNote", 6);
        bundle.putBoolean("showDeptList", true);
        bundle.putString("pageTitle", "");
        bundle.putBoolean("showSearchHeader", true);
        bundle.putBoolean("choiceModel", true);
        bundle.putBoolean("onlyChoicePerson", true);
        FragmentContainerActivity host = openAndTickBo(bundle);

        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        List<ContactPersonInfo> picked = SelectedAttentionCache.loadCache(true);
        assertEquals(1, picked.size());
        assertEquals("Bo", picked.get(0).getName());
    }

    /** Opened from a group chat's details (ConversationGroupDetailActivity.onAddClick), the ticked person joins the group. */
    @Test
    public void tickedContactJoinsTheGroupChat() throws Exception {
        EMClient.getInstance().init(RuntimeEnvironment.getApplication(), new EMOptions());
        EMClient.getInstance().logout(true);
        EMClient.getInstance().login("1", "secret", new EMCallBack() {
            public void onSuccess() { }
            public void onError(int code, String error) { throw new AssertionError(error); }
            public void onProgress(int progress, String status) { }
        });
        String me = EMClient.getInstance().getCurrentUser();
        String groupId = String.valueOf(StandinServer.store().table("chatGroups").insert(Json.obj("owner", me,
                "groupname", "Class A", "members", new ArrayList<>(), "desc", "")).get("id"));
        EMGroupManager.registerGroup(groupId, "Class A", me, new ArrayList<>());
        Bundle args = new Bundle();
        args.putBoolean("classChat", false);
        args.putBoolean("showDeptList", true);
        args.putBoolean("showSearchHeader", true);
        args.putInt(Codes.EXTRA_FROM3, Codes.CODE_20);
        args.putInt("newTeamDept", 2);
        args.putString("from", "addGroupMember");
        args.putBoolean("onlyChoicePerson", true);
        args.putInt("chatSign", 2);
        args.putString("imGroupId", groupId);
        FragmentContainerActivity host = openAndTickBo(args);

        TestSession.await(host::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertTrue(ChatManager.fetchGroup(groupId).getMembers().contains("2"));
        assertEquals("[2]", StandinServer.store().table("chatGroups").get(groupId).get("members").toString());
        EMClient.getInstance().logout(true);
    }

    /** Opens the picker as FragmentLauncher does, lets it list the contact Bo, ticks him and confirms. */
    private static FragmentContainerActivity openAndTickBo(Bundle bundle) throws Exception {
        ContactPersonInfo bo = new ContactPersonInfo();
        bo.setUid("2");
        bo.setPuid("2");
        bo.setName("Bo");
        bo.setCata(2);
        ContactPersonInfoDao.getInstance(RuntimeEnvironment.getApplication()).saveContact(bo);

        FragmentActivity opener = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentLauncher.startFragmentForResult(opener, AddMemberFragment.class, bundle, 7, false);
        Intent started = shadowOf(opener).getNextStartedActivity();
        FragmentContainerActivity host = Robolectric.buildActivity(FragmentContainerActivity.class, started).setup().get();
        AddMemberFragment picker = (AddMemberFragment) host.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        TestSession.await(() -> picker.dataLoaded);

        assertEquals("Bo", picker.groupPersons.get(0).getName());
        ExpandableListView list = picker.personList;
        list.expandGroup(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        int row = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        View item = list.getChildAt(row - list.getFirstVisiblePosition());
        list.performItemClick(item, row, list.getItemIdAtPosition(row));
        picker.confirmButton.performClick();
        return host;
    }

    /** From a group's "add member": in the phone book, a contact whose phone is a user's shows as that user. */
    @Test
    public void phoneBookContactOfAUserShowsAsTheUser() throws Exception {
        StandinServer.store().table("accounts").insert(Json.obj("puid", "5", "uid", "5", "name", "Li Mei", "phone", "13800000131"));
        MatrixCursor book = new MatrixCursor(new String[]{Data.CONTACT_ID, Data.MIMETYPE, Data.DATA1});
        book.addRow(new Object[]{"1", StructuredName.CONTENT_ITEM_TYPE, "Mom"});
        book.addRow(new Object[]{"1", Phone.CONTENT_ITEM_TYPE, "138 0000 0131"});
        book.addRow(new Object[]{"2", StructuredName.CONTENT_ITEM_TYPE, "Plumber"});
        book.addRow(new Object[]{"2", Phone.CONTENT_ITEM_TYPE, "13900000000"});
        PhoneBook.rows = book;
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new PhoneBook());

        Bundle args = new Bundle();
        args.putInt("from", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupAddMemberActivity.class).putExtra("args", args);
        GroupAddMemberActivity group = Robolectric.buildActivity(GroupAddMemberActivity.class, intent).setup().get();
        group.findViewById(R.id.addPhoneMember).performClick();
        SystemContactsActivity contacts = Robolectric.buildActivity(SystemContactsActivity.class,
                shadowOf(group).getNextStartedActivity()).setup().get();
        awaitShown(contacts, "Li Mei");
        awaitShown(contacts, "Plumber");
        assertFalse(shownTexts(contacts).contains("Mom"));
    }

    /** The phone's contacts as the contacts provider gives them. */
    public static class PhoneBook extends ContentProvider {
        static Cursor rows;

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) { return rows; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
