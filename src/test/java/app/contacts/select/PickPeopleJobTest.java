package app.contacts.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.elnoren.study.contacts.ContactPersonInfo;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.base.AppContext;
import app.base2.Codes;
import app.cache.attention.SelectedAttentionCache;
import app.contacts.dao.ContactPersonInfoDao;
import app.lifecycle.FragmentLauncher;
import standin.TestSession;
import standin.server.StandinServer;

/**
 * J25: the people picker as the cloud-disk share screen opens it (AddMemberFragment, persons only) lists the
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
        ContactPersonInfo bo = new ContactPersonInfo();
        bo.setUid("2");
        bo.setPuid("2");
        bo.setName("Bo");
        bo.setCata(2);
        ContactPersonInfoDao.getInstance(RuntimeEnvironment.getApplication()).saveContact(bo);

        FragmentActivity opener = Robolectric.buildActivity(FragmentActivity.class).setup().get();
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

        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        List<ContactPersonInfo> picked = SelectedAttentionCache.loadCache(true);
        assertEquals(1, picked.size());
        assertEquals("Bo", picked.get(0).getName());
    }
}
