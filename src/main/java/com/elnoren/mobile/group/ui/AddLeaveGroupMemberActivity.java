package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

import app.contacts.select.AddMemberFragment;

/**
 * The department picker of the web pages' contact chooser: AddMemberFragment in its
 * choose-departments mode (pick mode 5); the picked departments come back as "selectedDeptItems".
 */
public class AddLeaveGroupMemberActivity extends FragmentContainerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", AddMemberFragment.class.getName());
        getIntent().putExtra("fromNote", 5);
        super.onCreate(savedInstanceState);
    }
}
