/*
 * Shows one fragment chosen at run time. onCreate reads a class name from the "fragment" intent
 * extra and creates that class by reflection. It passes the whole intent extras bundle to the
 * fragment as its arguments and adds it to the window's content view.
 */
package com.elnoren.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import app.base.BaseActivity2;

public class FragmentContainerActivity extends BaseActivity2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a content view there is nowhere to attach the fragment, so the activity closes
        // itself.
        if (findViewById(Window.ID_ANDROID_CONTENT) == null) {
            finish();
            return;
        }
        // A recreated activity already has its fragment back from the saved state.
        if (savedInstanceState != null && getSupportFragmentManager().findFragmentById(Window.ID_ANDROID_CONTENT) != null) {
            return;
        }
        final String fragmentClass = getIntent().getStringExtra("fragment");
        final Class<?> forName;
        try {
            // Any failure here is only printed and leaves the activity empty: a null or unknown
            // class name, a class without an accessible no-argument constructor, or a class that
            // is not a Fragment.
            forName = Class.forName(fragmentClass);
            final Fragment fragment = (Fragment)forName.newInstance();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(Window.ID_ANDROID_CONTENT, fragment).commitAllowingStateLoss();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
