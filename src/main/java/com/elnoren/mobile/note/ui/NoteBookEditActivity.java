package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import app.lifecycle.BaseActivity;
import app.note.detail2.NoteEditFragment;

/**
 * Creates or edits a notebook: hosts NoteEditFragment with the intent extras as its arguments (noteBook, pNoteBook).
 */
public class NoteBookEditActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle == null) {
            NoteEditFragment fragment = new NoteEditFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitAllowingStateLoss();
        }
    }
}
