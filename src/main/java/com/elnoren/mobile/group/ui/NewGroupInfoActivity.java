package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;
import topic.body.GroupProfileFragment;

/**
 * The profile of a group just created (CreateNewGroupActivity): a GroupProfileFragment with the
 * "data" bundle (groupInfo, deptId, newGroup_flag 1) as its arguments.
 */
public class NewGroupInfoActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        GroupProfileFragment fragment = GroupProfileFragment.newInstance(getIntent().getBundleExtra("data"));
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commit();
    }
}
