/*
 * Shows one input with a submit button. onClick trims the text, refocuses the field when it is
 * blank, and otherwise asks InviteCodeRepository to recover the code. It then observes the result
 * with this activity as lifecycle owner. Each update toggles the loading view. A reply with result
 * 1 starts InviteCodeManager's fetch and closes the screen; every other outcome ends in a toast.
 */
package com.elnoren.mobile.study.home.invitecode.ui;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.InviteCodeManager;
import com.elnoren.mobile.study.home.InviteCodeResult;

import app.invite.InviteCodeRepository;
import app.lifecycle.BaseActivity;
import app.network.Resource2;
import app.util2.CommonUtils2;
import app.widget.ToastUtils2;
import exception.message.ExceptionMessages;

/**
 * Restores an invitation code that was deleted from the list: the code is submitted for recovery,
 * and the list is fetched again once the server took it back.
 */
public class InviteCodeRestoreActivity extends BaseActivity implements View.OnClickListener {

    public EditText codeInput;
    public View loadingView;

    /**
     * Expects an Activity context: the intent carries no FLAG_ACTIVITY_NEW_TASK, which Android
     * requires when starting from other contexts.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, InviteCodeRestoreActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_code_restore);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.invite_code_restore_title);
        codeInput = findViewById(R.id.et_value);
        loadingView = findViewById(R.id.viewLoading);
        // Both buttons share onClick, which tells them apart by view id.
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back button; any other id, here the submit button, falls through to submission.
        if (v.getId() == R.id.btnLeft) {
            finish();
            return;
        }
        // Trimming first means input of only spaces counts as blank and is never sent.
        String code = codeInput.getText().toString().trim();
        if (CommonUtils2.isBlank(code)) {
            codeInput.requestFocus();
            return;
        }
        // Each tap starts a new request and registers a new observer for it.
        InviteCodeRepository.getInstance().recoverInviteCode(code).observe(this, new Observer<Resource2<InviteCodeResult>>() {
            @Override
            public void onChanged(@Nullable Resource2<InviteCodeResult> resource) {
                if (resource == null) {
                    return;
                }
                // Runs on every update, so the spinner shows while loading and hides on success or
                // error.
                loadingView.setVisibility(resource.isLoading() ? View.VISIBLE : View.GONE);
                // Success alone is not enough: the body must be present and report result 1. For
                // example, a delivered reply with result 0 goes to the toast branch below.
                if (resource.isSuccess() && resource.data != null && resource.data.getResult() == 1) {
                    // The refresh starts before finish, with this activity passed in as the
                    // context.
                    InviteCodeManager.getInstance().fetchInviteCodes(InviteCodeRestoreActivity.this);
                    finish();
                } else if (resource.isSuccess()) {
                    // A delivered reply that did not succeed; a null body passes null as the toast
                    // text.
                    ToastUtils2.showToast(InviteCodeRestoreActivity.this, resource.data == null ? null : resource.data.getErrorMsg());
                } else if (resource.isError()) {
                    // Request failure: the text comes from the error object through
                    // ExceptionMessages.
                    ToastUtils2.showToast(InviteCodeRestoreActivity.this, ExceptionMessages.getErrorMessage(resource.error));
                }
            }
        });
    }
}
