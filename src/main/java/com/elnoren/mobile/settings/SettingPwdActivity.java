/*
 * Lets a signed-in user change the password. The "modify" extra sets modifyMode, and mode 0 drops
 * the old password to null before checking and sending. submitPwd checks the input with
 * validateInput and calls doSetPwd, which shows a waiting view and observes
 * SettingViewModel.changePassword; success returns RESULT_OK and closes the screen, while failure
 * shows a toast. Each field's clear icon follows its text through ClearTextWatcher and
 * ClearFocusListener. The forget-password link opens a web page only when the account has a phone
 * number or an email.
 */
package com.elnoren.mobile.settings;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.viewmodel.SettingViewModel;
import com.elnoren.mobile.settings.loader.SetPwdResult;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerShowSoftKeyActivity;
import com.elnoren.study.account.AccountManager;

import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.lifecycle.BaseActivity;

import java.util.Locale;

/**
 * Screen for changing the password of the signed-in account.
 */
public class SettingPwdActivity extends BaseActivity implements View.OnClickListener {
    // 忘记密码
    public static final String forgetPwdUrl = "https://passport.example/pwd/getpwdforapp?t=1";
    public CToolbar toolbar;
    public EditText oldPwdInput; // 原密码输入
    public EditText newPwdInput; // 新密码输入
    public View oldPwdLayout;
    public ImageView clearOldButton;
    public ImageView clearNewButton;
    public Button submitButton;
    public View waitingView;
    public TextView forgetPwdText; // 忘记原密码

    public SettingViewModel viewModel;
    /**
     * 0 means no old password is sent; any other value requires one.
     */
    public int modifyMode = 0; //修改类型

    /**
     * Only the toolbar's left action is handled, and it closes the screen.
     */
    public CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == SettingPwdActivity.this.toolbar.getLeftAction()) {
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting_pwd);
        // The view model is scoped to this activity.
        viewModel = ViewModelProviders.of(this).get(SettingViewModel.class);

        initViews();
        initModifyMode();
    }

    private void initModifyMode() {
        // Defaults to 0 when the extra is absent; the old-password row is shown in every mode.
        modifyMode = getIntent().getIntExtra("modify", 0);
        toolbar.setTitle(getResources().getString(R.string.my_modify_message));
        oldPwdLayout.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        toolbar = findViewById(R.id.topBar);
        oldPwdInput = (EditText) findViewById(R.id.etAccount_oldPwd);
        newPwdInput = (EditText) findViewById(R.id.etNewPwd);
        oldPwdLayout = findViewById(R.id.llOldPwd);
        submitButton = (Button) findViewById(R.id.btnSetPwd);
        waitingView = findViewById(R.id.vWaiting);
        forgetPwdText = findViewById(R.id.tvForgetPwd);
        clearOldButton = findViewById(R.id.ivClearOld);
        clearNewButton = findViewById(R.id.ivClearNew);
        String content = forgetPwdText.getText().toString();

        //设置textview部分字体颜色
        SpannableString span = new SpannableString(content);
        // In a Chinese locale only the last five characters are coloured, so the text must have at
        // least five characters; in other languages the whole text is coloured.
        if (Locale.getDefault().getLanguage().equals("zh")) {
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), content.length() - 5, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        forgetPwdText.setText(span);

        toolbar.setOnActionClickListener(toolbarListener);
        submitButton.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        // Each field drives only its own clear icon, through both focus and text changes.
        oldPwdInput.setOnFocusChangeListener(new ClearFocusListener(clearOldButton, oldPwdInput));
        oldPwdInput.addTextChangedListener(new ClearTextWatcher(clearOldButton));
        newPwdInput.setOnFocusChangeListener(new ClearFocusListener(clearNewButton, newPwdInput));
        newPwdInput.addTextChangedListener(new ClearTextWatcher(clearNewButton));
        clearOldButton.setOnClickListener(this);
        clearNewButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            // The keyboard is hidden before submitting so the waiting view and toasts are not
            // covered.
            hideKeyboard();
            submitPwd();
        } else if (v == forgetPwdText) {
            // The reset page is opened only when the account has a phone number or an email; with
            // neither, a tip is shown instead.
            if (StringUtils3.isEmpty(AccountManager.getInstance().getAccount().getPhone()) && StringUtils3.isEmpty(AccountManager.getInstance().getAccount().getEmail())) {
                ToastUtils2.showToast(this, R.string.setpwd_account_null_tip);
            } else {
                openForgetPwdPage();
            }
        } else if (v == clearOldButton) {
            oldPwdInput.setText("");
        } else if (v == clearNewButton) {
            newPwdInput.setText("");
        }
    }

    private void submitPwd() {
        String oldPwd = oldPwdInput.getText().toString();
        String newPwd = newPwdInput.getText().toString();
        if (modifyMode == 0) {
            // In mode 0 the old password is null, so validateInput skips its check and null is
            // what gets submitted.
            oldPwd = null;
        }
        if (!validateInput(oldPwd, newPwd)) {
            return;
        }
        doSetPwd(oldPwd, newPwd);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // getCurrentFocus can be null when no view has focus.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
        }
    }

    /**
     * 提交修改或设置密码
     */
    private void doSetPwd(String oldPwd, String newPwd) {
        // Guests return before the waiting view appears, so nothing on screen changes.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        ((TextView) waitingView.findViewById(R.id.tvLoading)).setText("正在设置密码…");
        waitingView.setVisibility(View.VISIBLE);

        // The observer is tied to this activity's lifecycle; the waiting view is hidden on every
        // result.
        viewModel.changePassword(oldPwd,newPwd).observe(this, new Observer<SetPwdResult>() {
            @Override
            public void onChanged(@Nullable SetPwdResult setPwdResult) {
                waitingView.setVisibility(View.GONE);
                if (setPwdResult.getResult()) {
                    ToastUtils2.showMessage(SettingPwdActivity.this, getString(R.string.my_modify_message_success));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // The failure text tries mes, then errorMsg, then a fixed default message.
                    String mes = setPwdResult.getMes();
                    if (StringUtils3.isEmpty(mes)) {
                        mes = setPwdResult.getErrorMsg();
                        if (StringUtils3.isEmpty(mes))
                            mes = "修改失败";
                    }
                    ToastUtils2.showMessage(SettingPwdActivity.this, mes);
                }
            }
        });
    }

    /**
     * 校验密码输入是否正确
     */
    private boolean validateInput(String oldPwd, String newPwd) {
        // Skipped in mode 0, where oldPwd is always null.
        if (modifyMode != 0 && StringUtils3.isEmpty(oldPwd)) {
            ToastUtils2.showMessage(this, "请输入原密码");
            return false;
        }
        if (StringUtils3.isEmpty(newPwd)) {
            ToastUtils2.showMessage(this, getString(R.string.persioninfo_inputpws));
            return false;
        }

        // Requires 6 to 16 characters and rejects text made only of digits, only lowercase
        // letters, only uppercase letters, or only characters from the final negated class; e.g.
        // "abcdef" and "123456" fail, "abc123" passes, and "ab1" fails on length.
        boolean nb = newPwd.matches("^(?![0-9]+$)(?![a-z]+$)(?![A-Z]+$)(?!([^(0-9a-zA-Z)])+$)^.{6,16}$");
        if (!nb) {
            ToastUtils2.showMessage(this, getString(R.string.persioninfo_pwd_wrong));
            return false;
        }

        return true;
    }

    private void openForgetPwdPage() {
        Intent intent = new Intent(this, WebAppViewerShowSoftKeyActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(forgetPwdUrl);
        // The web viewer gets the reset URL together with client tool option 1.
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 清除内容的实时监听
     */
    public class ClearTextWatcher implements TextWatcher {

        public ImageView clearButton;

        public ClearTextWatcher(ImageView image) {
            clearButton = image;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the clear icon while the field has text and hides it once the field is empty.
            if (s.toString().length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 清除按钮的聚焦监听
     */
    public class ClearFocusListener implements View.OnFocusChangeListener {

        public ImageView clearButton;
        public EditText input;

        public ClearFocusListener(ImageView image, EditText edit) {
            clearButton = image;
            input = edit;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The icon shows only when the field has focus and holds text; losing focus always
            // hides it.
            int size = input.getText().toString().length();
            if (hasFocus && size > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    }
}
