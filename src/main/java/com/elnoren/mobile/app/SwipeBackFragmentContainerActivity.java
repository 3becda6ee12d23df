/*
 * Like FragmentContainerActivity, it hosts a fragment built by reflection from the fragment extra
 * and routes back presses to it first. It also sets a StatusBarHelper checker that always answers
 * true, and it exposes swipeBackCallback, which reports whether the fragment can go back.
 */
package com.elnoren.mobile.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.fanzhou.R;

import app.lifecycle.BaseActivity;
import app.main.core.lifecycle.helper.AddedChecker;
import app.web.toolbar.StatusBarHelper;
import app.base.BaseFragment;

@Deprecated
public class SwipeBackFragmentContainerActivity extends BaseActivity {

    public Fragment contentFragment;

    @Override
    public void onBackPressed() {
        if (contentFragment instanceof BaseFragment) {
            if (((BaseFragment) contentFragment).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * True only for a BaseFragment whose canGoBack is true; any other fragment, or none, gives
     * false.
     */
    public AddedChecker swipeBackCallback = new AddedChecker() {
        @Override
        public boolean check() {
            if (contentFragment instanceof BaseFragment) {
                return ((BaseFragment) contentFragment).canGoBack();
            }
            return false;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_container);
        // The checker always answers true.
        StatusBarHelper.getInstance(this).setChecker(new AddedChecker() {
            @Override
            public boolean check() {
                return true;
            }
        });
        String className = getIntent().getStringExtra("fragment");
        try {
            // Class lookup or instantiation failures, including a missing extra, leave the field
            // null and finish the activity.
            contentFragment = (Fragment) Class.forName(className).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (contentFragment == null) {
            finish();
            return;
        }

        // Looked up on every create; on a first start the container is empty and this is null, so
        // the new fragment is added.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (restored != null) {
            contentFragment = restored;
            return;
        }
        Bundle args = getIntent().getExtras();
        contentFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, contentFragment).commit();
    }
}
