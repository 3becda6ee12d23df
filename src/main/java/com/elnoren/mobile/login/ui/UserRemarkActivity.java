/*
 * Lets the user edit the remark (alias) for another user and choose which contact groups that user
 * belongs to, then saves the changes to the server and the local contact store. The screen loads
 * the user's current groups as a baseline, copies them into an editable selection, and
 * asynchronously fetches every known group into a second label view whose taps toggle membership.
 * On save, a form body is built on a worker thread that diffs the selection against the baseline
 * into added and deleted group ids. The body is posted through the view model, and on success
 * those same id lists plus any server-returned groups are written locally before the screen
 * finishes with the new remark as its result.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.viewmodel.UserAboutViewModel;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.fanzhou.loader.ListData;

import app.async.DefaultTaskCallback;
import app.contacts.SessionManager;
import app.contacts.dao.ContactPersonInfoDao;
import json.JsonParser;
import app.lifecycle.BaseActivity;
import app.network.Resource2;
import app.search.ui.KeyboardUtil;
import app.util2.CommonUtils2;
import app.widget.ToastUtils2;
import exception.message.ExceptionMessages;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

public class UserRemarkActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Applied to the remark field through an InputFilter.LengthFilter in initViews, so typing
     * stops at 50 characters.
     */
    public static final int maxRemarkLength = 50;

    public Activity activity;
    public UserProfile userProfile;
    /**
     * Remark received at launch; the edit text is compared against it to decide whether the alias
     * changed and must be sent and stored.
     */
    public String friendMark = "";
    /**
     * When false, the remark label and input row are hidden and only the group selection can be
     * edited.
     */
    public boolean isMyAttent;
    public UserAboutViewModel viewModel;
    public CToolbar toolbar;
    public EditText remarkEdit;
    public ImageView deleteIcon;
    public View waitView;
    public LabelView selectedLabelView;
    public LabelView totalLabelView;
    public View remarkLabelView;
    public View setRemarkLayout;
    /**
     * Groups the user belonged to when the screen opened; only filled in initData and then used as
     * the baseline for the add/delete diff.
     */
    public List<PersonGroup> originalGroups = null;
    /**
     * Live selection, starting as a copy of originalGroups; new labels typed by the user sit here
     * with the marker id -50.
     */
    public ArrayList<PersonGroup> selectedGroups = null;
    /**
     * Every group from SessionManager, set when the fetch in loadGroups completes; stays null
     * until then, so the total-label handlers guard against it.
     */
    public List<PersonGroup> remoteGroups;
    /**
     * User-typed labels with id -50; the same instances are also in selectedGroups, so removing an
     * object from one list can remove it from the other.
     */
    public List<PersonGroup> customGroups;
    /**
     * Built during construction on the UI thread, so runnables posted to it in saveChanges run on
     * the main thread.
     */
    public Handler handler = new Handler();
    /**
     * Filled by buildSaveBody and read later by saveChanges, so they carry the diff from request
     * building to the local write.
     */
    public List<String> addedGroupIds = new ArrayList<>();
    public List<String> deletedGroupIds = new ArrayList<>();
    public SessionManager groupRepository;

    /**
     * Fetches groups asynchronously, then reads the shared static list from SessionManager and
     * redraws the total labels in the callback.
     */
    private void loadGroups() {
        groupRepository.fetchGroups(new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object o) {
                remoteGroups = SessionManager.getGroups();
                refreshTotalLabels();
            }
        });
    }

    /**
     * Builds the form body, identifying the account and the target user, adding the alias only
     * when it differs from friendMark, and diffing by id. Example: original {3,7}, selected
     * {7,9,custom}: cgids gets ["9"], dgids gets ["3"], and the custom label's name goes in
     * gnames.
     */
    private MultipartBody buildSaveBody() {
        final String remark = remarkEdit.getText().toString();
        boolean hasRemarkChanged = false;
        if (!TextUtils.equals(remark, friendMark)) {
            hasRemarkChanged = true;
        }
        String[] tags;
        // start build request body
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The current account is identified by puid when its uid is blank, otherwise by uid.
        if (CommonUtils2.isBlank(AccountManager.getInstance().getAccount().getUid())) {
            builder.addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());
        } else {
            builder.addFormDataPart("", AccountManager.getInstance().getAccount().getUid());
        }

        // The followed user is sent as tofollowTid when a uid exists, else as tofollowPuid.
        if (CommonUtils2.isBlank(userProfile.getUid())) {
            builder.addFormDataPart("tofollowPuid", userProfile.getPuid());
        } else {
            builder.addFormDataPart("tofollowTid", userProfile.getUid());
        }

        if (hasRemarkChanged) {
            builder.addFormDataPart("alias", remark);
        }

        // Text still typed in the label input, not yet committed as a label, is turned into a
        // custom group here so it is saved too.
        String additionalGroup = selectedLabelView.getEditTextVal();
        if (!CommonUtils2.isBlank(additionalGroup)) {
            PersonGroup group = new PersonGroup();
            group.setId(-50);
            group.setName(additionalGroup);
            customGroups.add(group);
        }
        // Custom label names are sent together as one field through joinNames.
        if (customGroups != null && !customGroups.isEmpty()) {
            tags = new String[customGroups.size()];
            for (int i = 0; i < tags.length; i++) {
                tags[i] = customGroups.get(i).getName();
            }
            builder.addFormDataPart("gnames", joinNames(tags));
        }
        // 增加的分组
        addedGroupIds.clear();
        // Added groups are selected groups whose id is not in the baseline; custom ids of -50 are
        // skipped because the server receives them by name.
        for (PersonGroup selGroup : selectedGroups) {
            boolean isExisting = false;
            for (PersonGroup oriGroup : originalGroups) {
                if (TextUtils.equals("" + selGroup.getId(), "-50")) {
                    continue;
                }
                if (TextUtils.equals("" + selGroup.getId(), "" + oriGroup.getId())) {
                    isExisting = true;
                    break;
                }
            }
            if (!isExisting && !TextUtils.equals("" + selGroup.getId(), "-50")) {
                addedGroupIds.add("" + selGroup.getId());
            }
        }
        if (!addedGroupIds.isEmpty()) {
            tags = new String[addedGroupIds.size()];
            for (int i = 0; i < tags.length; i++) {
                tags[i] = addedGroupIds.get(i);
            }
            builder.addFormDataPart("cgids", joinNames(tags));
        }

        // 删除的分组
        deletedGroupIds.clear();
        // Deleted groups are baseline groups with no matching non-custom id left in the selection.
        for (PersonGroup oriGroup : originalGroups) {
            boolean isExisting = false;
            for (PersonGroup selGroup : selectedGroups) {
                if (TextUtils.equals("" + selGroup.getId(), "-50")) {
                    continue;
                }
                if (TextUtils.equals("" + selGroup.getId(), "" + oriGroup.getId())) {
                    isExisting = true;
                    break;
                }
            }

            if (!isExisting) {
                deletedGroupIds.add("" + oriGroup.getId());
            }
        }
        if (!deletedGroupIds.isEmpty()) {
            tags = new String[deletedGroupIds.size()];
            for (int i = 0; i < tags.length; i++) {
                tags[i] = deletedGroupIds.get(i);
            }
            builder.addFormDataPart("dgids", joinNames(tags));
        }
        return builder.build();
    }

    private void initViews() {
        // Launch data arrives in a bundle extra named "args" holding the profile, the current
        // remark and the isMyAttent flag.
        Bundle args = getIntent().getBundleExtra("args");
        if (args != null) {
            userProfile = (UserProfile) args.getSerializable("userInfo");
            friendMark = args.getString("friendMark", "");
            isMyAttent = args.getBoolean("isMyAttent");
        }
        toolbar = (CToolbar) findViewById(R.id.topBar);
        remarkEdit = (EditText) findViewById(R.id.editRemark);// 备注名称
        remarkEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxRemarkLength)});
        deleteIcon = (ImageView) findViewById(R.id.iv_delete);
        waitView = findViewById(R.id.pbWait);
        selectedLabelView = (LabelView) findViewById(R.id.lvSelectedLabel);
        totalLabelView = (LabelView) findViewById(R.id.lvTotalLabel);
        remarkLabelView = findViewById(R.id.tvRemakeLabel);
        setRemarkLayout = findViewById(R.id.rlSetRemark);
        if (isMyAttent) {
            toolbar.setTitle(R.string.make_group_default);
        } else {
            remarkLabelView.setVisibility(View.GONE);
            setRemarkLayout.setVisibility(View.GONE);
            toolbar.setTitle(R.string.make_group_title);
        }
        toolbar.getRightAction().setActionText(R.string.commen_Save);
        // The text is set before the TextWatcher is added, so the initial fill does not trigger
        // it; the final updateSaveButton call sets the starting state instead.
        remarkEdit.setHint("");
        remarkEdit.setText(friendMark);
        // Puts the cursor after the existing remark.
        remarkEdit.setSelection(friendMark.length());
        // Must run after the label views are found, because initData registers listeners on them
        // and reads the user's groups.
        initData();
        //设置备注

        toolbar.setOnActionClickListener(new CToolbar.ToolbarActionListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View actionView) {
                // Both toolbar actions hide the soft keyboard first; the left one closes the
                // screen, the right one starts the save.
                if (actionView == toolbar.getLeftAction()) {
                    KeyboardUtil.hideSoftInput(getWindow().getDecorView());
                    activity.finish();
                } else if (actionView == toolbar.getRightAction()) {// 保存备注
                    KeyboardUtil.hideSoftInput(getWindow().getDecorView());
                    submitRemark();
                }
            }
        });

        deleteIcon.setOnClickListener(this);
        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            // Every edit re-evaluates the save button; the clear icon shows whenever the text is
            // non-empty.
            @Override
            public void afterTextChanged(Editable editable) {
                updateSaveButton();
                String mString = editable.toString();
                if (mString.length() > 0) {
                    deleteIcon.setVisibility(View.VISIBLE);
                } else {
                    deleteIcon.setVisibility(View.GONE);
                }
            }

        });
        // On focus changes the clear icon shows only while the field is focused and holds text.
        remarkEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                int length = remarkEdit.getText().toString().length();
                if (b && length > 0) {
                    deleteIcon.setVisibility(View.VISIBLE);
                } else {
                    deleteIcon.setVisibility(View.GONE);
                }
            }
        });
        updateSaveButton();
    }

    /**
     * Returns true when the selection differs from the baseline in either direction. The first
     * loop flags any selected id missing from the baseline, including custom -50 labels. The
     * second flags any baseline id with no non-custom match in the selection. Example: baseline
     * {3}, selection {3, custom} returns true. Returns false before initData creates the lists.
     */
    private boolean hasChanges() {
        if (selectedGroups == null) return false;
        boolean hasRemoved = false;
        boolean hasAdded = false;
        for (PersonGroup personGroup : selectedGroups) {
            boolean isExisting = false;
            for (PersonGroup original : originalGroups) {
                if (TextUtils.equals("" + personGroup.getId(), "" + original.getId())) {
                    isExisting = true;
                    break;
                }
            }
            if (!isExisting) {
                hasRemoved = true;
                break;
            }
        }

        for (PersonGroup original : originalGroups) {
            boolean isExisting = false;
            for (PersonGroup personGroup : selectedGroups) {
                if (TextUtils.equals("" + personGroup.getId(), "-50")) {
                    continue;
                }
                if (TextUtils.equals("" + personGroup.getId(), "" + original.getId())) {
                    isExisting = true;
                    break;
                }
            }
            if (!isExisting) {
                hasAdded = true;
                break;
            }
        }
        if (hasRemoved || hasAdded) {
            return true;
        }
        return false;
    }

    /**
     * Creates the three group lists, attaches both label listeners, and loads the user's current
     * groups from the local repository.
     */
    private void initData() {
        customGroups = new ArrayList<>();
        originalGroups = new ArrayList<>();
        selectedGroups = new ArrayList<>();
        selectedLabelView.setItemOperateListener(selectedLabelListener);
        totalLabelView.setItemOperateListener(totalLabelListener);
        List<PersonGroup> userGroups = null;
        // Looks groups up by uid when present, otherwise by puid; with neither, the baseline stays
        // empty.
        if (!CommonUtils2.isBlank(userProfile.getUid())) {
            userGroups = groupRepository.getGroupsOfUid(userProfile.getUid());
        } else if (!CommonUtils2.isBlank(userProfile.getPuid())) {
            userGroups = groupRepository.getGroupsByPuid(userProfile.getPuid());
        }
        if (userGroups != null && !userGroups.isEmpty()) {
            originalGroups.addAll(userGroups);
        }
        // The selection starts equal to the baseline, so nothing counts as changed until the user
        // acts.
        selectedGroups.addAll(originalGroups);
        refreshSelectedLabels();
        loadGroups();
    }

    /**
     * 提交备注信息
     */
    private void submitRemark() {
        // The body is built on a worker thread, then the upload starts back on the UI thread
        // unless the activity is already finishing.
        new Thread() {
            @Override
            public void run() {
                final MultipartBody body = buildSaveBody();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isFinishing()) {
                            return;
                        }
                        uploadRequest(body);
                    }
                });
            }
        }.start();
    }

    /**
     * Save is disabled only when the remark is unchanged, the groups match the baseline and no
     * label text is pending; any one difference enables it.
     */
    private void updateSaveButton() {
        String remark = remarkEdit.getText().toString();
        String additionalGroup = selectedLabelView.getEditTextVal();
        if (TextUtils.equals(remark, friendMark) && !hasChanges() && CommonUtils2.isBlank(additionalGroup)) {
            toolbar.getRightAction().setTextColor(Color.parseColor(""));
            toolbar.getRightAction().setClickable(false);
        } else {
            toolbar.getRightAction().setTextColor(Color.parseColor(""));
            toolbar.getRightAction().setClickable(true);
        }
    }

    private void refreshSelectedLabels() {
        selectedLabelView.showLabels(selectedGroups, true, true);
    }

    /**
     * With no fetched groups the view keeps what it showed before.
     */
    private void refreshTotalLabels() {
        if (remoteGroups != null && !remoteGroups.isEmpty()) {
            totalLabelView.showLabels(remoteGroups, false, false);
        }
    }

    /**
     * Handles the selected-labels view, where every shown label counts as selected and tapping one
     * removes it.
     */
    public LabelView.ItemOperateListener selectedLabelListener = new LabelView.ItemOperateListener() {

        @Override
        public void onItemClick(int index) {
            // A removed custom label is also dropped from customGroups, so it is not sent as a new
            // group name.
            PersonGroup group = selectedGroups.remove(index);
            if (TextUtils.equals("" + group.getId(), "-50")) {
                // 自定义 TAG, 则直接删除
                customGroups.remove(group);
            }
            refreshSelectedLabels();
            refreshTotalLabels();
            updateSaveButton();
        }

        @Override
        public void onLabelAdded(String name) {
            // New labels get id -50 and go into both customGroups and the selection.
            PersonGroup group = new PersonGroup();
            group.setId(-50);
            group.setName(name);
            customGroups.add(group);
            selectedGroups.add(group);
            refreshSelectedLabels();
            updateSaveButton();
        }

        @Override
        public void onDeleteLast() {
            if (selectedGroups == null || selectedGroups.isEmpty()) {
                return;
            }
            // Backspace on empty input removes the last selected label; for a real group the total
            // view is redrawn so that group shows as unselected.
            PersonGroup g = selectedGroups.remove(selectedGroups.size() - 1);
            if (TextUtils.equals("" + g.getId(), "-50")) {
                // 自定义 TAG, 则直接删除
                customGroups.remove(g);
            } else {
                refreshTotalLabels();
            }
            refreshSelectedLabels();
            updateSaveButton();
        }

        @Override
        public void onInputChanged(String before) {
            updateSaveButton();
        }

        @Override
        public boolean isItemSelected(int index) {
            return true;
        }
    };

    /**
     * Handles the all-groups view, where a tap toggles membership in the selection.
     */
    public LabelView.ItemOperateListener totalLabelListener = new LabelView.ItemOperateListener() {

        @Override
        public void onItemClick(int index) {
            if (remoteGroups == null || remoteGroups.isEmpty()) {
                return;
            }
            PersonGroup group = remoteGroups.get(index);
            boolean hasOnSelList = false;
            // Custom labels are skipped because their shared -50 id would not identify a real
            // group.
            for (PersonGroup p : selectedGroups) {
                if (TextUtils.equals("" + p.getId(), "-50")) {
                    continue;
                }
                if (TextUtils.equals("" + group.getId(), "" + p.getId())) {
                    hasOnSelList = true;
                    // The loop breaks right after removing, so the for-each iterator is not
                    // advanced over the changed list.
                    selectedGroups.remove(p);
                    break;
                }
            }
            if (!hasOnSelList) {
                // An unselected group is added as the same instance held in remoteGroups.
                selectedGroups.add(group);
            }
            refreshSelectedLabels();
            refreshTotalLabels();
            updateSaveButton();
        }

        @Override
        public void onDeleteLast() {
            //不处理
        }

        @Override
        public boolean isItemSelected(int index) {
            if (remoteGroups == null || remoteGroups.isEmpty()) {
                return false;
            }
            PersonGroup group = remoteGroups.get(index);
            for (PersonGroup p : selectedGroups) {
                // A label shows as selected when any selected group has the same id.
                if (p.getId() == group.getId()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onLabelAdded(String afterName) {
            //不处理
        }

        @Override
        public void onInputChanged(String before) {
            //不处理
        }
    };

    @Override
    public void onClick(View view) {
        // Clearing the text triggers the TextWatcher, which hides this icon and updates the save
        // button.
        if (view == deleteIcon) {
            remarkEdit.setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark_group_edit);
        activity = this;
        // The repository must exist before initViews, since initData reads groups through it.
        groupRepository = SessionManager.getInstance(activity);
        viewModel = ViewModelProviders.of(this).get(UserAboutViewModel.class);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns null for an empty id list; otherwise makes one contact record per group id, copied
     * from the profile and stamped with the current time.
     */
    private List<ContactPersonInfo> buildContacts(List<String> groupIds) {
        if (groupIds.isEmpty()) return null;
        List<ContactPersonInfo> list = new ArrayList<>();
        for (int i = 0; i < groupIds.size(); i++) {
            // Ids are parsed as integers, so each entry must be a numeric string.
            int groupId = Integer.parseInt(groupIds.get(i));
            ContactPersonInfo contact = new ContactPersonInfo();
            contact.setGid(groupId);
            contact.setUid(userProfile.getUid());
            contact.setPuid(userProfile.getPuid());
            contact.setName(userProfile.getName());
            contact.setSex(userProfile.getSex());
            contact.setPic(userProfile.getPic());// 联系人头像
            contact.setFid(userProfile.getFid());
            contact.setDept(userProfile.getDept());// 院系
            contact.setPhone(userProfile.getPhone());// 电话
            contact.setEmail(userProfile.getEmail());// 邮箱
            contact.setSchoolname(userProfile.getSchoolname());// 学校名字
            contact.setAttentionTime(System.currentTimeMillis());
            list.add(contact);
        }
        return list;
    }

    /**
     * Applies a successful save to local storage on a worker thread, then finishes the screen on
     * the main thread.
     */
    private void saveChanges(final List<PersonGroup> customGroups) {
        // The remark is read on the calling UI thread before the worker starts.
        final String remark = remarkEdit.getText().toString();
        new Thread() {
            @Override
            public void run() {
                // Each group returned by the server is stored as a group, and the user is added as
                // a member of it.
                if (customGroups != null && !customGroups.isEmpty()) {
                    List<String> adds = new ArrayList<>();
                    for (PersonGroup p : customGroups) {
                        groupRepository.addGroup(p);
                        adds.add("" + p.getId());
                    }
                    List<ContactPersonInfo> contacts = buildContacts(adds);
                    if (contacts != null && !contacts.isEmpty()) {
                        groupRepository.insertMembers(contacts);
                    }
                }
                // Uses the id lists from buildSaveBody to add and remove memberships for the
                // existing groups.
                List<ContactPersonInfo> list = buildContacts(addedGroupIds);
                if (list != null && !list.isEmpty()) {
                    groupRepository.insertMembers(list);
                }
                list = buildContacts(deletedGroupIds);
                if (list != null && !list.isEmpty()) {
                    groupRepository.removeMembers(list);
                }
                // The alias is stored locally by puid only when it changed.
                if (!TextUtils.equals(remark, friendMark)) {
                    ContactPersonInfoDao.getInstance(activity).updateAliasByPuid(userProfile.getPuid(), remark);
                }
                // After 120 ms the main thread returns the remark in an "args" bundle with
                // RESULT_OK and closes the screen, unless the activity is already finishing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isFinishing()) {
                            return;
                        }
                        waitView.setVisibility(View.GONE);
                        Intent intent = new Intent();
                        Bundle args = new Bundle();
                        args.putString("remark", remark);
                        intent.putExtra("args", args);
                        setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                }, 120);
            }
        }.start();
    }

    /**
     * Observation is tied to this activity's lifecycle. Loading shows the spinner and blocks save,
     * success goes to handleResult, and an error restores save and shows a toast.
     */
    private void uploadRequest(MultipartBody param) {
        LiveData<Resource2<ResponseResult<ListData<PersonGroup>>>> liveData = viewModel.loadPersonGroups(param);
        liveData.observe(this, new Observer<Resource2<ResponseResult<ListData<PersonGroup>>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult<ListData<PersonGroup>>> result) {
                if (result.isLoading()) {
                    waitView.setVisibility(View.VISIBLE);
                    toolbar.getRightAction().setClickable(false);
                } else if (result.isSuccess()) {
                    handleResult(result.data);
                } else if (result.isError()) {
                    waitView.setVisibility(View.GONE);
                    toolbar.getRightAction().setClickable(true);
                    ToastUtils2.showToast(getApplicationContext(), ExceptionMessages.getErrorMessage(result.error));
                }
            }
        });
    }

    /**
     * A null response shows the empty-data error. A result code of 1 is success: the server
     * message is kept, and the returned list is passed to saveChanges. Any other code takes the
     * error message.
     */
    private void handleResult(ResponseResult<ListData<PersonGroup>> result) {
        waitView.setVisibility(View.GONE);
        String msg = "";
        if (result == null) {
            ApiDataEmptyException ex = new ApiDataEmptyException();
            ToastUtils2.showToast(UserRemarkActivity.this, ExceptionMessages.getErrorMessage(ex));
        } else if (result.getResult() == 1) {
            msg = result.getMsg();
            if (CommonUtils2.isBlank(msg)) {
                msg = "";
            }
            ListData<PersonGroup> resp = result.getData();
            List<PersonGroup> customGroups = null;
            if (resp != null) {
                customGroups = resp.getList();
            }
            saveChanges(customGroups);
        } else {
            msg = result.getErrorMsg();
            if (CommonUtils2.isBlank(msg)) {
                msg = "";
            }
        }
        // Save is clickable again in every branch, and the chosen message is shown as a toast.
        toolbar.getRightAction().setClickable(true);
        ToastUtils2.showToast(activity, msg);
    }

    /**
     * Returns null for null input; otherwise converts the array with JsonParser.toJson into one
     * string used as a single form value.
     */
    private String joinNames(String[] names) {
        if (names == null) {
            return null;
        }
        JsonParser parser = new JsonParser();
        return parser.toJson(names);
    }
}
