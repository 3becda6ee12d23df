/*
 * Lets the user create a group folder or rename one, chosen by the option string in the launch
 * intent's "args" bundle; any other value closes the screen at once. onCreate reads the mode and
 * folder parcel, then initViews wires the toolbar, the name field's 16-character limit and the
 * clear icon. The toolbar's right action calls submit, which sends the trimmed name to the view
 * model and observes the returned resource, showing the loading view meanwhile. A server result of
 * 1 returns the folder to the caller in a "result" bundle with RESULT_OK; any other result shows
 * the server's error message.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import exception.message.ExceptionMessages;
import app.lifecycle.BaseActivity;
import app.widget.ToastUtils2;
import app.net.http2.ToastUtil;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.CreatedGroupFolder;
import com.elnoren.mobile.group.viewmodel.GroupFolderEditorViewModel;
import com.fanzhou.loader.Data1;
import com.fanzhou.loader.SimpleData;

import java.util.ArrayList;

public class GroupFolderEditorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Names the mode entry in the "args" launch bundle and also in the rename result bundle.
     */
    public static final String OPTION_KEY = "option";

    public static final String CREATE_MODE = "create";
    public static final String EDIT_MODE = "edit";

    /**
     * Holds CREATE_MODE or EDIT_MODE once onCreate gets past its mode check; isCreateMode and
     * isEditMode compare against it.
     */
    public String optionType;
    /**
     * In edit mode, the folder being renamed, whose name is changed in place on success; in create
     * mode, the folder passed to createIntent, possibly null, of which only the id is sent with
     * the new name.
     */
    public Group folder;
    public GroupFolderEditorViewModel viewModel;

    public CToolbar toolbar;
    public ActionView leftAction;
    public ActionView extraAction;
    public AppCompatTextView titleView;
    public ActionView rightAction;
    public EditText nameInput;
    public ImageView clearIcon;
    public View loadingView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_folder_editor);
        viewModel = ViewModelProviders.of(this).get(GroupFolderEditorViewModel.class);
        // getBundleExtra gives null when "args" is absent, and the getString call below would then
        // throw, so every launch must supply it, as createIntent does.
        Bundle bundle = getIntent().getBundleExtra("args");
        optionType = bundle.getString(OPTION_KEY);
        if (isEditMode()) {
            folder = bundle.getParcelable("folder");
        } else if (isCreateMode()) {
            folder = bundle.getParcelable("folder");
        } else {
            hideKeyboard();
            finish();
            return;
        }
        initViews();
    }

    private void initViews() {
        // initToolbar must come first, because the text watcher and updateConfirmButton below both
        // use rightAction.
        initToolbar();

        nameInput = findViewById(R.id.et_name);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed length drives both the limit and the clear icon; e.g. 17 typed
                // letters are cut to the first 16 with the cursor at the end, and that setText
                // fires this watcher once more with 16 letters, which passes without cutting.
                int length = s.toString().trim().length();
                if (length > 16) {
                    String newInputStr = s.toString().substring(0, 16);
                    nameInput.setText(newInputStr);
                    nameInput.setSelection(16);
                    ToastUtil.showToast(GroupFolderEditorActivity.this, "最多输入16个字哦");
                }
                updateConfirmButton();
                if (length > 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.GONE);
                }
            }
        });

        // Assigned after the watcher is registered, which is fine because the watcher first runs
        // on the text changes made below in refreshNameField or later by the user.
        clearIcon = findViewById(R.id.iv_clear);
        clearIcon.setOnClickListener(this);

        loadingView = findViewById(R.id.loading);

        // Paints the initial state for an empty field; in edit mode the setText in
        // refreshNameField fires the watcher, which paints it again for the pre-filled name.
        updateConfirmButton();
        refreshNameField();
    }

    /**
     * Edit mode pre-fills the current name with the cursor at the end; create mode starts blank
     * with the clear icon hidden.
     */
    private void refreshNameField() {
        if (isEditMode()) {
            nameInput.setText(folder.getName());
            nameInput.setSelection(nameInput.length());
            clearIcon.setVisibility(View.VISIBLE);
        } else {
            clearIcon.setVisibility(View.GONE);
        }
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarListener);
        leftAction = toolbar.getLeftAction();
        titleView = toolbar.getTitleView();
        if (isCreateMode()) {
            titleView.setText(getString(R.string.menu_group_list_new_folder));
        } else if (isEditMode()) {
            titleView.setText(getString(R.string.note_Rename));
        }
        rightAction = toolbar.getRightAction();
    }

    @Override
    public void onClick(View v) {
        // Clearing fires the watcher, which hides the clear icon and greys the confirm action.
        if (v.getId() == R.id.iv_clear) {
            nameInput.setText("");
        }
    }

    private void updateConfirmButton() {
        // The confirm action is always visible and clickable; only its color changes with a blank
        // field (grey #999999 versus blue #0099FF), and submit ignores a blank name.
        rightAction.setText(R.string.sure);
        if (nameInput.getText().toString().trim().length() > 0) {
            rightAction.setTextColor(Color.parseColor("#0099FF"));
            rightAction.setVisibility(View.VISIBLE);
        } else {
            rightAction.setTextColor(Color.parseColor("#999999"));
            rightAction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Blank or whitespace-only names are dropped without any message.
     */
    private void submit() {
        if (nameInput.getText().toString().trim().length() == 0) {
            return;
        }
        hideKeyboard();
        if (isCreateMode()) {
            createFolder();
        } else if (isEditMode()) {
            renameFolder();
        }
    }

    private void createFolder() {
        String name = nameInput.getText().toString().trim();
        // Sends the trimmed name with the passed folder's id, or null when no folder was passed.
        viewModel.saveFolder(name, folder == null ? null : folder.getId())
                .observe(this, resource -> {
                    // While loading, the confirm action is disabled so a second submit can't
                    // start; the first non-loading state re-enables it before success or error is
                    // handled.
                    if (resource.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                        rightAction.setEnabled(false);
                        return;
                    } else {
                        loadingView.setVisibility(View.GONE);
                        rightAction.setEnabled(true);
                    }
                    if (resource.isSuccess()) {
                        handleCreateResult(resource.data);
                    } else if (resource.isError()) {
                        ToastUtils2.showToast(this, ExceptionMessages.getErrorMessage(resource.error));
                    }
                });
    }

    private void renameFolder() {
        String name = nameInput.getText().toString().trim();
        // With no folder held, an empty id is sent.
        String id = folder == null ? "" : folder.getId();
        viewModel.removeFolder(id, name)
                .observe(this, resource -> {
                    if (resource.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                        rightAction.setEnabled(false);
                        return;
                    } else {
                        loadingView.setVisibility(View.GONE);
                        rightAction.setEnabled(true);
                    }
                    if (resource.isSuccess()) {
                        handleRenameResult(resource.data);
                    } else if (resource.isError()) {
                        ToastUtils2.showToast(this, ExceptionMessages.getErrorMessage(resource.error));
                    }
                });
    }

    /**
     * A null payload is ignored without feedback; result 1 means success, and any other value
     * shows the server's error message.
     */
    private void handleCreateResult(Data1<CreatedGroupFolder> data) {
        if (data != null) {
            if (data.getResult() == 1) {
                hideKeyboard();
                CreatedGroupFolder createResult = data.getData();
                // The returned Group is built from the create response; a null response payload
                // puts a null folder into the result bundle.
                Group result = createResult == null ? null : toGroup(createResult);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("folder", result);
                intent.putExtra("result", bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                ToastUtils2.showToast(this, data.getErrorMsg());
            }
        }
    }

    /**
     * Unlike the create result, the rename result bundle also carries OPTION_KEY with the mode.
     */
    private void handleRenameResult(SimpleData data) {
        if (data != null) {
            if (data.getResult() == 1) {
                hideKeyboard();
                // The held folder gets the submitted trimmed name locally and is returned as the
                // result.
                folder.setName(nameInput.getText().toString().trim());
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString(OPTION_KEY, optionType);
                bundle.putParcelable("folder", folder);
                intent.putExtra("result", bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                ToastUtils2.showToast(this, data.getErrorMsg());
            }
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm =  (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameInput.getWindowToken(),0);
    }

    private boolean isCreateMode() {
        return CREATE_MODE.equals(optionType);
    }

    private boolean isEditMode() {
        return EDIT_MODE.equals(optionType);
    }

    /**
     * Actions are matched by identity against the views captured in initToolbar; the left one
     * closes with RESULT_CANCELED and no data, the right one submits.
     */
    public CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            if (action == leftAction) {
                hideKeyboard();
                setResult(Activity.RESULT_CANCELED);
                finish();
            } else if (action == rightAction) {
                submit();
            }
        }
    };

    /**
     * Builds a create-mode launch; the given folder, which may be null, becomes the folder field
     * read in onCreate.
     */
    public static Intent createIntent(Context context, Group folder) {
        Intent intent = new Intent(context, GroupFolderEditorActivity.class);
        Bundle args = new Bundle();
        args.putString(OPTION_KEY, CREATE_MODE);
        args.putParcelable("folder", folder);
        intent.putExtra("args", args);
        return intent;
    }

    /**
     * Turns the create response into a folder Group: folder flag 1, the id converted to a string
     * by concatenation, the response name and an empty child list.
     */
    private Group toGroup(CreatedGroupFolder folder) {
        Group result = new Group();
        result.setIsFolder(1);
        result.setId("" + folder.getId());
        result.setName(folder.getName());
        result.setList(new ArrayList<>());
        return result;
    }
}
