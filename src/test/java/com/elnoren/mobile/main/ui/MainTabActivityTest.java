package com.elnoren.mobile.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elnoren.study.account.AccountManager;
import com.fanzhou.widget.FragmentTabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.core.account.login.AccountNavigator;
import app.core.account.login.AccountStorage;
import app.lifecycle.AppInfo2;
import app.lifecycle.AppManager;

/** The hub: one tab per tab fragment in the program; without a signed-in account the login page opens over it. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    private static final String[][] TABS = {
            {MainTabActivity.TAB_HOME, "com.elnoren.mobile.resource.home.HomeFragment"},
            {MainTabActivity.TAB_MESSAGE, "app.chat.adapter.MessageTabFragment"},
            {MainTabActivity.TAB_NOTE, "app.note.detail2.HomeTabFragment"},
            {MainTabActivity.TAB_GROUP, "app.group.GroupTabFragment"},
            {MainTabActivity.TAB_MINE, "app.course.list.SearchTabFragment"},
    };

    private final List<String> opened = new ArrayList<>();

    @Before
    public void signedOut() {
        // as AppApplication.onCreate does before the first screen
        AppManager.initialize(RuntimeEnvironment.getApplication(), new AppInfo2.Builder().build());
        AccountManager.INSTANCE = null;
        AccountManager.init(RuntimeEnvironment.application, new AccountNavigator() {
            public Intent createIntent() { return new Intent("login"); }
            public void navigate() { opened.add("login"); }
            public void openLoginPage() { opened.add("login"); }
            public void openUrl(String url) { }
            public void openUrl(String url, int type) { }
            public void openUrl(String title, String url) { }
        });
    }

    private static List<String> tabsInProgram() {
        List<String> tags = new ArrayList<>();
        for (String[] tab : TABS) {
            try {
                Class.forName(tab[1]);
                tags.add(tab[0]);
            } catch (ClassNotFoundException e) {
                // that tab's part is not in the program yet
            }
        }
        return tags;
    }

    @Test
    public void hubShowsItsTabsAndAsksForLogin() {
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity hub = controller.get();
        FragmentTabHost host = hub.findViewById(android.R.id.tabhost);
        List<String> expected = tabsInProgram();

        // Robolectric's TabHost shadow keeps the added tab specs itself (its TabWidget gets no indicator views)
        for (String[] tab : TABS) {
            assertEquals(tab[0], expected.contains(tab[0]), shadowOf(host).getSpecByTag(tab[0]) != null);
        }
        assertEquals(expected.isEmpty() ? "" : expected.get(0), hub.getCurrentTabTag());
        assertTrue(MainTabActivity.isActivityRunning());
        assertEquals("[login]", opened.toString());

        controller.pause().stop().destroy();
        assertFalse(MainTabActivity.isActivityRunning());
    }

    @Test
    public void switchToMineTabExtraSelectsTheMeTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)
                .putExtra(MainTabActivity.EXTRA_SWITCH_TO_MINE_TAB, true);
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class, intent).setup();

        assertEquals(MainTabActivity.TAB_MINE, controller.get().getCurrentTabTag());
        controller.pause().stop().destroy();
    }

    @Test
    public void signedInHubOpensNoLogin() {
        AccountStorage.saveAccount(RuntimeEnvironment.application, "{\"uid\":\"7\",\"puid\":\"77\"}");
        AccountStorage.savePuid(RuntimeEnvironment.application, "77");

        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();

        assertTrue(opened.isEmpty());
        controller.pause().stop().destroy();
    }
}
