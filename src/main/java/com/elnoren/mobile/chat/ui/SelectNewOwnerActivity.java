package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

import app.base2.Codes;
import app.chat.adapter.GroupMemberSelectFragment;

/**
 * Picks the new owner of a group chat (extra "imGroupName"): the group's member list in its
 * new-owner mode (CODE_41), where a tap asks for confirmation and hands the group over; the
 * screen then finishes with RESULT_OK.
 */
public class SelectNewOwnerActivity extends FragmentContainerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", GroupMemberSelectFragment.class.getName());
        getIntent().putExtra(Codes.EXTRA_FROM, Codes.CODE_41);
        super.onCreate(savedInstanceState);
    }
}
