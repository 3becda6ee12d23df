/*
 * Shows the notice drafts by putting the NoticeDraftFragment class name in the intent's "fragment"
 * extra before super.onCreate runs, so the extra is present when the container base starts.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;

/**
 * The notice drafts (courseId, from): NoticeDraftFragment.
 */
public class NoticeDraftListActivity extends SwipeBackFragmentContainerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", notice.folder.edit.NoticeDraftFragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}
