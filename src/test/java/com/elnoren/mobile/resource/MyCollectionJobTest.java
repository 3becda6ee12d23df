package com.elnoren.mobile.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.course.list.CollectionManager;
import app.course.list.ResourceListFragment;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * J46: "my collection" from the Me tab lists the account's collected folders and resources at its root, the
 * resources of a folder inside it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signedIn() {
        StandinServer.store().clear();
        Account account = new Account();
        account.setUid("9");
        account.setPuid("9");
        AccountManager.getInstance().completeLogin(account);
        CollectionManager.getInstance(RuntimeEnvironment.getApplication()).clearCache(RuntimeEnvironment.getApplication());
    }

    private static void collected(String cataid, String key, long cfid, Object content) {
        StandinServer.store().table("subscriptions").insert(Json.obj("uid", "9", "cataid", cataid, "key", key,
                "cfid", cfid, "content", content));
    }

    @Test
    public void theCollectionShowsTheServersFoldersAndResources() throws Exception {
        collected("100000017", "501", -1, Json.obj("folderName", "Books", "cfid", 501));
        collected("100000001", "r1", 501, Json.obj("name", "A book"));
        collected("100000008", "r2", -1, Json.obj("name", "A map"));

        Bundle args = new Bundle();  // as PersonCenterFragment opens it
        args.putBoolean("isShowBackBtn", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceActivity.class).putExtra("args", args);
        ResourceActivity screen = Robolectric.buildActivity(ResourceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ResourceListFragment list = (ResourceListFragment) screen.resourceFragment.getChildFragmentManager().getFragments().get(0);
        await(() -> list.displayResources.size() == 2);

        List<String> keys = new ArrayList<>();
        for (Resource resource : list.displayResources) {
            keys.add(resource.getKey());
        }
        assertTrue(keys.toString(), keys.contains("501") && keys.contains("r2"));
        Resource folder = list.displayResources.get(keys.indexOf("501"));
        assertEquals("r1", folder.getSubResource().get(0).getKey());
        assertEquals("[]", StandinServer.get().misses().toString());
    }
}
