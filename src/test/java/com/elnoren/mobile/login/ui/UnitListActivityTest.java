package com.elnoren.mobile.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.personalInfo.UnitItem;
import com.elnoren.study.account.AccountManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Map;

import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * Unit binding: the delete record of "my units" lists the units removed from the account;
 * one taken back returns to the list, and the list asks its caller to refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitListActivityTest {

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
        StandinServer.store().clear();
        TestSession.initAccounts();
        TestSession.signIn("13800000008");
    }

    @Test
    public void aRemovedUnitIsTakenBack() throws Exception {
        String me = AccountManager.getInstance().getAccount().getPuid();
        StandinServer.store().table("units").insert(Json.obj("puid", me, "fid", 3001, "uname", "20240001",
                "unitname", "North School", "removed", 0));
        Map<String, Object> south = StandinServer.store().table("units").insert(Json.obj("puid", me, "fid", 3002,
                "uname", "t02", "unitname", "South School", "removed", 1));
        UnitItem north = new UnitItem();
        north.setFid(3001);
        north.setUnitname("North School");
        ArrayList<UnitItem> mine = new ArrayList<>();
        mine.add(north);
        UnitListActivity list = Robolectric.buildActivity(UnitListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UnitListActivity.class).putExtra("unitList", mine)).setup().get();

        list.toolbar.getRightAction().performClick();
        ShadowActivity.IntentForResult toRecord = shadowOf(list).getNextStartedActivityForResult();
        DelUnitsActivity record = Robolectric.buildActivity(DelUnitsActivity.class, toRecord.intent).setup().get();
        await(() -> !record.units.isEmpty());
        assertEquals("South School", record.units.get(0).getUnitname());

        RecyclerView rows = record.findViewById(R.id.rvUnit);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(0).performClick();
        await(() -> record.units.isEmpty());
        assertEquals(0, StandinServer.store().table("units").get(south.get("id")).get("removed"));

        record.finish();
        shadowOf(list).receiveResult(toRecord.intent, shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
        assertEquals(2, list.units.size());
        assertEquals("South School", list.units.get(1).getUnitname());

        list.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(shadowOf(list).getResultIntent().getBooleanExtra("isRefresh", false));
    }
}
