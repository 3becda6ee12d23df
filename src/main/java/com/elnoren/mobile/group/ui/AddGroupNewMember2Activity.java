package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

import app.contacts.select.AddMemberFragment;

/**
 * The new-member picker (people and departments) as a screen of its own: AddMemberFragment with
 * the caller's extras; the picked members come back as the activity result.
 */
public class AddGroupNewMember2Activity extends FragmentContainerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", AddMemberFragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}
