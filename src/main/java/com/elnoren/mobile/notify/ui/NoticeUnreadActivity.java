package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;

/**
 * Who has not read a notice yet (read false; the notice in TempDataCache "notice"): NoticeReadersFragment2.
 */
public class NoticeUnreadActivity extends SwipeBackFragmentContainerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", notice.folder.edit.NoticeReadersFragment2.class.getName());
        super.onCreate(savedInstanceState);
    }
}
