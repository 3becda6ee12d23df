/*
 * Hosts JoinGroupFragment, created without arguments, in the shared single-fragment layout,
 * replacing whatever the container holds whenever the activity is created.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.base.BaseActivity2;
import app.study.mobile.group.ui.JoinGroupFragment;

public class JoinGroupActivity extends BaseActivity2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        JoinGroupFragment joinGroupFragment = JoinGroupFragment.newInstance((Bundle) null);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContainer,joinGroupFragment)
                .commit();
    }
}
