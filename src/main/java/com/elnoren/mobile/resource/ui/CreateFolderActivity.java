/*
 * Lets the user name a new folder or rename an existing personal folder, group folder or lesson,
 * depending on the intent extras read in onCreate. The typed name goes through submitName, which
 * decides whether anything changed. submitFolderName then sends it by one of three routes: a
 * background lesson call, a ResultParseTask for personal folders, or a loader for group folders.
 * The fields folder, groupFolder, lesson and parentFolder are set once at start and read by the
 * later steps, while shareType can also change through the radio group. Success finishes the
 * activity; a failure shows a toast and re-enables the button.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.misavio.common.model.Lesson;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.widget.GroupFolder;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.to.TData;
import com.umeng.analytics.MobclickAgent;

import app.async.DefaultTaskCallback;
import json.JsonParser;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.base.BaseActivity2;
import app.misavio.VerifyCodeLauncher;
import app.misavio.settings.ConfigItem;
import app.misavio.settings.LessonLoader;
import app.api.ApiUrls2;
import app.course.list.CollectionManager;
import app.course.list.ResourceParser;
import app.course.list.ResultParseTask;
import app.resource.table.ResourceDao;

import org.json.JSONObject;

public class CreateFolderActivity extends BaseActivity2 implements View.OnClickListener {

    public InputMethodManager inputMethodManager;

    public TextView titleView;
    public EditText nameInput;
    public View waitView;
    public Button rightButton;

    /**
     * Personal folder passed in for renaming. folder is converted from it, and it is also the
     * entry that renameFolder updates in the collection cache.
     */
    public Resource resource;
    public FolderInfo folder;
    /**
     * Set when a subfolder is created or edited. Its presence hides the share type choice and
     * selects the subfolder URLs.
     */
    public FolderInfo parentFolder;
    /**
     * Group folder to rename. When fromGroup is set but this is null, a new group folder is
     * created instead.
     */
    public GroupFolder groupFolder;

    public RadioGroup folderTypeGroup;
    public final int initialType = 1;
    /**
     * One of the SHARE_TYPE constants. It starts at SHARE_TYPE_PUBLIC from the constructor and is
     * then replaced by the edited folder's own value or by the radio choice.
     */
    public int shareType;
    public boolean fromGroup;

    /**
     * When present, the screen renames this lesson, and the lesson route takes precedence over the
     * folder routes.
     */
    public Lesson lesson;

    public static final int SHARE_TYPE_PRIVATE = 2;
    public static final int SHARE_TYPE_FRIEND = 3;
    public static final int SHARE_TYPE_PUBLIC = 0;

    public CreateFolderActivity() {
        shareType = 0;
    }

    /**
     * initViews must run before loadIntentData, because loadIntentData writes into titleView and
     * nameInput.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        setContentView(R.layout.edite_folder_name);
        initViews();
        loadIntentData();

    }

    private void loadIntentData() {
        // parentFolder arrives inside a nested bundle under "args", unlike the other extras, which
        // are read straight from the intent.
        Bundle bundle = getIntent().getBundleExtra("args");
        if (bundle != null) {
            parentFolder = (FolderInfo) bundle.getParcelable("parentFolder");
        }

        fromGroup = getIntent().getBooleanExtra("isFromGroup", false);
        groupFolder = getIntent().getParcelableExtra("groupFolder");
        lesson = (Lesson) getIntent().getSerializableExtra("lesson");
        // Group screens never read resFolder, so folder stays null whenever fromGroup is set.
        if (!fromGroup) {
            resource = getIntent().getParcelableExtra("resFolder");
            if (resource != null) {
                folder = ResourceClassBridge.toFolderInfo(resource);
            }
        }

        // With none of the three targets present the screen creates a folder; otherwise it renames
        // one and pre-fills the current name.
        if (folder == null && groupFolder == null && lesson == null) {
            titleView.setText(getResources().getString(R.string.create_folder));
        } else {
            titleView.setText(getResources().getString(R.string.note_Rename));
            if (lesson != null) {
                // setFilters replaces any filters set earlier on the field, so an earlier length
                // limit does not cut long lesson names.
                nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.MAX_VALUE)});
                nameInput.setText(lesson.name);
            } else {
                // Without a lesson, reaching here with fromGroup set means groupFolder is present,
                // and reaching here without fromGroup means folder is present.
                nameInput.setText(fromGroup ? groupFolder.getName() : folder.getFolderName());
            }
            // Puts the cursor after the pre-filled name.
            nameInput.setSelection(nameInput.getText().length());
        }
        setupShareType();
    }

    private void setupShareType() {
        // Subfolders, group folders and lessons get no share type choice. An edited folder still
        // copies its own type, so submitName does not see a change that the user never made.
        if (parentFolder != null || fromGroup || lesson != null) {
            if (folder != null) {
                shareType = folder.getShareType();
            }
            findViewById(R.id.rgFolderType).setVisibility(View.GONE);
            return;
        }

        folderTypeGroup = (RadioGroup) findViewById(R.id.rgFolderType);
        folderTypeGroup.setVisibility(View.VISIBLE);

        if (folder != null) {
            shareType = folder.getShareType();
        }
        // Any type other than public or friend, such as 1, selects the private button.
        if (shareType == SHARE_TYPE_PUBLIC) {
            folderTypeGroup.check(R.id.rbPublic);
        } else if (shareType == SHARE_TYPE_FRIEND) {
            folderTypeGroup.check(R.id.rbFriend);
        } else {
            folderTypeGroup.check(R.id.rbPrivate);
        }

        // Maps the checked button back to a constant. submitName compares this value with the
        // folder's own type.
        folderTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbPrivate) {
                    shareType = SHARE_TYPE_PRIVATE;
                } else if (checkedId == R.id.rbPublic) {
                    shareType = SHARE_TYPE_PUBLIC;
                } else if (checkedId == R.id.rbFriend) {
                    shareType = SHARE_TYPE_FRIEND;
                }
            }
        });
        // These rows forward taps through onClick to the radio buttons, which then fire the
        // listener above. They are registered only here, the same case in which folderTypeGroup is
        // assigned, so onClick can use it for these ids.
        findViewById(R.id.rl_private).setOnClickListener(this);
        findViewById(R.id.rl_public).setOnClickListener(this);
        findViewById(R.id.rl_friend).setOnClickListener(this);
    }

    /**
     * The right button is set up as the confirm button here; updateSaveButton then sets its label
     * and colour based on the empty field.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        nameInput = (EditText) findViewById(R.id.editGroupName);
        waitView = findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setText(R.string.sure);
        rightButton.setTextSize(16);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        Button leftButton = ((Button) findViewById(R.id.btnLeft));
        leftButton.setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_delete)).setOnClickListener(this);
        nameInput.addTextChangedListener(new NameTextWatcher());
        updateSaveButton();
    }

    public class NameTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSaveButton();
        }
    }

    /**
     * Only the text colour tracks the field: blue when it has text, grey when it is empty. The
     * button stays visible and enabled, so an empty submit is caught by submitName instead.
     */
    private void updateSaveButton() {
        rightButton.setText(R.string.bookCollections_createfolder_save);
        if (nameInput.getText().length() > 0) {
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    private void submitName() {
        // Because of the trim, a name made only of spaces counts as empty.
        String name = nameInput.getText().toString().trim();
        if (StringUtils2.isEmpty(name)) {
            ToastUtils2.show(this, "请输入内容");
            return;
        }
        hideKeyboard();
        if (folder == null && groupFolder == null && lesson == null) {
            //创建文件夹
            submitFolderName(name);
        } else {
            String oldName;
            if (lesson != null) {
                oldName = lesson.name;
            } else {
                oldName = fromGroup ? groupFolder.getName() : folder.getFolderName();
            }
            // Personal folder renames also submit when only the share type changed, e.g. the same
            // name with private (2) switched to public (0). Lesson and group renames compare the
            // name alone and simply close when it is unchanged.
            if (!fromGroup && lesson == null) {
                //重命名文件夹
                if (!StringUtils3.isSame(name, oldName) || folder.getShareType() != shareType) {
                    submitFolderName(name);
                } else {
                    finish();
                }
            } else {
                if (StringUtils3.isSame(name, oldName)) {
                    finish();
                } else {
                    submitFolderName(name);
                }
            }
        }
    }

    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
    }

    public void onClick(View v) {
        if (CommonUtils.isFastClick()) {
            return;
        }

        if (v.getId() == R.id.btnRight) {
            submitName();
            // The analytics event is recorded on every confirm tap that gets past the fast-click
            // check, including taps rejected for an empty name.
            MobclickAgent.onEvent(this, "createFolder");
        } else if (v.getId() == R.id.iv_delete) {
            nameInput.setText("");
        } else if (v.getId() == R.id.btnLeft) {
            hideKeyboard();
            finish();
        } else if (v.getId() == R.id.rl_private) {
            folderTypeGroup.check(R.id.rbPrivate);
        } else if (v.getId() == R.id.rl_public) {
            folderTypeGroup.check(R.id.rbPublic);
        } else if (v.getId() == R.id.rl_friend) {
            folderTypeGroup.check(R.id.rbFriend);
        }
    }

    private void submitFolderName(String folderName) {
        // Outside groups, a lesson goes to renameLesson and anything else to createFolder, which
        // both creates and edits personal folders.
        if (!fromGroup) {
            if (lesson != null) {
                renameLesson(folderName);
            } else {
                createFolder(folderName);
            }
        } else {
            // The button stays disabled until onLoadFinished re-enables it.
            rightButton.setEnabled(false);
            waitView.setVisibility(View.VISIBLE);
            LoaderManager loaderManager = getSupportLoaderManager();
            // initLoader reuses an existing loader with the same id and ignores the new bundle, so
            // loader 1 is destroyed first to make the new URL take effect.
            loaderManager.destroyLoader(1);
            Bundle bundle = new Bundle();
            // Without a groupFolder the create URL is built from the account's uid and puid;
            // otherwise the rename URL uses the folder's id.
            bundle.putString("url", groupFolder == null ? ApiUrls2.getCreateGroupFolderUrl(AccountManager.getInstance().getAccount().getUid(), AccountManager.getInstance().getAccount().getPuid(), folderName) : ApiUrls2.getRenameGroupFolderUrl(groupFolder.getId(), folderName));
            loaderManager.initLoader(1, bundle, new FolderLoaderCallbacks());
        }
    }

    private void renameLesson(final String name) {
        // LessonLoader.load runs on the thread pool with the lesson id and the new name.
        // resultListener forwards any intermediate JSON it reports to VerifyCodeLauncher on the
        // main thread.
        new AsyncTask<String, Void, ConfigItem>() {
            @Override
            public ConfigItem doInBackground(String[] params) {
                return LessonLoader.load(CreateFolderActivity.this,
                        lesson.id, params[0], resultListener);
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                rightButton.setEnabled(false);
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(ConfigItem configItem) {
                super.onPostExecute(configItem);
                rightButton.setEnabled(true);
                waitView.setVisibility(View.GONE);
                // isEnabled marks success and closes the screen; otherwise key carries the text
                // shown in the toast.
                if (configItem.isEnabled) {
                    finish();
                } else {
                    ToastUtils2.show(CreateFolderActivity.this, configItem.key);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, name);
    }

    private void createFolder(final String folderName) {
        ResultParseTask resultParseTask = new ResultParseTask();
        resultParseTask.setForceRefresh(true);
        resultParseTask.setCallback(new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object obj) {
                // If the user left before the reply arrived, no views are touched.
                if (isFinishing()) {
                    return;
                }
                rightButton.setEnabled(true);
                waitView.setVisibility(View.GONE);
                if (obj != null) {
                    // The result holds one entry: its key is the result code and its value the
                    // response text. Code 1 means success, and renameFolder then parses that text.
                    SparseArray result = (SparseArray) obj;
                    int resultCode = result.keyAt(0);
                    String resultMessage = (String) result.get(resultCode);
                    if (resultCode == 1) {
                        renameFolder(resultMessage, folderName);
                        hideKeyboard();
                        CollectionManager.getInstance().clearCache(CreateFolderActivity.this.getApplicationContext());
                        finish();
                    } else {
                        // Toast resultMessage to user
                        ToastUtils2.show(CreateFolderActivity.this, resultMessage);
                    }
                }
            }

            @Override
            public void onPreExecute() {
                rightButton.setEnabled(false);
                waitView.setVisibility(View.VISIBLE);
            }
        });
        String cfid = "";
        // An existing top-level folder sends the chosen shareType, while an existing subfolder
        // keeps its own type because it had no choice on screen. New subfolders are created under
        // parentFolder's cfid with no share type; new top-level folders use the chosen one.
        if (folder != null) {
            if (parentFolder == null) {
                resultParseTask.execute(ApiUrls2.getEditFolderUrl(folder.getCfid(), folderName, shareType, this));
            } else {
                resultParseTask.execute(ApiUrls2.getEditFolderUrl(folder.getCfid(), folderName, folder.getShareType(), this));
            }
        } else {
            if (parentFolder != null) {
                cfid = parentFolder.getCfid() + "";
                resultParseTask.execute(ApiUrls2.getCreateSubFolderUrl(cfid, folderName, CreateFolderActivity.this));
            } else {
                resultParseTask.execute(ApiUrls2.getCreateFolderUrl(cfid, folderName, shareType, CreateFolderActivity.this));
            }
        }
    }

    /**
     * responseText is the server response and folderName is the new name. This brings the local
     * cache in line with the server after a successful create or edit.
     */
    private void renameFolder(String responseText, String folderName) {
        ResourceDao resourceDao = ResourceDao.getInstance(this);
        // If the response does not parse, local data is left untouched.
        Resource parseResource = ResourceParser.parseResource(responseText);
        if (parseResource != null) {
            parseResource.setOwner(AccountManager.getInstance().getAccount().getUid());
            parseResource.setUnitId(AccountManager.getInstance().getAccount().getFid());
            // A new folder is added to the collection. A subfolder takes its parent's cfid first,
            // so addResource files it under the parent.
            if (folder == null) {
                if (parentFolder != null) {
                    parseResource.setCfid(parentFolder.getCfid());
                }
                Context applicationContext = getApplicationContext();
                CollectionManager.getInstance().addResource(applicationContext, parseResource, parseResource.getCfid(), new CollectionManager.ResourceAddCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onAdded(Context context2, boolean success, String message) {
                        MyAndFriendsSubDataFragment.refreshResource(context2);
                        CollectionManager.getManager(CreateFolderActivity.this).refresh(CreateFolderActivity.this);
                    }
                });
                return;
            }
            folder.setFolderName(folderName);
            // The old share type is read before being overwritten, so the check below can tell
            // whether the type changed.
            int shareType2 = folder.getShareType();
            folder.setShareType(shareType);
            if (resourceDao.updateContent(parseResource)) {
                // Only after the database row updates is the cached collection entry's stored JSON
                // rewritten with the new name and type.
                CollectionManager.getManager(this).updateResource(resource, new CollectionManager.ResourceUpdateFilter() {
                    @Override
                    public boolean apply(Resource newItem, Resource dbItem) {
                        FolderInfo folderInfo = (FolderInfo) dbItem.getContents();
                        folderInfo.setFolderName(folder.getFolderName());
                        folderInfo.setShareType(folder.getShareType());
                        dbItem.setContent(JsonParser.getInstance().toJson(folderInfo));
                        return true;
                    }
                });
            }
            // A change of type, e.g. public 0 to friend 3, is also pushed through updateShareType
            // for the original resource.
            if (shareType2 != shareType && resource != null) {
                CollectionManager.getManager(this).updateShareType(this, resource, shareType);
            }
        }
    }


    /**
     * The callback posts its work to handler. handler is declared below, but it is only used when
     * a result arrives, after field setup has finished.
     */
    public LessonLoader.JsonResultCallback resultListener = new LessonLoader.JsonResultCallback() {
        @Override
        public void onResult(final JSONObject result, final boolean completed) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Nothing is shown once the activity is destroyed.
                    if (ImageLoader2.isActivityDestroyed(CreateFolderActivity.this)) {
                        return;
                    }
                    VerifyCodeLauncher.showVerifyCode(CreateFolderActivity.this, result, completed);
                }
            });
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so posted runnables run there.
     */
    public Handler handler = new Handler();


    public class FolderLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<GroupFolder>> {
        public FolderLoaderCallbacks() {
        }

        public Loader<TData<GroupFolder>> onCreateLoader(int id, Bundle bundle) {
            // The loader receives the bundle holding the url set in submitFolderName, with
            // GroupFolder as its data class.
            return new DepDataLoader<>(CreateFolderActivity.this, bundle, GroupFolder.class);
        }

        public void onLoadFinished(Loader<TData<GroupFolder>> loader, TData<GroupFolder> tData) {
            // Loader 1 is torn down on each delivery, so a later submit starts a fresh request and
            // this result is not delivered again.
            getSupportLoaderManager().destroyLoader(1);
            rightButton.setEnabled(true);
            waitView.setVisibility(View.GONE);
            // Result 1 means success. Otherwise the loader's error message is shown and the screen
            // stays open for another try.
            if (tData.getResult() == 1) {
                hideKeyboard();
                Intent intent = new Intent();
                intent.putExtra("groupFolder", tData.getData());
                // The caller receives the created or renamed group folder.
                setResult(RESULT_OK, intent);
                finish();
                return;
            }
            ToastUtils2.show(CreateFolderActivity.this, tData.getErrorMsg());
        }

        public void onLoaderReset(Loader<TData<GroupFolder>> loader) {
        }
    }
}
