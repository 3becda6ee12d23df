package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;

/**
 * The notices of one folder (folderId, folderUuid, folderName): NoticeListFragment, the intent's extras as its arguments.
 */
public class NoticeListFolderActivity extends SwipeBackFragmentContainerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", notice.folder.edit.NoticeListFragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}
