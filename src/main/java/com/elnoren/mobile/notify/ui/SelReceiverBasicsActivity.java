/*
 * Collects the receivers for a notification into one shared SelPersonInfo and hands it back to the
 * caller. Header entries open picker screens or fragments and pass them the current selection.
 * onActivityResult merges each picker's returned lists into that selection and closes the screen
 * once anything came back. A history list from NotifyHistoryDao can add a past receiver with one
 * tap, and its row actions pin, unpin or delete entries and then rebuild the list. onCreate has to
 * read the extras and preferences before injectViews builds the views.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import app.lifecycle.BaseActivity;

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

import lib.study.contacts.ui.select.ContactsListFragment;
import app.contacts.select.DeptListFragment;
import app.contacts.select.AttentionListFragment;
import app.cache.attention.SelectedAttentionCache;
import app.lifecycle.FragmentLauncher;
import app.base2.Codes;
import notice.db.NotifyHistoryDao;
import app.util2.SharedPrefs;
import app.base.common.json.JsonUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own search-bar click listener and as the history adapter's action callback, so the
 * row actions onStick and onDelete are delivered to this activity.
 */
public class SelReceiverBasicsActivity extends BaseActivity implements View.OnClickListener, NotifyHistoryAdapter.HistoryActionListener {

    /**
     * Request codes used with startActivityForResult and FragmentLauncher; onActivityResult
     * dispatches on them. REQUEST_CLAZZ is shared by the course picker and the class picker, so
     * both results go through one branch.
     */
    public static final int REQUEST_GROUP_RECEIVER = 1;
    public static final int REQUEST_ADD_GROUP_MEMBER = 2;
    public static final int REQUEST_CLAZZ = 3;
    public static final int REQUEST_ADD_MEMBER_DEPT = 4;
    public static final int REQUEST_PERSON = 5;
    public static final int REQUEST_SEARCH_RECEIVER = 6;
    public static final int REQUEST_CHAT_GROUP = 7;
    public static final int REQUEST_CONTACT_PERSON = 8;
    public static final int REQUEST_CHECK_ALL_PERSON = 9;
    public static final int REQUEST_ATTENTION_MEMBER = 10;

    public SwipeListView listView;
    public SelReceiverHeader header;
    /**
     * Filled only when fromSource is 0; otherwise it stays null and is still passed to
     * header.setData.
     */
    public String[] headerTitles;


    /**
     * Read from the "mFrom" extra in onCreate; only the value 0 produces header titles.
     */
    public int fromSource = 0;
    public SearchBar searchBar;

    public Handler handler = new Handler();
    // store content
    public ArrayList<Object> historyItems;
    public NotifyHistoryAdapter adapter;
    public NotifyHistoryDao historyManager;
    /**
     * Read once in onCreate with default "0". loadNotifyHistory and onStick both turn it into a
     * history type, 0 when it equals "100" and 1 otherwise, so queries and saves use the same
     * type.
     */
    public String sendCandidateConfig;
    /**
     * Checked only in injectViews; while false the history list stays empty.
     */
    public boolean shouldLoadHistory = false;

    /**
     * Forwarded to the search screen as the "isManagerGroup" extra.
     */
    public boolean isManagerGroup;

    /**
     * When false, injectViews attaches neither the search bar nor its click listener.
     */
    public boolean showSearchBar = false;

    /**
     * The accumulated selection. onCreate replaces it with the caller's copy if one was passed,
     * each picker result and history tap changes it, and finish returns it.
     */
    public SelPersonInfo selPersonInfo = new SelPersonInfo();

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("selPersonInfo", selPersonInfo);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_GROUP_MEMBER && data != null && resultCode == RESULT_OK) {
            // A missing person extra falls back to SelectedAttentionCache, so persons handed back
            // through the cache are still picked up.
            ArrayList<ContactPersonInfo> listPersons = data.<ContactPersonInfo>getParcelableArrayListExtra("selectedItems");
            if (listPersons == null) {
                listPersons = SelectedAttentionCache.loadCache(true);
            }
            ArrayList<ContactsDepartmentInfo> listDepartments = data.getParcelableArrayListExtra("selectedDeptItems");
            // The selection is touched only if at least one list is present; when both are null
            // the screen stays open and the header is not reset.
            if (listPersons != null || listDepartments != null) {
                int selCount = 0;
                if (listPersons != null) {
                    this.selPersonInfo.setPersonList(listPersons, 0);
                    selCount += listPersons.size();
                }
                if (listDepartments != null) {
                    // true matches the getDepartmentList(true) call in selectAddGroupMembers, the
                    // only launcher for this request code, so departments come back into the list
                    // they were read from.
                    this.selPersonInfo.setDepartmentInfoList(listDepartments, true);
                    selCount += listDepartments.size();
                }
                if (selCount != 0) {
                    finish();
                } else {
                    header.reset();
                }
            }
        } else if (requestCode == REQUEST_ADD_MEMBER_DEPT && data != null && resultCode == RESULT_OK) {
            // selectOrganizationContacts saves persons in SelectedAttentionCache and sends an
            // empty selectedItems, so this cache fallback is the path that returns them when the
            // extra is absent.
            ArrayList<ContactPersonInfo> listPersons = data.getParcelableArrayListExtra("selectedItems");
            if (listPersons == null) {
                listPersons = SelectedAttentionCache.loadCache(true);
            }
            ArrayList<ContactsDepartmentInfo> listDepartments = data.getParcelableArrayListExtra("selectedDeptItems");
            if (listPersons != null || listDepartments != null) {
                int selCount = 0;
                if (listPersons != null) {
                    this.selPersonInfo.setPersonList(listPersons, 0);
                    selCount += listPersons.size();
                }
                if (listDepartments != null) {
                    // false pairs with getDepartmentList(false), which both launchers of
                    // REQUEST_ADD_MEMBER_DEPT use.
                    this.selPersonInfo.setDepartmentInfoList(listDepartments, false);
                    selCount += listDepartments.size();
                }
                if (selCount != 0) {
                    finish();
                } else {
                    header.reset();
                }
            }
        } else if (requestCode == REQUEST_GROUP_RECEIVER && data != null && resultCode == RESULT_OK) {
            ArrayList<ContactPersonInfo> listPersons = data.<ContactPersonInfo>getParcelableArrayListExtra("selectedItems");
            if (listPersons == null) {
                listPersons = SelectedAttentionCache.loadCache(true);
            }
            ArrayList<Group> listGroups = data.<Group>getParcelableArrayListExtra("selectedGroupItems");
            int selCount = 0;
            if (listGroups != null) {
                // Clearing and then adding makes the returned list the whole new group selection
                // instead of appending to it. The picker was given the full current list as
                // selectedGroupItems.
                this.selPersonInfo.list_group.clear();
                this.selPersonInfo.list_group.addAll(listGroups);
                selCount += listGroups.size();
            }
            if (listPersons != null) {
                this.selPersonInfo.setPersonList(listPersons, 0);
                selCount += listPersons.size();
            }
            if (selCount != 0) {
                finish();
            } else {
                header.reset();
            }
        } else if (requestCode == REQUEST_CLAZZ && data != null) {
            ArrayList<ContactPersonInfo> listPersons = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<Clazz> listClazz = data.getParcelableArrayListExtra("selectedClazzItems");
            int selCount = 0;
            if (listClazz != null) {
                this.selPersonInfo.list_clazz.clear();
                this.selPersonInfo.list_clazz.addAll(listClazz);
                selCount += listClazz.size();
            }
            if (listPersons != null) {
                this.selPersonInfo.setPersonList(listPersons, 0);
                selCount += listPersons.size();
            }
            if (selCount != 0) {
                finish();
            } else {
                header.reset();
            }
        } else if (requestCode == REQUEST_PERSON && data != null) {
            ArrayList<ContactPersonInfo> list = data.getParcelableArrayListExtra("selectedItems");
            int selCount = 0;
            if (list != null) {
                this.selPersonInfo.setPersonList(list, 0);
                selCount += list.size();
            }
            if (selCount != 0) {
                finish();
            } else {
                header.reset();
            }
        } else if (requestCode == REQUEST_SEARCH_RECEIVER && data != null && resultCode == RESULT_OK) {
            ArrayList<ContactPersonInfo> listPersons = data.<ContactPersonInfo>getParcelableArrayListExtra("selectedItems");
            ArrayList<ContactsDepartmentInfo> listDepartments = data.getParcelableArrayListExtra("selectedDeptItems");
            ArrayList<Group> listGroups = data.getParcelableArrayListExtra("selectedGroupItems");
            if (listPersons != null || listGroups != null) {
                int selCount = 0;
                if (listPersons != null) {
                    this.selPersonInfo.setPersonList(listPersons, 0);
                    selCount += listPersons.size();
                }
                if (listDepartments != null) {
                    this.selPersonInfo.setDepartmentInfoList(listDepartments, false);
                    selCount += listDepartments.size();
                }
                if (listGroups != null) {
                    this.selPersonInfo.list_group.clear();
                    this.selPersonInfo.list_group.addAll(listGroups);
                    selCount += listGroups.size();
                }
                if (selCount != 0) {
                    finish();
                } else {
                    header.reset();
                }
            }
        } else if (requestCode == REQUEST_CHAT_GROUP && resultCode == RESULT_OK && data != null) {
            // This picker uses different keys from the others: conversations come under
            // "selectedItems" and persons under "selectedPersonItems".
            ArrayList<ConversationInfo> conversations = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<ContactPersonInfo> persons = data.<ContactPersonInfo>getParcelableArrayListExtra("selectedPersonItems");
            int selCount = 0;
            if (persons != null && persons.size() > 0) {
                this.selPersonInfo.setPersonList(persons, 0);
                selCount = persons.size();
            }
            if (conversations != null && conversations.size() > 0) {
                // selCount is overwritten rather than summed. It only decides between finish and
                // reset, so 3 persons plus 2 conversations gives 2 and still finishes.
                selCount = conversations.size();
                for (ConversationInfo info : conversations) {
                    // Each conversation becomes an AttChatGroup that copies only a non-empty id, a
                    // non-empty title and a non-empty picture list. The picture list is placed in
                    // a new ArrayList before it is added to the selection.
                    AttChatGroup chatGroup = new AttChatGroup();
                    if (info.getId() != null && info.getId().length() != 0) {
                        chatGroup.setGroupId(info.getId());
                    }
                    if (info.getTitle() != null && info.getTitle().length() != 0) {
                        chatGroup.setGroupName(info.getTitle());
                    }
                    if (info.getListPic() != null && !info.getListPic().isEmpty()) {
                        chatGroup.setListPic(new ArrayList<String>(info.getListPic()));
                    }
                    this.selPersonInfo.addItem(chatGroup);
                }
            }
            if (selCount != 0) {
                finish();
            } else {
                header.reset();
            }
        } else if (requestCode == REQUEST_CONTACT_PERSON && data != null) {
            // The contacts fragment's choice is read only from SelectedAttentionCache; data just
            // has to be non-null for this branch to run.
            ArrayList<ContactPersonInfo> list = SelectedAttentionCache.loadCache(true);
            int selCount = 0;
            if (list != null) {
                this.selPersonInfo.setPersonList(list, 0);
                selCount += list.size();
            }
            if (selCount != 0) {
                finish();
            } else {
                header.reset();
            }
        } else if (requestCode == REQUEST_CHECK_ALL_PERSON && data != null) {
            // Same as the contacts branch: the persons come from SelectedAttentionCache, and data
            // only serves as the non-null guard.
            ArrayList<ContactPersonInfo> list = SelectedAttentionCache.loadCache(true);
            int selCount = 0;
            if (list != null) {
                this.selPersonInfo.setPersonList(list, 0);
                selCount += list.size();
            }
            if (selCount != 0) {
                finish();
            } else {
                header.reset();
            }
        } else if (requestCode == REQUEST_ATTENTION_MEMBER && data != null) {
            // The attention picker returns persons in the intent itself, under "selectedItems".
            ArrayList<ContactPersonInfo> list = data.getParcelableArrayListExtra("selectedItems");
            int selCount = 0;
            if (list != null) {
                this.selPersonInfo.setPersonList(list, 0);
                selCount += list.size();
            }
            if (selCount != 0) {
                finish();
            } else {
                header.reset();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the search bar is handled here. Persons go to the search screen through
        // SelectedAttentionCache, with their count in "selCount", while groups and departments
        // travel as intent extras. The REQUEST_SEARCH_RECEIVER branch takes the result.
        if (v == searchBar) {
            Intent intent = new Intent(this, SearchReceiverActivity.class);
            // Reuses the launching intent's extras so that whatever the caller passed reaches the
            // search screen too; a new Bundle is used if there were none.
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            ArrayList<ContactPersonInfo> list = this.selPersonInfo.getPersonList(0);
            bundle.putInt("selCount", list.size());
            SelectedAttentionCache.save(list);
            bundle.putInt(Codes.EXTRA_FROM, Codes.FROM_NOTICE_SEARCH);
            bundle.putBoolean("showContacts", true);
            bundle.putBoolean("choiceModel", true);
            bundle.putInt("fromNotice", 1);
            bundle.putBoolean("isManagerGroup", isManagerGroup);
            intent.putExtras(bundle);
            intent.putParcelableArrayListExtra("selectedGroupItems", selPersonInfo.list_group);
            intent.putParcelableArrayListExtra("selectedDeptItems", selPersonInfo.list_dept);
            startActivityForResult(intent, REQUEST_SEARCH_RECEIVER);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_receiver);
        Parcelable parcelable = getIntent().getParcelableExtra("selPersonInfo");
        if (parcelable != null) {
            selPersonInfo = ((SelPersonInfo) parcelable);
        }
        // Inflated without a parent because it is attached later as a list header, and only when
        // showSearchBar is true.
        searchBar = (SearchBar) getLayoutInflater().inflate(R.layout.search_bar_normal, null);

        fromSource = getIntent().getIntExtra("mFrom", 0);
        sendCandidateConfig = SharedPrefs.getString(getBaseContext(), "sendCandidate_xr", "0");
        if (fromSource == 0) {
            headerTitles = new String[]{
                    getString(R.string.pcenter_message_root_contacts),
                    getString(R.string.pcenter_contents_myCourse),
                    getString(R.string.pcenter_contents_myGroup),
                    getString(R.string.pcenter_contents_myChat)
            };
        }
        historyManager = new NotifyHistoryDao(this);
        injectViews();
    }

    /**
     * Builds the title bar, the receiver header and the history list. The search bar is added as a
     * header before the receiver header, so when it is shown it sits above it.
     */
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
        tvTitle.setText(getString(R.string.pcenter_contents_selBasice));

        listView = (SwipeListView) findViewById(R.id.lvHistory);
        // Swipe mode on the list is what exposes the pin and delete actions that reach onStick and
        // onDelete.
        listView.setSwipeMode(SwipeListView.DEFAULT_SWIPE_MODE);

        header = new SelReceiverHeader(this);
        header.setData(headerTitles);
        // Header entries are matched by their displayed string, so a title launches something only
        // if it equals one of these resources exactly. With fromSource 0 the header has only the
        // contacts, course, group and chat titles.
        header.setOnHeaderClickListener(new SelReceiverHeader.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(String title) {
                if (StringUtils3.isEqual(getString(R.string.pcenter_contents_myGroup), title)) {
                    selectGroupReceivers();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_OrganizationContacts), title)) {
                    selectAddGroupMembers();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_MyContacts), title)) {
                    selectAddGroupDepartments();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_myclass), title)) {
                    selectClazzReceivers();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_MyFriends), title)) {
                    // friends entry opens nothing here
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_contents_myChat), title)) {
                    selectChatGroups();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_my_Persongroup), title)) {
                    selectAddMembers();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_my_attention), title)) {
                    selectCheckAllPersons();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_attention_my), title)) {
                    selectAttentionMembers();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl), title)) {
                    selectGroupReceiversFromHistory();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_contents_myCourse), title)) {
                    selectMyCourses();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_root_contacts), title)) {
                    selectOrganizationContacts();
                }
            }
        });
        if (showSearchBar) {
            searchBar.setOnClickListener(this);
            listView.addHeaderView(searchBar);
        }
        listView.addHeaderView(header);

        // The adapter holds this same list object; reloads change it in place and then notify the
        // adapter.
        historyItems = new ArrayList<Object>();
        adapter = new NotifyHistoryAdapter(this, historyItems, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new HistoryItemClickListener());
        if (shouldLoadHistory) {
            loadNotifyHistory();
        }
    }

    /**
     * Handles taps on history rows. Header views and section-title Strings are not NotifyHistory
     * and are ignored. A tapped entry is merged into the selection and the screen closes at once.
     */
    public class HistoryItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            if (!(item instanceof NotifyHistory)) {
                return;
            }
            NotifyHistory history = (NotifyHistory) item;
            if (history != null) {
                handleHistoryItem(history);
                // finish runs even when handleHistoryItem skipped a duplicate, so the caller still
                // receives the unchanged selection.
                finish();
            }
        }

        // adds the receiver stored in the history entry unless it is already selected
        private void handleHistoryItem(NotifyHistory history) {
            if (history == null)
                return;
            // targetType picks the model that the stored JSON is parsed into: 1 Group, 2
            // department, 3 person, 4 Clazz, 5 chat group, 6 a group of nested history entries.
            // Empty JSON adds nothing.
            int targetType = history.getTargetType();
            if (targetType == 1) {
                String json = history.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    Group group = JsonUtils.getInstance().fromJson(json, Group.class);
                    // Duplicates are found by comparing group ids; a match returns early without
                    // adding.
                    for (Group tmp : selPersonInfo.list_group) {
                        if (tmp.getId().equals(group.getId())) {
                            return;
                        }
                    }
                    selPersonInfo.addItem(group);
                }
            } else if (targetType == 3) {
                String json = history.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    ContactPersonInfo person = JsonUtils.getInstance().fromJson(json, ContactPersonInfo.class);
                    // Persons are compared with equals instead of an id field.
                    for (ContactPersonInfo tmp : selPersonInfo.list_person) {
                        if (person.equals(tmp)) {
                            return;
                        }
                    }
                    selPersonInfo.addItem(person);
                }
            } else if (targetType == 2) {
                String json = history.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    ContactsDepartmentInfo dept = JsonUtils.getInstance().fromJson(json, ContactsDepartmentInfo.class);
                    for (ContactsDepartmentInfo tmp : selPersonInfo.list_dept) {
                        if (tmp.getId().equals(dept.getId())) {
                            return;
                        }
                    }
                    selPersonInfo.addItem(dept);
                }
            } else if (targetType == 5) {
                String json = history.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    AttChatGroup chatGroup = JsonUtils.getInstance().fromJson(json, AttChatGroup.class);
                    for (AttChatGroup tmp : selPersonInfo.list_chat_group) {
                        if (tmp.getGroupId().equals(chatGroup.getGroupId())) {
                            return;
                        }
                    }
                    selPersonInfo.addItem(chatGroup);
                }
            } else if (targetType == 4) {
                String json = history.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    Clazz clazz = JsonUtils.getInstance().fromJson(json, Clazz.class);
                    for (Clazz tmp : selPersonInfo.list_clazz) {
                        // Classes are compared by courseid; a match shows a toast message and then
                        // returns without adding.
                        if (tmp.courseid.equals(clazz.courseid)) {
                            ToastUtils2.showMessage(SelReceiverBasicsActivity.this, "已添加过");
                            return;
                        }
                    }
                    selPersonInfo.addItem(clazz);
                }
            } else if (targetType == 6) {
                String json = history.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    // Type 6 calls this method again for each nested entry, so each member gets
                    // its own per-type duplicate check. The outer entry's JSON only has to be
                    // non-empty for this to happen.
                    List<NotifyHistory> listRecever = history.getListReceverGroup();
                    for (NotifyHistory notifyHistory :
                            listRecever) {
                        handleHistoryItem(notifyHistory);
                    }
                }
            }
        }
    }

    /**
     * Queries the current user's history for the current type, sorts it newest first, and splits
     * it into pinned entries (useType 1) and all others. Before each non-empty group it appends a
     * section-title String, then notifies the adapter. Because it appends, callers must clear
     * historyItems before calling it again.
     */
    private void loadNotifyHistory() {
        int type = 0;
        if (!"100".equals(sendCandidateConfig)) {
            type = 1;
        }
        String userId = AccountManager.getInstance().getAccount().getUid();
        List<NotifyHistory> notifyHistories = historyManager.queryByUser(userId, type);
        List<NotifyHistory> stickyHistories = new ArrayList<NotifyHistory>();
        List<NotifyHistory> recentHistories = new ArrayList<NotifyHistory>();
        // sort by update time, newest first
        for (int i = 0; i < notifyHistories.size() - 1; i++) {
            for (int j = 0; j < notifyHistories.size() - 1 - i; j++) {
                NotifyHistory temp = notifyHistories.get(j);
                NotifyHistory temp2 = notifyHistories.get(j + 1);
                System.out.println(temp.getUpdateTime() + " : " + temp2.getUpdateTime());
                if (temp.getUpdateTime() < temp2.getUpdateTime()) {
                    notifyHistories.set(j, temp2);
                    notifyHistories.set(j + 1, temp);
                }
            }
        }
        for (int i = 0; i < notifyHistories.size(); i++) {
            NotifyHistory history = notifyHistories.get(i);
            if (history.getUseType() == 1) {
                stickyHistories.add(history);
            } else {
                recentHistories.add(history);
            }
        }
        if (stickyHistories.size() > 0) {
            historyItems.add(getString(R.string.message_commonly_used));
            historyItems.addAll(stickyHistories);
        }
        // Only the non-pinned section is capped, at its 30 newest entries; every pinned entry is
        // shown.
        if (recentHistories.size() > 30) {
            recentHistories = recentHistories.subList(0, 30);
        }
        if (recentHistories.size() > 0) {
            historyItems.add(getString(R.string.mine_recentread));
            historyItems.addAll(recentHistories);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the current groups and persons so the picker opens with them already chosen; the
     * REQUEST_GROUP_RECEIVER branch takes the result.
     */
    private void selectGroupReceivers() {
        Intent intent = new Intent(this, SelGroupReceiverActivity.class);
        intent.putParcelableArrayListExtra("selectedGroupItems", selPersonInfo.list_group);
        intent.putParcelableArrayListExtra("selectedItems", selPersonInfo.getPersonList(0));
        intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_NOTICE_RECEIVER);
        startActivityForResult(intent, REQUEST_GROUP_RECEIVER);
    }

    /**
     * Builds the same intent as selectGroupReceivers; it is reached from a different header title.
     */
    private void selectGroupReceiversFromHistory() {
        Intent intent = new Intent(this, SelGroupReceiverActivity.class);
        intent.putParcelableArrayListExtra("selectedGroupItems", selPersonInfo.list_group);
        intent.putParcelableArrayListExtra("selectedItems", selPersonInfo.getPersonList(0));
        intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_NOTICE_RECEIVER);
        startActivityForResult(intent, REQUEST_GROUP_RECEIVER);
    }

    /**
     * Uses REQUEST_CLAZZ like selectClazzReceivers, so both pickers' results go through the same
     * branch.
     */
    private void selectMyCourses() {
        Intent intent = new Intent(this, SelMyCoursesActivity.class);
        intent.putExtra("selectedClazzItems", selPersonInfo.list_clazz);
        intent.putParcelableArrayListExtra("selectedItems", selPersonInfo.getPersonList(0));
        startActivityForResult(intent, REQUEST_CLAZZ);
    }

    private void selectClazzReceivers() {
        Intent intent = new Intent(this, SelClazzReceiverActivity.class);
        intent.putExtra("selectedClazzItems", selPersonInfo.list_clazz);
        intent.putParcelableArrayListExtra("selectedItems", selPersonInfo.getPersonList(0));
        startActivityForResult(intent, REQUEST_CLAZZ);
    }

    /**
     * Passes persons under "selectedPersonItems", the same key the REQUEST_CHAT_GROUP branch reads
     * back.
     */
    private void selectChatGroups() {
        Intent intent = new Intent(this, MyChatGroupsActivity.class);
        intent.putExtra("choiceModel", true);
        intent.putExtra("onlyChoicePerson", false);
        intent.putParcelableArrayListExtra("selectedPersonItems", selPersonInfo.getPersonList(0));
        intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_NOTICE_RECEIVER);
        startActivityForResult(intent, REQUEST_CHAT_GROUP);
    }

    /**
     * Sets type 0 on each person in the list handed to the contacts fragment. The
     * REQUEST_CONTACT_PERSON branch reads the result from SelectedAttentionCache, not from the
     * returned intent.
     */
    private void selectAddMembers() {
        Bundle bundle = new Bundle();
        bundle.putInt(Codes.EXTRA_FROM, Codes.FROM_NOTICE_RECEIVER);
        bundle.putBoolean("isAddMember", true);
        bundle.putBoolean("showSearchHeader", true);
        ArrayList<ContactPersonInfo> list = this.selPersonInfo.getPersonList(0);
        for (ContactPersonInfo item : list) {
            item.setType(0);
        }
        bundle.putParcelableArrayList("selectedItems", list);
        FragmentLauncher.startFragmentForResult(this, ContactsListFragment.class, bundle, REQUEST_CONTACT_PERSON);
    }

    /**
     * Same setup as selectAddMembers but with the attention fragment and the "isfollower" and
     * "checkAll" flags set to 1. The REQUEST_CHECK_ALL_PERSON branch reads its result from
     * SelectedAttentionCache.
     */
    private void selectCheckAllPersons() {
        Bundle bundle = new Bundle();
        bundle.putInt(Codes.EXTRA_FROM, Codes.FROM_NOTICE_RECEIVER);
        bundle.putBoolean("choiceModel", true);
        bundle.putInt("isfollower", 1);
        bundle.putInt("checkAll", 1);
        ArrayList<ContactPersonInfo> list = this.selPersonInfo.getPersonList(0);
        for (ContactPersonInfo item : list) {
            item.setType(0);
        }
        bundle.putParcelableArrayList("selectedItems", list);
        FragmentLauncher.startFragmentForResult(this, AttentionListFragment.class, bundle, REQUEST_CHECK_ALL_PERSON);
    }

    /**
     * Passes "isfollower" 0 and the current persons with type set to 0; the picker returns its
     * choice in the intent under "selectedItems".
     */
    private void selectAttentionMembers() {
        Intent intent = new Intent(this, AttentionMemberActivity.class);
        intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_NOTICE_RECEIVER);
        intent.putExtra("choiceModel", true);
        intent.putExtra("isfollower", 0);
        ArrayList<ContactPersonInfo> list = this.selPersonInfo.getPersonList(0);
        for (ContactPersonInfo item : list) {
            item.setType(0);
        }
        intent.putParcelableArrayListExtra("selectedItems", list);
        startActivityForResult(intent, REQUEST_ATTENTION_MEMBER);
    }

    /**
     * Reads the department list with true, and the REQUEST_ADD_GROUP_MEMBER branch writes it back
     * with true.
     */
    private void selectAddGroupMembers() {
        Intent intent = new Intent(this, AddGroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "addGroupMember");
        bundle.putParcelableArrayList("selectedItems", this.selPersonInfo.getPersonList(0));
        bundle.putParcelableArrayList("selectedDeptItems", this.selPersonInfo.getDepartmentList(true));
        bundle.putBoolean("onlyChoicePerson", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_ADD_GROUP_MEMBER);
    }

    /**
     * Persons are not passed as an extra; selectedItems is an empty list and the real selection
     * goes through SelectedAttentionCache. Departments use the false list, matching how the
     * REQUEST_ADD_MEMBER_DEPT branch stores them.
     */
    private void selectOrganizationContacts() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(Codes.EXTRA_DEPT_FROM, Codes.FROM_NOTICE_DEPT);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("from", "addGroupMember");
        bundle.putParcelableArrayList("selectedItems", new ArrayList<ContactPersonInfo>());
        SelectedAttentionCache.save(this.selPersonInfo.getPersonList(0));
        bundle.putParcelableArrayList("selectedDeptItems", this.selPersonInfo.getDepartmentList(false));
        bundle.putBoolean("onlyChoicePerson", false);
        bundle.putInt("fromNotice", 1);
        bundle.putInt("functionalDept", 1);
        String fid = AccountManager.getInstance().getAccount().getFid();
        if (fid.equals("1385")) {
            bundle.putInt("fromType", 0);
        } else {
            bundle.putInt("fromType", 0);
        }
        FragmentLauncher.startFragmentForResult(this, DeptListFragment.class, bundle, REQUEST_ADD_MEMBER_DEPT);
    }

    /**
     * Shares REQUEST_ADD_MEMBER_DEPT and the false department list with
     * selectOrganizationContacts, but passes the persons directly in the intent.
     */
    private void selectAddGroupDepartments() {
        Intent intent = new Intent(this, AddGroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "addGroupMember");
        bundle.putParcelableArrayList("selectedItems", this.selPersonInfo.getPersonList(0));
        bundle.putParcelableArrayList("selectedDeptItems", this.selPersonInfo.getDepartmentList(false));
        bundle.putBoolean("onlyChoicePerson", false);
        bundle.putInt(Codes.EXTRA_DEPT_FROM, Codes.FROM_NOTICE_DEPT);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_ADD_MEMBER_DEPT);
    }

    @Override
    public void onStick(NotifyHistory history) {
        listView.resetSwipe();
        if (history.getUseType() == 1) {
            history.setUpdateTime(System.currentTimeMillis());
            history.setUseType(0);
        } else {
            history.setUseType(1);
            history.setUpdateTime(System.currentTimeMillis());
        }
        int type = 0;
        if (!"100".equals(sendCandidateConfig)) {
            type = 1;
        }
        // The notify type is derived the same way as in loadNotifyHistory, so the saved entry
        // matches the type that the next query asks for.
        history.setNotifyType(type);
        historyManager.save(history);
        // Clearing first is required because loadNotifyHistory appends the sections and rows
        // again.
        historyItems.clear();
        loadNotifyHistory();
    }

    @Override
    public void onDelete(NotifyHistory history) {
        listView.resetSwipe();
        // Deletes by user, id, target type and notify type, then rebuilds the list from storage so
        // the section titles disappear when their section empties.
        historyManager.delete(history.getUserId(), history.getId(), history.getTargetType(), history.getNotifyType());
        historyItems.clear();
        loadNotifyHistory();
    }
}
