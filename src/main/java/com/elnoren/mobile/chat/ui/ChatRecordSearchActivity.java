/*
 * Runs a chat-record search screen built from two fragments that share one container: a search
 * panel and a results fragment. Only one is visible at a time, depending on whether the keyword is
 * blank. setupFragments either reattaches the fragments the fragment manager restored under the
 * tags "content" and "panel", or it creates both and passes them the intent extras.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;

import app.chat.adapter.ChatSearchPanelFragment;
import app.chat.adapter.RecordSearchFragment;
import app.choice.BackHandler;
import app.search.ui.BaseSearchActivity;
import app.net.http2.StringUtils3;

public class ChatRecordSearchActivity extends BaseSearchActivity {
    @Override
    public void setupFragments() {
        // Both tags are looked up first, so a recreated activity reuses its restored fragments
        // rather than adding second copies.
        contentFragment = getSupportFragmentManager().findFragmentByTag("content");
        searchFragment = (ChatSearchPanelFragment) getSupportFragmentManager().findFragmentByTag("panel");
        if (contentFragment != null && searchFragment != null) {
            contentHandler = (BackHandler) contentFragment;
            contentHandler.setHostActivity(this);
            switchFragment(keyword);
            return;
        }
        contentHandler = createSearchFragment();
        Bundle data = getIntent().getExtras();
        // Missing extras become an empty Bundle, so searchType can still be put into it for the
        // panel.
        if (data == null) {
            data = new Bundle();
        }
        if (null != contentHandler) {
            contentHandler.setHostActivity(this);
            contentFragment = (Fragment) contentHandler;
            contentFragment.setArguments(data);
        }
        getSupportFragmentManager().beginTransaction().add(R.id.container, contentFragment, "content").commit();
        searchFragment = new ChatSearchPanelFragment();
        data.putInt("searchType", searchType);
        searchFragment.setArguments(data);
        getSupportFragmentManager().beginTransaction().add(R.id.container, searchFragment, "panel").commit();
        switchFragment(keyword);
    }

    @Override
    public BackHandler createSearchFragment() {
        return new RecordSearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTitleBarVisible(false);
        // Assigned before super.onCreate, so it is already set while that call runs.
        searchType = 36;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void switchFragment(String keyword) {
        // A blank keyword shows the panel and hides the results; a non-blank keyword does the
        // reverse.
        Fragment showFragment = StringUtils3.isBlank(keyword) ? searchFragment : contentFragment;
        Fragment hideFragment = StringUtils3.isBlank(keyword) ? contentFragment : searchFragment;
        getSupportFragmentManager().beginTransaction().hide(hideFragment).commit();
        getSupportFragmentManager().beginTransaction().show(showFragment).commit();
    }

    public ChatSearchPanelFragment searchFragment;
}
