/*
 * Collects one more value that an invitation code needs. The title and hint come from the Intent,
 * and the code and account type are extras. The value is sent to InviteCodeTask together with the
 * code and the type. When the answer's result is 1, the screen ends with RESULT_OK; otherwise the
 * server's message is shown and the user may try again.
 */
package com.elnoren.mobile.login.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ValidInvitationCodeResult;
import com.fanzhou.to.TMsgNew;

import app.async.DefaultTaskCallback;
import app.lifecycle.BaseActivity;
import app.user.profile.InviteCodeTask;
import app.util2.CommonUtils2;
import app.widget.ToastUtils2;

/**
 * 完善信息: an invitation code that needs one more value (title says which, hint shows how). The
 * value is checked with the code again; once the server accepts it, the screen ends RESULT_OK.
 */
public class CompleteValueActivity extends BaseActivity implements View.OnClickListener {

    public EditText valueInput;
    public Button submitButton;
    public View loadingView;
    public String inviteCode;
    public int accountType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_value);
        inviteCode = getIntent().getStringExtra("inviteCode");
        // The type defaults to 0 when the extra is missing. It is passed on as a String in the
        // task's second argument.
        accountType = getIntent().getIntExtra("accountType", 0);
        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.btnLeft).setOnClickListener(this);
        valueInput = findViewById(R.id.et_value);
        valueInput.setHint(getIntent().getStringExtra("hint"));
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        loadingView = findViewById(R.id.viewLoading);
        // Hidden at start and shown only from onPreExecute, so the spinner covers exactly the time
        // the request runs.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLeft) {
            finish();
        } else if (v.getId() == R.id.btn_submit) {
            submit();
        }
    }

    private void submit() {
        String value = valueInput.getText().toString().trim();
        if (CommonUtils2.isBlank(value)) {
            // The toast reuses the hint given in the Intent, so the message says which value is
            // missing. Focus then moves back to the input.
            ToastUtils2.showToast(this, valueInput.getHint());
            valueInput.requestFocus();
            return;
        }
        InviteCodeTask task = new InviteCodeTask(this);
        task.setListener(new DefaultTaskCallback() {
            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onPostExecute(Object result) {
                loadingView.setVisibility(View.GONE);
                // The cast assumes the task hands back a TMsgNew. A null answer falls through to
                // the error branch.
                TMsgNew<ValidInvitationCodeResult> msg = (TMsgNew<ValidInvitationCodeResult>) result;
                if (msg != null && msg.getResult() == 1) {
                    setResult(RESULT_OK);
                    finish();
                } else if (!isFinishing()) {
                    ToastUtils2.showToast(CompleteValueActivity.this, msg == null ? null : msg.getErrorMsg());
                }
            }
        });
        // The arguments go in the order the task reads them: invitation code, account type, then
        // the entered value.
        task.executeOnThread(inviteCode, String.valueOf(accountType), value);
    }
}
