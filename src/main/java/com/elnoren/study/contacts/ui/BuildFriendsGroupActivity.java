/*
 * Creates a friend group, or renames one, from a single name field. When the launching intent has
 * no friendGroup extra the screen is in create mode: it POSTs uid, gid, name and fids through a
 * MsgLoader. When the extra is present it is in rename mode: the id and new name go into the URL
 * handed to a DepDataLoader. Each request's loader is destroyed before it is started, so
 * initLoader always builds a fresh one. On success the group is returned under the extra
 * friendGroup with RESULT_OK and the screen finishes; failures show a toast and keep the screen
 * open.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.FriendGroup;
import com.elnoren.study.contacts.R;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.loader.MsgLoader;
import com.fanzhou.to.TData;
import com.fanzhou.to.TMsg;

import app.lifecycle.BaseActivity;
import app.api.ApiUrls2;
import app.net.http2.StringUtils2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.util.HashMap;

public class BuildFriendsGroupActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 新建组
     */
    public static final int CREATE_LOADER_ID = 21;
    /**
     * 重命名组
     */
    public static final int RENAME_LOADER_ID = 22;

    public TextView titleView;
    public Button cancelButton;
    public Button sureButton;
    public InputMethodManager inputMethodManager;
    public LoaderManager loaderManager;
    public EditText nameEdit;
    public ImageView deleteButton;

    public View progressView;
    /**
     * Null means create mode; non-null means the group being renamed.
     */
    public FriendGroup friendGroup = null;

    public TextView loadingText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_self_dept_edit);
        friendGroup = getIntent().getParcelableExtra("friendGroup");
        initViews();
        // Both managers are assigned after initViews; they are used only from click handlers,
        // which run after onCreate returns.
        loaderManager = getSupportLoaderManager();
        inputMethodManager = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }


    private void initViews() {
        titleView = (TextView) this.findViewById(R.id.tvTitle);
        // The new-group title is set first and replaced by the rename title when a group was
        // passed in.
        titleView.setText(getString(R.string.pcenter_new_grrop));
        if (friendGroup != null) {
            titleView.setText(getString(R.string.common_rename));
        }
        nameEdit = (EditText) this.findViewById(R.id.editName);
        nameEdit.setHint("请输入名称");
        // Rename mode prefills the current name and puts the cursor at its end.
        if(friendGroup!=null&&!TextUtils.isEmpty(friendGroup.getName())){
            String name=friendGroup.getName();
            nameEdit.setText(name);
            nameEdit.setSelection(name.length());
        }
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        deleteButton = (ImageView) this.findViewById(R.id.iv_delete);
        deleteButton.setOnClickListener(this);

        cancelButton = (Button) this.findViewById(R.id.btnLeft);
        cancelButton.setText(getString(R.string.comment_cancle));
        cancelButton.setTextSize(16);
        cancelButton.setTextColor(getResources().getColor(
                R.color.account_gray));
        // Removes any compound drawables from the left button, leaving it as a plain text cancel
        // button.
        cancelButton.setCompoundDrawables(null, null, null, null);
        cancelButton.setOnClickListener(this);
        sureButton = (Button) this.findViewById(R.id.btnRight);
        sureButton.setText(getString(R.string.comment_sure));

        sureButton.setTextColor(getResources().getColor(
                R.color.user_change_btn));
        sureButton.setTextSize(16);
        sureButton.setVisibility(View.VISIBLE);
        sureButton.setOnClickListener(this);

        progressView = findViewById(R.id.pbWait);
        progressView.setVisibility(View.GONE);
        loadingText = (TextView) findViewById(R.id.tvLoading);
    }


    @Override
    public void onClick(View v) {
        // Cancel hides the keyboard and returns RESULT_CANCELED. The delete icon only clears the
        // field and leaves the keyboard as it is.
        if (v.equals(cancelButton)) {
            hideKeyboard();
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (v.equals(sureButton)) {
            submitName();
        } else if (v.equals(deleteButton)) {
            nameEdit.setText("");
        }
    }

    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    /**
     * The name is trimmed before checking, so blank input is rejected. In rename mode an unchanged
     * name is rejected with an exact, case-sensitive comparison: a group named "Work" with input "
     * Work " trims to "Work" and sends no request.
     */
    private void submitName() {
        String groupName = nameEdit.getText().toString().trim();
        if (StringUtils2.isEmpty(groupName)) {
            ToastUtils2.showToast(BuildFriendsGroupActivity.this, "分组名不能为空");
            return;
        }
        if (friendGroup == null) {
            createGroup(groupName);
        } else {
            if (groupName.equals(friendGroup.getName())) {
                ToastUtils2
                        .showToast(BuildFriendsGroupActivity.this, "分组名没有变化");
                return;
            }
            renameGroup(groupName);
        }
    }

    /**
     * Rename sends no fieldsMap; the group id and new name are carried in the URL built by
     * updateUserFriendGroupUrl.
     */
    private void renameGroup(String groupName) {
        loaderManager.destroyLoader(RENAME_LOADER_ID);
        progressView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        args.putString("url", ApiUrls2.updateUserFriendGroupUrl(this,friendGroup.getId(), groupName));
        loaderManager.initLoader(RENAME_LOADER_ID, args,
                new RenameGroupLoaderCallbacks(friendGroup, groupName));
    }

    /**
     * Create sends empty gid and fids strings together with the current user's uid and the new
     * name.
     */
    private void createGroup(String groupName) {
        loaderManager.destroyLoader(CREATE_LOADER_ID);
        progressView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        args.putString("url", ApiUrls2.addUserFriendGroupUrl());
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("uid", AccountManager.getInstance().getCurrentUser().getUid());
        fields.put("gid", "");
        fields.put("name", groupName);
        fields.put("fids", "");
        args.putSerializable("fieldsMap", fields);
        loaderManager.initLoader(CREATE_LOADER_ID, args,
                new CreateGroupLoaderCallbacks(groupName));
    }

    public class CreateGroupLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<TMsg<FriendGroup>> {

        public String groupName;
        /**
         * Set in onCreateLoader; because the loader is destroyed before initLoader, onCreateLoader
         * always runs before onLoadFinished, so this id is set when it is used.
         */
        public int loaderId;

        public CreateGroupLoaderCallbacks(String groupName) {
            this.groupName = groupName;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<FriendGroup>> loader,
                                   TMsg<FriendGroup> data) {
            loaderManager.destroyLoader(loaderId);
            progressView.setVisibility(View.GONE);
            // A result of 1 with no returned group still finishes the screen, but without
            // setResult, so the caller sees the Activity default, RESULT_CANCELED.
            if (data.getResult() == 1) {
                if (data.getMsg() != null) {
                    FriendGroup group = data.getMsg();
                    Intent i = new Intent();
                    i.putExtra("friendGroup", group);
                    setResult(RESULT_OK, i);
                }
                finish();
            } else {
                String error = data.getErrorMsg();
                // The fallback text applies when the server gives no error message; this callback
                // is created only with CREATE_LOADER_ID, so the id check always passes here.
                if (StringUtils3.isEmpty(error) && loaderId == CREATE_LOADER_ID) {
                    error = "抱歉，创建分组失败~~(>_<)~~，请稍后再试";
                }
                ToastUtils2.showToast(BuildFriendsGroupActivity.this, error);
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<FriendGroup>> loader) {}

        @Override
        public Loader<TMsg<FriendGroup>> onCreateLoader(int id, Bundle args) {
            loaderId = id;
            if (id == CREATE_LOADER_ID) {
                // Replaces the loading label shown beside the progress view while the group is
                // created.
                loadingText.setText("正在创建分组，请稍等...");
            }
            // Returns a MsgLoader built from the args (url plus fieldsMap) and FriendGroup.class.
            return new MsgLoader<FriendGroup>(BuildFriendsGroupActivity.this,
                    args, FriendGroup.class);
        }

    }

    public class RenameGroupLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<TData<String>> {
        public FriendGroup group;
        public String newName;
        public int loaderId;

        public RenameGroupLoaderCallbacks(FriendGroup group, String newName) {
            this.group = group;
            this.newName = newName;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader,
                                   TData<String> data) {
            loaderManager.destroyLoader(loaderId);
            progressView.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                // The new name is written into the same FriendGroup object read from the intent,
                // and that object is returned to the caller.
                group.setName(newName);
                Intent i = new Intent();
                i.putExtra("friendGroup", group);
                setResult(RESULT_OK, i);
                finish();
            } else {
                String error = data.getErrorMsg();
                if (StringUtils3.isEmpty(error) && loaderId == RENAME_LOADER_ID) {
                    error = "抱歉，修改分组名失败~~(>_<)~~，请稍后再试";
                }
                ToastUtils2.showToast(BuildFriendsGroupActivity.this, error);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {}

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            loaderId = id;
            if (id == RENAME_LOADER_ID) {
                loadingText.setText("正在修改分组名，请稍等...");
            }
            // Returns a DepDataLoader built from the args (url only) and String.class.
            return new DepDataLoader<String>(BuildFriendsGroupActivity.this, args,
                    String.class);
        }

    }

    /**
     * Mutable box for one int, starting at 0.
     */
    public static class IntValueHolder {
        public int value;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
