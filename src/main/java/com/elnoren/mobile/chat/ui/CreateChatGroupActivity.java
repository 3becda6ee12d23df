/*
 * A screen for naming and creating a new group chat, with back, save and clear buttons around one
 * name field. Saving trims the name, shows the progress bar, hides the keyboard and passes the
 * name to a GroupCreator built with an empty SelPersonInfo. The screen closes when that task's
 * onPostExecute runs. The clear button's visibility follows whether the trimmed text is empty.
 * hideKeyboard depends on inputMethodManager, which onCreate assigns after initViews.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.study.contacts.SelPersonInfo;

import app.lifecycle.BaseActivity;
import app.video.upload.GroupCreator;
import app.async.DefaultTaskCallback;
import app.net.http2.StringUtils2;

/**
 * 新建群聊界面
 */

public class CreateChatGroupActivity extends BaseActivity implements View.OnClickListener {
    public Button leftButton;
    public Button rightButton;
    public EditText nameEdit;
    public ImageView clearButton;
    public TextView titleView;
    public View progressBar;
    public InputMethodManager inputMethodManager;
    public int maxLength = 16;

    /**
     * Until the first text change, the clear button keeps whatever visibility the layout gives it,
     * because only the watcher below changes it.
     */
    private void initViews() {
        titleView = findViewById(R.id.tvTitle);
        titleView.setText("新建群聊");
        nameEdit = findViewById(R.id.editName);
        clearButton = findViewById(R.id.iv_delete);
        clearButton.setOnClickListener(this);
        leftButton = findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        rightButton = findViewById(R.id.btnRight);
        rightButton.setText(R.string.btn_right_save);
        rightButton.setTextColor(getResources().getColor(R.color.user_change_btn));
        rightButton.setTextSize(16);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        progressBar = findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty here, so typing "   " hides the clear
                // button.
                if (!StringUtils2.isEmpty(s.toString().trim())) {
                    if (clearButton.getVisibility() == View.GONE) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

    }

    private void createGroup() {
        // Returns without doing anything when CommonUtils.isFastClick() reports true, so a quick
        // second tap does not start another request.
        if (CommonUtils.isFastClick()) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);

        hideKeyboard();
        // An empty or whitespace-only field gives an empty string, which is passed on unchanged.
        String groupName = nameEdit.getText().toString().trim();
        // The progress bar is hidden and the screen closed only from onPostExecute, and obj is
        // never read, so every outcome ends the same way.
        new GroupCreator(this, new SelPersonInfo(), new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object obj) {
                progressBar.setVisibility(View.GONE);
                CreateChatGroupActivity.this.finish();
            }
        }).createGroupOnServer(groupName, true, 0);
    }

    /**
     * Depends on inputMethodManager, which is assigned in onCreate, so it only works once onCreate
     * has run.
     */
    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by comparing the clicked view with the stored button references.
        if (v.equals(leftButton)) {
            hideKeyboard();
            finish();
        } else if (v.equals(rightButton)) {
            createGroup();
        } else if (v.equals(clearButton)) {
            // Setting empty text fires afterTextChanged, which hides the clear button again.
            nameEdit.setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_im_group_name_edit);
        initViews();
        // This runs after initViews, but no click handler can call hideKeyboard before onCreate
        // returns.
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
