package com.elnoren.mobile.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import app.user.hisactives.UserHisActivesFragment;
import roboguice.RoboGuice;
import standin.TestSession;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * An avatar in a list opens the person's page (UserInfoActivity.startUserInfoWithPuid, as the
 * lesson member list does): their profile comes from the server and the page lists the rows about
 * him with his figures; a person the server doesn't know leaves its reason on the page.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FragmentActivity list;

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
        RoboGuice.setUseAnnotationDatabases(false); // as at the app's start
        TestSession.initAccounts();
        list = TestSession.signIn("13800000005");
    }

    @Test
    public void avatarOpensThePersonsPageWithHisFigures() throws Exception {
        String me = AccountManager.getInstance().getAccount().getPuid();
        StandinServer.store().table("accounts").insert(Json.obj("puid", 5002, "uid", 5002, "name", "Wang Fang",
                "uname", "wangfang", "sex", 1));
        StandinServer.store().table("userStats").insert(Json.obj("puid", "5002", "noteCount", 12, "readDuration", 135));
        StandinServer.store().table("follows").insert(Json.obj("puid", "5002", "followedPuid", me));

        UserInfoActivity.startUserInfoWithPuid(list, "", "5002");
        Intent intent = shadowOf(list).getNextStartedActivity();
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        await(() -> hisPage(screen) != null && !"".equals(row(hisPage(screen), UserHisActivesFragment.HIS_NOTE).get("count")));

        UserHisActivesFragment page = hisPage(screen);
        assertNotNull(page);
        assertEquals("Wang Fang", page.userProfile.getName());
        assertEquals(app.getString(R.string.something_xuexitong_hisActions), row(page, UserHisActivesFragment.HIS_NOTE).get("name"));
        assertEquals("12", row(page, UserHisActivesFragment.HIS_NOTE).get("count"));
        assertEquals("1", row(page, UserHisActivesFragment.MY_ATTENT).get("count"));
        assertEquals("2" + app.getString(R.string.persioninfo_userflower_hour) + " 15"
                + app.getString(R.string.persioninfo_userflower_min), row(page, UserHisActivesFragment.READ_TIME).get("count"));

        RecyclerView rows = page.recyclerView;
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        TextView firstLabel = rows.getChildAt(0).findViewById(R.id.tvLabelName);
        assertEquals(app.getString(R.string.something_xuexitong_hisownsubjects), firstLabel.getText().toString());
    }

    @Test
    public void anUnknownPersonShowsTheServersReason() throws Exception {
        UserInfoActivity.startUserInfoWithPuid(list, "", "9999");
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        TextView message = screen.infoFragment.messageView;
        await(() -> !app.getString(R.string.user_detail_loading).equals(message.getText().toString()));

        assertEquals("用户不存在", message.getText().toString());
        assertNull(hisPage(screen));
        assertNull(screen.infoFragment.buildResultIntent());
    }

    private static UserHisActivesFragment hisPage(UserInfoActivity screen) {
        return screen.infoFragment.isAdded()
                ? (UserHisActivesFragment) screen.infoFragment.getChildFragmentManager().findFragmentById(R.id.container)
                : null;
    }

    private static HashMap<String, Object> row(UserHisActivesFragment page, String tag) {
        for (HashMap<String, Object> item : page.itemList) {
            if (tag.equals(item.get("tag"))) {
                return item;
            }
        }
        return null;
    }
}
