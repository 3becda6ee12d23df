/*
 * Lets the user create or edit a notebook: its name, its opened state (0 personal, 1 share to
 * friend, 2 share, 3 public) and, for a top-level book in state 2, the persons, person groups,
 * circle groups and departments it is shared with. onCreateView reads the arguments and loads any
 * stored share targets into four typed lists. initView wires the views, and refreshSelectedList
 * flattens the typed lists into selectedItems for SelectedItemAdapter. Targets are picked in
 * ShareSelectFragment and come back through onActivityResult. The save button goes through
 * createShareGroup, which obtains a users group id for the chosen persons, and then saveNote,
 * which validates, writes to NoteBookDao and asks NoteManager for the book info. updateSaveButton
 * runs again after edits, selections and deletions, and the fragment receives NoteCommitEvent only
 * between onStart and onStop.
 */
package app.note.detail2;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.ui.ContactsPersonActivity;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.widget.CircleImageView;
import com.fanzhou.widget.SwipeExpandableListView;
import com.fanzhou.widget.SwipeListView;

import app.base.AppContext;
import app.base2.Codes;
import app.base2.ThreadPools;
import app.contacts.ContactManager;
import app.cache.attention.SelectedAttentionCache;
import app.contacts.dao.DepartmentDao;
import app.contacts.select.GroupMemberFragment;
import app.contacts.select.PersonGroupDetailFragment;
import app.group.select.GroupNavigator;
import app.lifecycle.FragmentLauncher;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.network.Resource2;
import app.note.event.NoteCommitEvent;
import app.group.dynamic.request.NoteGroupRequests;
import app.note.store.NoteBookDao;
import app.note.sync.NoteManager;
import app.base.BaseFragment;
import app.core.task.TaskCallback;
import app.util2.ImageUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteEditFragment
        extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final int REQUEST_SELECT_OTHER = 9813;
    /**
     * Request code for ShareSelectFragment. onActivityResult acts only on this code; results with
     * any other code are dropped without reaching super.
     */
    public static final int REQUEST_SELECT_SHARE = 9814;
    public static Executor EXECUTOR = ThreadPools.getExecutor();
    /**
     * Name length cap enforced in addNameWatcher. The toast shown there is a fixed literal, so
     * changing this number does not change that message.
     */
    public int maxNameLength = 16;
    public Activity activity;
    public ContactManager personGroupManager;
    public DepartmentDao departmentManager;
    public NoteBookDao noteBookManager;
    public String uid;
    /**
     * Replaced with a fresh random UUID each time saveNote writes a changed book.
     */
    public String requestUuid = "";
    public EditText nameEditText;
    public ImageView clearButton;
    public NoteBook noteBook;
    public NoteBook parentNoteBook;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment. onNoteCommitFinish
     * posts its view updates through it.
     */
    public Handler handler = new Handler();
    public InputMethodManager inputMethodManager;
    public Button leftButton, rightButton;
    public View progressBar;
    public TextView loadingText;
    /**
     * Stays -1 when the "openedState" argument is missing. A new notebook then starts in state 0.
     */
    public int initialOpenedState = -1;
    /**
     * Snapshot of the book's opened state, taken in onCreateView once noteBook is resolved.
     * updateSaveButton compares it with the radio choice to tell whether the state was changed.
     */
    public int originalOpenedState;
    /**
     * Flattened rows shown by the adapter: person groups, then circle groups, then departments,
     * then persons. refreshSelectedList rebuilds it from the four typed lists below, which are
     * what buildSelectionStrings and the share picker use.
     */
    public List<Object> selectedItems = new ArrayList<>();
    public List<PersonGroup> selectedPersonGroups = new ArrayList<>();
    public List<ContactPersonInfo> selectedPersons = new ArrayList<>();
    public List<Group> selectedGroups = new ArrayList<>();
    public List<ContactsDepartmentInfo> selectedDepts = new ArrayList<>();
    public SelectedItemAdapter adapter;
    /**
     * Set true for a new notebook and when the share picker is opened, and false when a non-share
     * state is tapped.
     */
    public boolean hasSelection = false;
    /**
     * True when a notebook was passed in the arguments. saveNote copies the parent's sharing
     * settings only when this is false, so existing sub-books keep their own.
     */
    public boolean isEditing = false;
    public Bundle arguments;
    public TextView titleView;
    public View openStatusView;
    public RadioGroup statusRadioGroup;
    public LinearLayout personalLayout;
    public LinearLayout shareToFriendLayout;
    public LinearLayout publicLayout;
    public LinearLayout shareLayout;
    public ImageView nextIcon;
    public SwipeListView listView;
    public View headerView;
    /**
     * In a multi-variable declaration the initializer binds only to the last name, so only
     * introduce starts as "" and the other four start null. buildSelectionStrings overwrites
     * friendsGroupIds, circleGroupIds, deptIds and introduce. usersGroupId is copied from the book
     * in onCreateView and replaced by createShareGroup.
     */
    public String friendsGroupIds, circleGroupIds, deptIds, usersGroupId, introduce = "";
    /**
     * Read from Codes.EXTRA_FROM. When it equals Codes.CODE_6, saveNote shows the progress view
     * and leaves the screen open for the server callback or NoteCommitEvent to close it; any other
     * value closes it at once.
     */
    public int sourceType;
    /**
     * These four flags record that a target list was changed by a picker result or a deletion.
     * updateSaveButton uses them to decide whether share mode has unsaved target changes, and
     * showDeleteConfirm resets all of them once the list is empty.
     */
    public boolean personsChanged = false;
    public boolean groupsChanged = false;
    public boolean personGroupsChanged = false;
    public boolean deptsChanged = false;

    private void clearAllFocus() {
        // Called after each status row tap so that neither the radio group nor any of the four
        // option rows keeps focus.
        statusRadioGroup.clearFocus();
        personalLayout.clearFocus();
        publicLayout.clearFocus();
        shareLayout.clearFocus();
        shareToFriendLayout.clearFocus();
    }

    private int getOpenedStateFromRadio() {
        // Maps the checked radio to the stored opened state: public 3, share 2, share to friend 1.
        // The personal radio, or no checked radio at all, falls through to 0. This is the inverse
        // of the mapping in initView.
        int checkedRadioButtonId = statusRadioGroup.getCheckedRadioButtonId();
        int openState = 0;
        if (checkedRadioButtonId == R.id.rb_public_note) {
            openState = 3;
        } else if (checkedRadioButtonId == R.id.rb_share_note) {
            openState = 2;
        } else if (checkedRadioButtonId == R.id.rb_shareToFriend_note) {
            openState = 1;
        }
        return openState;
    }

    private void addNameWatcher() {
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The save button is re-evaluated on every edit, before the length check below, so
                // a truncating setText re-enters this method and re-evaluates it with the
                // shortened text.
                updateSaveButton();

                String trimmedName = s.toString().trim();
                if (null != s) {
                    String editable = s.toString();
                    int len = editable.length();
                    // Example: pasting 20 characters keeps the first 16 and puts the cursor at 16.
                    // setText re-fires afterTextChanged, but that nested pass sees exactly
                    // maxNameLength characters, so it stops there.
                    if (len > maxNameLength) {
                        String truncatedName = editable.substring(0, maxNameLength);
                        nameEditText.setText(truncatedName);

                        int maxSelectionIndex = maxNameLength;
                        nameEditText.setSelection(maxSelectionIndex);
                        ToastUtils2.showText(activity, "最多16个字哦");
                    }
                }

                // The test uses the trimmed text, so a name of only spaces hides the clear button.
                if (StringUtils2.isEmpty(trimmedName)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    if (clearButton.getVisibility() == View.GONE) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    private void loadDepartments() {
        // Resolves each comma-separated department id through DepartmentDao. Blank pieces are
        // skipped, and ids the DAO cannot find are left out without notice.
        String deptIds = noteBook.getDeptIds();
        if (!TextUtils.isEmpty(deptIds)) {
            String[] deptIdArray = deptIds.split(",");
            for (String deptId : deptIdArray) {
                if (TextUtils.isEmpty(deptId)) continue;
                ContactsDepartmentInfo dept = departmentManager.getById(deptId);
                if (dept != null) {
                    selectedDepts.add(dept);
                }
            }
        }
        if (!selectedDepts.isEmpty()) {
            selectedItems.addAll(selectedDepts);
        }
        // This runs from onCreateView before initView creates the adapter, which is why
        // refreshSelectedList checks adapter for null.
        refreshSelectedList();
    }

    private void loadUsersGroupPersons() {
        // Asynchronous fetch of page 1, with 100 entries per page, of the users group members.
        // Only that first page fills selectedPersons, which matches the 100-person limit in
        // createShareGroup.
        NoteGroupRequests.loadContacts(activity, noteBook.getUsersGroupId(), 1, 100, new Observer<Resource2<TDataList<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<ContactPersonInfo>> result) {
                if (result.isSuccess()) {
                    // Drops the result if the activity is finishing, so views are not touched
                    // after the screen closes.
                    if (ImageLoader2.isActivityFinishing(activity)) {
                        return;
                    }
                    TDataList<ContactPersonInfo> data = result.data;
                    // The persons list is replaced only when the server result code is 1; the list
                    // is refreshed after any successful response.
                    if (data != null && data.getResult() == 1) {
                        selectedPersons.clear();
                        selectedPersons.addAll(data.getData().getList());
                    }
                    refreshSelectedList();
                }
            }
        });
    }

    private void refreshSelectedList() {
        // Rebuilds from scratch on every call. Example: 1 person group, 2 departments and 3
        // persons give rows 0, 1 and 2, and 3 to 5. The adapter is null while onCreateView is
        // still loading targets, before initView runs.
        selectedItems.clear();
        if (selectedPersonGroups != null && !selectedPersonGroups.isEmpty()) {
            selectedItems.addAll(selectedPersonGroups);
        }
        if (selectedGroups != null && !selectedGroups.isEmpty()) {
            selectedItems.addAll(selectedGroups);
        }
        if (selectedDepts != null && !selectedDepts.isEmpty()) {
            selectedItems.addAll(selectedDepts);
        }
        if (selectedPersons != null && !selectedPersons.isEmpty()) {
            selectedItems.addAll(selectedPersons);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void saveNote() {
        // Runs first so that the id strings and introduce reflect the current typed lists before
        // they are compared with the book below.
        buildSelectionStrings();
        String editName = nameEditText.getText().toString().trim();
        int openedState = getOpenedStateFromRadio();
        // An empty name is refused, and so is a name equal to the draft-box label, with a toast in
        // each case.
        if (StringUtils2.isEmpty(editName)) {
            ToastUtils2.showText(activity, getString(R.string.note_noteisnotempty));
            return;
        }
        if (TextUtils.equals(editName, getString(R.string.comment_draftbox))) {
            ToastUtils2.showText(activity, getString(R.string.note_noteisnotmore));
            return;
        }
        boolean needUpdate = false;
        // On a rename, the DAO looks for a book with the same name under the same parent id (null
        // for top level). An existing match blocks the save unless its edit status is 2 or 4. For
        // a new notebook the stored name starts as "", so any accepted name takes this branch and
        // sets needUpdate.
        if (!editName.equals(noteBook.getName())) {
            String pId = null;
            if (parentNoteBook != null) {
                pId = parentNoteBook.getCid();
            }
            NoteBook dbNoteBook = noteBookManager.getByName(pId, editName);
            if (dbNoteBook != null && dbNoteBook.getEditStatus() != 2 && dbNoteBook.getEditStatus() != 4) {
                ToastUtils2.showText(activity, getString(R.string.note_noteisnotmore));
                return;
            }
            needUpdate = true;
            noteBook.setPcid(pId);
            noteBook.setName(editName);
        }
        if (parentNoteBook == null) {
            // Top-level books take their state from the radio. A state change alone is enough to
            // mark the book for writing.
            if (noteBook.getOpenedState() == openedState) {
            } else {
                needUpdate = true;
                noteBook.setOpenedState(openedState);
            }
            if (openedState == 2) {
                // Each sharing field is copied into the book only when it differs, and each
                // difference sets needUpdate.
                if (!TextUtils.equals(friendsGroupIds, noteBook.getFriendsGroupIds())) {
                    noteBook.setFriendsGroupIds(friendsGroupIds);
                    needUpdate = true;
                }
                if (!TextUtils.equals(circleGroupIds, noteBook.getCircleGroupIds())) {
                    noteBook.setCircleGroupIds(circleGroupIds);
                    needUpdate = true;
                }
                if (!TextUtils.equals(deptIds, noteBook.getDeptIds())) {
                    noteBook.setDeptIds(deptIds);
                    needUpdate = true;
                }
                if (!TextUtils.equals(usersGroupId, noteBook.getUsersGroupId())) {
                    noteBook.setUsersGroupId(usersGroupId);
                    needUpdate = true;
                }
                if (!TextUtils.equals(introduce, noteBook.getIntroduce())) {
                    noteBook.setIntroduce(introduce);
                    needUpdate = true;
                }
                // By this point the book's users group id has already been set from the
                // usersGroupId field. If there are no targets, the method returns with the
                // in-memory noteBook already changed but nothing written to the DAO.
                boolean noSelection = TextUtils.isEmpty(friendsGroupIds) && TextUtils.isEmpty(circleGroupIds)
                        && TextUtils.isEmpty(deptIds) && TextUtils.isEmpty(noteBook.getUsersGroupId());
                if (noSelection && openedState == 2) {
                    ToastUtils2.showText(activity, "请选择共享小组或者个人");
                    return;
                }
            } else {
                // Any state other than share blanks all sharing fields on the book, whatever the
                // typed lists still hold.
                noteBook.setFriendsGroupIds("");
                noteBook.setCircleGroupIds("");
                noteBook.setDeptIds("");
                noteBook.setUsersGroupId("");
                noteBook.setIntroduce("");
            }
            // Top-level books are always level 1.
            noteBook.setLevel(1);
        } else {
            if (!isEditing) {
                // A new sub-book inherits the parent's sharing settings, tag, operable and
                // displayable flags, with its level one deeper than the parent's. This branch does
                // not set needUpdate itself; the rename branch does that for a new book.
                noteBook.setOpenedState(parentNoteBook.getOpenedState());
                noteBook.setFriendsGroupIds(parentNoteBook.getFriendsGroupIds());
                noteBook.setCircleGroupIds(parentNoteBook.getCircleGroupIds());
                noteBook.setUsersGroupId(parentNoteBook.getUsersGroupId());
                noteBook.setDeptIds(parentNoteBook.getDeptIds());
                noteBook.setTag(parentNoteBook.getTag());
                noteBook.setIntroduce(parentNoteBook.getIntroduce());
                noteBook.setLevel(parentNoteBook.getLevel() + 1);
                noteBook.setOperable(parentNoteBook.getOperable());
                noteBook.setDisplayable(parentNoteBook.getDisplayable());
            }
        }
        if (needUpdate) {
            // Writes locally first, then asks the server for the book info. On result 1 the
            // callback refreshes the book list and closes the screen; any other code shows the
            // no-network toast. A null result only hides the progress view.
            noteBookManager.upsertBook(noteBook);
            requestUuid = UUID.randomUUID().toString();
            NoteManager.getInstance(getActivity()).requestBookInfo(noteBook.getCid(), new TaskCallback<TData<String>>() {
                @Override
                public void onComplete(TData<String> result) {
                    if (ImageLoader2.isActivityFinishing(activity)) {
                        return;
                    }
                    progressBar.setVisibility(View.GONE);
                    if (result == null) {
                        return;
                    }
                    if (result.getResult() != 1) {
                        ToastUtils2.showTextRes(activity, R.string.message_no_network);
                    } else {
                        NoteManager.getInstance(getActivity()).refreshBooks();
                        activity.finish();
                    }
                }

                @Override
                public void onError(Throwable t) {
                }
            });
        }
        // Shown only for the CODE_6 source, which stays open waiting for the callback. Every other
        // source sets RESULT_OK and finishes straight away, even when nothing needed writing.
        if (sourceType == Codes.CODE_6) {
            progressBar.setVisibility(View.VISIBLE);
        }
        getActivity().setResult(Activity.RESULT_OK);
        if (sourceType != Codes.CODE_6) {
            getActivity().finish();
        }
    }

    private void updateSaveButton() {
        // The button stays visible in every branch. Enabled means #0099FF and clickable; disabled
        // means #999999 and not clickable.
        rightButton.setText(getString(R.string.note_Save));
        // An empty field always disables the button. TextUtils.equals compares the String name
        // with the Editable character by character.
        if (nameEditText.getText().length() > 0) {
            if (!TextUtils.equals(noteBook.getName(), nameEditText.getText())
                    || originalOpenedState != getOpenedStateFromRadio()) {
                // Name or state changed, but this is a top-level book in share mode with no target
                // list changed. Example: an existing personal book switched to share without
                // picking anyone stays disabled. A renamed book with targets already listed is
                // enabled.
                if (statusRadioGroup.getCheckedRadioButtonId() == R.id.rb_share_note
                        && !personGroupsChanged && !groupsChanged && !personsChanged
                        && !deptsChanged && parentNoteBook == null) {
                    if (!TextUtils.equals(noteBook.getName(), nameEditText.getText()) && !selectedItems.isEmpty()) {
                        rightButton.setTextColor(Color.parseColor("#0099FF"));
                        rightButton.setVisibility(View.VISIBLE);
                        rightButton.setClickable(true);
                    } else {
                        rightButton.setTextColor(Color.parseColor("#999999"));
                        rightButton.setVisibility(View.VISIBLE);
                        rightButton.setClickable(false);
                    }
                } else {
                    rightButton.setTextColor(Color.parseColor("#0099FF"));
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setClickable(true);
                }
            } else if (statusRadioGroup.getCheckedRadioButtonId() == R.id.rb_share_note
                    && !personGroupsChanged && !groupsChanged && !personsChanged
                    && !deptsChanged && parentNoteBook == null) {
                rightButton.setTextColor(Color.parseColor("#999999"));
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setClickable(false);
            } else {
                rightButton.setTextColor(Color.parseColor("#0099FF"));
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setClickable(true);
            }
        } else {
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setClickable(false);
        }
    }

    private void buildSelectionStrings() {
        // Joins ids with commas and strips the final comma. Example: circle groups 5 and 8 give
        // "5,8"; an empty list gives "". Persons add only names to introduce and no ids; they are
        // shared through usersGroupId.
        StringBuilder friendsIdsBuilder = new StringBuilder();
        StringBuilder introBuilder = new StringBuilder();
        // Null entries are skipped in all four loops.
        for (PersonGroup personGroup : selectedPersonGroups) {
            if (personGroup != null) {
                friendsIdsBuilder.append(personGroup.getId() + "");
                friendsIdsBuilder.append(",");
                introBuilder.append(personGroup.getName());
                introBuilder.append(",");
            }
        }
        if (friendsIdsBuilder.length() > 0) {
            friendsGroupIds = friendsIdsBuilder.substring(0, friendsIdsBuilder.length() - 1);
        } else {
            friendsGroupIds = "";
        }
        StringBuilder circleIdsBuilder = new StringBuilder();
        for (Group group : selectedGroups) {
            if (group != null) {
                circleIdsBuilder.append(group.getId() + "");
                circleIdsBuilder.append(",");
                introBuilder.append(group.getName());
                introBuilder.append(",");
            }
        }
        StringBuilder deptIdsBuilder = new StringBuilder();
        for (ContactsDepartmentInfo dept : selectedDepts) {
            if (dept != null) {
                deptIdsBuilder.append(dept.getId() + "");
                deptIdsBuilder.append(",");
                introBuilder.append(dept.getName());
                introBuilder.append(",");
            }
        }
        // index counts every entry, null or not, and the loop breaks once it exceeds 10, so at
        // most 11 person names reach introduce.
        int index = 0;
        for (ContactPersonInfo person : selectedPersons) {
            if (index > 10) break;
            if (person != null) {
                introBuilder.append(person.getShowName());
                introBuilder.append(",");
            }
            index++;
        }
        if (circleIdsBuilder.length() > 0) {
            circleGroupIds = circleIdsBuilder.substring(0, circleIdsBuilder.length() - 1);
        } else {
            circleGroupIds = "";
        }
        if (deptIdsBuilder.length() > 0) {
            deptIds = deptIdsBuilder.substring(0, deptIdsBuilder.length() - 1);
        } else {
            deptIds = "";
        }
        // introduce lists names in the order person groups, circle groups, departments, then
        // persons, with the trailing comma removed.
        if (introBuilder.length() > 0) {
            introduce = introBuilder.substring(0, introBuilder.length() - 1);
        } else {
            introduce = "";
        }
    }

    private void initView(View v) {
        titleView = v.findViewById(R.id.tvTitle);
        // A book with no cid is treated as new for the title.
        if (noteBook == null || TextUtils.isEmpty(noteBook.getCid())) {
            titleView.setText(getString(R.string.menu_group_list_new_folder));
        } else {
            titleView.setText(getString(R.string.note_Edit));
        }
        // The name field, clear button and status rows live in the separately inflated header, so
        // they are looked up on headerView, not on v.
        nameEditText = headerView.findViewById(R.id.editName);
        nameEditText.setFocusable(true);
        nameEditText.setFocusableInTouchMode(true);
        nameEditText.requestFocus();
        clearButton = headerView.findViewById(R.id.iv_delete);
        clearButton.setOnClickListener(this);

        leftButton = v.findViewById(R.id.btnLeft);
        leftButton.setTextSize(16);
        leftButton.setTextColor(getResources().getColor(com.fanzhou.R.color.account_gray));
        leftButton.setOnClickListener(this);

        rightButton = v.findViewById(R.id.btnRight);
        rightButton.setText(getString(R.string.note_Save));
        rightButton.setTextSize(16);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        progressBar = v.findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);
        loadingText = v.findViewById(R.id.tvLoading);
        // The progress view is hidden until saveNote shows it for the CODE_6 source.
        loadingText.setText("正在保存..");

        openStatusView = headerView.findViewById(R.id.vgOpenStatus);
        statusRadioGroup = headerView.findViewById(R.id.rg_status);
        personalLayout = headerView.findViewById(R.id.ll_personnal);
        shareToFriendLayout = headerView.findViewById(R.id.ll_shareToFriend);
        publicLayout = headerView.findViewById(R.id.ll_public);
        shareLayout = headerView.findViewById(R.id.ll_share);
        nextIcon = headerView.findViewById(R.id.icon_next);

        // The list is used as a static list: refresh and load-more are off. The header is added
        // before setAdapter, which older platform ListViews require.
        listView = v.findViewById(R.id.lv);
        listView.disableRefresh();
        listView.setHasMoreData(false);
        listView.hideLoadMoreView();
        // The header's data object is null, so getItemAtPosition on the header row returns null
        // and onItemClick ignores it.
        listView.addHeaderView(headerView, null, true);
        listView.setItemsCanFocus(true);
        listView.disableLoadMore();
        adapter = new SelectedItemAdapter();
        listView.setAdapter(adapter);

        personalLayout.setOnClickListener(this);
        publicLayout.setOnClickListener(this);
        shareToFriendLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);

        if (!selectedItems.isEmpty()) {
            hasSelection = true;
        } else {
            hasSelection = false;
        }
        listView.setOnItemClickListener(this);

        // Sub-books always follow their parent's state and hide the status picker. Top-level books
        // also hide it when the service config marks note folders as private.
        if (parentNoteBook != null) {
            noteBook.setOpenedState(parentNoteBook.getOpenedState());
            openStatusView.setVisibility(View.GONE);
        } else if (ServiceAppConfig.getCurConfig().getNotefolderIsPrivate() == 1) {
            openStatusView.setVisibility(View.GONE);
        }
        // A state outside 0 to 3 leaves no radio checked, and getOpenedStateFromRadio then reads
        // it as 0.
        if (noteBook.getOpenedState() == 0) {
            statusRadioGroup.check(R.id.rb_personnal_note);
        } else if (noteBook.getOpenedState() == 1) {
            statusRadioGroup.check(R.id.rb_shareToFriend_note);
        } else if (noteBook.getOpenedState() == 2) {
            statusRadioGroup.check(R.id.rb_share_note);
        } else if (noteBook.getOpenedState() == 3) {
            statusRadioGroup.check(R.id.rb_public_note);
        }
        // The watcher is attached before setText, so loading the stored name already runs the
        // clear-button and save-button logic. The cursor is then moved to the end.
        addNameWatcher();
        nameEditText.setText(noteBook.getName());
        nameEditText.setSelection(nameEditText.length());
        updateSaveButton();
    }

    private void openGroupFragment(Group group) {
        // Reuses this fragment's own arguments bundle, adding "groupId" and removing "kw", so the
        // change persists in the bundle this fragment holds.
        Bundle bundle = getArguments();
        bundle.putString("groupId", group.getId());
        bundle.remove("kw");
        FragmentLauncher.startFragment(activity, GroupMemberFragment.class, bundle);
    }

    //创建共享小组
    public void createShareGroup() {
        // With no persons, any users group is dropped and the save goes ahead directly without a
        // request.
        if (selectedPersons.isEmpty()) {
            usersGroupId = "";
            saveNote();
            return;
        }
        // More than 100 persons stops the save with a toast. This matches the page size used when
        // loading group members.
        if (selectedPersons.size() > 100) {
            ToastUtils2.showText(activity, "共享给个人人数超过限制，建议去创建分组");
            return;
        }
        String puid = AccountManager.getInstance().getAccount().getPuid();
        HashMap<String, String> params = new HashMap<>();
        params.put("puid", puid);
        // Passing the existing users group id lets the request target that group instead of
        // creating a new one.
        if (!TextUtils.isEmpty(noteBook.getUsersGroupId())) {
            params.put("usersGroupId", noteBook.getUsersGroupId());
        }
        StringBuilder puidBuilder = new StringBuilder();
        // Persons without a puid are skipped. The joined string keeps its trailing comma, unlike
        // the id strings in buildSelectionStrings.
        for (ContactPersonInfo person : selectedPersons) {
            if (TextUtils.isEmpty(person.getPuid())) {
                continue;
            }
            puidBuilder.append(person.getPuid());
            puidBuilder.append(",");
        }
        params.put("puids", puidBuilder.toString());

        // Asynchronous. saveNote is reached only when the result code is 1 and the data is a
        // non-blank JSON object; its usersGroupId, or "" if absent, is used by the save. A JSON
        // parse failure is only printed. Other failures show the server message or a fallback
        // toast.
        NoteGroupRequests.postGroupWithParams(activity, params, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> result) {
                if (result.isSuccess()) {
                    progressBar.setVisibility(View.GONE);
                    TData<String> data = result.data;
                    if (data == null) {
                        return;
                    }
                    if (data.getResult() == 1 && data.getData() != null) {
                        String msg = data.getMsg();
                        String dataJson = data.getData();
                        if (!StringUtils3.isBlank(dataJson)) {
                            try {
                                JSONObject jsonObject = new JSONObject(dataJson);
                                usersGroupId = jsonObject.optString("usersGroupId", "");
                                saveNote();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        String errMsg = data.getErrorMsg();
                        if (StringUtils3.isEmpty(errMsg)) {
                            errMsg = "抱歉，请稍后再试";
                        }
                        ToastUtils2.showText(activity, errMsg);
                    }
                } else if (result.isError()) {
                    String errMsg = result.error.getMessage();
                    if (StringUtils3.isEmpty(errMsg)) {
                        errMsg = "抱歉，请稍后再试";
                    }
                    ToastUtils2.showText(activity, errMsg);
                }
            }
        });
    }

    public void hideKeyboard() {
        // Uses the name field's window token; the flag 0 applies no extra hide conditions.
        inputMethodManager.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The "isFromGroup" extra says which picker tab answered: 2 person groups, 1 circle
        // groups, 3 persons, 4 departments. For 1, 2 and 4 the returned list replaces the current
        // one; persons are merged.
        if (requestCode == REQUEST_SELECT_SHARE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                int isFromGroup = data.getIntExtra("isFromGroup", 0);
                if (isFromGroup == 2) {
                    ArrayList<PersonGroup> groupItems = data.getParcelableArrayListExtra("selectPersonGroups");
                    if (groupItems != null) { // 已经和右边选择列表的数据同步了，清空原有选择列表数据
                        this.selectedPersonGroups.clear();
                        this.selectedPersonGroups.addAll(groupItems);
                    }
                    personGroupsChanged = true;
                    refreshSelectedList();
                } else if (isFromGroup == 1) {
                    ArrayList<Group> groupItems = data.getParcelableArrayListExtra("selectedGroupItems");
                    if (groupItems != null) { // 已经和右边选择列表的数据同步了，清空原有选择列表数据
                        this.selectedGroups.clear();
                        this.selectedGroups.addAll(groupItems);
                    }
                    groupsChanged = true;
                    refreshSelectedList();
                } else if (isFromGroup == 3) {
                    // When the intent carries no persons, the list stored in
                    // SelectedAttentionCache is used instead.
                    List<ContactPersonInfo> items = data != null ? data.getParcelableArrayListExtra("selectedItems") : null;
                    if (items == null || items.isEmpty()) {
                        items = SelectedAttentionCache.loadCache(true);
                    }
                    personsChanged = true;
                    // An empty current list is replaced outright. Otherwise returned persons whose
                    // puid is already selected are removed from the returned list, and the rest
                    // are appended. Example: A,B selected and B,C returned give A,B,C. The i--
                    // keeps the loop on the entry that shifted into the removed slot.
                    if (selectedPersons.isEmpty()) {
                        if (items != null && !items.isEmpty() && items != null) {
                            this.selectedPersons.clear();
                            this.selectedPersons.addAll(items);
                        }
                    } else {
                        if (items != null && !items.isEmpty()) {
                            for (int i = 0; i < items.size(); i++) {
                                ContactPersonInfo confirmPersion = items.get(i);
                                for (ContactPersonInfo selectedPerson : selectedPersons) {
                                    if (TextUtils.equals(confirmPersion.getPuid(), selectedPerson.getPuid())) {
                                        items.remove(i);
                                        i--;
                                        break;
                                    }
                                }
                            }
                        }
                        if (items != null && !items.isEmpty() && items != null) {
                            this.selectedPersons.addAll(items);
                        }
                    }
                    refreshSelectedList();
                } else if (isFromGroup == 4) {
                    ArrayList<ContactsDepartmentInfo> deptItems = data.getParcelableArrayListExtra("selectedDeptItems");
                    if (deptItems != null) { // 已经和右边选择列表的数据同步了，清空原有选择列表数据
                        this.selectedDepts.clear();
                        this.selectedDepts.addAll(deptItems);
                    }
                    deptsChanged = true;
                    refreshSelectedList();
                }
                // Every handled OK result ends here without calling super. Only a cancelled or
                // empty share result reaches super.
                updateSaveButton();
                return;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs before onCreateView, which needs personGroupManager and these other singletons to
        // load the stored targets.
        this.activity = activity;
        personGroupManager = ContactManager.getInstance(activity);
        noteBookManager = NoteBookDao.getInstance(activity);
        departmentManager = DepartmentDao.getInstance(activity);
        uid = AccountManager.getInstance().getAccount().getUid();
        inputMethodManager = (InputMethodManager) activity.getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(leftButton)) {
            hideKeyboard();
            getActivity().setResult(Activity.RESULT_CANCELED);
            activity.finish();
        } else if (v.equals(rightButton)) {
            // With no users group and no person selected, no group request is needed.
            boolean noShareGroup = TextUtils.isEmpty(noteBook.getUsersGroupId()) && selectedPersons.isEmpty();
            if (noShareGroup) {
                // Example: a top-level book with a users group whose persons were all removed does
                // not take this branch. It goes to createShareGroup, which clears usersGroupId and
                // then saves.
                saveNote();
            } else if (parentNoteBook == null) {
                // Top-level books with persons or a users group must get a group id from the
                // server before saving. Sub-books inherit the parent's id, so they save directly.
                createShareGroup();
            } else {
                saveNote();
            }
        } else if (v.equals(clearButton)) {
            // setText fires the watcher, which hides the clear button and disables saving.
            nameEditText.setText("");
            nameEditText.setSelection(0);
        } else if (v.getId() == R.id.ll_personnal) {
            // Picking a non-share state empties only the displayed rows. The typed lists keep
            // their entries, which return when share is picked again; saveNote blanks the sharing
            // fields for any state other than 2.
            statusRadioGroup.check(R.id.rb_personnal_note);
            hideKeyboard();
            selectedItems.clear();
            adapter.notifyDataSetChanged();
            hasSelection = false;
            updateSaveButton();
            clearAllFocus();
        } else if (v.getId() == R.id.ll_public) {
            statusRadioGroup.check(R.id.rb_public_note);
            hideKeyboard();
            selectedItems.clear();
            adapter.notifyDataSetChanged();
            hasSelection = false;
            updateSaveButton();
            clearAllFocus();
        } else if (v.getId() == R.id.ll_shareToFriend) {
            statusRadioGroup.check(R.id.rb_shareToFriend_note);
            hideKeyboard();
            selectedItems.clear();
            adapter.notifyDataSetChanged();
            hasSelection = false;
            updateSaveButton();
            clearAllFocus();
        } else if (v.getId() == R.id.ll_share) {
            // Hands the four current lists and the users group id to the picker. The casts hold
            // because the fields are initialised as ArrayList and only ever cleared and refilled.
            // refreshSelectedList restores rows that another status tap may have cleared.
            statusRadioGroup.check(R.id.rb_share_note);
            hideKeyboard();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("selectedGroupItems", (ArrayList<? extends Parcelable>) selectedGroups);
            bundle.putParcelableArrayList("selectPersonGroups", (ArrayList<? extends Parcelable>) selectedPersonGroups);
            bundle.putParcelableArrayList("selectedItems", (ArrayList<? extends Parcelable>) selectedPersons);
            bundle.putParcelableArrayList("selectedDeptItems", (ArrayList<? extends Parcelable>) selectedDepts);
            bundle.putString("usersGroupId", noteBook.getUsersGroupId());
            FragmentLauncher.startFragmentForResult(this, ShareSelectFragment.class, bundle, REQUEST_SELECT_SHARE);
            refreshSelectedList();
            hasSelection = true;
            updateSaveButton();
            clearAllFocus();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header is inflated without a parent because it is attached later through
        // addHeaderView in initView.
        View v = inflater.inflate(R.layout.fragment_notebook_edit, container, false);
        headerView = inflater.inflate(R.layout.fragment_notebook_edit_header, null);
        arguments = getArguments();
        // Reads "noteBook", "pNoteBook", "openedState" and the Codes.EXTRA_FROM source. A missing
        // bundle leaves noteBook null, so a new book is created below.
        if (arguments != null) {
            noteBook = arguments.getParcelable("noteBook");
            parentNoteBook = arguments.getParcelable("pNoteBook");
            initialOpenedState = arguments.getInt("openedState", -1);
            sourceType = arguments.getInt(Codes.EXTRA_FROM);
        }
        if (noteBook == null) {
            noteBook = new NoteBook();
            noteBook.setName("");
            // New books start with an empty name and the requested state, or 0 when no state was
            // passed.
            noteBook.setOpenedState(initialOpenedState == -1 ? 0 : initialOpenedState);
            hasSelection = true;
        } else {
            isEditing = true;
        }
        // Taken after the new-book default is applied, so updateSaveButton compares against the
        // starting state either way.
        originalOpenedState = noteBook.getOpenedState();
        // Stored targets are loaded only for top-level books when folders are not forced private.
        // Person groups and departments resolve synchronously; circle groups and users group
        // persons may arrive later and refresh the list themselves.
        if (parentNoteBook == null && ServiceAppConfig.getCurConfig().getNotefolderIsPrivate() == 0) {
            if (!TextUtils.isEmpty(noteBook.getFriendsGroupIds())) {
                String[] groupIds = noteBook.getFriendsGroupIds().split(",");
                for (String friendsGroupId : groupIds) {
                    if (TextUtils.isEmpty(friendsGroupId)) continue;
                    PersonGroup group = personGroupManager.getGroupById(friendsGroupId);
                    if (group != null) {
                        selectedPersonGroups.add(group);
                    }
                }
            }
            if (!selectedPersonGroups.isEmpty()) {
                selectedItems.addAll(selectedPersonGroups);
            }
            loadCircleGroups(noteBook.getCircleGroupIds());
            if (!TextUtils.isEmpty(noteBook.getDeptIds())) {
                loadDepartments();
            }
            if (!TextUtils.isEmpty(noteBook.getUsersGroupId())) {
                loadUsersGroupPersons();
            }
        }
        // Copied before initView so the field matches the book even if the user saves without
        // opening the picker.
        usersGroupId = noteBook.getUsersGroupId();
        initView(v);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include the header row, whose item is null.
        Object item = parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        // Closes any swiped-open row before navigating away.
        listView.closeOpenedItems();
        if (item instanceof PersonGroup) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("personGroup", (PersonGroup) item);
            bundle.putBoolean("isShowAll", false);
            FragmentLauncher.startFragment(activity, PersonGroupDetailFragment.class, bundle);
        } else if (item instanceof Group) {
            openGroupFragment((Group) item);
        } else if (item instanceof ContactPersonInfo) {
            ContactPersonInfo person = (ContactPersonInfo) item;
            Intent intent = new Intent(getContext(), UserInfoActivity.class);
            intent.putExtra("puid", person.getPuid());
            activity.startActivity(intent);
        } else if (item instanceof ContactsDepartmentInfo) {
            ContactsDepartmentInfo dept = (ContactsDepartmentInfo) item;
            Intent intent = new Intent(activity, ContactsPersonActivity.class);
            // Puts the department into this fragment's own arguments bundle and forwards all of
            // its extras to the contacts screen.
            Bundle args = getArguments();
            args.putParcelable("dept", dept);
            intent.putExtras(args);
            activity.startActivity(intent);
        }
    }

    @Subscribe
    public void onNoteCommitFinish(final NoteCommitEvent event) {
        // EventBus's default thread mode delivers on the posting thread, so view work is posted
        // through handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                if (event.isSuccess()) {
                    activity.finish();
                } else {
                    ToastUtils2.showTextRes(activity, R.string.message_no_network);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so NoteCommitEvent reaches this fragment only while
        // it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void loadCircleGroups(String circleIds) {
        // Ids are resolved through GroupManager. If its group list is still empty, the groups are
        // loaded first and GroupLoadListener resolves the ids when loading completes; otherwise
        // they are resolved at once.
        if (TextUtils.isEmpty(circleIds))
            return;
        String[] groupIds = circleIds.split(",");
        if (GroupManager.getInstance(activity).getGroupList().isEmpty()) {
            // load groups first
            GroupManager.getInstance(activity).loadGroups(activity, new GroupLoadListener(groupIds));
        } else {
            for (String groupId : groupIds) {
                if (TextUtils.isEmpty(groupId)) continue;
                Group group = GroupManager.getInstance(activity).getGroup(groupId);
                selectedGroups.add(group);
            }
            refreshSelectedList();
        }
    }

    // 打开讨论群组
    public void openGroupChat(Group group) {
        // Does nothing when the group has no id. Otherwise it opens the topic list for that id,
        // titled with the group name.
        String gid = group.getId();
        if (TextUtils.isEmpty(gid))
            return;
        GroupNavigator.openTopicListByIds(getActivity(), gid + "", null,
                group.getName());
    }

    public void showDeleteConfirm(final Object item) {
        // The cancel button's listener is empty. Only confirming changes any state.
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessageText(AppContext.getString(R.string.comment__delete_message))
                .setCancelButton(getString(R.string.comment_cancle),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                            }
                        })
                .setConfirmButton(getString(R.string.comment_delete),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                // Confirming removes the item from both selectedItems and its
                                // typed list and marks that list changed.
                                if (item instanceof PersonGroup) {
                                    selectedItems.remove(item);
                                    selectedPersonGroups.remove(item);
                                    personGroupsChanged = true;
                                } else if (item instanceof Group) {
                                    selectedItems.remove(item);
                                    selectedGroups.remove(item);
                                    groupsChanged = true;
                                } else if (item instanceof ContactPersonInfo) {
                                    selectedItems.remove(item);
                                    selectedPersons.remove(item);
                                    personsChanged = true;
                                } else if (item instanceof ContactsDepartmentInfo) {
                                    selectedItems.remove(item);
                                    selectedDepts.remove(item);
                                    deptsChanged = true;
                                }
                                // Once nothing is selected, all four change flags reset. Example:
                                // deleting the last target of a top-level share book makes
                                // updateSaveButton disable saving, because share mode then needs
                                // targets.
                                if (selectedItems.isEmpty()) {
                                    personGroupsChanged = false;
                                    groupsChanged = false;
                                    personsChanged = false;
                                    deptsChanged = false;
                                }
                                adapter.notifyDataSetChanged();
                                updateSaveButton();
                            }
                        }).show();
    }

    /**
     * Binds selectedItems directly, so callers must call notifyDataSetChanged after changing that
     * list. getItemId returns 0 for every row.
     */
    public class SelectedItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return selectedItems == null ? 0 : selectedItems.size();
        }

        @Override
        public Object getItem(int position) {
            return selectedItems == null ? null : selectedItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = activity
                        .getLayoutInflater()
                        .inflate(
                                R.layout.fragment_notebook_edit_item,
                                null);
            }

            View topLine = view.findViewById(R.id.viewTopline);
            // Only the first data row shows the top divider.
            if (position == 0) {
                topLine.setVisibility(View.VISIBLE);
            } else {
                topLine.setVisibility(View.GONE);
            }

            TextView name = view.findViewById(com.fanzhou.R.id.tv_name);
            TextView tvType = view.findViewById(R.id.tvType);
            view.findViewById(R.id.rl_icon).setVisibility(View.VISIBLE);
            CircleImageView avatar = view
                    .findViewById(R.id.ivAvatar);
            CircleImageView gAvatar = view.findViewById(R.id.ga_avatar);

            final Object item = selectedItems.get(position);
            if (item instanceof PersonGroup) {
                PersonGroup group = (PersonGroup) item;
                // Person groups show a fixed icon, circle groups their logo scaled to a 120 square
                // URL, and persons their avatar. Departments reuse the person-group label.
                tvType.setText("["
                        + getString(R.string.notebook_edit_persongroup) + "]");
                name.setText(group.getName());
                avatar.setVisibility(View.GONE);
                gAvatar.setVisibility(View.VISIBLE);
                gAvatar.setBackgroundResource(R.drawable.notebook_persongroup_icon);
            } else if (item instanceof Group) {
                Group group = (Group) item;
                tvType.setText("["
                        + getString(R.string.notebook_edit_group) + "]");
                name.setText(group.getName());
                avatar.setVisibility(View.GONE);
                gAvatar.setVisibility(View.VISIBLE);
                gAvatar.setBackgroundResource(0);
                ImageLoader2
                        .loadImage(getContext(), ImageUrls.toSquareUrl(group.getLogo(), 120),
                                gAvatar, com.fanzhou.R.drawable.icon_user_head_portrait);
            } else if (item instanceof ContactPersonInfo) {
                ContactPersonInfo person = (ContactPersonInfo) item;
                tvType.setText("人");
                name.setText(person.getName());
                avatar.setVisibility(View.VISIBLE);
                gAvatar.setVisibility(View.GONE);
                ImageLoader2
                        .loadImage(getContext(), person.getPic(),
                                avatar, com.fanzhou.R.drawable.icon_user_head_portrait);
            } else if (item instanceof ContactsDepartmentInfo) {
                ContactsDepartmentInfo dept = (ContactsDepartmentInfo) item;
                tvType.setText("["
                        + getString(R.string.notebook_edit_persongroup) + "]");
                name.setText(dept.getName());
                avatar.setVisibility(View.GONE);
                gAvatar.setVisibility(View.VISIBLE);
                // Clears any pending Glide load on the recycled group avatar before setting a
                // local drawable, so a load started for a circle group row cannot overwrite it
                // later. A custom value of 1 picks the team icon.
                com.bumptech.glide.Glide.with(getContext()).clear(gAvatar);
                if (dept.getCustom() == 1) {
                    gAvatar.setImageResource(R.drawable.ic_notebook_team);
                } else {
                    gAvatar.setImageResource(R.drawable.ic_notebook_department);
                }
            }

            View next = view.findViewById(R.id.icon_next);
            // The listener is set again on every bind, so a recycled row deletes the item it now
            // shows.
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteConfirm(item);
                }
            });
            return view;
        }
    }

    public class GroupLoadListener implements GroupManager.GroupLoadCallback {
        /**
         * Ids split from the book's circle group string, kept until the group list finishes
         * loading.
         */
        public String[] groupIds;

        public GroupLoadListener(String[] groupIds) {
            this.groupIds = groupIds;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(boolean success, String errorMsg) {
            // Resolves the ids only after a successful load. A failed load leaves selectedGroups
            // unchanged and ignores errorMsg.
            if (success) {
                for (String groupId : groupIds) {
                    if (TextUtils.isEmpty(groupId)) continue;
                    Group group = GroupManager.getInstance(activity).getGroup(groupId);
                    selectedGroups.add(group);
                }
                refreshSelectedList();
            }
        }
    }
}
