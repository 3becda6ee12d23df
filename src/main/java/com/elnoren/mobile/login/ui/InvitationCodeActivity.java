package com.elnoren.mobile.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;
import app.user.detail.InviteCodeFragment;

/**
 * 邀请码: enter an invitation code of a unit (InviteCodeFragment); the extras (fromWhere, accountType, mustBindHome) are its arguments.
 */
public class InvitationCodeActivity extends BaseActivity {

    public InviteCodeFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.container);
        if (existing instanceof InviteCodeFragment) {
            fragment = (InviteCodeFragment) existing;
        } else {
            fragment = new InviteCodeFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    /** The screens the fragment starts from this activity answer here; they go on to it. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
