package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;

import app.lifecycle.BaseActivity;
import app.note.detail2.NoteEditorFragment2;

/**
 * Writes a new note or edits one (extras: noteId, noteBook, listAttachment, editMode,
 * isSaveDraft, templateType ...): hosts NoteEditorFragment2 with the intent extras as its
 * arguments. Back goes to the editor first, which saves before it closes the screen.
 */
public class CreateNoteActivity extends BaseActivity {
    public NoteEditorFragment2 editorFragment;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle == null) {
            editorFragment = new NoteEditorFragment2();
            editorFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, editorFragment).commitAllowingStateLoss();
        } else {
            editorFragment = (NoteEditorFragment2) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    public void onBackPressed() {
        if (editorFragment == null || !editorFragment.isAdded() || !editorFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of requests the editor started through this activity go on to the editor; the
        // editor's own requests reach it through the fragment manager.
        if (editorFragment != null && (requestCode & 0xffff0000) == 0) {
            editorFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
