package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import app.lifecycle.BaseActivity;
import app.note.detail2.NoteBookSelectorFragment;

/**
 * Picks a notebook (for a note to go into): hosts NoteBookSelectorFragment with the intent extras as its arguments.
 */
public class NoteBookSelectorActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle == null) {
            NoteBookSelectorFragment fragment = new NoteBookSelectorFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitAllowingStateLoss();
        }
    }
}
