package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;

/**
 * The notices waiting to be sent: NoticeToBeSentFragment.
 */
public class NoticeToBeSendActivity extends SwipeBackFragmentContainerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", notice.folder.edit.NoticeToBeSentFragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}
