/*
 * Lets the user type a folder name and either creates a new folder inside a group's resource area
 * or renames an existing one, depending on the OperationType passed in the intent. onCreate reads
 * the mode, group and folder from the extras before initViews uses them. The text watcher caps the
 * name at 100 characters and keeps the save button enabled only while the trimmed name is
 * non-empty. submitFolder builds the form fields and endpoint for the mode and starts a DataLoader
 * through the LoaderManager, using the request code as the loader id. completeListener parses the
 * response into a Resource on the background thread, and onLoadFinished sends it to the matching
 * finish handler, which returns it to the caller or shows the server message.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import app.lifecycle.BaseActivity;
import app.api.ApiUrls2;
import e.app.mobile.folder.FolderInfoHelper;
import app.core.util.KeyboardUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 新建或编辑附件文件夹的名称
 */

public class ResourceFolderCreatorActivity extends BaseActivity
        implements View.OnClickListener {
    //meta key
    public static final String OPERATION_EXTRA = "operation";
    /**
     * The group and folder extras are parcelables; OPERATION_EXTRA carries an OperationType as a
     * Serializable.
     */
    public static final String GROUP_EXTRA     = "group";
    public static final String FOLDER_EXTRA    = "folder";

    //request code
    public static final int REQUEST_CREATE_FOLDER = 3857;
    /**
     * These codes are also used as loader ids, and onCreateLoader, completeListener and
     * onLoadFinished all branch on them.
     */
    public static final int REQUEST_EDIT_FOLDER   = 3858;

    public Button leftButton;
    public TextView titleView;
    public Button rightButton;
    public EditText nameEdit;
    public ImageButton clearButton;
    public View loadingView;

    /**
     * Chooses the title, the initial text, the request fields and the endpoint; with any other
     * value (null), no title is set and submitFolder returns without sending.
     */
    public enum OperationType {
        CREATE,
        EDIT
    }

    public OperationType operationType;
    public Group group;
    /**
     * In EDIT mode this is the folder being renamed; in CREATE mode it is the parent, whose cfid
     * is sent as pid. Both paths cast its getContents() to FolderInfo.
     */
    public Resource folder;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_folder_creator);
        Bundle bundle = getIntent().getExtras();
        operationType = (OperationType) bundle.getSerializable(OPERATION_EXTRA);
        group = bundle.getParcelable(GROUP_EXTRA);
        folder = bundle.getParcelable(FOLDER_EXTRA);
        // Must run after the extras are read, because it branches on operationType and reads
        // folder.
        initViews();
    }

    private void initViews() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tvTitle);
        if (isCreateOperation()) {
            titleView.setText(R.string.topic_create_folder);
        } else if (isEditOperation()) {
            titleView.setText(R.string.topic_rename_folder);
        }
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);
        clearButton = (ImageButton) findViewById(R.id.ibtn_clear);
        clearButton.setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.et_name);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String currentStr=s.toString().trim();
                // The length is checked on the trimmed text, so leading and trailing spaces don't
                // count toward the limit. Example: pasting 105 characters keeps the first 100,
                // moves the cursor to the end and shows the toast. The setText call fires
                // afterTextChanged again, which now sees at most 100 characters and only refreshes
                // the button, so there is no loop.
                if(currentStr.length()>100){
                    currentStr = s.toString().substring(0,100);
                    nameEdit.setText(currentStr);
                    nameEdit.setSelection(100);
                    ToastUtils2.showShortToast(ResourceFolderCreatorActivity.this, "最多输入100个字哦");
                }
                updateSaveButton();
            }
        });
        if (isEditOperation()) {
            // In rename mode the field starts with the current name, and the cursor is placed
            // after it.
            nameEdit.setText(FolderInfoHelper.getFolderInfo(folder).getFolderName());
            nameEdit.setSelection(nameEdit.length());
        }
        loadingView = findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);
        // Sets the starting state, so in create mode the empty field leaves save disabled.
        updateSaveButton();
    }

    private boolean isCreateOperation() {
        return OperationType.CREATE == operationType;
    }

    private boolean isEditOperation() {
        return OperationType.EDIT == operationType;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                submitFolder();
                break;
            case R.id.ibtn_clear:
                nameEdit.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * The button is always visible with the same label. Only its colour and enabled state follow
     * the trimmed name: for example, "  " leaves it grey and disabled, while " a " makes it blue
     * and enabled.
     */
    private void updateSaveButton() {
        String folderName = nameEdit.getText().toString().trim();
        if (folderName.length() > 0) {
            rightButton.setText(R.string.common_save_en_done);
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setEnabled(true);
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setText(R.string.common_save_en_done);
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setEnabled(false);
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    private void submitFolder() {
        try {
            HashMap<String, String> fieldsMap = new HashMap<>();
            String url ;
            int loaderId ;
            if (isCreateOperation()) {
                fieldsMap.put("ownertype", "1");
                fieldsMap.put("ownerId", group.getId());
                fieldsMap.put("creatorId", AccountManager.getInstance().getAccount().getPuid());
                fieldsMap.put("cfname", nameEdit.getText().toString().trim());
                // The parent folder's cfid becomes pid, so the new folder is created under the
                // folder that was passed in.
                fieldsMap.put("pid", "" + ((FolderInfo) folder.getContents()).getCfid());
                fieldsMap.put("atTop", "0");
                url = ApiUrls2.createFolderUrl();
                loaderId = REQUEST_CREATE_FOLDER;
            } else if (isEditOperation()) {
                // If the folder's JSON content has the same "folderName" as the trimmed input, the
                // screen just finishes without a request and without setting a result. Blank
                // content skips this check and always sends the rename.
                String content = folder.getContent();
                if(!StringUtils3.isBlank(content)){
                    JSONObject jsonObject = new JSONObject(content);
                    String oldName = jsonObject.optString("folderName");
                    if(nameEdit.getText().toString().trim().equals(oldName)){
                            finish();
                            return ;
                    }
                }
                fieldsMap.put("ownertype", "1");
                fieldsMap.put("ownerId", group.getId());
                fieldsMap.put("cfname", nameEdit.getText().toString().trim());
                fieldsMap.put("folderId", "" + ((FolderInfo) folder.getContents()).getCfid());
                url = ApiUrls2.editFolderUrl();
                loaderId = REQUEST_EDIT_FOLDER;
            } else {
                return;
            }
            // An empty endpoint returns silently, leaving the loading view hidden and the button
            // enabled.
            if(StringUtils3.isEmpty(url)){
               return ;
            }
            KeyboardUtils.hideSoftInput(this,nameEdit);
            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", url);
            // initLoader reuses an existing loader with the same id instead of calling
            // onCreateLoader, so the create loader is destroyed first to force a fresh request.
            getSupportLoaderManager().destroyLoader(REQUEST_CREATE_FOLDER);
            loadingView.setVisibility(View.VISIBLE);
            // Stays disabled until onCreateFinished or onEditFinished turns it back on, which
            // blocks a second submit while a request is running.
            rightButton.setEnabled(false);
            getSupportLoaderManager().initLoader(loaderId, bundle,
                    new ResourceFolderLoaderCallbacks(fieldsMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the form fields for one submit and places them in the loader's argument bundle next to
     * "apiUrl".
     */
    public final class ResourceFolderLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public HashMap<String, String> fieldsMap;

        public ResourceFolderLoaderCallbacks(HashMap<String, String> fieldsMap) {
            this.fieldsMap = fieldsMap;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle bundle) {
            if (id == REQUEST_CREATE_FOLDER || id==REQUEST_EDIT_FOLDER) {
                bundle.putSerializable("fieldsMap", fieldsMap);
                DataLoader loader = new DataLoader(ResourceFolderCreatorActivity.this, bundle);
                // Attaching completeListener makes the response parsing happen on the loader's
                // background thread, before onLoadFinished runs on the main thread.
                loader.setOnCompleteListener(completeListener);
                return loader;
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int id = loader.getId();
            // Destroying the loader once its result arrives means a later submit with the same id
            // starts a new request instead of receiving this result again.
            getSupportLoaderManager().destroyLoader(id);
            loadingView.setVisibility(View.GONE);
            if (id == REQUEST_CREATE_FOLDER) {
                onCreateFinished(result);
            } else if (id == REQUEST_EDIT_FOLDER) {
                onEditFinished(result);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Runs on the loader thread and parses the result into a Resource. The finish handlers then
     * cast result.getData() to that type.
     */
    public DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == REQUEST_CREATE_FOLDER || id == REQUEST_EDIT_FOLDER) {
                DataParser.parseObject(context, result, Resource.class);
            }
        }

    };

    private void onCreateFinished(Result result) {
        // The button is re-enabled whatever the outcome. Status 1 means success; the Resource goes
        // back under "resourceFolder" with RESULT_OK, and any other status shows the server
        // message and keeps the screen open.
        rightButton.setEnabled(true);
        if (result.getStatus() == 1) {
            Intent intent = new Intent();
            Resource data = (Resource) result.getData();
            intent.putExtra("resourceFolder", data);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            ToastUtils2.showToast(this, result.getMessage());
        }
    }

    private void onEditFinished(Result result) {
        // Handles the response the same way as onCreateFinished: re-enables save, returns the
        // Resource on status 1, and shows the message otherwise.
        rightButton.setEnabled(true);
        if (result.getStatus() == 1) {
            Intent intent = new Intent();
            Resource data = (Resource) result.getData();
            intent.putExtra("resourceFolder", data);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            ToastUtils2.showToast(this, result.getMessage());
        }
    }
}
