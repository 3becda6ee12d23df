package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import app.lifecycle.BaseActivity;
import app.note.detail2.MoveNoteFolderFragment;

/**
 * Moves notes or notebooks to a folder: hosts MoveNoteFolderFragment with the intent extras as its
 * arguments (selNote, selNoteList, selNoteBook, selNoteBookList, pNoteBook).
 */
public class MoveFolderActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle == null) {
            MoveNoteFolderFragment fragment = new MoveNoteFolderFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitAllowingStateLoss();
        }
    }
}
