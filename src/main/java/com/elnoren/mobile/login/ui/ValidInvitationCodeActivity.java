package com.elnoren.mobile.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;
import app.user.detail.VerifyInviteFragment;

/**
 * Verifies the account at the unit that an invitation code leads to (VerifyInviteFragment); the extras (accountType, unitInfo, inviteCode) are its arguments.
 */
public class ValidInvitationCodeActivity extends BaseActivity {

    public VerifyInviteFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.container);
        if (existing instanceof VerifyInviteFragment) {
            fragment = (VerifyInviteFragment) existing;
        } else {
            fragment = new VerifyInviteFragment();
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
