/*
 * Hosts OpenedNoteListFragment in this layout and passes the activity's intent extras to it as the
 * fragment's arguments.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;
import app.note.detail2.OpenedNoteListFragment;

public class ShareCommonLogListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_commonlog_list);
        Bundle argsBundle = getIntent().getExtras();
        // When recreated, the fragment manager restores the earlier fragment, so adding another
        // one would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }

        Fragment fragment = new OpenedNoteListFragment();
        fragment.setArguments(argsBundle);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fra_main, fragment)
                .commitAllowingStateLoss();
    }

}
