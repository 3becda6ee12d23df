/*
 * Builds a set of notice receivers (people, departments, groups, classes and chat groups) in one
 * SelPersonInfo that may arrive in the launching intent, and returns it when the activity
 * finishes. Tabs in a header open separate picker screens. Each picker gets the current selection
 * either in extras or through SelectedAttentionCache. onActivityResult copies what a picker
 * returns back into selPersonInfo, finishing when anything came back and resetting the header
 * otherwise. Below the header, a swipeable list shows receiver history from NotifyHistoryDao;
 * tapping a row adds its targets and finishes, while stick and delete rewrite the stored rows and
 * rebuild the list.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.misavio.ui.SelClazzReceiverActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.NotifyHistory;
import com.elnoren.mobile.notify.NotifyHistoryAdapter;
import com.elnoren.mobile.notify.widget.SelReceiverHeader;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.AddGroupMemberActivity;
import com.elnoren.study.contacts.ui.AttentionMemberActivity;
import com.fanzhou.widget.SwipeListView;

import app.lifecycle.BaseActivity;
import app.lifecycle.FragmentLauncher;
import app.base2.Codes;
import notice.db.NotifyHistoryDao;
import app.util2.SharedPrefs;
import app.contacts.ContactsSync;
import app.cache.attention.SelectedAttentionCache;
import app.contacts.select.AttentionListFragment;
import app.contacts.select.ContactsListActivity;
import app.contacts.select.DeptListFragment;
import app.async.TaskCallback;
import json.JsonParser;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own click listener for the search bar, and as the adapter's listener for the stick
 * and delete actions on history rows.
 */
public class SelReceiverActivity extends BaseActivity implements View.OnClickListener, NotifyHistoryAdapter.HistoryActionListener {

    /**
     * Request codes pair each launched picker with its branch in onActivityResult. REQUEST_CLAZZ
     * is shared by the class and course pickers, REQUEST_GROUP by both group pickers, and
     * REQUEST_ADD_MEMBER by the department list and the member picker without departments.
     */
    public static final int REQUEST_GROUP = 1;

    public static final int REQUEST_ADD_MEMBER_DEPT = 2;

    public static final int REQUEST_CLAZZ = 3;

    public static final int REQUEST_ADD_MEMBER = 4;

    public static final int REQUEST_PERSON = 5;

    public static final int REQUEST_SEARCH = 6;

    public static final int REQUEST_CHAT_GROUP = 7;

    public static final int REQUEST_PERSON_GROUP = 8;

    public static final int REQUEST_CONTACTS = 9;

    public static final int REQUEST_ATTENTION = 10;

    /**
     * Holds the search bar and the tab header as header views above the history rows. Its item
     * swipe mode exposes the stick and delete actions, and open rows are closed before the list is
     * rebuilt.
     */
    public SwipeListView historyList;

    public SearchBar searchBar;

    public NotifyHistoryAdapter adapter;

    /**
     * Raw list mixing section-title strings with NotifyHistory rows, in display order. The adapter
     * holds it by reference, and loadHistory only appends, so every reload must clear it first.
     */
    public ArrayList listItems;

    public SelReceiverHeader header;

    /**
     * The selection being built. It starts empty unless the intent carries one, each picker result
     * overwrites parts of it, and finish sends it back.
     */
    public SelPersonInfo selPersonInfo = new SelPersonInfo();

    public NotifyHistoryDao historyManager;

    /**
     * Read from the "mFrom" extra, default 0. The value 1 picks the first tab set in onCreate, and
     * Codes.ATTENDANCE skips the history list and limits the department picker to people.
     */
    public int sourceFrom;

    /**
     * Set only on the path that chooses the "_gl" tab titles, and forwarded unchanged to the
     * search picker.
     */
    public boolean isManagerGroup;

    public String rights;

    /**
     * Read from preferences with default "0". When it equals "100", history is queried and saved
     * with type 0; otherwise type 1 is used.
     */
    public String sendCandidate;

    public String[] tabTitles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_receiver);
        // The extra must hold a SelPersonInfo, or the cast throws ClassCastException. When the
        // extra is absent, the empty instance from the field initializer stays.
        Parcelable p = getIntent().getParcelableExtra("selPersonInfo");
        if (p != null)
            selPersonInfo = (SelPersonInfo) p;
        // Inflated without a parent because injectViews later adds it to the list as a header
        // view.
        searchBar = (SearchBar) getLayoutInflater().inflate(R.layout.search_bar_normal, null);
        sourceFrom = getIntent().getIntExtra("mFrom", 0);
        rights = SharedPrefs.getString(getBaseContext(), "rights", "500");
        sendCandidate = SharedPrefs.getString(getBaseContext(), "sendCandidate_xr", "0");
        // With sourceFrom 1, or an account whose fid equals "1385", the tabs are contacts, select
        // group and my group chat. Any other account gets contacts plus the two "_gl" titles and
        // is marked as a manager group.
        if (sourceFrom == 1) {
            if ("100".equals(sendCandidate)) {
                tabTitles = new String[]{getString(R.string.pcenter_message_root_contacts), getString(R.string.pcenter_message_SendWeChat_SelectGroup), getString(R.string.pcenter_notes_group_addmember_MyGrouChat)};
            } else {
                tabTitles = new String[]{getString(R.string.pcenter_message_root_contacts), getString(R.string.pcenter_message_SendWeChat_SelectGroup), getString(R.string.pcenter_notes_group_addmember_MyGrouChat)};
            }
        } else {
            if (AccountManager.getInstance().getAccount().getFid().equals("1385")) {
                if ("100".equals(sendCandidate)) {
                    tabTitles = new String[]{getString(R.string.pcenter_message_root_contacts), getString(R.string.pcenter_message_SendWeChat_SelectGroup), getString(R.string.pcenter_notes_group_addmember_MyGrouChat)};
                } else {
                    tabTitles = new String[]{getString(R.string.pcenter_message_root_contacts), getString(R.string.pcenter_message_SendWeChat_SelectGroup), getString(R.string.pcenter_notes_group_addmember_MyGrouChat)};
                }
            } else {
                // rights comes from preferences as a string. A stored value that is not an integer
                // makes parseInt throw NumberFormatException here.
                if (AccountManager.getInstance().getAccount().getCopyRight() >= Integer.parseInt(rights)) {
                    tabTitles = new String[]{getString(R.string.pcenter_message_root_contacts), getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl), getString(R.string.pcenter_message_SendWeChat_myclass_gl)};
                } else {
                    tabTitles = new String[]{getString(R.string.pcenter_message_root_contacts), getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl), getString(R.string.pcenter_message_SendWeChat_myclass_gl)};
                }
                isManagerGroup = true;
            }
        }
        historyManager = new NotifyHistoryDao(this);
        // Must run last. It hands tabTitles to the header and may call loadHistory, which needs
        // historyManager, so both are assigned above.
        injectViews();
    }

    private void injectViews() {
        Button btnLeft = (Button) findViewById(R.id.btnLeft);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvTitle.setText(getString(R.string.pcenter_contents_selectReceiver));

        historyList = (SwipeListView) findViewById(R.id.lvHistory);
        historyList.setSwipeMode(SwipeListView.SWIPE_MODE_ITEM);

        header = new SelReceiverHeader(this);
        header.setData(tabTitles);
        // Dispatches on the tab tag by comparing it with string resources, so each title built in
        // onCreate must use the same resource as its branch here. From the titles set in onCreate:
        // contacts opens startDeptSelect, select group opens startGroupSelect, my group chat opens
        // startChatGroupSelect, and the two "_gl" titles open startGroupSelectGl and
        // startMyCoursesSelect.
        header.setOnHeaderClickListener(new SelReceiverHeader.OnHeaderClickListener() {

            @Override
            public void onHeaderClick(String tag) {

                if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_SelectGroup), tag)) {
                    startGroupSelect();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_OrganizationContacts), tag)) {
                    startAddMemberWithDept();
                }// 我的联系人
                else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_MyContacts), tag)) {
                    startAddMemberNoDept();
                }// 我的班级
                else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_myclass), tag)) {
                    startClazzSelect();
                }// 我的好友
                else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_MyFriends), tag)) {
                    // no selection page is opened for friends
                }// 我的群聊
                else if (StringUtils3.isEqual(getString(R.string.pcenter_notes_group_addmember_MyGrouChat), tag)) {
                    startChatGroupSelect();
                }// 人群组
                else if (StringUtils3.isEqual(getString(R.string.pcenter_message_my_Persongroup), tag)) {
                    startPersonGroupSelect();
                }// 我关注的
                else if (StringUtils3.isEqual(getString(R.string.pcenter_message_my_attention), tag)) {
                    startContactSelect();
                }// 关注我的
                else if (StringUtils3.isEqual(getString(R.string.pcenter_message_attention_my), tag)) {
                    startAttentionMemberSelect();
                }
                else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl), tag)) {
                    startGroupSelectGl();
                }
                else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_myclass_gl), tag)) {
                    startMyCoursesSelect();
                }
                else if (StringUtils3.isEqual(getString(R.string.pcenter_message_root_contacts), tag)) {
                    startDeptSelect();
                }

            }
        });
        searchBar.setOnClickListener(this);
        // Added before the tab header, so the search bar sits at the top. Both header views occupy
        // list positions ahead of the adapter rows.
        historyList.addHeaderView(searchBar);
        historyList.addHeaderView(header);
        listItems = new ArrayList();
        // Passes this activity as HistoryActionListener, so swipe actions on a row land in onStick
        // and onDelete.
        adapter = new NotifyHistoryAdapter(this, listItems, this);
        historyList.setAdapter(adapter);
        historyList.setOnItemClickListener(new HistoryItemClickListener());
        // In attendance mode the history list stays empty; only the search bar and tabs show.
        if (sourceFrom != Codes.ATTENDANCE)
            loadHistory();
    }

    /** The extra the selection goes back under (the cc picker uses "selPersonInfoCs"). */
    public String resultKey = "selPersonInfo";

    /**
     * Every call to finish in this class returns RESULT_OK with the current selection under
     * resultKey, whether or not a picker added anything.
     */
    @Override
    public void finish() {

        Intent intent = new Intent();
        intent.putExtra(resultKey, selPersonInfo);
        setResult(RESULT_OK, intent);
        super.finish();

    }

    /**
     * Sends the current groups and people so the group picker opens with them checked. Its result
     * comes back to the REQUEST_GROUP branch, which replaces both lists.
     */
    private void startGroupSelect() {

        Intent intent = new Intent(this, SelGroupReceiverActivity.class);
        intent.putParcelableArrayListExtra("selectedGroupItems", selPersonInfo.list_group);
        intent.putParcelableArrayListExtra("selectedItems", selPersonInfo.getPersonList(0));
        intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_28);
        intent.putExtra(Codes.EXTRA_FROM2, sourceFrom);
        startActivityForResult(intent, REQUEST_GROUP);

    }

    /**
     * The department list is read with the flag true. The REQUEST_ADD_MEMBER_DEPT branch writes
     * departments back with the same flag.
     */
    private void startAddMemberWithDept() {

        Intent intent = new Intent(this, AddGroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "addGroupMember");
        bundle.putParcelableArrayList(
                "selectedItems",
                selPersonInfo.getPersonList(0));
        bundle.putParcelableArrayList("selectedDeptItems", selPersonInfo.getDepartmentList(true));
        bundle.putBoolean("onlyChoicePerson", false);

        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_ADD_MEMBER_DEPT);

    }

    /**
     * The class list goes through the general putExtra overload, unlike the people list. Both come
     * back to the REQUEST_CLAZZ branch.
     */
    private void startClazzSelect() {

        Intent intent = new Intent(this, SelClazzReceiverActivity.class);
        intent.putExtra("selectedClazzItems", selPersonInfo.list_clazz);
        intent.putParcelableArrayListExtra("selectedItems", selPersonInfo.getPersonList(0));
        startActivityForResult(intent, REQUEST_CLAZZ);

    }

    /**
     * Shares REQUEST_CLAZZ and the "selectedClazzItems" key with startClazzSelect, so chosen
     * courses land in the same list_clazz.
     */
    private void startMyCoursesSelect() {

        Intent intent = new Intent(this, SelMyCoursesActivity.class);
        intent.putExtra("selectedClazzItems", selPersonInfo.list_clazz);
        intent.putParcelableArrayListExtra("selectedItems", selPersonInfo.getPersonList(0));
        startActivityForResult(intent, REQUEST_CLAZZ);

    }

    /**
     * The chat-group picker works with ConversationInfo. Each selected AttChatGroup is therefore
     * rebuilt as one with the same id and title and type 2, so it shows as already chosen. The
     * REQUEST_CHAT_GROUP branch converts the picker's answer back.
     */
    private void startChatGroupSelect() {

        Intent intent = new Intent(this, MyChatGroupsActivity.class);
        ArrayList<ConversationInfo> list = new ArrayList<>();
        for (AttChatGroup attChatGroup : selPersonInfo.list_chat_group) {
            ConversationInfo temp = new ConversationInfo();
            temp.setId(attChatGroup.getGroupId());
            temp.setTitle(attChatGroup.getGroupName());
            temp.setType(2);
            list.add(temp);
        }
        intent.putExtra("choiceModel", true);
        intent.putExtra("onlyChoicePerson", false);
        intent.putExtra("showSelectAll", true);
        intent.putExtra("selectedItems", list);
        intent.putParcelableArrayListExtra("selectedPersonItems", selPersonInfo.getPersonList(0));
        intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_28);
        startActivityForResult(intent, REQUEST_CHAT_GROUP);

    }

    /**
     * Opens the same group picker with the same extras and request code as startGroupSelect; it is
     * reached from the "_gl" select-group tab.
     */
    private void startGroupSelectGl() {

        Intent intent = new Intent(this, SelGroupReceiverActivity.class);
        intent.putParcelableArrayListExtra("selectedGroupItems", selPersonInfo.list_group);
        intent.putParcelableArrayListExtra("selectedItems", selPersonInfo.getPersonList(0));
        intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_28);
        intent.putExtra(Codes.EXTRA_FROM2, sourceFrom);
        startActivityForResult(intent, REQUEST_GROUP);

    }

    /**
     * Each person in the passed list gets type 0 before it is sent. The answer for
     * REQUEST_CONTACTS is read from SelectedAttentionCache, not from the result extras.
     */
    private void startContactSelect() {

        Bundle bundle = new Bundle();
        bundle.putInt(Codes.EXTRA_FROM, Codes.CODE_28);
        bundle.putBoolean("choiceModel", true);
        bundle.putInt("isfollower", 1);
        bundle.putInt("checkAll", 1);
        ArrayList<ContactPersonInfo> selectedItemsTemp = selPersonInfo.getPersonList(0);
        for (ContactPersonInfo temp : selectedItemsTemp) {
            temp.setType(0);
        }
        bundle.putParcelableArrayList("selectedItems", selectedItemsTemp);
        FragmentLauncher.startFragmentForResult(this, AttentionListFragment.class, bundle, REQUEST_CONTACTS);

    }

    /**
     * Like startContactSelect, sets type 0 on each person. The REQUEST_PERSON_GROUP result is also
     * read only from SelectedAttentionCache.
     */
    private void startPersonGroupSelect() {

        Bundle bundle = new Bundle();
        bundle.putInt(Codes.EXTRA_FROM, Codes.CODE_28);
        bundle.putBoolean("isAddMember", true);
        bundle.putBoolean("showSearchHeader", true);
        ArrayList<ContactPersonInfo> selectedItems = selPersonInfo.getPersonList(0);
        for (ContactPersonInfo contactPersonInfo : selectedItems) {
            contactPersonInfo.setType(0);
        }
        bundle.putParcelableArrayList("selectedItems", selectedItems);
        FragmentLauncher.startFragmentForResult(this, ContactsListActivity.class, bundle, REQUEST_PERSON_GROUP);

    }

    /**
     * Sends an empty "selectedItems" list and puts the chosen people into SelectedAttentionCache
     * instead. The REQUEST_ADD_MEMBER branch falls back to that cache when the result has no
     * "selectedItems".
     */
    private void startDeptSelect() {

        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(Codes.EXTRA_FROM3, Codes.CODE_20);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("from", "addGroupMember");
        bundle.putParcelableArrayList("selectedItems", new ArrayList<ContactPersonInfo>());
        SelectedAttentionCache.save(selPersonInfo.getPersonList(0));
        bundle.putParcelableArrayList("selectedDeptItems", selPersonInfo.getDepartmentList(false));
        // For attendance only people can be picked, and functionalDept is 0; in every other mode
        // departments can be picked too, with functionalDept 1.
        if (sourceFrom == Codes.ATTENDANCE) {
            bundle.putBoolean("onlyChoicePerson", true);
            bundle.putInt("functionalDept", 0);
        } else {
            bundle.putBoolean("onlyChoicePerson", false);
            bundle.putInt("functionalDept", 1);
        }
        bundle.putInt("fromNotice", 1);
        if (AccountManager.getInstance().getAccount().getFid().equals("1385")) {
            bundle.putInt("fromType", 0);
        } else {
            bundle.putInt("fromType", 0);
        }
        FragmentLauncher.startFragmentForResult(this, DeptListFragment.class, bundle, REQUEST_ADD_MEMBER);

    }

    /**
     * Shares REQUEST_ADD_MEMBER with startDeptSelect. Departments come back with flag false, the
     * same flag used to read them here.
     */
    private void startAddMemberNoDept() {

        Intent intent = new Intent(this, AddGroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "addGroupMember");
        bundle.putParcelableArrayList(
                "selectedItems",
                selPersonInfo.getPersonList(0));
        bundle.putParcelableArrayList("selectedDeptItems", selPersonInfo.getDepartmentList(false));
        bundle.putBoolean("onlyChoicePerson", false);
        bundle.putInt(Codes.EXTRA_FROM3, Codes.CODE_20);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_ADD_MEMBER);

    }

    /**
     * Passes "isfollower" 0, where startContactSelect passes 1. This picker answers in the result
     * extras under "selectedItems".
     */
    private void startAttentionMemberSelect() {

        Intent intent = new Intent(this, AttentionMemberActivity.class);
        intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_28);
        intent.putExtra("choiceModel", true);
        intent.putExtra("isfollower", 0);
        ArrayList<ContactPersonInfo> selectedItemsTemp = selPersonInfo.getPersonList(0);
        for (ContactPersonInfo temp : selectedItemsTemp) {
            temp.setType(0);
        }
        intent.putParcelableArrayListExtra("selectedItems", selectedItemsTemp);
        startActivityForResult(intent, REQUEST_ATTENTION);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int count;
        if (requestCode == REQUEST_ADD_MEMBER_DEPT && data != null && resultCode == Activity.RESULT_OK) {

            ArrayList<ContactPersonInfo> listPerson = data.getParcelableArrayListExtra("selectedItems");
            if (listPerson == null) {
                // The picker may answer through SelectedAttentionCache instead of extras. The
                // cache is consulted only when the extra is missing.
                listPerson = SelectedAttentionCache.loadCache(true);
            }
            ArrayList<ContactsDepartmentInfo> listDept = data.getParcelableArrayListExtra("selectedDeptItems");

            // When neither list came back, the method returns without resetting the header or
            // finishing.
            if (listPerson == null && listDept == null)
                return;

            count = 0;
            if (listPerson != null) {
                selPersonInfo.setPersonList(listPerson, 0);
                count += listPerson.size();
            }
            if (listDept != null) {
                // The flag true matches startAddMemberWithDept, which read the departments with
                // getDepartmentList(true).
                selPersonInfo.setDepartmentInfoList(listDept, true);
                count += listDept.size();
            }
            // Example: 2 people and an empty department list give count 2, so the activity
            // finishes; two empty lists give 0 and the header resets.
            if (count != 0)
                finish();
            else
                header.reset();
        } else if (requestCode == REQUEST_ADD_MEMBER && data != null && resultCode == Activity.RESULT_OK) {

            ArrayList<ContactPersonInfo> listPerson = data.getParcelableArrayListExtra("selectedItems");
            if (listPerson == null) {
                listPerson = SelectedAttentionCache.loadCache(true);
            }
            ArrayList<ContactsDepartmentInfo> listDept = data.getParcelableArrayListExtra("selectedDeptItems");

            if (listPerson == null && listDept == null)
                return;

            count = 0;
            if (listPerson != null) {
                selPersonInfo.setPersonList(listPerson, 0);
                count += listPerson.size();
            }
            if (listDept != null) {
                // Flag false matches startDeptSelect and startAddMemberNoDept, both of which read
                // departments with false.
                selPersonInfo.setDepartmentInfoList(listDept, false);
                count += listDept.size();
            }

            if (count != 0) {
                finish();
            } else
                header.reset();
        } else if (requestCode == REQUEST_GROUP && data != null && resultCode == Activity.RESULT_OK) {

            ArrayList<ContactPersonInfo> listPerson = data.getParcelableArrayListExtra("selectedItems");
            if (listPerson == null) {
                listPerson = SelectedAttentionCache.loadCache(true);
            }
            ArrayList<Group> listGroup = data.getParcelableArrayListExtra("selectedGroupItems");

            // This branch has no early return: if both lists are null, count stays 0 and the
            // header resets.
            count = 0;
            if (listGroup != null) {
                selPersonInfo.list_group.clear();
                selPersonInfo.list_group.addAll(listGroup);
                count += listGroup.size();
            }
            if (listPerson != null) {
                selPersonInfo.setPersonList(listPerson, 0);
                count += listPerson.size();
            }
            if (count != 0)
                finish();
            else
                header.reset();

        } else if (requestCode == REQUEST_CLAZZ && data != null) {

            // Accepts any result code, as long as data is present.
            ArrayList<ContactPersonInfo> listPerson = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<Clazz> listClazz = data.getParcelableArrayListExtra("selectedClazzItems");

            count = 0;
            if (listClazz != null) {

                selPersonInfo.list_clazz.clear();
                selPersonInfo.list_clazz.addAll(listClazz);
                count += listClazz.size();

            }
            if (listPerson != null) {
                selPersonInfo.setPersonList(listPerson, 0);
                count += listPerson.size();
            }
            if (count != 0)
                finish();
            else
                header.reset();
        } else if (requestCode == REQUEST_PERSON && data != null) {

            count = 0;

            // Reads only people from the extras; a null list leaves the selection unchanged and
            // resets the header.
            ArrayList<ContactPersonInfo> listPerson = data.getParcelableArrayListExtra("selectedItems");
            if (listPerson != null) {
                selPersonInfo.setPersonList(listPerson, 0);
                count += listPerson.size();
            }
            if (count != 0)
                finish();
            else
                header.reset();
        } else if (requestCode == REQUEST_SEARCH && data != null && resultCode == Activity.RESULT_OK) {

            // The search picker can return people, departments and groups together. Each non-null
            // list replaces its counterpart, and departments use the false flag.
            ArrayList<ContactPersonInfo> listPerson = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<ContactsDepartmentInfo> listDept = data.getParcelableArrayListExtra("selectedDeptItems");
            ArrayList<Group> listGroup = data.getParcelableArrayListExtra("selectedGroupItems");

            // The branch returns unless people, departments or groups came back.
            if (listPerson == null && listGroup == null && listDept == null)
                return;

            count = 0;
            if (listPerson != null) {
                selPersonInfo.setPersonList(listPerson, 0);
                count += listPerson.size();
            }
            if (listDept != null) {
                selPersonInfo.setDepartmentInfoList(listDept, false);
                count += listDept.size();
            }
            if (listGroup != null) {
                selPersonInfo.list_group.clear();
                selPersonInfo.list_group.addAll(listGroup);
                count += listGroup.size();
            }

            if (count != 0)
                finish();
            else
                header.reset();
        } else if (requestCode == REQUEST_CHAT_GROUP && resultCode == Activity.RESULT_OK && data != null) {
            count = 0;
            ArrayList<ConversationInfo> listGroup = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<ContactPersonInfo> list = data.getParcelableArrayListExtra("selectedPersonItems");
            // People are replaced only when the returned list is non-empty, so an empty list keeps
            // the earlier people.
            if (list != null && list.size() > 0) {
                selPersonInfo.setPersonList(list, 0);
                count += list.size();
            }
            // An empty group list still clears the previous chat groups; only a null list leaves
            // them untouched.
            if (listGroup != null) {
                selPersonInfo.list_chat_group.clear();
            }
            if (listGroup != null && listGroup.size() > 0) {
                count = listGroup.size();
                for (ConversationInfo conversationInfo : listGroup) {
                    AttChatGroup attChatGroup = new AttChatGroup();
                    // Id, title and pictures are copied only when present and non-empty; otherwise
                    // the new AttChatGroup keeps its defaults.
                    if (conversationInfo.getId() != null && conversationInfo.getId().length() != 0) {
                        attChatGroup.setGroupId(conversationInfo.getId());
                    }
                    if (conversationInfo.getTitle() != null && conversationInfo.getTitle().length() != 0) {
                        attChatGroup.setGroupName(conversationInfo.getTitle());
                    }
                    if (conversationInfo.getListPic() != null && !conversationInfo.getListPic().isEmpty()) {
                        ArrayList<String> strings = new ArrayList<>(conversationInfo.getListPic());
                        attChatGroup.setListPic(strings);
                    }
                    // Returned groups replace what was selected before, as for groups and
                    // classes, which also clear their list before adding.
                    selPersonInfo.addItem(attChatGroup);
                }
            }
            if (count != 0)
                finish();
            else
                header.reset();

        } else if (requestCode == REQUEST_PERSON_GROUP && data != null) {
            count = 0;

            // Ignores the result extras entirely and takes the people from SelectedAttentionCache.
            // Data only has to be non-null to enter this branch.
            ArrayList<ContactPersonInfo> listPerson = SelectedAttentionCache.loadCache(true);
            if (listPerson != null) {
                selPersonInfo.setPersonList(listPerson, 0);
                count += listPerson.size();
            }
            if (count != 0)
                finish();
            else
                header.reset();
        } else if (requestCode == REQUEST_CONTACTS && data != null) {

            // As with person groups, the answer is read from SelectedAttentionCache.
            ArrayList<ContactPersonInfo> listPerson = SelectedAttentionCache.loadCache(true);
            count = 0;
            if (listPerson != null) {
                selPersonInfo.setPersonList(listPerson, 0);
                count += listPerson.size();
            }
            if (count != 0)
                finish();
            else
                header.reset();

        } else if (requestCode == REQUEST_ATTENTION && data != null) {

            ArrayList<ContactPersonInfo> listPerson = data.getParcelableArrayListExtra("selectedItems");
            count = 0;
            if (listPerson != null) {
                selPersonInfo.setPersonList(listPerson, 0);
                count += listPerson.size();
            }
            if (count != 0)
                finish();
            else
                header.reset();
        }
    }

    @Override
    public void onClick(View v) {

        // Only the search bar is registered with this listener, so other views fall through doing
        // nothing.
        if (v == searchBar) {
            Intent intent = new Intent(this, SearchReceiverActivity.class);
            // Starts from the launching intent's extras, so whatever the caller passed also
            // reaches the search picker.
            Bundle bundle = getIntent().getExtras();
            if (bundle == null)
                bundle = new Bundle();
            ArrayList<ContactPersonInfo> selitems = selPersonInfo.getPersonList(0);
            bundle.putInt("selCount", selitems.size());
            // Selected people go to the search picker through SelectedAttentionCache. Only their
            // count travels as "selCount".
            SelectedAttentionCache.save(selitems);
            bundle.putInt(Codes.EXTRA_FROM, Codes.CODE_31);
            bundle.putBoolean("showContacts", true);
            bundle.putBoolean("choiceModel", true);
            bundle.putInt("mFrom", sourceFrom);
            bundle.putInt("fromNotice", 1);
            bundle.putBoolean("isManagerGroup", isManagerGroup);
            intent.putExtras(bundle);
            intent.putParcelableArrayListExtra("selectedGroupItems", selPersonInfo.list_group);
            intent.putParcelableArrayListExtra("selectedDeptItems", selPersonInfo.list_dept);
            startActivityForResult(intent, REQUEST_SEARCH);
            // The contacts sync starts after the search picker is launched, with no callback.
            ContactsSync.getInstance(this).syncWithCallback((TaskCallback) null);
        }
    }

    /**
     * Appends history rows for the current user to listItems. Callers that reload must clear
     * listItems first, or every row appears twice.
     */
    private void loadHistory() {
        // Query type 0 when sendCandidate is "100", else 1. onStick saves rows with the same type,
        // so restuck rows stay in this list.
        int type = 1;
        if ("100".equals(sendCandidate)) {
            type = 0;
        }
        String usr = AccountManager.getInstance().getAccount().getUid();
        List<NotifyHistory> list = historyManager.queryByUser(usr, type);
        List<NotifyHistory> common = new ArrayList<NotifyHistory>();
        List<NotifyHistory> recent = new ArrayList<NotifyHistory>();

        // bubble sort, newest update time first
        for (int i = 0; i < list.size() - 1; i++)
            for (int j = 0; j < list.size() - 1 - i; j++) {
                NotifyHistory current = list.get(j);
                NotifyHistory next = list.get(j + 1);
                System.out.println(current.getUpdateTime() + " : " + next.getUpdateTime());
                // Swaps when the earlier row is older. Example: update times 5, 9, 7 become 9, 5,
                // 7 and then 9, 7, 5 after the first pass.
                if (current.getUpdateTime() < next.getUpdateTime()) {
                    list.set(j, next);
                    list.set(j + 1, current);
                }
            }
        // Rows with useType 1 form the commonly used section; every other value goes to recent.
        // Both keep the newest-first order.
        for (int i = 0; i < list.size(); i++) {
            NotifyHistory history = list.get(i);
            if (history.getUseType() == 1) {
                common.add(history);
            } else {
                recent.add(history);
            }
        }

        // A section title string is added only ahead of a non-empty section, so an empty history
        // shows no titles.
        if (common.size() > 0) {
            listItems.add(getString(R.string.message_commonly_used));
            listItems.addAll(common);
        }
        // Only the 30 newest recent rows are kept, for example 45 becomes 30. Commonly used rows
        // have no limit.
        if (recent.size() > 30) {
            recent = recent.subList(0, 30);
        }
        if (recent.size() > 0) {
            listItems.add(getString(R.string.mine_recentread));
            listItems.addAll(recent);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStick(NotifyHistory history) {
        historyList.closeOpenedItems();
        if (history.getUseType() == 1) {
            history.setUpdateTime(System.currentTimeMillis());
            history.setUseType(0);

        } else {
            history.setUseType(1);
            history.setUpdateTime(System.currentTimeMillis());
        }
        if ("100".equals(sendCandidate)) {
            history.setNotifyType(0);
        } else {
            history.setNotifyType(1);
        }
        historyManager.save(history);
        // loadHistory appends, so the list is cleared before the reload.
        listItems.clear();
        loadHistory();
    }

    @Override
    public void onDelete(NotifyHistory history) {
        historyList.closeOpenedItems();
        historyManager.delete(history.getUserId(), history.getId(),
                history.getTargetType(), history.getNotifyType());
        listItems.clear();
        loadHistory();
    }

    /**
     * Turns a tapped history row into selection entries and returns the selection at once.
     */
    public class HistoryItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Section titles and the two header views give no NotifyHistory, so taps on them do
            // nothing.
            Object item = parent.getItemAtPosition(position);
            if (item instanceof NotifyHistory) {
                NotifyHistory history = (NotifyHistory) item;
                if (history != null) {
                    // finish runs even when the entry was already selected and nothing was added.
                    addHistoryToSelection(history);
                    finish();
                }
            }
        }

        /**
         * Parses the row's stored JSON into the type given by its target type and adds it unless
         * an equal entry is already selected. An empty JSON string adds nothing.
         */
        private void addHistoryToSelection(NotifyHistory history) {
            if (history == null)
                return;
            int type = history.getTargetType();
            // Target types: 1 is a group, 2 a department, 3 a person, 4 a class, 5 a chat group,
            // and 6 a row that holds other rows.
            if (type == 1) {
                String json = history.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    Group g = JsonParser.getInstance().fromJson(json, Group.class);
                    // A group already selected with the same id stops the method without adding.
                    for (Group tmp : selPersonInfo.list_group) {
                        if (tmp.getId().equals(g.getId())) {
                            return;
                        }
                    }
                    selPersonInfo.addItem(g);
                }
            } else if (type == 3) {
                String json = history.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    ContactPersonInfo p = JsonParser.getInstance().fromJson(json, ContactPersonInfo.class);
                    // People are compared with ContactPersonInfo.equals rather than by id.
                    for (ContactPersonInfo tmp : selPersonInfo.list_person) {
                        if (p.equals(tmp)) {
                            return;
                        }
                    }
                    selPersonInfo.addItem(p);
                }
            } else if (type == 2) {
                String json = history.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    ContactsDepartmentInfo dept = JsonParser.getInstance().fromJson(json, ContactsDepartmentInfo.class);
                    for (ContactsDepartmentInfo tmp : selPersonInfo.list_dept) {
                        if (tmp.getId().equals(dept.getId())) {
                            return;
                        }
                    }
                    selPersonInfo.addItem(dept);
                }
            } else if (type == 5) {
                String json = history.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    AttChatGroup cg = JsonParser.getInstance().fromJson(json, AttChatGroup.class);
                    for (AttChatGroup temp : selPersonInfo.list_chat_group) {
                        if (temp.getGroupId().equals(cg.getGroupId())) {
                            return;
                        }
                    }
                    selPersonInfo.addItem(cg);
                }
            } else if (type == 4) {
                String json = history.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    Clazz cg = JsonParser.getInstance().fromJson(json, Clazz.class);
                    // Classes are matched on courseid. A duplicate shows a toast before returning,
                    // unlike the other types.
                    for (Clazz temp : selPersonInfo.list_clazz) {
                        if (temp.courseid.equals(cg.courseid)) {
                            ToastUtils2.showToast(SelReceiverActivity.this, "已添加过");
                            return;
                        }
                    }
                    selPersonInfo.addItem(cg);
                }
            } else if (type == 6) {
                String json = history.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    // A type 6 row is expanded by recursing into each nested row. It still needs
                    // non-empty JSON of its own, which is not parsed. A duplicate in any nested
                    // row returns only from that nested call.
                    List<NotifyHistory> list = history.getListReceverGroup();
                    for (NotifyHistory o : list) {
                        addHistoryToSelection(o);
                    }
                }
            }


        }

    }

}
