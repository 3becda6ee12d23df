/*
 * Hosts one ResourceFragment in fl_container and gives it the first chance to handle the back key.
 * After recreation the fragment is taken from the fragment manager, and a new one built from the
 * intent extras is added only when none exists, which avoids stacking a duplicate. A checker
 * registered with StatusBarHelper reports the fragment's canGoBack state.
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;
import com.umeng.analytics.MobclickAgent;

import app.lifecycle.BaseActivity;
import app.main.core.lifecycle.helper.AddedChecker;
import app.web.toolbar.StatusBarHelper;
import app.course.list.ResourceFragment;

/**
 * 按下返回键时先交给资源页面处理
 */
public class ResourceActivity extends BaseActivity {
    public ResourceFragment resourceFragment;


    /**
     * check reads resourceFragment, which onCreate assigns only after registering this checker.
     */
    public AddedChecker backHandler = new AddedChecker() {
        @Override
        public boolean check() {
            return resourceFragment.canGoBack();
        }
    };

    @Override
    public void onBackPressed() {
        // A true result means the fragment consumed the press; otherwise the default activity back
        // behaviour runs.
        if (resourceFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Logged on every onCreate, including recreation after a configuration change.
        MobclickAgent.onEvent(this, "openCollectList");
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_resource );
        StatusBarHelper.with(this).addChecker(backHandler);
        resourceFragment = (ResourceFragment) getSupportFragmentManager().findFragmentById( R.id.fl_container );
        // A non-null result means the fragment was restored with the activity's saved state and is
        // already attached.
        if (resourceFragment == null) {
            resourceFragment = ResourceFragment.newInstance(  getIntent().getExtras() );
            getSupportFragmentManager().beginTransaction().add( R.id.fl_container, resourceFragment ).commit();
        }
    }
}
