/*
 * Freezes one person's account after the user taps submit. The uid and puid come from the "args"
 * bundle, and the request asks GroupApi.checkMemberStatus to set that member to STATE_FROZEN. The
 * returned LiveData is observed for this activity's lifecycle. The observer shows loadingView
 * while loading and finishes with RESULT_OK when the reply's result is 1. Otherwise it toasts an
 * error text. The back button finishes with no result set.
 */
package com.elnoren.mobile.login.ui;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.model.ResponseResult;

import account.api.GroupApi;
import app.lifecycle.BaseActivity;
import app.network.Resource2;
import app.widget.ToastUtils2;
import exception.message.ExceptionMessages;

/**
 * Freezes a person's account ("args": uid, puid) after a confirmation; ends RESULT_OK once done.
 */
public class FreezePersonActivity extends BaseActivity implements View.OnClickListener {

    /** The state the account is set to: frozen. */
    public static final String STATE_FROZEN = "1";

    public View loadingView;
    public String uid;
    public String puid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freeze_person);
        Bundle args = getIntent().getBundleExtra("args");
        // With no "args" bundle, uid and puid stay null and are sent to the request as null.
        uid = args == null ? null : args.getString("uid");
        puid = args == null ? null : args.getString("puid");
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.freeze_person_title);
        ((TextView) findViewById(R.id.tv_tip)).setText(R.string.freeze_person_tip);
        loadingView = findViewById(R.id.viewLoading);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only btnLeft and btn_submit have this listener, so every other click here is a submit.
        if (v.getId() == R.id.btnLeft) {
            finish();
            return;
        }
        // Each submit builds a new GroupApi and request with its own observer.
        new GroupApi().checkMemberStatus(uid, puid, STATE_FROZEN).observe(this, new Observer<Resource2<ResponseResult>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult> resource) {
                // A null emission is ignored, so loadingView keeps its last visibility.
                if (resource == null) {
                    return;
                }
                // loadingView is visible only while loading; a success or an error hides it.
                loadingView.setVisibility(resource.isLoading() ? View.VISIBLE : View.GONE);
                // A success counts only with non-null data whose result is 1. For example, a
                // success with result 0 falls through to the toast with the reply's errorMsg.
                if (resource.isSuccess() && resource.data != null && resource.data.getResult() == 1) {
                    setResult(RESULT_OK);
                    finish();
                } else if (resource.isSuccess() || resource.isError()) {
                    // An error shows ExceptionMessages' text for resource.error. A success without
                    // result 1 shows data's errorMsg, or null when data is null. Loading states
                    // toast nothing.
                    ToastUtils2.showToast(FreezePersonActivity.this, resource.isError()
                            ? ExceptionMessages.getErrorMessage(resource.error) : resource.data == null ? null : resource.data.getErrorMsg());
                }
            }
        });
    }
}
