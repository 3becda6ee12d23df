/*
 * Hosts a GroupSelectorFragment built from the intent extras and gives every back press to it.
 */
package com.elnoren.mobile.group.branch;

import android.os.Bundle;

import app.lifecycle.BaseActivity;
import app.group.select.GroupSelectorFragment;
import com.elnoren.mobile.R;

public class GroupSelectorActivity extends BaseActivity {
    public GroupSelectorFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        // Reuses a fragment restored after recreation instead of adding a duplicate.
        fragment = (GroupSelectorFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
        if (fragment == null) {
            fragment = GroupSelectorFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called here, so whether back closes the screen is left
        // entirely to the fragment.
        fragment.onBackPressed();
    }
}
