/*
 * Hosts a single ShareNoteListFragment in the fra_main container and passes the launching intent's
 * extras through as the fragment's arguments.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;
import app.note.detail2.ShareNoteListFragment;

public class ShareNoteListActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_share_note_list);
        injectViews();
        Bundle args = getIntent().getExtras();
        // A non-null saved state means the fragment manager restores the earlier fragment itself,
        // so adding another here would stack a duplicate.
        if (bundle != null) {
            return;
        }
        ShareNoteListFragment fragment = new ShareNoteListFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fra_main, fragment).commitAllowingStateLoss();
    }

    private void injectViews() {

    }

    @Override
    public void onClick(View v) {

    }
}
