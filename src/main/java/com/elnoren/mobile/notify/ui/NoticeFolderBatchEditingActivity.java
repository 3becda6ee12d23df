package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;

/**
 * Edits several folders and notices of the list at once (delete, move): NoticeFolderEditFragment.
 */
public class NoticeFolderBatchEditingActivity extends SwipeBackFragmentContainerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", notice.folder.edit.NoticeFolderEditFragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}
