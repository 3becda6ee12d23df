/*
 * Asks for a name for the current account. It sends the name to updateUser under the key "name",
 * and on a result of 1 it also writes the name into the local account and closes. With
 * "isForceInput" set, both back and the left button do nothing, so the screen can end only through
 * a successful save.
 */
package com.elnoren.mobile.login.ui;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;

import java.util.HashMap;
import java.util.Map;

import account.api.UserRepository;
import app.lifecycle.BaseActivity;
import app.util2.CommonUtils2;
import app.widget.ToastUtils2;

/**
 * Asks for the name of an account that has none, saves it to the profile and to the account.
 * With isForceInput (in "args") the screen can't be left without a name.
 */
public class CompleteUserNameActivity extends BaseActivity implements View.OnClickListener {

    public EditText nameInput;
    public View loadingView;
    public boolean forceInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_user_name);
        Bundle args = getIntent().getBundleExtra("args");
        // Without "args" the flag is false and the screen can be left freely.
        forceInput = args != null && args.getBoolean("isForceInput");
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.complete_user_name);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        nameInput = findViewById(R.id.et_value);
        nameInput.setHint(R.string.complete_user_name);
        loadingView = findViewById(R.id.viewLoading);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLeft) {
            // The left button goes through onBackPressed, so forced mode blocks it in the same way
            // as the system back key.
            onBackPressed();
        } else if (v.getId() == R.id.btn_submit) {
            save();
        }
    }

    @Override
    public void onBackPressed() {
        // When forceInput is true this does nothing at all, so the user stays on the screen until
        // a save succeeds.
        if (!forceInput) {
            super.onBackPressed();
        }
    }

    private void save() {
        // The name is trimmed before use. It is final so the observer can write this same value
        // into the account.
        final String name = nameInput.getText().toString().trim();
        if (CommonUtils2.isBlank(name)) {
            ToastUtils2.showToast(this, R.string.complete_user_name);
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        // Only the name is sent, so other profile fields are not touched by this request.
        new UserRepository().updateUser(params).observe(this, new Observer<ResponseResult>() {
            @Override
            public void onChanged(@Nullable ResponseResult result) {
                loadingView.setVisibility(View.GONE);
                // The local account is updated only after the server confirms with 1, which keeps
                // it matching the profile. No result is set for the caller.
                if (result != null && result.getResult() == 1) {
                    AccountManager.getInstance().editAccount(account -> {
                        account.setName(name);
                        return true;
                    });
                    finish();
                } else {
                    // On failure the loading view is already hidden and the screen stays open, so
                    // the user can edit the name and try again.
                    ToastUtils2.showToast(CompleteUserNameActivity.this, result == null ? null : result.getErrorMsg());
                }
            }
        });
    }
}
