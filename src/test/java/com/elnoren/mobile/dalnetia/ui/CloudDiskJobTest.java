package com.elnoren.mobile.dalnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.thread.DefaultPoolExecutor;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.widget.FragmentTabHost;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import app.course.list.SearchTabFragment;
import app.settings.mode.PersonCenterFragment;
import standin.server.Json;
import standin.server.StandinServer;

/** J48: the cloud disk entry of the Me tab opens the disk (through its ARouter service), which lists the account's files. */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskJobTest {

    private ActivityController<MainTabActivity> hubController;

    @After
    public void closeHub() {
        if (hubController != null) {
            hubController.pause().stop().destroy();  // the hub counts its running instances
        }
    }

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
        Account account = new Account();
        account.setUid("14");
        account.setPuid("14");
        AccountManager.getInstance().completeLogin(account);
        routeIndexAsOnADevice();
    }

    /**
     * On a device ARouter finds its compiled route index by scanning the APK's dex files and keeps the names in its
     * preferences; under Robolectric there are no dex files, so the same names are put there and the index is loaded.
     */
    private static void routeIndexAsOnADevice() throws Exception {
        Set<String> index = new HashSet<>();
        for (String kind : new String[]{"Root", "Providers"}) {
            for (String module : new String[]{"app", "arouterapi"}) {
                index.add("com.alibaba.android.arouter.routes.ARouter$$" + kind + "$$" + module);
            }
        }
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        app.getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE).edit().putStringSet("ROUTER_MAP", index)
                .putString("LAST_VERSION_NAME", installed.versionName).putInt("LAST_VERSION_CODE", installed.versionCode).commit();
        LogisticsCenter.init(RuntimeEnvironment.getApplication(), DefaultPoolExecutor.getInstance());
    }

    @Test
    public void theMeTabOpensTheDiskWithTheAccountsFiles() throws Exception {
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "14", "name", "notes.pdf", "isfile", true,
                "objectId", "obj-1", "suffix", "pdf"));
        StandinServer.store().table("cloudFiles").insert(Json.obj("puid", "15", "name", "other.pdf", "isfile", true));

        hubController = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity hub = hubController.get();
        FragmentTabHost tabs = hub.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag(MainTabActivity.TAB_MINE);
        shadowOf(Looper.getMainLooper()).idle();
        SearchTabFragment mine = (SearchTabFragment) hub.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_MINE);
        PersonCenterFragment me = (PersonCenterFragment) mine.getChildFragmentManager().getFragments().get(0);
        me.dalneTiaLayout.performClick();

        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(CloudCategoryListActivity.class.getName(), next.getComponent().getClassName());
        CloudCategoryListActivity disk = Robolectric.buildActivity(CloudCategoryListActivity.class, next).setup().get();
        await(() -> disk.fileList.size() == 1);
        assertEquals("notes.pdf", disk.fileList.get(0).getName());
        assertEquals("[]", StandinServer.get().misses().toString());
    }
}
