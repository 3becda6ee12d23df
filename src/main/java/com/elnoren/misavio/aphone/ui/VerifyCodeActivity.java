/*
 * Shows a verification-code image and lets the user type the code and submit it. The image URL,
 * the name of the query parameter and the submit path all come from the launching intent's extras,
 * which onCreate stores in fields that refreshCode, onClick and submitVerifyCode reuse. The submit
 * request is a LiveData observed with this activity's lifecycle, and the wait view is shown while
 * it runs. If the JSON reply has a true success flag, VerificationHelper listeners are notified,
 * RESULT_OK is set and the activity finishes. Otherwise a toast is shown and a new image is loaded
 * with the input cleared.
 */
package com.elnoren.misavio.aphone.ui;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.course.VerificationHelper;

import app.network.ApiClients;
import app.network.Resource2;
import app.lifecycle.BaseActivity;
import app.web.toolbar.StatusBarHelper;
import app.misavio.ServerUrls;
import course.api.CourseApi;
import app.net.http2.StringUtils3;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds this activity as the Context for the toasts in onSubmitResult.
     */
    public Context activity;
    public TextView refreshView;
    public EditText codeInput;
    public Button submitButton;
    public ImageView codeImage;
    public LinearLayout waitView;

    public String name;
    public String imageUrl;
    public String path;

    public Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_code);
        StatusBarHelper.with(this).setEnabled(false);

        activity = this;
        // initViews must run before refreshCode, because refreshCode clears codeInput and the
        // image callback writes to codeImage.
        initViews();
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        intent.getStringExtra("description");
        imageUrl = intent.getStringExtra("imgUrl");
        path = intent.getStringExtra("path");
        refreshCode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clears the input along with reloading, so a code typed for the old image is not submitted
     * against the new one.
     */
    private void refreshCode() {
        loadCodeImage(imageUrl);
        codeInput.setText("");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideKeyboard(codeInput);
    }

    private void initViews() {
        refreshView = (TextView)findViewById(R.id.tvRefresh);
        submitButton = (Button) findViewById(R.id.btnVerifyCode);
        codeInput = (EditText) findViewById(R.id.etVerifyCode);
        codeImage = (ImageView) findViewById(R.id.ivVerifyCode);
        waitView = (LinearLayout) findViewById(R.id.pbWait);
        // The wait overlay stays hidden until the user submits.
        waitView.setVisibility(View.GONE);

        refreshView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void loadCodeImage(String imgUrl) {
        // A fresh client is built against the mooc1ApiUrl base on every load, and imgUrl is passed
        // to it as given.
        CourseApi downloadApi = ApiClients.createRequest(ServerUrls.mooc1ApiUrl).create(CourseApi.class);
        downloadApi.fetchResponseBody(imgUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        // Drops the reply if the activity is already finishing, so the bitmap is
                        // not set on a closing screen.
                        if (isFinishing()) return;
                        ResponseBody body = response.body();
                        if (body != null) {
                            byte[] bytes = body.bytes();
                            if (bytes != null) {
                                // decodeByteArray returns null for bytes it cannot decode, and
                                // passing that null clears the image view.
                                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                codeImage.setImageBitmap(bitmap);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Errors reading the body are only logged, and the previous image stays.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // DO NOTHING
            }
        });
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRefresh:
                loadCodeImage(imageUrl);
                break;
            case R.id.btnVerifyCode:
                // The wait view is shown before the request is built, so feedback is immediate.
                waitView.setVisibility(View.VISIBLE);
                String code = codeInput.getText().toString();
                submitVerifyCode(name, code, path);
                break;
        }
    }

    private void submitVerifyCode(String codeName, String code, String path) {
        // Only the typed code is URI-encoded, while the path and the parameter name are used as
        // given. For example, path "/check", name "code" and input "a b" give "/check?code=a%20b".
        StringBuilder url = new StringBuilder(path + "?" + codeName + "=" + Uri.encode(code));
        CourseApi api = ApiClients.createRequest(ServerUrls.mooc1ApiUrl).create(CourseApi.class);
        LiveData<Resource2<String>> submitVerifyCode = api.fetchStringLive(url.toString());

        // Observing with this activity as owner stops updates once the activity is destroyed.
        submitVerifyCode.observe(this, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> result) {
                // Loading keeps the wait view up, success hides it and hands the result on, and
                // error only hides it, with no message to the user.
                if (result.isLoading()) {
                    getWaitView(VerifyCodeActivity.this).setVisibility(View.VISIBLE);
                } else if (result.isSuccess()) {
                    getWaitView(VerifyCodeActivity.this).setVisibility(View.GONE);
                    forwardSubmitResult(VerifyCodeActivity.this, result);
                } else if (result.isError()) {
                    getWaitView(VerifyCodeActivity.this).setVisibility(View.GONE);
                }
            }
        });
    }

    private static void forwardSubmitResult(VerifyCodeActivity instance, Resource2<String> result) {
        instance.onSubmitResult(result);
    }

    private static LinearLayout getWaitView(VerifyCodeActivity instance) {
        return instance.waitView;
    }

    /**
     * An empty or null reply does nothing here; the wait view has already been hidden by the
     * observer.
     */
    private void onSubmitResult(@NonNull Resource2<String> result) {
        String message = result.data;
        if (!StringUtils3.isEmpty(message)) {
            try {
                JSONObject data = new JSONObject(message);
                // optBoolean yields false when the key is missing or not a boolean, so such
                // replies take the failure branch.
                Boolean success = data.optBoolean("success");
                if (success) {
                    // Listeners are notified before finish, while the activity is still alive.
                    VerificationHelper.getInstance().notifyListeners();
                    Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
                    hideKeyboard(codeInput);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(activity, "提交失败", Toast.LENGTH_SHORT).show();
                    refreshCode();
                }
            } catch (JSONException e) {
                // A reply that is not valid JSON is only logged, with no toast, and the activity
                // stays open with the current image.
                e.printStackTrace();
            }
        }
    }

}
