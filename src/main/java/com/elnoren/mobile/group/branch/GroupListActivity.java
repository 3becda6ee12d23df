/*
 * Hosts a GroupListFragment in the shared container, giving it the intent extras, or an empty
 * bundle when there are none, as arguments, and lets the fragment handle back presses first.
 */
package com.elnoren.mobile.group.branch;

import android.os.Bundle;

import app.lifecycle.BaseActivity;
import com.elnoren.mobile.R;

public class GroupListActivity extends BaseActivity {
    public GroupListFragment listFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        Bundle args = getIntent().getExtras();
        if (args == null) {
            args = new Bundle();
        }
        // After recreation the fragment manager has already restored the fragment, so it is reused
        // rather than added a second time.
        listFragment = (GroupListFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
        if (listFragment == null) {
            listFragment = GroupListFragment.newInstance(args);
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer, listFragment).commit();
        }
    }


    @Override
    public void onBackPressed() {
        // A true return means the fragment consumed the back press, so the activity stays open.
        boolean lock = listFragment.onBackPressed();
        if (lock) return;
        super.onBackPressed();
    }
}
