/*
 * Changes the account's phone number in two steps. A tap on the code button sends an SMS code to
 * the number in the input. Submit then sends the number and the code to changePhone. Only when the
 * server answers 1 is the new number written into the local account and the screen closed with
 * RESULT_OK.
 */
package com.elnoren.mobile.login.personalInfo;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import account.api.UserRepository;
import app.account.login.ResultListener;
import app.lifecycle.BaseActivity;
import app.util2.CommonUtils2;
import app.widget.ToastUtils2;

/**
 * Binds a (new) phone number to the account ("args"/"userInfo"): an SMS code is sent to it, and
 * with that code the number is changed on the server and in the account.
 */
public class PersonEmailPhoneEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The same fixed country code goes both to sendVerificationCode and to changePhone, so the
     * code is sent for the same region it is checked against.
     */
    public static final String COUNTRY_CODE = "86";

    public EditText phoneInput;
    public EditText codeInput;
    public View loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_phone_edit);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.phone_edit_title);
        phoneInput = findViewById(R.id.et_value);
        phoneInput.setHint(R.string.string_account_enter_phone_number);
        // When "args" or its "userInfo" account is missing, or the stored phone is blank, the
        // input stays empty and shows only its hint.
        Bundle args = getIntent().getBundleExtra("args");
        Account account = args == null ? null : args.<Account>getParcelable("userInfo");
        if (account != null && CommonUtils2.isNotBlank(account.getPhone())) {
            phoneInput.setText(account.getPhone());
        }
        codeInput = findViewById(R.id.et_code);
        loadingView = findViewById(R.id.viewLoading);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.tv_request_code).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The phone is read and trimmed once, before branching, so the code request and the submit
        // use the same value. The back branch comes first, so leaving never needs a phone.
        String phone = phoneInput.getText().toString().trim();
        if (id == R.id.btnLeft) {
            finish();
        } else if (CommonUtils2.isBlank(phone)) {
            ToastUtils2.showToast(this, R.string.string_account_enter_phone_number);
        } else if (id == R.id.tv_request_code) {
            // Success and error messages are only toasted and cancel is ignored; no state changes
            // here. The number is not checked beyond being non-blank.
            AccountManager.getInstance().sendVerificationCode(this, phone, COUNTRY_CODE, new ResultListener() {
                @Override
                public void onSuccess(String message) {
                    ToastUtils2.showToast(PersonEmailPhoneEditActivity.this, message);
                }

                @Override
                public void onError(String error) {
                    ToastUtils2.showToast(PersonEmailPhoneEditActivity.this, error);
                }

                @Override
                public void onCancel() {
                }
            });
        } else if (id == R.id.btn_submit) {
            // The code is trimmed here, and submit rejects it when it is blank before any request
            // is made.
            submit(phone, codeInput.getText().toString().trim());
        }
    }

    private void submit(final String phone, String code) {
        if (CommonUtils2.isBlank(code)) {
            ToastUtils2.showToast(this, R.string.string_account_enter_verification_code);
            return;
        }
        // The loading view stays up until the observer receives an answer.
        loadingView.setVisibility(View.VISIBLE);
        new UserRepository().changePhone(this, COUNTRY_CODE, phone, code).observe(this, new Observer<PhoneEditResult>() {
            @Override
            public void onChanged(@Nullable PhoneEditResult result) {
                loadingView.setVisibility(View.GONE);
                // The local account is changed only after the server reports 1. A failed or null
                // answer leaves the stored phone as it was.
                if (result != null && result.getResult() == 1) {
                    AccountManager.getInstance().editAccount(account -> {
                        account.setPhone(phone);
                        return true;
                    });
                    // RESULT_OK tells the caller that the number changed and that it can refresh
                    // what it shows.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // On a null answer there is no server message, so a null text is passed to the
                    // toast. The screen stays open for another try.
                    ToastUtils2.showToast(PersonEmailPhoneEditActivity.this, result == null ? null : result.getErrorMsg());
                }
            }
        });
    }
}
