/*
 * Hosts the contacts home screen: sets the container layout and adds ContactFragment only on first
 * creation, since after recreation the fragment manager restores the fragment it already holds.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;

import com.elnoren.study.contacts.R;

import app.base.SwipeBackPlainActivity;
import app.contacts.select.ContactFragment;

/**
 * 通讯录主页
 */
public class ContactsActivity extends SwipeBackPlainActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer, ContactFragment.newInstance()).commit();
        }
    }
}
