/*
 * Hosts a GroupProfileFragment2 in flContainer, built from the "args" bundle extra. On back, the
 * activity returns RESULT_OK with a "data" bundle that holds the fragment's dataChanged flag and
 * its group.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;
import topic.body.GroupProfileFragment2;

/**
 * 群基本信息页面
 */
public class GroupInfoActivity extends BaseActivity {
    public GroupProfileFragment2 infoFragment;

    @Override
    public void onBackPressed() {
        // finish is called directly instead of super.onBackPressed, so the result set here is
        // delivered. With no fragment, the activity finishes without setting a result.
        if (infoFragment != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("dataChanged", infoFragment.isGroupChanged());
            bundle.putParcelable("group", infoFragment.getGroup());
            intent.putExtra("data", bundle);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        infoFragment = GroupProfileFragment2.newInstance(getIntent().getBundleExtra("args"));
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, infoFragment).commit();
    }
}
