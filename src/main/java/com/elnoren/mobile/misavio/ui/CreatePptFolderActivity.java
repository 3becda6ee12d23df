/*
 * Screen that either creates a PPT folder in a course or renames and re-shares an existing one,
 * depending on the "mode" extra. onCreate reads the mode, the parent folder, the edited item and
 * the course from the intent before initViews, which fills the name field and the share choice
 * from them. Typing runs through the name watcher, which caps the name and keeps the clear button
 * and the toolbar's finish action in step. The finish action calls submit, which sends either the
 * create request or the rename request. Each request's observer toggles the loading view and, on
 * success, hands the parsed response to a handler that reports back by EventBus or by activity
 * result and then closes the screen.
 */
package com.elnoren.mobile.misavio.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.ClassPPT;
import com.elnoren.mobile.misavio.model.CreatePptFolderResponse;

import app.lifecycle.BaseActivity;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import course.api.CourseApi;
import e.g.u.chat.model2.ClassPptPair;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import json.JsonParser;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class CreatePptFolderActivity extends BaseActivity {
    /** 新增文件夹*/
    public static final int MODE_CREATE = 0;
    /**
     * Share-type codes sent to the server as shareType; the radio group can only show share (0) or
     * private, so any other value is displayed as private.
     */
    public static final int SHARE_TYPE_SHARE = 0;
    public static final int SHARE_TYPE_CLASS = 1;
    public static final int SHARE_TYPE_PRIVATE = 2;


    /**
     * Set from the "mode" extra and defaulting to MODE_CREATE; any other value makes the screen a
     * rename of editItem, both in initViews and in submit.
     */
    public int mode;
    public CToolbar toolbar;
    public EditText nameEdit;
    public ImageView clearButton;
    public RadioGroup publicStateGroup;
    public View privateStateView;
    public View shareStateView;
    public View loadingView;
    /**
     * Starts as SHARE_TYPE_SHARE; initViews may replace it from editItem or force it to private,
     * and tapping either state row changes it.
     */
    public int shareType = 0;

    /**
     * Parent folder from the intent, null at top level; its aid is sent as the parent id, or "0"
     * when it is null, and a private parent forces its content to be private.
     */
    public ClassPPT folder;
    /**
     * Folder being renamed; it is read only outside MODE_CREATE, where it must be present because
     * initViews and renameFolder dereference it.
     */
    public ClassPPT editItem;
    public Course course;

    public TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The limit check uses the trimmed length, but the cut keeps the first 50 raw
            // characters; setText re-enters this watcher, and that second pass finds at most 50
            // trimmed characters, so it does not cut again.
            int length = editable.toString().trim().length();
            if (length > 50) {
                String subString = editable.toString().substring(0, 50);
                nameEdit.setText(subString);
                nameEdit.setSelection(50);
                ToastUtils2.showTip(CreatePptFolderActivity.this, "最多输入50个字哦");
            }
            // This runs before the clear-button update below, so the clear button ends up
            // following the trimmed length while the finish action follows the raw length; for
            // example, three spaces leave finish enabled but the clear button hidden.
            refreshFinishButton();
            if (length > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };

    public View.OnClickListener stateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == clearButton) {
                // Clearing the text fires the name watcher, which hides this button and greys out
                // the finish action.
                nameEdit.setText("");
            } else if (view.getId() == R.id.private_state) {
                // shareType is set here alongside the radio check rather than read back from the
                // group's checked state.
                publicStateGroup.check(R.id.rb_private);
                shareType = SHARE_TYPE_PRIVATE;

            } else if (view.getId() == R.id.share_state) {
                publicStateGroup.check(R.id.rb_share);
                shareType = SHARE_TYPE_SHARE;
            }
        }
    };

    public CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            // The back arrow behaves like the system back key; the right action is the finish
            // button styled by refreshFinishButton.
            if (view == CreatePptFolderActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            } else if (view == CreatePptFolderActivity.this.toolbar.getRightAction()) {
                submit();
            }

        }
    };

    private void createFolder() {
        // A name made only of whitespace passes refreshFinishButton's raw-length check but is
        // stopped here after trimming.
        final String folderName = nameEdit.getText().toString().trim();
        if (StringUtils3.isEmpty(folderName)) {
            ToastUtils2.showToast(this, "请输入文件夹名称");
            return;
        }
        // The converter reads the whole body as a string and parses it into
        // CreatePptFolderResponse for the observer.
        ApiClients.builder().setConverter(new ResponseConverter<CreatePptFolderResponse>() {
            @Override
            public CreatePptFolderResponse convert(ResponseBody body) throws IOException {
                String json = body.string();
                return JsonParser.getInstance().fromJson(json, CreatePptFolderResponse.class);
            }
        }).baseUrl("https://mobilelearn.example/").create(CourseApi.class)
                .createPptFolder(course.id, folderName, shareType, folder == null ? "0" : "" + folder.getAid())
                .observe(this, new Observer<Resource2<CreatePptFolderResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CreatePptFolderResponse> result) {
                        // The observer is tied to this activity's lifecycle: loading shows the
                        // spinner, success hands the response over before hiding it, and an error
                        // only hides it without a message.
                        if (result.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (result.isSuccess()) {
                            onCreateResponse(result);
                            loadingView.setVisibility(View.GONE);
                        } else if (result.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });

    }

    /**
     * Builds the same request shape as createFolder but sends editItem's aid with the new name,
     * share type and parent id, so editItem must be set.
     */
    private void renameFolder() {
        final String folderName = nameEdit.getText().toString().trim();
        if (StringUtils3.isEmpty(folderName)) {
            ToastUtils2.showToast(this, "请输入文件夹名称");
            return;
        }
        ApiClients.builder().setConverter(new ResponseConverter<CreatePptFolderResponse>() {
            @Override
            public CreatePptFolderResponse convert(ResponseBody body) throws IOException {
                String json = body.string();
                return JsonParser.getInstance().fromJson(json, CreatePptFolderResponse.class);
            }
        }).baseUrl("https://mobilelearn.example/").create(CourseApi.class)
                .updatePptFolderStatus("" + editItem.getAid(), shareType, folder == null ? "0" : "" + folder.getAid(), folderName)
                .observe(this, new Observer<Resource2<CreatePptFolderResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CreatePptFolderResponse> result) {
                        if (result.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (result.isSuccess()) {
                            // folderName is passed along because editItem is only updated after
                            // the server reports success.
                            onRenameResponse(result, folderName);
                            loadingView.setVisibility(View.GONE);
                        } else if (result.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolBar);
        toolbar.setOnActionClickListener(toolbarListener);
        nameEdit = findViewById(R.id.et_name);
        // Create mode only sets a hint; rename mode pre-fills the old title with the cursor at its
        // end and takes the item's current share type.
        if (mode == MODE_CREATE) {
            toolbar.getTitleView().setText(getResources().getString(R.string.create_folder));
            nameEdit.setHint(getResources().getString(R.string.rename_cloud_folder));
        } else {
            toolbar.getTitleView().setText(getResources().getString(R.string.topic_rename_folder));
            nameEdit.setText(editItem.getTitle());
            nameEdit.setSelection(nameEdit.getText().length());
            shareType = editItem.getShareType();
        }
        clearButton = findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(stateClickListener);
        loadingView = findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);

        publicStateGroup = findViewById(R.id.rg_public_state);
        privateStateView = findViewById(R.id.private_state);
        shareStateView = findViewById(R.id.share_state);
        shareStateView.setOnClickListener(stateClickListener);
        privateStateView.setOnClickListener(stateClickListener);
        // A private parent hides the choice and forces shareType to private, overriding the value
        // taken from editItem; otherwise the group stays visible.
        if (folder != null) {
            if (folder.getShareType() == SHARE_TYPE_PRIVATE) {
                publicStateGroup.setVisibility(View.GONE);
                shareType = SHARE_TYPE_PRIVATE;
            } else {
                publicStateGroup.setVisibility(View.VISIBLE);
            }
        } else {
            publicStateGroup.setVisibility(View.VISIBLE);
        }
        // Only SHARE_TYPE_SHARE checks the share button; SHARE_TYPE_CLASS or any other value shows
        // as private.
        if (shareType == SHARE_TYPE_SHARE) {
            publicStateGroup.check(R.id.rb_share);
        } else {
            publicStateGroup.check(R.id.rb_private);
        }

        // The watcher is attached after the rename pre-fill, so that setText does not run it;
        // refreshFinishButton is called here instead to set the initial state.
        nameEdit.addTextChangedListener(nameWatcher);
        refreshFinishButton();
    }

    private void refreshFinishButton() {
        // The finish action stays visible in both cases; only its color and its enabled state
        // follow whether the raw text is non-empty.
        toolbar.getRightAction().setText(R.string.finish);
        if (nameEdit.getText().length() > 0) {
            toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
            toolbar.getRightAction().setEnabled(true);
        } else {
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.GONE);
            toolbar.getRightAction().setEnabled(false);
        }
    }

    private void submit() {
        if (mode == MODE_CREATE) {
            createFolder();
        } else {
            renameFolder();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_ppt_folder);

        // The extras must be read before initViews, which branches on mode, folder and editItem.
        mode = getIntent().getIntExtra("mode", MODE_CREATE);
        folder = getIntent().getParcelableExtra("folder");
        editItem = getIntent().getParcelableExtra("editItem");
        course = getIntent().getParcelableExtra("course");

        initViews();
    }

    private void onCreateResponse(Resource2<CreatePptFolderResponse> resource) {
        // A result of 1 means success: the parent folder, which may be null, is posted on the
        // EventBus, then the screen closes and shows the server's message; any other value shows
        // the error message and keeps the screen open.
        if (resource.data.getResult() == 1) {
            EventBus.getDefault().post(new ClassPptPair(folder));
            finish();
            ToastUtils2.showToast(this, resource.data.getMsg());
        } else {
            ToastUtils2.showToast(this, resource.data.getErrorMsg());
        }
    }

    private void onRenameResponse(Resource2<CreatePptFolderResponse> resource, String folderName) {
        if (resource.data.getResult() == 1) {
            // editItem is updated locally with the share type and name just sent and is returned
            // under the "folder" extra with RESULT_OK, so the caller can replace its copy without
            // reloading.
            editItem.setShareType(shareType);
            editItem.setTitle(folderName);
            Intent intent = new Intent();
            intent.putExtra("folder", editItem);
            setResult(Activity.RESULT_OK, intent);
            finish();
            ToastUtils2.showToast(this, resource.data.getMsg());
        } else {
            ToastUtils2.showToast(this, resource.data.getErrorMsg());
        }
    }
}
