/*
 * Lets the user gather people from several pickers and hand them to a group invite screen.
 * onCreate reads an "args" bundle from the launching intent and finishes at once without it;
 * otherwise it binds the views, the adapter and the click listeners in that order. Each picker is
 * started for a result with the current picks, passed either in its bundle or through
 * SelectedAttentionCache. onActivityResult passes the returned list to selectedPersons, then
 * refreshes the horizontal strip and the confirm button. In selecting mode the confirm button
 * forwards the picks to GroupInviteActivity, and an OK from there finishes this screen with
 * RESULT_OK.
 */
package com.elnoren.mobile.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.widget.HorizontalListView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.GroupInviteActivity;
import com.elnoren.mobile.notify.ui.SelGroupReceiverActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.AddGroupMemberActivity;
import com.elnoren.study.contacts.ui.AllPersonSearchActivity;
import com.elnoren.study.contacts.ui.SystemContactsActivity;

import app.contacts.select.AddMemberFragment;
import app.contacts.select.PersonListAdapter;
import app.cache.attention.SelectedAttentionCache;
import app.lifecycle.BaseActivity;
import app.lifecycle.FragmentLauncher;
import lib.common.mobile.chat.util.ContactResultUtil;
import app.chat.adapter.GroupChatSelectFragment;
import app.base2.Codes;

import java.util.ArrayList;

public class GroupAddMemberActivity extends BaseActivity {


    /**
     * These two values are compared against from, which is read from the "args" bundle; any other
     * value matches neither case in setupAdapter, so the confirm button keeps the state initViews
     * gave it.
     */
    public final static int MODE_FIXED = 1;                // 固定模式,不能代表邀请模式
    public final static int MODE_SELECTING = 2;           // 选择模式,可以用来邀请新成员

    /**
     * Each picker is started with its own request code so onActivityResult can tell which one
     * answered; the six values run from 0XFF00 to 0XFF05 and must stay distinct.
     */
    public static final int REQUEST_CODE_ALL_PERSON_SEARCH = 0XFF00; // 全了人员搜索
    public static final int REQUEST_CODE_INVITE_MEMBER = 0XFF01; // 跳转邀请
    public static final int REQUEST_CODE_SYSTEM_CONTACTS = 0XFF02;
    public static final int REQUEST_CODE_GROUP_RECEIVER = 0XFF03;
    public static final int REQUEST_CODE_SELECT_PERSON = 0XFF04;
    public static final int REQUEST_CODE_ORGANIZATION = 0XFF05;
    /**
     * Sent as the "from" extra to the pickers this screen opens.
     */
    public static final String FROM_ADD_GROUP_MEMBER = "addGroupMember";
    public static final String CREATE_GROUP_SUCCESS = "createGropuSuccess";

    public SearchBar searchBar;                    // 搜索菜单
    public TextView tvTitle;                       // 标题
    public View pbWait;                            // 数据加载标志
    public TextView tvPbwaitText;                  // 加载的文字
    public Button btnLeft;                         // 返回按键
    public Button btnRight;                        // 邀请按键

    public TextView hintTextView;
    public View contactsLayout;
    public HorizontalListView horizontalListView;  // 横向列表
    public PersonListAdapter selectedAdapter;
    /**
     * Created in the constructor, so it already exists when onCreate and the pickers read it; the
     * adapter shares this same object, which is why onActivityResult only needs
     * notifyDataSetChanged after changing it.
     */
    public SelPersonInfo selectedPersons;          // 已选的人
    public View layoutOrganization;                // 组织成员布局
    public View layoutGroupReceiver;               // 群公告接收人布局
    public View layoutSelectPerson;                // 添加聊天成员布局
    public View layoutSystemContacts;              // 通讯录成员布局
    public TextView contactsTextView;              // 通讯录成员:TextView

    public Group group;                            // 班群数据
    public String groupName;
    public String groupAvtPath;
    public int groupType;                          // 班群类型
    /**
     * bundle.getInt returns 0 when "from" is absent, and 0 is neither mode.
     */
    public int from;                               // 进入此页面的方式, 分为1-固定,2-选择模式

    public GroupAddMemberActivity() {
        this.selectedPersons = new SelPersonInfo();
    }

    /**
     * Returns false only when the intent has no "args" bundle. The group and mode come from that
     * bundle, while the name, the type (default 1) and the avatar path are read from the intent's
     * top-level extras.
     */
    private boolean readIntentArgs() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("args");
        if (bundle == null) return false;
        group = (Group) bundle.get("groupInfo");
        from = bundle.getInt("from");
        groupName = intent.getStringExtra("name");
        groupType = intent.getIntExtra("groupType", 1);
        groupAvtPath = intent.getStringExtra("groupAvterPath");
        return true;
    }

    /**
     * Must run before setupAdapter and bindClickListeners, which use the fields set here. The
     * closing updateConfirmButton call sees an empty selection, so the button starts grey and not
     * clickable.
     */
    private void initViews() {
        searchBar = findViewById(R.id.searchBar);
        searchBar.setSearchText(getString(R.string.elnoren_finding_hint));
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.pcenter_notes_group_new_member));
        pbWait = findViewById(R.id.pbWait);
        tvPbwaitText = (TextView) findViewById(R.id.tvLoading);
        pbWait.setVisibility(View.GONE);
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setVisibility(View.VISIBLE);
        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setTextColor(getResources().getColor(R.color.normal_blue));
        horizontalListView = (HorizontalListView) findViewById(R.id.lv_search_person);
        horizontalListView.setVisibility(View.GONE);

        layoutOrganization = findViewById(R.id.addOrganizationMember);
        layoutGroupReceiver = findViewById(R.id.addGroupMemebr);
        layoutSelectPerson = findViewById(R.id.addChatMember);
        layoutSystemContacts = findViewById(R.id.addPhoneMember);
        contactsTextView = (TextView) findViewById(R.id.tv_text_contact);
        contactsTextView.setText(getResources().getString(R.string.pcenter_message_root_contacts));
        updateConfirmButton();
    }

    /**
     * In selecting mode this replaces the label that initViews set with a count of 0. It keeps the
     * non-clickable state that initViews gave the button.
     */
    private void setupAdapter() {
        switch (from) {
            case MODE_FIXED:
                btnRight.setVisibility(View.GONE);
                break;
            case MODE_SELECTING:
                btnRight.setText(getString(R.string.commen_done) + "(" + 0 + ")");
                btnRight.setVisibility(View.VISIBLE);
                break;
        }


        // The adapter is built over selectedPersons itself, not over a copy, so changes to that
        // object show after notifyDataSetChanged.
        selectedAdapter = new PersonListAdapter(this, selectedPersons);
        horizontalListView.setAdapter(selectedAdapter);
    }

    /**
     * Each view gets its own ClickHandler; the handler keeps no state of its own, so separate
     * instances behave the same as one shared instance.
     */
    private void bindClickListeners() {
        searchBar.setOnClickListener(new ClickHandler());
        btnLeft.setOnClickListener(new ClickHandler());
        btnRight.setOnClickListener(new ClickHandler());
        layoutOrganization.setOnClickListener(new ClickHandler());
        layoutGroupReceiver.setOnClickListener(new ClickHandler());
        layoutSelectPerson.setOnClickListener(new ClickHandler());
        layoutSystemContacts.setOnClickListener(new ClickHandler());
    }

    /**
     * With three picks the button turns blue, becomes clickable and shows the label followed by
     * "(3)". The count is taken from getPersonList(11).size(), while the empty test uses
     * getSize().
     */
    private void updateConfirmButton() {
        SelPersonInfo persons = selectedPersons;
        if (persons == null || persons.getSize() == 0) {
            btnRight.setTextColor(getResources().getColor(R.color.gray_999999));
            btnRight.setClickable(false);
            btnRight.setText("\u786e\u5b9a");
        } else {
            btnRight.setTextColor(getResources().getColor(R.color.normal_blue));
            btnRight.setClickable(true);
            btnRight.setText("\u786e\u5b9a("
                    + persons.getPersonList(11).size() + ")");
        }
    }

    /**
     * The search bar is matched by reference and every other view by its id. The confirm button
     * does nothing in fixed mode, and in that mode the button is hidden anyway.
     */
    public class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            final int id = view.getId();
            if (searchBar == view) {
                startAllPersonSearch();
            } else if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                if (from == GroupAddMemberActivity.MODE_SELECTING) {
                    // Only the person list is sent: departments are null and addMemFrom is 0.
                    startInviteActivity(selectedPersons.getPersonList(11), null,
                            0);
                }
            } else if (id == R.id.addPhoneMember) {
                startSystemContacts();
            } else if (id == R.id.addGroupMemebr) {
                startGroupReceiver();
            } else if (id == R.id.addChatMember) {
                openPersonSelector();
            } else if (id == R.id.addOrganizationMember) {
                openOrganizationSelector();
            }

        }
    }


    /**
     * Opens AddGroupMemberActivity under REQUEST_CODE_ORGANIZATION, so its result goes through the
     * organization branch of onActivityResult. It passes the current picks and the department list
     * from getDepartmentList(true).
     */
    private void startAddGroupMember() {
        hideKeyboard();
        Bundle b = new Bundle();
        Intent intent = new Intent(this, AddGroupMemberActivity.class);
        b.putString("from", FROM_ADD_GROUP_MEMBER);
        b.putParcelableArrayList("selectedItems", selectedPersons.list_person);
        b.putParcelableArrayList("selectedDeptItems", selectedPersons.getDepartmentList(true));
        b.putBoolean("selUserInDept", false);
        b.putBoolean("onlyChoicePerson", true);
        intent.putExtras(b);
        startActivityForResult(intent, REQUEST_CODE_ORGANIZATION);
        overridePendingTransition(R.anim.hold, R.anim.slide_alpha_in_right);
    }

    /**
     * Its result is handled together with the all-person search, by reading "selectedItems" from
     * the returned intent.
     */
    private void startSystemContacts() {
        hideKeyboard();
        Bundle b = new Bundle();
        Intent intent = new Intent(this, SystemContactsActivity.class);
        b.putString("from", FROM_ADD_GROUP_MEMBER);
        b.putParcelableArrayList("selectedItems", selectedPersons.list_person);
        b.putBoolean("choiceModel", true);
        intent.putExtras(b);
        startActivityForResult(intent, REQUEST_CODE_SYSTEM_CONTACTS);
        overridePendingTransition(R.anim.hold, R.anim.slide_alpha_in_right);
    }

    /**
     * Starts from this activity's own launching extras, so the receiver picker also gets the
     * original "args" bundle along with the current picks. choiceGroupId is added only when a
     * group was passed in.
     */
    private void startGroupReceiver() {
        Intent intent = new Intent(this, SelGroupReceiverActivity.class);
        Bundle bundle = getIntent().getExtras();
        bundle.putParcelableArrayList("selectedItems", selectedPersons.list_person);
        bundle.putBoolean("onlyChoicePerson", true);
        if (group != null) {
            bundle.putString("choiceGroupId", group.getId());
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_GROUP_RECEIVER);
    }

    /**
     * Opened as a fragment through FragmentLauncher rather than as an activity, under the same
     * request code as startAddGroupMember.
     */
    public void openOrganizationSelector() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(Codes.EXTRA_FROM3, Codes.CODE_20);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("from", FROM_ADD_GROUP_MEMBER);
        bundle.putParcelableArrayList("selectedItems", new ArrayList<>());
        // The current picks go through SelectedAttentionCache, not the bundle, and "selectedItems" is
        // set to an empty list. The organization branch of onActivityResult then reads the result
        // back from that cache.
        SelectedAttentionCache.save(selectedPersons.list_person);
        bundle.putParcelableArrayList("selectedDeptItems", selectedPersons.getDepartmentList(true));
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putInt("fromNotice", 1);
        bundle.putInt("fromType", 0);
        FragmentLauncher.startForResult(this, AddMemberFragment.class, bundle, REQUEST_CODE_ORGANIZATION);
    }


    /**
     * Falls back to a fresh bundle when the launching intent has no extras. The current picks go
     * under "selectedPersonItems", and the result is gathered with ContactResultUtil rather than
     * read from a single extra.
     */
    private void openPersonSelector() {
        hideKeyboard();
        Bundle b = getIntent().getExtras();
        if (b == null) {
            b = new Bundle();
        }
        b.putInt(Codes.EXTRA_FROM, Codes.CODE_15);
        b.putBoolean("choiceModel", true);
        b.putBoolean("onlyChoicePerson", true);
        b.putParcelableArrayList("selectedPersonItems", selectedPersons.list_person);
        FragmentLauncher.startForResult(this, GroupChatSelectFragment.class, b, REQUEST_CODE_SELECT_PERSON);

    }

    /**
     * Only in selecting mode are the current picks and their count passed on, so in fixed mode the
     * search starts with nothing marked.
     */
    private void startAllPersonSearch() {
        Intent intent = new Intent(this, AllPersonSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("showContacts", true);
        bundle.putBoolean("choiceModel", true);
        if (from == MODE_SELECTING) {
            ArrayList<ContactPersonInfo> personItems = selectedPersons.getPersonList(11);
            bundle.putInt("selCount", personItems.size());
            bundle.putParcelableArrayList("selectedItems", personItems);
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_ALL_PERSON_SEARCH);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_add_memeber);
        // Finishing before initViews means no view is bound and no listener is set on this path.
        if (!readIntentArgs()) {
            finish();
            return;
        }
        initViews();
        setupAdapter();
        bindClickListeners();
    }

    /**
     * Does nothing when both lists are null or empty. The persons travel through
     * SelectedAttentionCache with a timeout argument of 10 * 1000, while the group and the
     * departments go in an "args" bundle, the same key this activity reads its own arguments from.
     */
    private void startInviteActivity(ArrayList<ContactPersonInfo> persons,
                                     ArrayList<ContactsDepartmentInfo> departments, int resultCode) {
        if ((persons != null && !persons.isEmpty())
                || (departments != null && !departments.isEmpty())) {
            Intent intent = new Intent(this, GroupInviteActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("groupInfo", group);
            SelectedAttentionCache.saveWithTimeout(persons, 10 * 1000);
            bundle.putParcelableArrayList("selectedDept", departments);
            bundle.putInt("addMemFrom", resultCode);
            intent.putExtra("args", bundle);
            startActivityForResult(intent, REQUEST_CODE_INVITE_MEMBER);
        }
    }

    /**
     * Does nothing when there is no input method service or no view has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View focus = getCurrentFocus();
            if (focus != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        ArrayList<ContactPersonInfo> persons = null;
        // The system contacts picker and the all-person search both return their persons under
        // "selectedItems".
        if (requestCode == REQUEST_CODE_ALL_PERSON_SEARCH
                || requestCode == REQUEST_CODE_SYSTEM_CONTACTS) {
            persons = data.getParcelableArrayListExtra("selectedItems");
            data.getParcelableArrayListExtra("selectedDeptItems");
        } else if (requestCode == REQUEST_CODE_INVITE_MEMBER) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
            return;
        } else if (requestCode == REQUEST_CODE_GROUP_RECEIVER) {
            if (resultCode == RESULT_OK && data != null) {
                persons = data.getParcelableArrayListExtra("selectedItems");
                if (persons == null) {
                    // Some pickers return the list through SelectedAttentionCache instead of the
                    // intent. This covers the case where the extra is missing.
                    persons = (ArrayList) SelectedAttentionCache.loadCache(true);
                }
            }
        } else if (requestCode == REQUEST_CODE_SELECT_PERSON) {
            if (resultCode == RESULT_OK && data != null) {
                // The persons are collected from all of the returned extras, not from one key.
                persons = ContactResultUtil.collectSelectedContacts(data.getExtras());
            }
        } else if (requestCode == REQUEST_CODE_ORGANIZATION) {
            if (resultCode == RESULT_OK && data != null) {
                // The organization fragment may return its persons either in the intent or through
                // the cache saved in openOrganizationSelector.
                persons = data.getParcelableArrayListExtra("selectedItems");
                if (persons == null) {
                    persons = (ArrayList) SelectedAttentionCache.loadCache(true);
                }
            }

        }
        // 无返回数据时按空列表处理
        if (persons == null) {
            persons = new ArrayList<>();
        }
        // An empty result clears the earlier selection and hides the strip, so returning from a
        // picker with nothing chosen leaves no picks.
        if (persons != null && persons.isEmpty() ) {
            selectedPersons.setPersonList(persons, 11);
            selectedAdapter.notifyDataSetChanged();
            horizontalListView.setVisibility(View.GONE);
        } else {
            // The selection becomes exactly what the picker returned. Because every picker is
            // started with the current picks, earlier choices carry over only when the picker
            // sends them back.
            selectedPersons.setPersonList(persons, 11);
            selectedAdapter.notifyDataSetChanged();
            horizontalListView.setVisibility(View.VISIBLE);
        }
        // Runs after each accepted result, so the label always shows the count from the newest
        // list.
        updateConfirmButton();
    }

}
