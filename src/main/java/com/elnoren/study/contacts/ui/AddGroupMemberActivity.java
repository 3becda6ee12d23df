/*
 * Hosts a contact-selection fragment in a single-container layout and passes it the launching
 * intent's extras with two display flags turned on. The fragment is added only on a fresh start.
 * If the container already holds a fragment, as after recreation, that one is kept and no
 * duplicate is added.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.elnoren.study.contacts.R;

import app.contacts.select.ContactSelectFragment2;
import app.lifecycle.BaseActivity;
import app.net.http2.StatusBarUtil;

public class AddGroupMemberActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.apply(this);
        setContentView(R.layout.activity_common_for_fragment);
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(R.id.ll_parent) != null) {
            return;
        }
        Fragment contractListFragment = new ContactSelectFragment2();
        // getExtras() is null when started without extras, so an empty bundle is used then.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        // These two puts overwrite any values the caller passed under the same keys.
        extras.putBoolean("showDeptList",true);
        extras.putBoolean("showSearchHeader",true);
        contractListFragment.setArguments(extras);
        fm.beginTransaction().add(R.id.ll_parent, contractListFragment).commit();
    }

}
