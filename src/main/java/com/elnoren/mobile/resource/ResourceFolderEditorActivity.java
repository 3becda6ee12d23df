/*
 * Lets the user create a folder or rename an existing one and choose its share type, then sends
 * the change through ResourceEditorViewModel. startCreate and startEdit put a mode string and a
 * folder key in the intent. onCreate reads them, fills the views from the folder CollectionManager
 * finds, and decides which controls show. The toolbar's right action calls submit, which goes to
 * createFolder or updateFolder. Their observers toggle the loading overlay and, on a status of 1,
 * update the cached folder tree and close the screen.
 */
package com.elnoren.mobile.resource;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.viewmodel.ResourceEditorViewModel;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.umeng.analytics.MobclickAgent;

import app.network.Resource2;
import exception.message.ExceptionMessages;
import app.core.util.KeyboardUtils;
import app.widget.ToastUtils2;
import app.lifecycle.BaseActivity;
import app.course.list.CollectionManager;
import app.lifecycle.AppInfo2;
import app.net.http2.StringUtils2;
import app.net.http2.StringUtils3;
import json.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The mode lives in option, and the name field, the radio group and the right action's enabled
 * state are shared view state read when the user submits.
 */
public class ResourceFolderEditorActivity extends BaseActivity {

    /**
     * Intent extra keys: startCreate fills OPTION and PARENT_FOLDER_KEY, and startEdit fills
     * OPTION and EDIT_FOLDER_KEY.
     */
    public static final String PARENT_FOLDER_KEY = "parentFolderKey";
    public static final String OPTION = "option";
    public static final String CREATE = "create";
    public static final String EDIT = "edit";
    public static final String EDIT_FOLDER_KEY = "editFolderKey";

    /**
     * Share type codes are sent to the server as shareType and compared with
     * FolderInfo.getShareType. Any value other than 2 or 3 is shown as public.
     */
    public static final int SHARE_PRIVATE = 2;
    public static final int SHARE_PUBLIC = 0;
    public static final int SHARE_FRIENDS = 3;

    public CToolbar toolbar;
    public EditText nameEdit;
    public ImageView clearButton;
    public RadioGroup shareGroup;
    public View publicState;
    public RadioButton publicRadio;
    public View privateState;
    public RadioButton privateRadio;
    public View friendsState;
    public RadioButton friendsRadio;
    public String parentFolderKey;
    public String editFolderKey;
    public View loadingView;
    public ResourceEditorViewModel viewModel;

    /**
     * Defaults to create only when the intent carries no extras at all.
     */
    public String option = CREATE;

    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        MobclickAgent.onEvent(ResourceFolderEditorActivity.this, "createFolder");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_folder_editor);
        viewModel = ViewModelProviders.of(this).get(ResourceEditorViewModel.class);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getString returns null for a missing key, so extras without OPTION set option to
            // null, and then neither the create nor the edit branch runs.
            option = bundle.getString(OPTION);
            parentFolderKey = bundle.getString(PARENT_FOLDER_KEY);
            editFolderKey = bundle.getString(EDIT_FOLDER_KEY);
        }

        toolbar = findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarListener);

        if (isEditMode()) {
            toolbar.setTitle(R.string.common_modify);
        } else {
            toolbar.setTitle(R.string.public_new_folder);
        }

        nameEdit = findViewById(R.id.et_name);
        nameEdit.addTextChangedListener(textWatcher);

        // LengthFilter cuts incoming text so the name holds at most 16 characters. When what it
        // keeps differs from the typed source, input was cut and a tip is shown. Example: with 14
        // characters present, pasting 5 keeps 2 and shows the tip.
        nameEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(16) {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        CharSequence charSequence = super.filter(source, start, end, dest, dstart, dend);
                        // A null result means the whole input fits, so it passes through unchanged
                        // and no tip is shown.
                        if (charSequence == null) {
                            return null;
                        }

                        if (!TextUtils.equals(charSequence, source)) {
                            ToastUtils2.showTip(ResourceFolderEditorActivity.this, "最多输入16个字哦");
                        }
                        return charSequence;
                    }
                }
        });

        clearButton = findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(clickListener);

        shareGroup = findViewById(R.id.rg_public_state);
        shareGroup.setOnCheckedChangeListener(checkedListener);
        // Hidden by default. Each mode below shows it only when the folder is not found or its
        // cfid is -1.
        shareGroup.setVisibility(View.GONE);

        publicState = findViewById(R.id.public_state);
        publicState.setOnClickListener(clickListener);
        publicRadio = findViewById(R.id.rb_public);
        publicRadio.setOnClickListener(clickListener);
        privateState = findViewById(R.id.private_state);
        privateState.setOnClickListener(clickListener);
        privateRadio = findViewById(R.id.rb_private);
        privateRadio.setOnClickListener(clickListener);

        friendsState = findViewById(R.id.friends_state);
        friendsState.setOnClickListener(clickListener);
        friendsRadio = findViewById(R.id.rb_friends);
        friendsRadio.setOnClickListener(clickListener);

        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        // createFolder uses the same parent cfid test to choose between sending shareType and
        // sending pid. Public is preselected, and the clear button starts hidden because the name
        // is empty.
        if (isCreateMode()) {
            Resource folder = CollectionManager.getInstance(this).findResource("100000017", parentFolderKey);
            if (folder == null || ((FolderInfo) folder.getContents()).getCfid() == -1) {
                shareGroup.setVisibility(View.VISIBLE);
            }
            shareGroup.check(R.id.rb_public);
            clearButton.setVisibility(View.GONE);
        } else if (isEditMode()) {
            // In edit mode, a key not found in CollectionManager leaves the name empty and the
            // share type public.
            Resource folder = CollectionManager.getInstance(this).findResource("100000017", editFolderKey);
            if (folder == null || folder.getCfid() == -1) {
                shareGroup.setVisibility(View.VISIBLE);
            }
            if (folder != null) {
                nameEdit.setText(((FolderInfo) folder.getContents()).getFolderName());
            }
            // Puts the cursor after the loaded name so typing appends to it.
            nameEdit.setSelection(nameEdit.length());
            // Share type 2 checks private, 3 checks friends, and any other value, or a missing
            // folder, checks public.
            int shareType = folder != null ? ((FolderInfo) folder.getContents()).getShareType() : SHARE_PUBLIC;
            if (shareType == SHARE_PRIVATE) {
                shareGroup.check(R.id.rb_private);
            } else if (shareType == SHARE_FRIENDS) {
                shareGroup.check(R.id.rb_friends);
            } else {
                shareGroup.check(R.id.rb_public);
            }
            clearButton.setVisibility(View.VISIBLE);
        }
        // Sets the right action for the initial text, because the watcher only fires on later
        // edits.
        updateRightActionState();
    }

    public RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks that CommonUtils.isFastClick flags are dropped, so a quick repeated tap does
            // nothing.
            if (CommonUtils.isFastClick()) {
                return;
            }

            switch (v.getId()) {
                case R.id.iv_clear:
                    // Clearing the text fires textWatcher, which disables the finish action and
                    // hides this button.
                    nameEdit.setText("");
                    break;
                case R.id.rb_public:
                case R.id.rb_private:
                case R.id.rb_friends:
                    shareGroup.check(v.getId());
                    break;
                // The row containers check their matching radio button, so tapping anywhere on a
                // row selects it.
                case R.id.public_state:
                    shareGroup.check(R.id.rb_public);
                    break;
                case R.id.private_state:
                    shareGroup.check(R.id.rb_private);
                    break;
                case R.id.friends_state:
                    shareGroup.check(R.id.rb_friends);
                    break;
            }
        }
    };

    public CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            // The left action goes back and the right action submits. Other toolbar views are
            // ignored.
            if (v == ResourceFolderEditorActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            } else if (v == ResourceFolderEditorActivity.this.toolbar.getRightAction()) {
                submit();
            }
        }
    };

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit. A name made only of whitespace counts as empty, so it both
            // disables finish and hides the clear button.
            updateRightActionState();
            if (s.toString().trim().length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Always sets the finish label. In either mode it enables the action in blue only when the
     * trimmed name is non-empty, and otherwise disables it in grey. With no recognised mode, only
     * the label changes.
     */
    private void updateRightActionState() {
        toolbar.getRightAction().setActionText(R.string.finish);

        if (isCreateMode() || isEditMode()) {
            if (nameEdit.getText().toString().trim().length() == 0) {
                toolbar.getRightAction().setTextColor(0xFF999999);
                toolbar.getRightAction().setEnabled(false);
            } else {
                toolbar.getRightAction().setTextColor(0xFF0099FF);
                toolbar.getRightAction().setEnabled(true);
            }
        }
    }

    private void submit() {
        // Checks for an empty name again, although the action is disabled then, and sends the
        // trimmed text so edge spaces are never saved.
        String text = nameEdit.getText().toString().trim();
        if (StringUtils2.isEmpty(text)) {
            ToastUtils2.showMessage(this, "请输入内容");
            return;
        }
        // Hides the keyboard before the request so the loading overlay is not covered.
        KeyboardUtils.hideSoftInput(getCurrentFocus());

        if (isCreateMode()) {
            createFolder(text);
        } else if (isEditMode()) {
            int checkedRadioButtonId = shareGroup.getCheckedRadioButtonId();
            // Maps the checked id to a code: private is 2, friends is 3, and anything else is 0,
            // including no selection (-1).
            updateFolder(text, checkedRadioButtonId == R.id.rb_private ? SHARE_PRIVATE : checkedRadioButtonId == R.id.rb_friends ? SHARE_FRIENDS : SHARE_PUBLIC);
        }
    }

    private boolean isCreateMode() {
        return StringUtils3.isEqual(option, CREATE);
    }

    private boolean isEditMode() {
        return StringUtils3.isEqual(option, EDIT);
    }

    /**
     * The parent's cfid decides the request fields. If the parent is not cached or its cfid is -1,
     * the map carries the chosen shareType and no pid. Otherwise it carries pid set to that cfid
     * and no shareType, matching the hidden share choice. Example: a parent with cfid 42 gives
     * pid=42.
     */
    private void createFolder(String text) {
        try {
            Resource folder = CollectionManager.getInstance(this).findResource("100000017", parentFolderKey);

            long cfid = -1;
            if (folder != null) {
                cfid = ((FolderInfo) folder.getContents()).getCfid();
            }

            Map<String, String> map = new HashMap<>();
            map.put("uid", AccountManager.getInstance().getAccount().getUid());
            map.put("cfname", text);
            if (cfid == -1) {
                int checkedRadioButtonId = shareGroup.getCheckedRadioButtonId();
                map.put("shareType", checkedRadioButtonId == R.id.rb_private ? (SHARE_PRIVATE + "") : checkedRadioButtonId == R.id.rb_friends ? SHARE_FRIENDS + "" : SHARE_PUBLIC + "");
            } else {
                map.put("pid", cfid + "");
            }
            map.put("version", AppInfo2.version);

            // A loading state disables the action and shows the overlay. Any other state undoes
            // both. Success goes to onCreateResult, error shows a toast, and other states do
            // nothing further.
            viewModel.fetchResources(map).observe(this, new Observer<Resource2<com.fanzhou.loader.Result<Resource>>>() {
                @Override
                public void onChanged(@android.support.annotation.Nullable Resource2<com.fanzhou.loader.Result<Resource>> resultResource2) {
                    if (resultResource2.isLoading()) {
                        toolbar.getRightAction().setEnabled(false);
                        loadingView.setVisibility(View.VISIBLE);
                        return;
                    }

                    toolbar.getRightAction().setEnabled(true);
                    loadingView.setVisibility(View.GONE);

                    if (resultResource2.isSuccess()) {
                        onCreateResult(resultResource2.data);
                    } else if (resultResource2.isError()) {
                        ToastUtils2.showToast(ResourceFolderEditorActivity.this, ExceptionMessages.getErrorMessage(resultResource2.error));
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Status 1 means the server created the folder. The new resource is inserted at index 0 of the
     * cached parent so it is listed first, then saveChanges stores the tree. If the parent is not
     * cached, nothing is inserted but the screen still closes. Any other status shows the server's
     * message.
     */
    private void onCreateResult(com.fanzhou.loader.Result<Resource> data) {
        if (data.getStatus() == 1) {
            Resource resource = data.getData();

            Resource parent = CollectionManager.getInstance(this).findResource("100000017", parentFolderKey);
            if (parent != null) {
                resource.setParent(parent);
                parent.getSubResource().add(0, resource);
                CollectionManager.getInstance(this).saveChanges();
            }

            finish();
        } else {
            ToastUtils2.showToast(this, data.getMessage(), true);
        }
    }

    /**
     * Opens the editor in create mode under the folder with the given key.
     */
    public static void startCreate(Context context, String parentFolderKey) {
        Intent intent = new Intent(context, ResourceFolderEditorActivity.class);
        intent.putExtra(OPTION, CREATE);
        intent.putExtra(PARENT_FOLDER_KEY, parentFolderKey);
        context.startActivity(intent);
    }

    /**
     * Sends a request only when the folder is cached and either the name or the share type differs
     * from the cached values. Otherwise it just closes, with no request. Example: cached name "A"
     * and share type 0, submitted as "A" with 0, finishes at once. shareType is added only when
     * the folder's cfid is -1.
     */
    private void updateFolder(String name, int cfpermit) {
        Resource folder = CollectionManager.getInstance(this).findResource("100000017", editFolderKey);
        if (folder != null &&
                (!StringUtils3.isEqual(name, ((FolderInfo) folder.getContents()).getFolderName())
                        || ((FolderInfo) folder.getContents()).getShareType() != cfpermit)) {
            try {
                Map<String, String> map = new HashMap<>();
                map.put("uid", AccountManager.getInstance().getAccount().getUid());
                map.put("cfid", ((FolderInfo) folder.getContents()).getCfid() + "");
                map.put("cfname", name);
                if (folder.getCfid() == -1) {
                    map.put("shareType", cfpermit + "");
                }
                map.put("version", AppInfo2.version);

                // Shows the busy state before subscribing, so the action is disabled from the
                // moment the request is made.
                toolbar.getRightAction().setEnabled(false);
                loadingView.setVisibility(View.VISIBLE);

                viewModel.moveResources(map, editFolderKey).observe(this, new Observer<Resource2<com.fanzhou.loader.Result<Resource>>>() {
                    @Override
                    public void onChanged(@android.support.annotation.Nullable Resource2<com.fanzhou.loader.Result<Resource>> resultResource2) {
                        if (resultResource2.isLoading()) {
                            toolbar.getRightAction().setEnabled(false);
                            loadingView.setVisibility(View.VISIBLE);
                            return;
                        }

                        toolbar.getRightAction().setEnabled(true);
                        loadingView.setVisibility(View.GONE);

                        if (resultResource2.isSuccess()) {
                            onEditResult(resultResource2.data);
                        } else if (resultResource2.isError()) {
                            ToastUtils2.showToast(ResourceFolderEditorActivity.this, ExceptionMessages.getErrorMessage(resultResource2.error));
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            finish();
        }
    }

    /**
     * On status 1, updateResource receives a filter that copies the folder name and share type
     * from resource onto result and re-serialises result's FolderInfo into its content with
     * JsonParser, so the stored JSON matches. finish is called inside the filter in both branches,
     * so closing depends on updateResource invoking it. Any other status shows the server's
     * message and keeps the screen open.
     */
    private void onEditResult(com.fanzhou.loader.Result<Resource> data) {
        if (data.getStatus() == 1) {
            CollectionManager.getInstance(this).updateResource(data.getData(),
                    new CollectionManager.ResourceUpdateFilter() {
                        @Override
                        public boolean update(Resource resource, Resource result) {
                            if (result != null) {
                                FolderInfo folderInfo = (FolderInfo) result.getContents();
                                folderInfo.setFolderName(((FolderInfo) resource.getContents()).getFolderName());
                                folderInfo.setShareType(((FolderInfo) resource.getContents()).getShareType());
                                result.setContent(JsonParser.getInstance().toJson(folderInfo));
                                finish();
                                return true;
                            } else {
                                finish();
                                return false;
                            }
                        }
                    }
            );
        } else {
            ToastUtils2.showToast(this, data.getMessage(), true);
        }
    }

    /**
     * Opens the editor in edit mode for the folder with the given key.
     */
    public static void startEdit(Context context, String editFolderKey) {
        Intent intent = new Intent(context, ResourceFolderEditorActivity.class);
        intent.putExtra(OPTION, EDIT);
        intent.putExtra(EDIT_FOLDER_KEY, editFolderKey);
        context.startActivity(intent);
    }
}
