package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;

/**
 * A new notice folder, or the folder "noticeFolder" renamed: NoticeFolderEditFragment2, the intent's extras as its
 * arguments; the folder comes back under "folders".
 */
public class NoticeListFolderActivity extends SwipeBackFragmentContainerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", notice.folder.edit.NoticeFolderEditFragment2.class.getName());
        super.onCreate(savedInstanceState);
    }
}
