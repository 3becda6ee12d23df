package com.elnoren.mobile.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.widget.FragmentTabHost;

import app.lifecycle.BaseActivity;

/**
 * The hub: one tab each for home, messages, notes, groups and me. A tab is shown when its
 * fragment class is part of the program. Started again with CLEAR_TOP and SINGLE_TOP, the running
 * hub comes back; the extra "switchToMineTab" selects the Me tab.
 */
public class MainTabActivity extends BaseActivity {

    public static final String TAB_HOME = "tabHome";
    public static final String TAB_MESSAGE = "tabMessage";
    public static final String TAB_NOTE = "tabNote";
    public static final String TAB_GROUP = "tabGroup";
    public static final String TAB_MINE = "tabMine";
    public static final String EXTRA_SWITCH_TO_MINE_TAB = "switchToMineTab";

    /** tag, fragment class, label */
    private static final Object[][] TABS = {
            {TAB_HOME, "com.elnoren.mobile.resource.home.HomeFragment", R.string.main_tab_home},
            {TAB_MESSAGE, "app.chat.adapter.MessageTabFragment", R.string.main_tab_message},
            {TAB_NOTE, "app.note.detail2.HomeTabFragment", R.string.main_tab_note},
            {TAB_GROUP, "app.group.GroupTabFragment", R.string.main_tab_group},
            {TAB_MINE, "app.course.list.SearchTabFragment", R.string.main_tab_mine},
    };

    private static int runningCount;

    private FragmentTabHost tabHost;
    private Integer statusBarColor;

    public static boolean isActivityRunning() {
        return runningCount > 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        runningCount++;
        tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        for (Object[] tab : TABS) {
            Class<? extends Fragment> fragmentClass = tabClass((String) tab[1]);
            if (fragmentClass != null) {
                String tag = (String) tab[0];
                tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString((Integer) tab[2])), fragmentClass, null);
            }
        }
        handleIntent(getIntent());
        // Without a signed-in account the login page opens over the hub.
        AccountManager.getInstance().goToLoginIfNeeded();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Fragment> tabClass(String name) {
        try {
            Class<?> c = Class.forName(name);
            return Fragment.class.isAssignableFrom(c) ? (Class<? extends Fragment>) c : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent != null && intent.getBooleanExtra(EXTRA_SWITCH_TO_MINE_TAB, false)) {
            tabHost.setCurrentTabByTag(TAB_MINE);
        }
    }

    /** The tag of the tab that shows, such as "tabMessage"; "" before there is one. */
    public String getCurrentTabTag() {
        String tag = tabHost == null ? null : tabHost.getCurrentTabTag();
        return tag == null ? "" : tag;
    }

    /** The status bar takes this colour (the home page's toolbar colour). */
    public void setDefaultStatusBarColor(int color) {
        statusBarColor = color;
        setStatusBarColor();
    }

    @Override
    protected int getBaseStatusBarColor() {
        return statusBarColor != null ? statusBarColor : super.getBaseStatusBarColor();
    }

    /** Back first leaves the pages opened inside the current tab. */
    @Override
    public void onBackPressed() {
        Fragment current = tabHost.getCurrentFragment();
        if (current != null && current.isAdded()) {
            FragmentManager children = current.getChildFragmentManager();
            if (children.getBackStackEntryCount() > 1) {
                children.popBackStack();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        runningCount--;
        super.onDestroy();
    }
}
