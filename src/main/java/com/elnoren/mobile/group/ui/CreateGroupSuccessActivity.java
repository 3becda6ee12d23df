/*
 * Lets the user add members to a group that was just created: it shows the group's name and
 * avatar, a search bar and a header of rows that open picker screens, and merges what each picker
 * returns into the shared SelPersonInfo selection. onClick starts a picker with the current
 * selection and a request code, onActivityResult writes the returned people into selectedPersons,
 * and the button states are recomputed from that selection. Members leave the screen by one of two
 * routes. A typed phone number or email is posted with memberItems to the add-members API through
 * a LoaderManager loader. The selection confirmed in the department flow is handed to
 * GroupInviteActivity instead. onCreate has to read the launch extras before initViews, because
 * the views are configured from fromType and groupName.
 */
package com.elnoren.mobile.group.ui;

import android.support.v4.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.Loader;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Response;
import com.elnoren.mobile.notify.ui.SelGroupReceiverActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.AddGroupMemberActivity;
import com.elnoren.study.contacts.ui.AllPersonSearchActivity;
import com.elnoren.study.contacts.ui.SystemContactsActivity;
import com.elnoren.study.contacts.widget.SelSearchPersonView;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.loader.Result;
import com.fanzhou.widget.CircleImageView;
import com.fanzhou.widget.SwipeListView;
import com.umeng.analytics.MobclickAgent;

import app.util2.ImageLoader2;
import app.widget.ToastUtils2;
import app.lifecycle.BaseActivity;
import app.util2.CommonUtils2;
import app.cache.attention.SelectedAttentionCache;
import app.contacts.select.AttentionListFragment;
import app.contacts.select.ContactsListActivity;
import app.contacts.select.FollowerListFragment;
import app.contacts.select.PersonListAdapter;
import app.api.ApiUrls2;
import app.base2.Codes;
import app.video.upload.GroupMemberUtils;
import app.chat.adapter.GroupChatSelectFragment;
import app.search.ui.FragmentIntents;
import app.group.GroupParser;
import topic.body.ContactListAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Implements View.OnClickListener so that a single onClick handles the title buttons, the add
 * button and every header row, telling them apart by view id.
 */
public class CreateGroupSuccessActivity extends BaseActivity implements View.OnClickListener {


    /**
     * 请求码：添加成员页面
     */
    public static final int REQUEST_ADD_MEMBER = 1;
    /**
     * 请求码：选择成员（自定义分组）页面
     */
    public static final int REQUEST_SELECT_PERSON = 2;
    /**
     * 请求码：选择学生（来自系统通讯录）页面
     */
    public static final int REQUEST_SELECT_CONTACTS = 3;
    /**
     * 请求码：选择学生（来自好友）页面
     */
    public static final int REQUEST_SELECT_FRIEND = 4;
    /**
     * 请求码：选择群
     */
    public static final int REQUEST_SELECT_GROUP = 5;
    /**
     * 请求码：邀请群成员
     */
    public static final int REQUEST_GROUP_INVITE = 6;
    /**
     * 请求码：选择会话
     **/
    public static final int REQUEST_SELECT_CONVERSATION = 7;
    /**
     * 请求码 选择聊天窗口
     */
    public static final int REQUEST_SELECT_CHAT = 8;

    /**
     * One loader id is shared by submitAddMembers and SubmitLoaderCallbacks.onLoadFinished. Both
     * sides must use it, so that destroyLoader and initLoader act on the same loader.
     */
    public static final int LOADER_ID_ADD_MEMBER = 65299;

    /**
     * 从搜索页面过来
     */
    public static final int FROM_SEARCH = 1;
    /**
     * 从部门界面过来
     */
    public static final int FROM_DEPARTMENT = 2;

    public static final String CREATE_GROUP_SUCCESS_ACTION = "createGropuSuccess";

    /**
     * 添加群好友
     */
    public static final String ADD_GROUP_MEMBER_FROM = "addGroupMember";
    /**
     * 默认的群类型
     */
    public static final int GROUP_TYPE_DEFAULT = 1;

    /**
     * 群资料
     */
    public Group group;


    /**
     * Adapter behind memberListView. It is built over its own new empty list rather than over
     * memberItems, and its row click listener removes a member from the selection.
     */
    public ContactListAdapter memberAdapter;

    /**
     * Header views from creat_group_header; initViews fills them from groupName, and
     * loadGroupAvatar fills them from groupAvatarPath.
     */
    public TextView groupNameView;
    public CircleImageView groupImageView;


    public TextView tvAdd;
    //添加群成员
    public RelativeLayout addGroupMemberLayout;
    //添加自定义分组
    public RelativeLayout addCustomGroupMemberLayout;
    //添加我的好友
    public RelativeLayout addMyFriendLayout;
    //添加通信录好友
    public RelativeLayout addSysGroupMemberLayout;
    //添加已选群
    public RelativeLayout addedGroupLayout;
    //添加已选群聊
    public RelativeLayout addedGroupChattingLayout;
    //添加已选群好友
    public RelativeLayout addedPersonGroupMemberLayout;
    /**
     * 添加我关注的
     */
    public RelativeLayout addMyAttentionLayout;
    /**
     * 添加关注我的
     */
    public RelativeLayout addAttentionMyLayout;
    /**
     * Header block that the contact click handler hides once memberItems becomes empty.
     */
    public LinearLayout hasMemberLayout;
    /**
     * Its text is checked on every edit by PhoneEmailTextWatcher, and it is read again when tv_add
     * is clicked.
     */
    public EditText phoneOrEmailInput;

    public Button leftButton;
    public Button rightButton;

    public TextView titleView;

    public ImageLoader2 imageLoader = ImageLoader2.getInstance();

    /**
     * Shared selection state. personAdapter displays it, each picker launch passes part of it as
     * the already selected items, onActivityResult replaces its person list, and removals in the
     * contact listener edit it directly.
     */
    public SelPersonInfo selectedPersons = new SelPersonInfo();
    /**
     * Set to this activity in onCreate. Toasts, dialogs and the loader callbacks use it.
     */
    public Context context;


    /**
     * Taken from getSupportLoaderManager in onCreate; submitAddMembers needs it to be set first.
     */
    public LoaderManager loaderManager;
    public View loadingView;
    /**
     * Read from the "args" bundle in onCreate. If that bundle is missing it stays 0, which matches
     * neither FROM_SEARCH nor FROM_DEPARTMENT, so the right button keeps its default text and
     * stays visible.
     */
    public int fromType;
    public SwipeListView memberListView;
    /**
     * List that buildSubmitParams serialises for the add-members request. refreshMemberItems
     * rebuilds it from selectedPersons, and a typed phone or email is appended to it before
     * submitting.
     */
    public ArrayList<ContactPersonInfo> memberItems = new ArrayList<ContactPersonInfo>();
    public TextView loadingText;
    public PersonListAdapter personAdapter;
    public SelSearchPersonView searchPersonView;
    /**
     * Written by PhoneEmailTextWatcher after each edit. The tv_add click branch reads it to decide
     * whether the typed text can be submitted as is.
     */
    public boolean inputValid = false;

    /**
     * Taken from top-level intent extras in onCreate, separate from the "args" bundle. groupType
     * falls back to GROUP_TYPE_DEFAULT when the extra is absent.
     */
    public int groupType;
    public String groupName;
    public String groupAvatarPath;

    public View searchBarView;

    //初始化view
    private void initViews() {

        // Inflated with a null parent because it is only attached later, as the first list header.
        searchBarView = getLayoutInflater().inflate(R.layout.search_bar_normal, null);
        SearchBar searchBar = (SearchBar) searchBarView.findViewById(R.id.searchBar);
        searchBar.setSearchText(getString(R.string.elnoren_finding_hint));
        // Tapping the search bar opens the person search in choice mode. In the department flow it
        // also passes the current selection and its size so that the search screen starts with
        // them checked. The result comes back under REQUEST_ADD_MEMBER and is handled by the
        // generic branch of onActivityResult.
        searchBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CreateGroupSuccessActivity.this, AllPersonSearchActivity.class);
                Bundle b = new Bundle();
                b.putBoolean("showContacts", true);
                b.putBoolean("choiceModel", true);
                if (fromType == FROM_DEPARTMENT) {
                    ArrayList<ContactPersonInfo> psList = selectedPersons.getPersonList(11);
                    b.putInt("selCount", psList.size());
                    b.putParcelableArrayList("selectedItems", psList);
                }
                i.putExtras(b);
                startActivityForResult(i, REQUEST_ADD_MEMBER);
            }
        });
        titleView = (TextView) findViewById(R.id.tvTitle);
        loadingView = findViewById(R.id.pbWait);
        loadingText = (TextView) findViewById(R.id.tvLoading);
        loadingView.setVisibility(View.GONE);
        titleView.setText(getResources().getString(R.string.pcenter_notes_group_new_member));

        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        memberListView = (SwipeListView) findViewById(R.id.lvAddMember);
        memberListView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        memberListView.setSwipeOpenOnLongPress(false);

        rightButton = (Button) findViewById(R.id.btnRight);
        // Default text for the right button. The fromType check below overrides it: hidden when
        // coming from search, turned into the counting confirm button when coming from the
        // department screen.
        rightButton.setText("暂不添加");
        rightButton.setTextColor(getResources().getColor(R.color.normal_blue));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        if(fromType == FROM_SEARCH){
            rightButton.setVisibility(View.GONE);
        }else if(fromType == FROM_DEPARTMENT){
            rightButton.setText(getString(R.string.add_group_member_sure));
            rightButton.setVisibility(View.VISIBLE);
            // Sets the initial colour, clickability and count of the confirm button from
            // selectedPersons, which is still empty at this point. As a result the button starts
            // grey and not clickable.
            updateConfirmButton();
        }

        View headerView = LayoutInflater.from(this).inflate(R.layout.creat_group_header, null);
        groupNameView = (TextView) headerView.findViewById(R.id.groupName);
        groupNameView.setText(groupName);
        groupImageView = (CircleImageView)headerView.findViewById(R.id.img_group);

        addedPersonGroupMemberLayout = (RelativeLayout) headerView.findViewById(R.id.added_PersonGroup_member);
        addedPersonGroupMemberLayout.setOnClickListener(this);

        //关注人列表
        addMyAttentionLayout = (RelativeLayout) headerView.findViewById(R.id.add_my_attention);
        addMyAttentionLayout.setOnClickListener(this);

        //关注我的
        addAttentionMyLayout = (RelativeLayout) headerView.findViewById(R.id.add_attention_my);
        addAttentionMyLayout.setOnClickListener(this);

        addGroupMemberLayout = (RelativeLayout) headerView.findViewById(R.id.add_group_member);
        addGroupMemberLayout.setOnClickListener(this);
        addCustomGroupMemberLayout = (RelativeLayout) headerView.findViewById(R.id.add_custom_group_member);
        addCustomGroupMemberLayout.setOnClickListener(this);
        addMyFriendLayout = (RelativeLayout) headerView.findViewById(R.id.add_my_friend);
        addMyFriendLayout.setOnClickListener(this);
        addSysGroupMemberLayout = (RelativeLayout) headerView.findViewById(R.id.add_sys_group_member);
        addSysGroupMemberLayout.setOnClickListener(this);

        addedGroupLayout = (RelativeLayout) headerView.findViewById(R.id.added_group);
        addedGroupLayout.setOnClickListener(this);

        addedGroupChattingLayout = (RelativeLayout) headerView.findViewById(R.id.added_group_chatting);
        addedGroupChattingLayout.setOnClickListener(this);

        hasMemberLayout = (LinearLayout) headerView.findViewById(R.id.hasMember);
        hasMemberLayout.setOnTouchListener(null);

        phoneOrEmailInput = (EditText) headerView.findViewById(R.id.phone_or_email);
        phoneOrEmailInput.addTextChangedListener(new PhoneEmailTextWatcher());

        tvAdd = (TextView) headerView.findViewById(R.id.tv_add);
        tvAdd.setOnClickListener(this);

        // 屏蔽掉通过邮箱或手机号码添加好友的功能
        headerView.findViewById(R.id.llAddByEmailOrPhoneContainer).setVisibility(View.GONE);
        // ListView shows headers in the order they are added: search bar, then the selected-person
        // search list, then the group header. On older Android versions headers also have to be
        // added before setAdapter, which is why all three come first.
        memberListView.addHeaderView(searchBarView);

        initSearchPerson();
        memberListView.addHeaderView(searchPersonView);
        memberListView.addHeaderView(headerView);

        memberAdapter = new ContactListAdapter(this, new ArrayList<ContactPersonInfo>());
        // Removing a contact updates both memberItems and selectedPersons, then rebuilds the list
        // and resyncs the button text.
        memberAdapter.setListener(new ContactListAdapter.OnContactClickListener() {
            @Override
            public void onContactClick(ContactPersonInfo info) {
                memberItems.remove(info);
                // Type 1 rows are departments (refreshMemberItems creates them that way). Every
                // selected department whose id matches the row's dept id is dropped. Matches are
                // collected into a separate list first, because removing from list_dept while
                // iterating over it would throw ConcurrentModificationException.
                if (info.getType() == 1) {
                    ArrayList<ContactsDepartmentInfo> removeDept = new ArrayList<ContactsDepartmentInfo>();
                    for (ContactsDepartmentInfo dept :  selectedPersons.list_dept) {
                        if (dept.getId().equals(info.getDept())) {
                            removeDept.add(dept);
                        }
                    }
                    selectedPersons.list_dept.removeAll(removeDept);
                } else {
                    // A uid of "-1" marks a member added by typed phone or email. Because all such
                    // entries share that uid, the clicked object itself is removed before the
                    // removal by uid runs.
                    if ("-1".equals(info.getUid())) {
                        selectedPersons.list_person.remove(info);
                    }
                    selectedPersons.removeAllPersonByUid(info.getUid());
                }
                if (memberItems.size() == 0) {
                    hasMemberLayout.setVisibility(View.GONE);
                }
                // Rebuilds memberItems from the updated selection, so the list shown no longer
                // contains the removed entry.
                refreshMemberItems();
                // Closes any row left swiped open, so the next row does not appear with its
                // actions exposed.
                memberListView.closeOpenedItems();

                updateRightButtonText();
            }
        });
        memberListView.setAdapter(memberAdapter);
    }

    /**
     * Chooses between the skip text and the done text from the adapter's row count. A null adapter
     * counts as empty.
     */
    private void updateRightButtonText(){
        if(memberAdapter == null || memberAdapter.getCount() == 0){
            rightButton.setText("暂不添加");
        }else{
            rightButton.setText("完成");
        }
    }

    /**
     * Rebuilds memberItems from selectedPersons, departments first and then people. Each
     * department is wrapped as a ContactPersonInfo of type 1 carrying the department id, so
     * buildSubmitParams can route it into "deptids". Example: one department "d1" and people A and
     * B give the list [dept d1, A, B].
     */
    private void refreshMemberItems() {
        // Lets the selection recompute its derived lists before they are read below.
        selectedPersons.updateData(true);
        memberItems.clear();
        for (ContactsDepartmentInfo info : selectedPersons.list_dept) {
            ContactPersonInfo dept = new ContactPersonInfo();
            dept.setName(info.getName());
            dept.setType(1);
            dept.setDept(info.getId());
            memberItems.add(dept);
        }
        memberItems.addAll(selectedPersons.getList_person_all());

    }

    /***
     * 初始化搜索人员
     */
    private void initSearchPerson() {
        // Builds the header view that lists the currently selected people. personAdapter shares
        // selectedPersons itself, so notifyDataSetChanged after a picker result is enough to
        // redraw it. The list starts hidden until a result brings members.
        searchPersonView = new SelSearchPersonView(this);
        personAdapter = new PersonListAdapter(CreateGroupSuccessActivity.this, selectedPersons);
        searchPersonView.lv_personSearch.setAdapter(personAdapter);
        searchPersonView.lv_personSearch.setVisibility(View.GONE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The invite screen is checked before the generic result handling. A successful invite
        // closes this screen with RESULT_OK, passing success on to whoever opened it; any other
        // result just returns and leaves the selection unchanged.
        if(requestCode == REQUEST_GROUP_INVITE){
            if(resultCode == RESULT_OK){
                //邀请成功后，直接关闭此页面
                setResult(RESULT_OK);
                finish();
            }
            return;
        }

        if (resultCode == RESULT_OK) {
            if (data != null) {
                ArrayList<ContactPersonInfo> membersFromResult = null;
                ArrayList<ContactsDepartmentInfo> deptmentsFromResult = null;
                String kw = null;
                // Group and follower pickers return their choice in "selectedItems". When that
                // extra is absent, the choice is loaded from SelectedAttentionCache instead, which
                // is where a picker can leave lists too large for an intent.
                if (requestCode == REQUEST_SELECT_GROUP) {
                    membersFromResult = data.getParcelableArrayListExtra("selectedItems");
                    if (membersFromResult == null) {
                        membersFromResult = SelectedAttentionCache.loadCache(true);
                    }

                } else if (requestCode == REQUEST_SELECT_CHAT) {
                    membersFromResult = data.getParcelableArrayListExtra("selectedItems");
                    if (membersFromResult == null) {
                        membersFromResult = SelectedAttentionCache.loadCache(true);
                    }
                } else if (requestCode == REQUEST_SELECT_CONVERSATION) {
                    //群聊  （交流群，通知）
                    membersFromResult= GroupMemberUtils.collectSelectedContacts(data.getExtras());

                } else if (requestCode == REQUEST_SELECT_PERSON) {
                    // The custom-group picker is read the other way round: people always come from
                    // the cache, and departments from the extras.
                    membersFromResult = SelectedAttentionCache.loadCache(true);
                    deptmentsFromResult = data.getParcelableArrayListExtra("selectedDeptItems");
                    //在输入手机号码或邮箱的时候用到
                    kw = data.getStringExtra("kw");
                    // When neither people nor departments come back, the picker is treated as
                    // having returned typed text in "kw". That text is validated and possibly
                    // submitted, and the selection is left untouched.
                    if (membersFromResult == null || membersFromResult.isEmpty()) {
                        if (deptmentsFromResult == null || deptmentsFromResult.isEmpty()) {
                            //用户输入的手机号和邮箱
                            handleTypedContact(kw);
                            return;
                        }
                    }
                } else {
                    membersFromResult = data.getParcelableArrayListExtra("selectedItems");
                    deptmentsFromResult = data.getParcelableArrayListExtra("selectedDeptItems");
                    //在输入手机号码或邮箱的时候用到
                    kw = data.getStringExtra("kw");
                    if (membersFromResult == null || membersFromResult.isEmpty()) {
                        if (deptmentsFromResult == null || deptmentsFromResult.isEmpty()) {
                            //用户输入的手机号和邮箱
                            handleTypedContact(kw);
                            return;
                        }
                    }

                }
                // Replaces the person list of the selection with the returned members.
                selectedPersons.setPersonList(membersFromResult, 11);

                // The selected-person list is hidden only for a non-null empty result; a null list
                // still shows it.
                if (membersFromResult != null && membersFromResult.isEmpty()) {
                    searchPersonView.lv_personSearch.setVisibility(View.GONE);
                } else {
                    searchPersonView.lv_personSearch.setVisibility(View.VISIBLE);
                }
                // Redraws the selected-person header from the updated selection, then recounts the
                // confirm button.
                personAdapter.notifyDataSetChanged();

                updateConfirmButton();

            }

        }

    }

    /**
     * Keeps inputValid in step with the phone/email field. Only afterTextChanged does anything;
     * the other two callbacks are required by TextWatcher.
     */
    public class PhoneEmailTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trims first, so leading or trailing spaces do not make an otherwise valid number or
            // address fail.
            String phoneOrEmail = s.toString().trim();
            // Phone rule: 11 digits starting with 1 then one of 3, 4, 5, 7, 8. Email rule: word
            // characters, "@", then at least one dot-separated part.
            if (Pattern.matches("^(1[34578])[\\d]{9}$", phoneOrEmail)
                    || Pattern.matches("^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$", phoneOrEmail)) {
                inputValid = true;
            } else {
                inputValid = false;
            }
        }
    }


    /*
    * 处理用户输入的手机号或者邮箱
    * */
    private void handleTypedContact(String phone_or_email) {
        // An empty or null keyword means the picker returned nothing at all, so there is nothing
        // to report.
        if (TextUtils.isEmpty(phone_or_email)) {
            return;
        }
        // Valid input becomes a placeholder member and is submitted at once. Invalid input only
        // produces a toast explaining why.
        if ((Pattern.matches("^(1[34578])[\\d]{9}$", phone_or_email)
                || Pattern.matches("^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$", phone_or_email))) {

            ContactPersonInfo info = new ContactPersonInfo();
            info.setName("");
            //设置不确定群好友的UID为-1
            info.setUid("-1");
            // Type 2 means a phone and type 3 means an email. buildSubmitParams later reads the
            // phone for type 2 and the email for type 3.
            if (Pattern.matches("^(1[34578])[\\d]{9}$", phone_or_email)) {
                info.setType(2);
                info.setPhone(phone_or_email);
            } else {
                info.setType(3);
                info.setEmail(phone_or_email);
            }

            // memberItems holds only this entry unless it was rebuilt earlier. Appending here and
            // then submitting sends the typed contact together with whatever the list already
            // contains.
            memberItems.add(info);

            submitAddMembers();
        } else {
            String message = "";
            if (phone_or_email.length() == 0) {
                ToastUtils2.showToast(context, R.string.message_create_group_name_null);
            } else if (Pattern.matches("^[0-9]+$", phone_or_email)) {
                // Digits-only input gets a message tailored to its length. For example, "1380013"
                // has 7 digits and gets the "too short" text formatted with 7; 12 digits get the
                // "too long" text. Exactly 11 digits that fail the phone pattern, such as a number
                // starting with "12", get the fixed "number does not exist" text.
                int phoneLen = phone_or_email.length();
                if (phoneLen < 11) {
                    message = String.format(
                            context.getResources().getString(
                                    R.string.message_create_group_phone_less),
                            phoneLen);
                } else if (phoneLen > 11) {
                    message = String.format(
                            context.getResources().getString(
                                    R.string.message_create_group_phone_more),
                            phoneLen);
                } else if (phoneLen == 11) {
                    message = "亲，这个手机号不存在哦╯﹏╰";
                }
                ToastUtils2.showToast(context, message);
            } else {
                // Anything that is neither valid nor digits-only is reported as a bad email
                // address.
                ToastUtils2.showToast(context, R.string.message_create_group_email_error);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right button only acts in the department flow. There it sends the current selection
        // to GroupInviteActivity rather than posting it from this screen.
        if (id == R.id.btnRight) {//完成按钮
            if (fromType == FROM_DEPARTMENT) {
                openGroupInvite(selectedPersons.getPersonList(11), null, 0);
            }
        } else if (id == R.id.add_group_member) {//我的群
            hideKeyboard();
            Bundle b = new Bundle();
            Intent i = new Intent(CreateGroupSuccessActivity.this, AddGroupMemberActivity.class);
            b.putString("from", ADD_GROUP_MEMBER_FROM);
            // The my-groups picker gets every selected person plus the departments chosen so far,
            // and is told to allow only people. Its result is read under REQUEST_SELECT_GROUP.
            b.putParcelableArrayList("selectedItems", selectedPersons.list_person);        // 已经选中的人
            b.putParcelableArrayList("selectedDeptItems", selectedPersons.getDepartmentList(true));       // 已经选中的部门
            b.putBoolean("selUserInDept", false);
            b.putBoolean("onlyChoicePerson", true);
            i.putExtras(b);
            startActivityForResult(i, REQUEST_SELECT_GROUP);
            this.overridePendingTransition(R.anim.hold, R.anim.slide_alpha_in_right);

            MobclickAgent.onEvent(this, "getIntoContacts");
        } else if (id == R.id.add_custom_group_member) {//自定义分组
            hideKeyboard();
            Bundle b = new Bundle();
            Intent i = new Intent(CreateGroupSuccessActivity.this, AddGroupMemberActivity.class);
            b.putString("from", ADD_GROUP_MEMBER_FROM);
            // This extra marks the launch as the custom-group case for AddGroupMemberActivity.
            // Here the picker may also return departments, and its people come back through
            // SelectedAttentionCache.
            b.putInt(Codes.EXTRA_FROM_3, Codes.CODE_20);
            b.putParcelableArrayList("selectedItems", selectedPersons.getPersonList(9));        // 已经选中的人
            b.putParcelableArrayList("selectedDeptItems", selectedPersons.getDepartmentList(false));       // 已经选中的部门
            b.putBoolean("selUserInDept", false);
            i.putExtras(b);
            startActivityForResult(i, REQUEST_SELECT_PERSON);
            this.overridePendingTransition(R.anim.hold, R.anim.slide_alpha_in_right);

            MobclickAgent.onEvent(this, "getIntoContacts");
        } else if (id == R.id.add_my_friend) {//我的好友
        } else if (id == R.id.add_sys_group_member) {//通讯录
            hideKeyboard();
            Bundle b = new Bundle();
            Intent i = new Intent(this, SystemContactsActivity.class);
            b.putString("from", ADD_GROUP_MEMBER_FROM);
            // The phone contacts result arrives under REQUEST_SELECT_CONTACTS, which the generic
            // branch of onActivityResult handles. That branch falls back to the typed keyword when
            // nothing is selected.
            b.putParcelableArrayList("selectedItems", selectedPersons.list_person);        // 已经选中的人
            b.putBoolean("choiceModel", true);
            i.putExtras(b);
            startActivityForResult(i, REQUEST_SELECT_CONTACTS);
            this.overridePendingTransition(R.anim.hold, R.anim.slide_alpha_in_right);
        } else if (id == R.id.added_PersonGroup_member) {
            hideKeyboard();

            Intent intent = new Intent(this, ContactsListActivity.class);
            Bundle b = new Bundle();
            b.putParcelableArrayList("selectedItems", selectedPersons.getPersonList(13));        // 已经选中的人
            b.putBoolean("isAddMember", true);
            intent.putExtra("showSearchHeader", true);
            b.putInt(Codes.EXTRA_FROM, Codes.CODE_2);
            intent.putExtras(b);
            // Fragment-backed pickers are started through FragmentIntents so that their result
            // still reaches this activity's onActivityResult with the given request code.
            FragmentIntents.startActivityFragmentForResult(this, intent, REQUEST_SELECT_GROUP);
            this.overridePendingTransition(R.anim.hold, R.anim.slide_alpha_in_right);
        } else if (id == R.id.add_my_attention) { // 我关注的
            hideKeyboard();
            Intent intent = new Intent(this, AttentionListFragment.class);
            Bundle b = new Bundle();
            b.putBoolean("choiceModel", true);
            b.putInt(Codes.EXTRA_FROM, Codes.CODE_2);
            b.putParcelableArrayList("selectedItems", selectedPersons.getPersonList(14));
            b.putInt("isfollower", 1);
            intent.putExtras(b);
            FragmentIntents.startActivityFragmentForResult(this, intent, REQUEST_SELECT_CHAT);
            this.overridePendingTransition(R.anim.hold, R.anim.slide_alpha_in_right);
        } else if (id == R.id.add_attention_my) {//关注我的
            hideKeyboard();
            Intent intent = new Intent(this, FollowerListFragment.class);
            Bundle b = new Bundle();
            b.putBoolean("choiceModel", true);
            b.putInt(Codes.EXTRA_FROM, Codes.CODE_2);
            b.putParcelableArrayList("selectedItems", selectedPersons.getPersonList(15));
            //关注我的
            b.putInt("isfollower", 0);
            intent.putExtras(b);
            FragmentIntents.startActivityFragmentForResult(this, intent, REQUEST_SELECT_GROUP);
            this.overridePendingTransition(R.anim.hold, R.anim.slide_alpha_in_right);
        } else if (id == R.id.btnLeft) {
            onBackPressed();
        } else if (id == R.id.tv_add) {//添加手机和邮箱
            final String phone_or_email = phoneOrEmailInput.getText().toString().trim();

            // inputValid already reflects the trimmed text, so the pattern check below only has to
            // choose between phone and email.
            if (inputValid) {
                hideKeyboard();

                ContactPersonInfo info = new ContactPersonInfo();
                info.setName("");
                //设置不确定群好友的UID为-1
                info.setUid("-1");
                if (Pattern.matches("^(1[34578])[\\d]{9}$", phone_or_email)) {
                    info.setType(2);
                    info.setPhone(phone_or_email);
                } else {
                    info.setType(3);
                    info.setEmail(phone_or_email);
                }

                memberItems.add(info);

                submitAddMembers();
            } else if (phone_or_email.length() == 0) {
                ToastUtils2.showToast(context, R.string.message_create_group_name_null);
            } else if (Pattern.matches("^[0-9]+$", phone_or_email)) {
                String message = "";
                int phoneLen = phone_or_email.length();
                if (phoneLen < 11) {
                    message = String.format(
                            context.getResources().getString(
                                    R.string.message_create_group_phone_less),
                            phoneLen);
                } else if (phoneLen > 11) {
                    message = String.format(
                            context.getResources().getString(
                                    R.string.message_create_group_phone_more),
                            phoneLen);
                } else if (phoneLen == 11) {
                    message = "亲，这个手机号不存在哦╯﹏╰";
                }
                ToastUtils2.showToast(context, message);
            } else {
                ToastUtils2.showToast(context, R.string.message_create_group_email_error);
            }
        } else if (id == R.id.added_group) {//选择群
            openGroupReceiverSelector();
        } else if (id == R.id.added_group_chatting) {//选择窗口
            openChatSelector();
        }
    }


    /**
     * Posts memberItems to the add-members API, showing the loading view until
     * SubmitLoaderCallbacks gets the reply.
     */
    private void submitAddMembers() {
        // LoaderManager.initLoader reuses an existing loader with the same id and ignores the new
        // arguments. Destroying it first makes every submit, including a retry from the error
        // dialog, run with freshly built parameters.
        loaderManager.destroyLoader(LOADER_ID_ADD_MEMBER);
        HashMap<String, String> data = buildSubmitParams();
        if(data == null){ return; }
        TextView tvLoading = (TextView) loadingView.findViewById(R.id.tvLoading);
        tvLoading.setText("正在发送请稍候…");
        loadingView.setVisibility(View.VISIBLE);
        // DataLoader receives the endpoint and the form fields through the args Bundle. The map is
        // put in as Serializable because a Bundle cannot hold a HashMap directly.
        String url = ApiUrls2.addCmemsUrl();
        Bundle params = new Bundle();
        params.putString("apiUrl", url);
        params.putSerializable("fieldsMap", data);
        loaderManager.initLoader(LOADER_ID_ADD_MEMBER, params, new SubmitLoaderCallbacks(context));

    }

    /**
     * Reflects the selection on the confirm button. With nothing selected the button is grey, not
     * clickable and reads "确定". Otherwise it is blue and shows the count, for example "确定(3)" for
     * three people.
     */
    private void updateConfirmButton() {
        if (selectedPersons == null || selectedPersons.getSize() == 0) {
            rightButton.setTextColor(getResources().getColor(R.color.gray_999999));
            rightButton.setClickable(false);
            rightButton.setText("确定");
        } else {
            rightButton.setTextColor(getResources().getColor(R.color.normal_blue));
            rightButton.setClickable(true);
            rightButton.setText("确定(" + selectedPersons.getPersonList(11).size() + ")");
        }
    }

    /**
     * Builds the form fields for the add-members request from the current account and memberItems.
     * Every member goes into exactly one of three fields according to its type.
     */
    @NonNull
    private HashMap<String, String> buildSubmitParams() {
        String uid = AccountManager.getInstance().getAccount().getUid();
        HashMap<String, String> fieldsMap = new HashMap<>();
        fieldsMap.put("circleId", group.getId());
        fieldsMap.put("uid", uid);
        StringBuilder sb = new StringBuilder();
        StringBuilder epsSB = new StringBuilder();
        StringBuilder deptIdSB = new StringBuilder();
        epsSB.append("[");
        for (ContactPersonInfo info : memberItems) {
            // Types 0, 9 and 12 are sent as user ids, type 1 as department ids, and every other
            // type as a phone/email object. For those, type 3 always uses the email, and any other
            // type uses the phone when it is set and the email otherwise.
            if (info.getType() == 0 || info.getType() == 9
                    || info.getType() == 12) {
                sb.append(info.getUid() + ",");
            } else if (info.getType() == 1) {
                deptIdSB.append(info.getDept() + ",");
            } else if (info.getType() == 3){
                epsSB.append("{\"data\":\"" + info.getEmail() + "\",\"name\":\"" + info.getName() + "\"},");
            } else {
                if (info.getPhone() != null) {
                    epsSB.append("{\"data\":\"" + info.getPhone() + "\",\"name\":\"" + info.getName() + "\"},");
                } else {
                    epsSB.append("{\"data\":\"" + info.getEmail() + "\",\"name\":\"" + info.getName() + "\"},");
                }
            }
        }

        // Drops the trailing comma, so that ids A and B become "A,B". An empty builder is left as
        // an empty string.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        if (deptIdSB.length() > 0) {
            deptIdSB.deleteCharAt(deptIdSB.length() - 1);
        }
        // Removes the last character unconditionally. With at least one entry this is the trailing
        // comma, and the closing bracket is then added: one phone 13912345678 gives
        // [{"data":"13912345678","name":""}]. With no entries it removes the opening "[" itself,
        // so "eps_name" is sent as an empty string.
        epsSB.deleteCharAt(epsSB.length() - 1);
        if (epsSB.length() > 0) {
            epsSB.append("]");
        }
        fieldsMap.put("eps_name", epsSB.toString());    // 新加入的邮箱或电话
        fieldsMap.put("uids", sb.toString());
        fieldsMap.put("deptids", deptIdSB.toString());
        return fieldsMap;
    }

    /**
     * Creates the DataLoader for the submit and turns its outcome into a toast, a closed screen on
     * success, or a retry dialog on failure.
     */
    public class SubmitLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        /**
         * Given the activity's context by submitAddMembers. It is used for the loader, the string
         * lookups and the dialog.
         */
        public Context context;

        public SubmitLoaderCallbacks(Context context) {
            this.context = context;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader contactsLoader = new DataLoader(context, args);
            contactsLoader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(int id, Result result) {

                    // Translates the raw reply into the Result before onLoadFinished reads it.
                    // Status 1 means the server accepted the request. Status 0 covers a reply that
                    // could not be parsed and a server refusal alike, with the message chosen
                    // accordingly.
                    Response response = GroupParser.parseResponse(result.getRawData());
                    if (response == null) {
                        result.setStatus(0);

                        // An unparseable reply gets the "no network" message when the device is
                        // offline, and the generic add-user error otherwise.
                        if (CommonUtils2.isNetworkConnected(context)) {
                            result.setMessage(context.getString(R.string.message_add_user_error));
                        } else {
                            result.setMessage(context.getString(R.string.message_no_network));
                        }

                    } else if (response.isResult()) {
                        result.setStatus(1);
                        result.setData(response.getData());
                        result.setMessage(response.getMsg());
                    } else {
                        result.setStatus(0);
                        result.setMessage(response.getMsg());
                    }
                }
            });
            return contactsLoader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // The loader is destroyed as soon as its result is used, so that it does not deliver
            // the same result again and the next submit starts a new one.
            loaderManager.destroyLoader(LOADER_ID_ADD_MEMBER);
            loadingView.setVisibility(View.GONE);
            if (result != null ) {
                ToastUtils2.showToast(context, result.getMessage());
                // The message is shown in both cases. Success closes the screen with RESULT_OK;
                // failure offers a dialog whose retry runs the whole submit again.
                if (result.getStatus()==1) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    final CustomerDialog dialog = new CustomerDialog(context);
                    dialog.setTitle(R.string.prompt);
                    dialog.setMessageText(result.getMessage()).
                            setConfirmButton("重试", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    submitAddMembers();
                                }
                            }).setCancelButton("取消", null);
                    dialog.show();
                }
            } else {
                // A null result gets the generic add-user error, with no retry dialog.
                ToastUtils2.showToast(context, R.string.message_add_user_error);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creat_group_activity);
        loaderManager = getSupportLoaderManager();
        context = this;
        Intent intent = getIntent();
        // Group data and the entry type travel inside an "args" Bundle, while the name, type and
        // avatar path are plain extras. A missing "args" leaves group null.
        Bundle args = intent.getBundleExtra("args");
        if (args != null) {
            group = (Group) args.get("groupInfo");
            fromType = args.getInt("from");
        }
        groupName = intent.getStringExtra("name");
        groupType = intent.getIntExtra("groupType", GROUP_TYPE_DEFAULT);
        groupAvatarPath = intent.getStringExtra("groupAvterPath");
        // Runs after the extras are read, because initViews uses fromType and groupName.
        // loadGroupAvatar runs afterwards, because it needs the groupImageView that initViews
        // creates.
        initViews();

        loadGroupAvatar();
    }

    private void loadGroupAvatar() {
        if (groupAvatarPath != null) {
            Uri uri = Uri.fromFile(new File(groupAvatarPath));
            imageLoader.displayImage(uri.toString(), groupImageView);
        }
    }


    //打开选择群聊成员目录
    private void openChatSelector() {
        hideKeyboard();
        Intent intent = new Intent(this, GroupChatSelectFragment.class);
        // Starts from this activity's own launch extras, so that they reach the chat picker as
        // well, and uses a new Bundle if there were none. The result is read under
        // REQUEST_SELECT_CONVERSATION through GroupMemberUtils.collectSelectedContacts.
        Bundle b = getIntent().getExtras();
        if (b == null) {
            b = new Bundle();
        }
        b.putInt(Codes.EXTRA_FROM, Codes.CODE_2);
        b.putBoolean("choiceModel", true);
        b.putBoolean("onlyChoicePerson", true);
        b.putParcelableArrayList("selectedPersonItems", selectedPersons.list_person);
        intent.putExtras(b);
        FragmentIntents.startActivityFragmentForResult(this, intent, REQUEST_SELECT_CONVERSATION);
        overridePendingTransition(R.anim.hold, R.anim.slide_alpha_in_right);
    }

    //打开群选择器
    private void openGroupReceiverSelector() {
        Intent intent = new Intent(this, SelGroupReceiverActivity.class);
        // Forwards this activity's launch extras to the group picker, with the selected people and
        // the people-only flag added. The result comes back under REQUEST_SELECT_GROUP.
        Bundle arguments = getIntent().getExtras();
        arguments.putParcelableArrayList("selectedItems", selectedPersons.list_person);
        arguments.putBoolean("onlyChoicePerson", true);
        intent.putExtras(arguments);
        startActivityForResult(intent, REQUEST_SELECT_GROUP);
        overridePendingTransition(R.anim.hold, R.anim.slide_alpha_in_right);
    }

    private void hideKeyboard() {
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // getCurrentFocus can be null when no view has focus; then there is nothing to hide.
        View focus = getCurrentFocus();
        if (focus != null) {
            im.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Opens the invite screen for the chosen people and departments, and does nothing when both
     * are empty or null.
     */
    private void openGroupInvite(ArrayList<ContactPersonInfo> persons, ArrayList<ContactsDepartmentInfo> depts, int type) {
        if ((persons == null || persons.isEmpty()) && (depts == null || depts.isEmpty())) {
            return;
        }
        Intent intent = new Intent(this, GroupInviteActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        // The people go through SelectedAttentionCache with a timeout value of 10000 instead of
        // the intent. Only the group, the departments and the type go in the bundle.
        SelectedAttentionCache.saveWithTimeout(persons,10000);
        args.putParcelableArrayList("selectedDept", depts);
        args.putInt("addMemFrom", type);
        intent.putExtra("args", args);
        // A successful invite ends in onActivityResult's REQUEST_GROUP_INVITE branch, which closes
        // this screen too.
        startActivityForResult(intent, REQUEST_GROUP_INVITE);
    }


    /**
     * Writes the bitmap as a JPEG at the given quality and then asks the media scanner to index
     * the file. Returns false when either argument is null or any step throws.
     */
    private boolean saveBitmapToFile(Bitmap bmp, File myCaptureFile, int quality) {
        if (bmp == null || myCaptureFile == null) {
            return false;
        }
        try {
            FileOutputStream fos = new FileOutputStream(myCaptureFile);
            //压缩
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            fos.close();
            //通知系统相册刷新
            scanMediaFile(myCaptureFile);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void scanMediaFile(File photo) {
        if (photo == null) {
            return;
        }
        Uri localUri = Uri.fromFile(photo);
        // ACTION_MEDIA_SCANNER_SCAN_FILE with the file's URI asks the system media scanner to add
        // this single file to the media store.
        Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                localUri);
        sendBroadcast(localIntent);
    }
}
