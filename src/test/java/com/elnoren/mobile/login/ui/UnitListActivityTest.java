package com.elnoren.mobile.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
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
import java.util.concurrent.Callable;

import app.account.login.LoginListener;
import app.core.account.login.AccountNavigator;
import app.lifecycle.AppInfo2;
import app.lifecycle.AppManager;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * J04, unit binding: the delete record of "my units" lists the units removed from the account;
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
        AppManager.initialize(RuntimeEnvironment.getApplication(), new AppInfo2.Builder().build());
        AccountManager.INSTANCE = null;
        AccountManager.init(RuntimeEnvironment.getApplication(), new AccountNavigator() {
            public Intent createIntent() { return new Intent("login"); }
            public void navigate() { }
            public void openLoginPage() { }
            public void openUrl(String url) { }
            public void openUrl(String url, int type) { }
            public void openUrl(String title, String url) { }
        }, () -> "5.0");
        final boolean[] done = {false};
        AccountManager.getInstance().loginMisavio(Robolectric.buildActivity(FragmentActivity.class).setup().get(),
                "13800000008", "secret", null, new LoginListener() {
                    public void onComplete() { done[0] = true; }
                    public void onCancel() { }
                    public void onError(String info) { done[0] = true; }
                    public void onNotice(String info) { }
                    public void onRedirect(String from, String to) { }
                });
        await(() -> done[0]);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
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
