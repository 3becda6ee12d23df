/*
 * Reuses the generic fragment container to show PersonSelectFragment, writing its class name into
 * the fragment extra before super.onCreate so the container's setup can read it.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

import app.study.social.contacts.select.PersonSelectFragment;

/**
 * 选择一个人界面
 */
public class SystemContactsActivity extends FragmentContainerActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        String fragName = PersonSelectFragment.class.getName();
        getIntent().putExtra("fragment", fragName);
        super.onCreate(savedInstanceState);
    }
}
