package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;

/**
 * The notice list (inbox, sent notices with isSendNotice, a course's notices with courseId...): NoticeListFragment, the intent's extras as its arguments.
 */
public class NoticeListActivity extends SwipeBackFragmentContainerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", notice.folder.edit.NoticeListFragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}
