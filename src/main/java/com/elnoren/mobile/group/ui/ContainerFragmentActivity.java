/*
 * Hosts one fragment whose class name comes from the "class" intent extra, with the optional
 * "data" bundle as its arguments. On recreation the fragment already in the container is kept, and
 * no new one is made. Back presses go first to a fragment that implements BackPressHandler and can
 * go back. Any failure to load or create the class is printed, and the container stays empty.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;

import app.core.frame.BackPressHandler;
import app.core.mobile.group.ui.GroupBaseActivity;

public class ContainerFragmentActivity extends GroupBaseActivity {
    public Fragment fragment;

    @Override
    public void onBackPressed() {
        if (fragment instanceof BackPressHandler) {
            // The fragment handles the back press only while canGoBack is true; otherwise the
            // activity's normal back handling runs.
            if (((BackPressHandler) fragment).canGoBack()) {
                ((BackPressHandler) fragment).onBackPressed();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        // After recreation the fragment manager has already restored the fragment, so it is reused
        // here.
        fragment = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (fragment != null) {
            return;
        }
        String clazz = getIntent().getStringExtra("class");
        try {
            Class fragmentClass = Class.forName(clazz);
            fragment = (Fragment) fragmentClass.newInstance();
            Bundle bundle = getIntent().getBundleExtra("data");
            if (bundle != null) {
                fragment.setArguments(bundle);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
