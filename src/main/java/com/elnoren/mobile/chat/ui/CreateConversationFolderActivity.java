/*
 * Shows a screen where the user names a conversation folder and sets its no-disturb flag, then
 * creates a new folder or updates an existing one through a server request. Passing a
 * "conversationFolder" parcelable in the intent switches the screen into edit mode; "pid" gives
 * the parent used for name-conflict checks and creation. Saving validates the name locally, builds
 * a create or update URL, and fetches and parses it on a background executor. A successful reply
 * is stored through the folder manager before the screen closes. While typing, a watcher keeps the
 * save-button colour and clear icon in step and cuts names to 16 characters.
 */
package com.elnoren.mobile.chat.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.fanzhou.to.TData;
import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;

import app.lifecycle.BaseActivity;
import json.gson.GsonProvider;
import app.base2.ThreadPools;
import app.api.ApiUrls2;
import app.net.util.HttpHelper;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils2;
import app.widget.ToastUtils2;
import com.google.gson.reflect.TypeToken;
import e.g.i.e.e.c.TaskExecutor;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;

import java.lang.reflect.Type;
import java.util.concurrent.Executor;

public class CreateConversationFolderActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * One executor shared by every instance of this screen; the save request runs on it.
     */
    public static Executor executor = ThreadPools.getExecutor();
    public TextView titleView;
    public EditText nameEdit;
    public Button saveButton;
    public String parentId;
    public SwitchButton noDisturbSwitch;

    public View progressBar;

    public ConversationFolderManager folderManager;
    /**
     * Set only in onCreate, when a folder arrives in the intent; it decides whether saving updates
     * or creates.
     */
    public boolean isEditing = false;
    public ConversationFolder folder;
    public ImageView clearButton;

    private void initViews() {
        titleView = findViewById(R.id.tvTitle);
        nameEdit = findViewById(R.id.editGroupName);
        progressBar = findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);
        saveButton = findViewById(R.id.btnRight);
        noDisturbSwitch = findViewById(R.id.cbNoDisturbing);
        saveButton.setText(R.string.btn_right_save);
        saveButton.setTextSize(15);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        clearButton = findViewById(R.id.iv_delete);
        clearButton.setOnClickListener(this);
        noDisturbSwitch.setOnCheckedChangeListener(this);
        nameEdit.addTextChangedListener(new NameTextWatcher());
        updateSaveButton();
        TextView loadingText = findViewById(R.id.tvLoading);
        loadingText.setText(R.string.on_save);
    }

    /**
     * The button stays visible whether or not there is text; only its colour signals an empty
     * name. Clicking it with an empty name is still caught in saveFolder.
     */
    private void updateSaveButton() {
        saveButton.setText(R.string.note_Save);
        if (nameEdit.getText().length() > 0) {
            saveButton.setTextColor(Color.parseColor("#0099FF"));
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setTextColor(Color.parseColor("#b3b3b3"));
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks run before any request: an empty name, an unchanged folder or a duplicate name each
     * return early, and only then does the spinner show and the request start.
     */
    private void saveFolder() {
        String folderName = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(folderName)) {
            ToastUtils2.showToast(this, R.string.folder_can_not_empty);
            return;
        }
        ImageLoader2.hideKeyboard(this, getCurrentFocus());
        final String url;
        if (isEditing) {
            // Editing with both the name and the no-disturb flag unchanged closes the screen
            // without a request; the switch maps checked to 1 and unchecked to 0, matching
            // getIgnored.
            if (folder.getName().equals(folderName) && folder.getIgnored() == (noDisturbSwitch.isChecked() ? 1 : 0)) {
                finish();
                return;
            }
            // The conflict check runs only when the name changed, so keeping a folder's own name
            // is not reported as a duplicate.
            if (!folder.getName().equals(folderName) && folderManager.isNameConflict(parentId, folderName)) {
                ToastUtils2.showToast(this, R.string.folder_exist);
                return;
            }
            url = ApiUrls2.getUpdateFolderUrl(folder.getId(), folderName, noDisturbSwitch.isChecked() ? 1 : 0);
        } else {
            if (folderManager.isNameConflict(parentId, folderName)) {
                ToastUtils2.showToast(this, R.string.folder_exist);
                return;
            }
            url = ApiUrls2.getCreateFolderUrl(this, folderName, parentId, noDisturbSwitch.isChecked() ? 1 : 0);
        }
        // Showing the spinner also blocks back navigation until the request ends, since
        // onBackPressed checks this visibility.
        progressBar.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().execute(new BackgroundTask<TData<ConversationFolder>>() {
            @Override
            public TData<ConversationFolder> doInBackground() {
                try {

                    String json = HttpHelper.fetchString(url);
                    Type type = new TypeToken<TData<ConversationFolder>>() {
                    }.getType();
                    // Any network or parse exception becomes a null result, which onComplete
                    // reports as an unknown error.
                    return (TData) GsonProvider.fromJson(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }, executor).setCallback(new TaskCallback<TData<ConversationFolder>>() {
            @Override
            public void onComplete(TData<ConversationFolder> data) {
                // The reply can arrive after the user has left the screen; it is dropped then, so
                // no views of a closing activity are touched.
                if (ImageLoader2.isActivityFinishing(CreateConversationFolderActivity.this)) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // Only a result code of 1 counts as success; anything else shows the server's
                // message, or a generic one when it is missing or empty.
                if (data != null && data.getResult() == 1) {
                    folderManager.saveFolder(data.getData());
                    finish();
                } else {
                    String error = data == null ? null : data.getErrorMsg();
                    if (TextUtils.isEmpty(error)) {
                        error = getString(R.string.message_unknown_error);
                    }
                    ToastUtils2.showText(CreateConversationFolderActivity.this, error);
                }
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                ToastUtils2.showToast(CreateConversationFolderActivity.this, R.string.message_unknown_error);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While a save is in flight, back presses, including the left button, which routes here,
        // are ignored.
        if (progressBar.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRight) {
            saveFolder();
            // The event is logged on every save click, including edits and clicks that fail
            // validation.
            MobclickAgent.onEvent(this, "createFolder");
        } else if (v.getId() == R.id.iv_delete) {
            nameEdit.setText("");
        } else if (v.getId() == R.id.btnLeft) {
            ImageLoader2.hideKeyboard(this, getCurrentFocus());
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_conversation_folder);
        initViews();
        folderManager = ConversationFolderManager.getInstance(this);
        parentId = getIntent().getStringExtra("pid");
        // initViews has already run, so setting the name below fires the watcher, which recolours
        // the save button and shows the clear icon.
        folder = getIntent().getParcelableExtra("conversationFolder");
        if (folder == null) {
            titleView.setText(R.string.menu_group_list_new_folder);
        } else {
            isEditing = true;
            titleView.setText(getResources().getString(R.string.common_modify));
            nameEdit.setText(folder.getName());
            nameEdit.setSelection(nameEdit.getText().length());
            // An ignored value of 1 turns the switch on; any other value leaves it off.
            noDisturbSwitch.setChecked(folder.getIgnored() == 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * Watches the name field to refresh the save button and clear icon, and enforces the length
     * limit by rewriting the text.
     */
    public class NameTextWatcher implements TextWatcher {
        public static final int maxLength = 16;
        public int cursorStart;
        public int cursorCount;

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * start and count record where the latest edit began and how many characters it inserted;
         * afterTextChanged uses them to find the edit point.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            cursorStart = start;
            cursorCount = count;
        }

        public void afterTextChanged(Editable s) {

            updateSaveButton();

            // The clear icon appears only when the name has non-blank text, so a name made only of
            // spaces hides it.
            if (!StringUtils2.isEmpty(s.toString().trim())) {
                if (clearButton.getVisibility() == View.GONE) {
                    clearButton.setVisibility(View.VISIBLE);
                }
            } else {
                clearButton.setVisibility(View.GONE);
            }

            String text = s.toString();
            // For example, pasting 6 characters at position 5 into a 14-character name gives 20
            // characters, so cursorStart + cursorCount is 11. extra becomes the 9 characters from
            // index 11 on, content becomes the first 7, and the result is 16 characters with the
            // cursor at 7.
            if (text.length() > maxLength) {
                // keep the text after the edit point and shorten the part before it to fit the limit
                String extra = "";
                // When the edit reaches position 16 or beyond, extra stays empty and the text is
                // simply cut to its first 16 characters.
                if (cursorStart + cursorCount < maxLength) {
                    extra = text.substring(cursorStart + cursorCount);
                }
                String content = text.substring(0, maxLength - extra.length());
                // setText re-enters this watcher, but the new text is at most 16 characters, so
                // this branch does not run again.
                nameEdit.setText(content + extra);
                nameEdit.setSelection(content.length());
                ToastUtils2.showText(CreateConversationFolderActivity.this, "文件夹名称不能超过16个字");
            }
        }
    }

}
