/*
 * Shows the members of a chat group, looked up by the "imGroupName" argument, as a searchable list
 * in which the user picks people, opens profiles or hands over ownership, depending on the mode
 * and type arguments. onActivityCreated reads the arguments and builds the adapter, and
 * loadMembers then fills the list on a single-thread executor. It gathers the owner, admins and
 * members from the group, resolves each id through the contact DAO and posts partial snapshots to
 * the UI every 20 rows. The selection lives in selectedPersons and selectedConversations, which
 * the adapter shares. Persons passed in as already selected are copied into fixedPersons, so they
 * cannot be unticked and are left out of the count. The picked result returns to the caller
 * through the activity result.
 */
package app.chat.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.chat.ui.MyGroupChatDetailSearchActivity;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.contacts.widget.ViewGropChatSwipeListItem;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import app.async.DefaultTaskCallback;
import app.reader.net.ActivityUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.cache.attention.SelectedAttentionCache;
import app.contacts.dao.ContactPersonInfoDao;
import contact.repository.AttentionManager;
import contact.repository.ContactLoader;
import app.base2.Codes;
import app.base2.SearchListViewFragment;
import app.video.upload.ChatManager;
import app.registry.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GroupMemberSelectFragment extends SearchListViewFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    public static final int REQUEST_SEARCH = 1;
    public static final int REQUEST_CREATE_CHAT = 5;
    public EMGroup group;// 群对象
    public MemberAdapter adapter;
    public ArrayList<ContactPersonInfo> members;// 列表显示的数据
    public ArrayList<ContactPersonInfo> allMembers;// 所有群成员数据
    // 用来存放选中的对象
    public ArrayList<ConversationInfo> selectedConversations = new ArrayList<ConversationInfo>();
    /**
     * Selected persons, shared with the adapter through setSelectedPersons, so changes made here
     * show once the adapter is notified; onActivityCreated replaces this list with the argument
     * list.
     */
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<ContactPersonInfo>();

    /**
     * Persons that arrived already selected; item clicks ignore them, deselect-all keeps them, and
     * updateCount subtracts them from the number shown.
     */
    public ArrayList<ContactPersonInfo> fixedPersons = new ArrayList<ContactPersonInfo>();
    public String searchKeyword;
    public ContactPersonInfoDao contactManager;
    /**
     * One background thread runs both the member load and the ownership change in submission
     * order; onDestroy shuts it down.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public String imGroupName;
    public static int REQUEST_PERSON_INFO = 66;//查看用户消息
    public static final int REQUEST_VALIDATE_FRIEND = 0x3;
    public static final int REQUEST_FLOWER = 0x6;
    public static final int REQUEST_OTHER = 0xff01;
    public List<UserFlower> flowers = new ArrayList<>();
    /**
     * mode and type come from the EXTRA_FROM and EXTRA_FROM3 arguments and choose among selection,
     * profile browsing (CODE_20) and owner transfer (CODE_41).
     */
    public int mode = 0;
    public int type = 0;

    public String topTitle;
    public String contrastFrom;

    /**
     * Set to true here and not read elsewhere in the class; the adapter receives its own
     * selectable flag instead.
     */
    public boolean selectable = true;

    public AttentionManager contactHelper;

    public boolean showSelectAll;

    @Override
    public boolean onBackPressed() {
        Intent intent = new Intent();
        activity.setResult(Activity.RESULT_CANCELED, intent);
        activity.finish();
        return true;
    }

    @Override
    public void onReset() {
        // A reset submits the current selection in the same way as the right title button.
        submitSelection();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments are read before the group lookup, and a missing or unknown group toasts and
        // finishes before any adapter or list setup happens.
        contactHelper = new AttentionManager(getActivity());
        contactManager = ContactPersonInfoDao.getInstance(activity);
        titleBar.titleView.setText(getString(R.string.pcenter_message_addfirend_MemberList));
        members = new ArrayList<ContactPersonInfo>();
        allMembers = new ArrayList<ContactPersonInfo>();
        Bundle arguments = getArguments();
        imGroupName = arguments.getString("imGroupName");
        topTitle = arguments.getString("topTitle", "");
        contrastFrom = arguments.getString("contrastFrom", "");
        showSelectAll = arguments.getBoolean("showSelectAll");
        if (!TextUtils.isEmpty(imGroupName)) {
            group = ChatManager.getGroup(imGroupName);
        }
        if (group == null) {
            ToastUtils2.show(activity, "获取群聊详情失败!");
            activity.finish();
            return;
        }
        // A "contrast" caller gets neither the right button nor selectable rows.
        if (contrastFrom.equals("contrast")) {
            titleBar.rightButton.setVisibility(View.GONE);
        } else {
            titleBar.rightButton.setVisibility(View.VISIBLE);
        }
        selectedConversations = arguments.getParcelableArrayList("selectedItems");
        selectedPersons = arguments.getParcelableArrayList("selectedPersonItems");
        mode = arguments.getInt(Codes.EXTRA_FROM, 0);
        type = arguments.getInt(Codes.EXTRA_FROM3, 0);
        // The initial selection is copied into fixedPersons, so those entries stay selected for
        // the life of the screen.
        if (selectedPersons != null && selectedPersons.size() > 0)
            fixedPersons.addAll(selectedPersons);
        updateCount();
        adapter = new MemberAdapter(activity, members);
        adapter.setSelectedPersons(selectedPersons);
        adapter.setFixedPersons(fixedPersons);
        titleBar.selectAllButton.setOnClickListener(this);
        // Checked means the button currently offers "select all"; see setSelectAllChecked.
        setSelectAllChecked(true);
        if (contrastFrom.equals("contrast")) {
            adapter.setSelectable(false);
        }
        // Profile browsing (type CODE_20) and owner transfer (mode CODE_41) use row clicks for
        // other actions, so the adapter shows no selection boxes.
        if (mode == Codes.CODE_41 || type == Codes.CODE_20) {
            adapter.setSelectable(false);
        }
        adapter.setAttentionManager(contactHelper);
        adapter.setMode(mode);
        adapter.setType(type);
        adapter.setMemberClickListener(new MemberAdapter.MemberClickListener() {
            @Override
            public void onValidateFriend(ContactPersonInfo item, boolean isFriend) {
                ValidateFriendActivity.startByFriendId(activity,
                        REQUEST_VALIDATE_FRIEND, item.getUid(), !isFriend);
            }
        });
        listView.setOnItemClickListener(this);
        updateTitleBar();
        listView.setAdapter(adapter);
        // With no search listener attached this is the main list: it gets the search bar, and a
        // tap opens a separate search screen with the same arguments, whose result comes back
        // under REQUEST_SEARCH.
        if (listener == null) {
            setupSearchBar();
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity,
                            MyGroupChatDetailSearchActivity.class);
                    intent.putExtras(getArguments());
                    startActivityForResult(intent, REQUEST_SEARCH);
                }
            });
        }
    }

    public void updateTitleBar() {
        // Starts the first full load; when a listener is attached, loading waits until setKeyword
        // supplies a keyword.
        if (listener == null) {
            loadMembers(null);
        }
        if (type == Codes.CODE_20) {
            if (!TextUtils.isEmpty(topTitle)) {
                titleBar.titleView.setText(topTitle);
            } else {
                titleBar.titleView.setText("群聊成员");
            }
            // In browsing mode the right button becomes an enter-chat button; onClick opens the
            // group conversation instead of submitting.
            titleBar.rightButton.setTextColor(Color.parseColor("#0099ff"));
            titleBar.rightButton.setText(R.string.message_enter_chat_group);
        }else if(mode == Codes.CODE_41){
            titleBar.titleView.setText(R.string.message_chatinfo_select_new);
        } else {
            titleBar.titleView.setText("群聊成员");
        }
        titleBar.rightButton.setOnClickListener(this);
    }

    @Override
    public void setKeyword(String keyword) {
        super.setKeyword(keyword);
        this.searchKeyword = keyword;
        loadMembers(keyword);
    }

    public void showMembers(List<ContactPersonInfo> members) {
        // An empty list shows the no-data tip, worded as "no results" when a keyword is set and as
        // "no data" otherwise.
        if (members != null && members.size() == 0) {
            noDataTipView.setTipText(getString(TextUtils.isEmpty(searchKeyword) ?
                    R.string.has_no_data : com.fanzhou.R.string.common_no_search_result));
            noDataTipView.setVisibility(View.VISIBLE);
        } else {
            noDataTipView.setVisibility(View.GONE);
        }
        // Members whose puid matches an entry in flowers are dropped before the list is handed on.
        List<ContactPersonInfo> temp = new ArrayList<>();
        for (int i = 0; i < members.size(); i++) {
            boolean res = false;
            ContactPersonInfo m = members.get(i);
            for (UserFlower uf : flowers) {
                if (TextUtils.equals(m.getPuid(), uf.getPuid())) {
                    res = true;
                    break;
                }
            }
            if (!res) {
                temp.add(m);
            }
        }
        // If every member was filtered out, onListUpdated is not called.
        if (temp.isEmpty()) {
            return;
        }
        onListUpdated(temp);
    }

    /**
     * Hook called with the filtered members; it does nothing in this class.
     */
    public void onListUpdated(List<ContactPersonInfo> items) {
    }
    private void submitSelection() {
        // With nothing selected the click is ignored and the screen stays open.
        if (selectedConversations.isEmpty() && selectedPersons.isEmpty()) {
            return;
        }

        // Mode CODE_4 also stores the selected persons in SelectedAttentionCache before returning;
        // both paths return RESULT_OK with the original arguments as extras.
        if (mode == Codes.CODE_4) {
            Intent intent = new Intent();
            intent.putExtras(getArguments());
            SelectedAttentionCache.save(selectedPersons);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            Intent intent = new Intent();
            intent.putExtras(getArguments());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }

    }

    private void toggleSelectAll() {
        // Unchecked means the button currently reads "cancel select all", so this branch adds
        // every listed member that is missing; the other branch removes all listed members except
        // fixed ones, so preselected people survive a deselect-all.
        if (!titleBar.selectAllButton.isChecked()) {
            for (ContactPersonInfo info : members) {
                if (!selectedPersons.contains(info)) {
                    selectedPersons.add(info);
                }
            }

            setSelectAllChecked(false);
        } else {
            for (ContactPersonInfo info : members) {
                if (!fixedPersons.contains(info)) {
                    selectedPersons.remove(info);
                }
            }

            setSelectAllChecked(true);
        }
        // The count and the adapter are refreshed after either branch so the ticks and the badge
        // agree.
        updateCount();
        adapter.notifyDataSetChanged();
    }

    private void updateCount() {
        // Modes without selection show no counter.
        if (mode == Codes.CODE_41 || type == Codes.CODE_20) {
            return;
        }
        // Example: 2 conversations and 5 persons with 3 fixed among them report 4, so only choices
        // made on this screen are counted.
        int count = selectedConversations.size() + selectedPersons.size();
        if (fixedPersons != null && fixedPersons.size() > 0) {
            notifySelected(count - fixedPersons.size());
        } else {
            notifySelected(count);
        }
    }

    private void setSelectAllChecked(boolean checked) {
        // The checked state and the label move together: checked shows "select all" and unchecked
        // shows "cancel select all".
        if (checked) {
            titleBar.selectAllButton.setChecked(true);
            titleBar.selectAllButton.setText(getString(R.string.bookCollections_SelectAll));
        } else {
            titleBar.selectAllButton.setChecked(false);
            titleBar.selectAllButton.setText(getString(R.string.bookCollections_canselSelectAll));
        }
    }

    private void refreshMembers() {
        // members is the adapter's own list, so it is refilled in place from allMembers rather
        // than replaced.
        members.clear();
        members.addAll(allMembers);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private ContactPersonInfo createPersonInfo(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        // Placeholder carrying only the uid, used until the contact details have been fetched.
        ContactPersonInfo person = new ContactPersonInfo();
        person.setUid(uid);
        return person;
    }

    private void loadMembers(final String key) {
        // When a search listener is attached, a load with an empty keyword is skipped, so an empty
        // search shows nothing new.
        if (listener != null && TextUtils.isEmpty(key)) {
            return;
        }

        // The ids are collected on the calling thread; admins come first, then the rest of the
        // member list.
        final List<String> all = new ArrayList<>(group.getAdminList());
        all.addAll(group.getMembers());
        final List<String> unsaved = new ArrayList<>();

        BackgroundTask<ArrayList<ContactPersonInfo>> task = new BackgroundTask<ArrayList<ContactPersonInfo>>() {
            @Override
            public ArrayList<ContactPersonInfo> doInBackground() {
                ArrayList<ContactPersonInfo> result = new ArrayList<>();
                if (group != null) {
                    if (all == null) {
                        return null;
                    }
                    // If the cached group lists fewer ids than its member count, or reports a
                    // count of 0, the group is fetched from the server once and the id list
                    // rebuilt; on failure the cached ids are used.
                    if (all.size() < group.getMemberCount() || group.getMemberCount() == 0) {
                        try {
                            ChatManager.fetchGroup(imGroupName);
                            all.clear();
                            all.addAll(group.getAdminList());
                            all.addAll(group.getMembers());
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                        }
                    }
                    // The owner id is removed and then placed at index 0, so it appears once and
                    // at the top, except in owner-transfer mode, where the owner is left out of
                    // the list.
                    all.remove(group.getOwner());
                    //群主放在顶部
                    if (mode != Codes.CODE_41) {
                        all.add(0, group.getOwner());//群主
                    }
                    // A keyword search filters the local contact search by these ids and skips the
                    // per-id resolution below.
                    if (!TextUtils.isEmpty(key)) {
                        return queryContacts(key, all);
                    }
                    int count = 0;
                    for (String uid : all) {
                        ContactPersonInfo u = null;
                        try {
                            u = contactManager.resolveByUid(uid);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        if (u != null) {
                            // 标记群主和管理员
                            if (uid.equals(group.getOwner())) {
                                u.setManager(5);
                            } else if (ChatManager.isAdmin(group, uid)) {
                                u.setManager(1);
                            } else {
                                u.setManager(0);
                            }
                            result.add(u);
                        } else {
                            // Unknown ids still get a row, and their ids are collected so
                            // fetchUserInfo can load their details later.
                            result.add(createPersonInfo(uid));
                            unsaved.add(uid);
                        }
                        count++;
                        // After every 20 resolved ids a copy of the partial result is posted to
                        // the UI, so a large group starts showing before the loop ends; 45 ids
                        // give posts at 20 and 40, then the final result.
                        if (count % 20 == 0) {
                            if (listener == null) {
                                final ArrayList<ContactPersonInfo> snapshot = new ArrayList<ContactPersonInfo>(result);
                                getWeakHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The copy is taken on the loading thread before posting,
                                        // so later appends do not affect it. allMembers is
                                        // only replaced when the snapshot is larger, so a
                                        // late-running post cannot shrink the list.
                                        ArrayList<ContactPersonInfo> temp = snapshot;
                                        if (!temp.isEmpty()) {
                                            if (allMembers.size() < temp.size()) {
                                                allMembers.clear();
                                                allMembers.addAll(temp);
                                            }
                                            refreshMembers();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
                return result;
            }
        };
        // 执行异步耗时操作
        TaskExecutor.getInstance().execute(task, executor).setCallback(new TaskCallback<ArrayList<ContactPersonInfo>>() {
            @Override
            public void onComplete(ArrayList<ContactPersonInfo> result) {
                // Results that arrive after the activity is destroyed are dropped before any view
                // is touched.
                if (ActivityUtils.isDestroyed(getActivity())) return;
                // 关闭progressbar
                loadingView.setVisibility(View.GONE);
                // The final result replaces any partial snapshot; a null result leaves the list
                // empty.
                allMembers.clear();
                if (result != null) {
                    allMembers.addAll(result);
                }
                if (!unsaved.isEmpty()) {
                    // Fetching the missing contacts ends with another loadMembers using the
                    // current keyword, which rebuilds the list with the fetched details.
                    fetchUserInfo(unsaved);
                }
                listView.setHasMoreData(false);// 隐藏底部loading按钮
                refreshMembers();
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.finishLoad(true, null);
                    }
                }, 1000L);
                // In browsing mode with a custom title, the title shows the member count, for
                // example "Team(12)".
                if (type == Codes.CODE_20 && !TextUtils.isEmpty(topTitle)) {
                    titleBar.titleView.setText(topTitle + "(" + allMembers.size() + ")");
                }
                showMembers(allMembers);
                // The select-all button is shown only when at least one listed member is not
                // fixed; with 8 members that are all fixed it stays hidden.
                if (showSelectAll && !members.isEmpty()) {
                    int temp = 0;
                    for (ContactPersonInfo info : fixedPersons) {
                        if (members.contains(info)) {
                            temp++;
                        }
                    }
                    if (members.size() > temp) {
                        titleBar.selectAllButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                // On failure only the loading indicator is hidden; the list keeps its previous
                // content.
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private ArrayList<ContactPersonInfo> queryContacts(String keyword, List<String> puids) {
        List<ContactPersonInfo> result = contactManager.searchAllByKeyword(keyword);
        ArrayList<ContactPersonInfo> filtered = new ArrayList<ContactPersonInfo>();
        for (ContactPersonInfo info : result) {
            // Contacts are matched on their uid against the group's id list.
            if (puids.contains(info.getUid())) {
                filtered.add(info);
            }
        }
        return filtered;
    }

    private void onKeywordChanged(String text) {
    }

    private void fetchUserInfo(final List<String> puids) {
        // On a non-null result the members are loaded again, keeping the active search keyword.
        ContactLoader.getInstance(activity).loadPersons(puids, new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object res) {
                if (!ActivityUtils.isDestroyed(getActivity()) && res != null) {
                    loadMembers(searchKeyword);
                }
            }
        });
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // In browsing mode the right button opens the group chat with EXTRA_FROM set to CODE_17;
        // in every other mode it submits the selection.
        if (v == titleBar.rightButton) {
            if (type == Codes.CODE_20) {
                Intent intent = new Intent(activity, ChattingActivity.class);
                intent.putExtra("imGroupName", imGroupName);
                intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_17);
                startActivity(intent);
            } else{
                submitSelection();
            }

        } else if (v == titleBar.selectAllButton) {
            toggleSelectAll();
        }
    }

    @Override
    public void onDestroy() {
        // Interrupts a running load or owner change; their callbacks also check for a destroyed
        // activity.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row view is assumed to be the group chat list item, since its check state drives
        // the toggle below.
        ViewGropChatSwipeListItem listItem = (ViewGropChatSwipeListItem) view;
        ContactPersonInfo member = (ContactPersonInfo) parent.getItemAtPosition(position);
        if (member == null) {
            return;
        }
        // In browsing mode a click opens a profile: mode CODE_6 goes through the member action
        // service, which reports back under REQUEST_FLOWER, and any other mode uses the user
        // profile service.
        if (type == Codes.CODE_20) {
            if (mode == Codes.CODE_6) {
                openPersonProfile(member);
            } else {
                ServiceRegistry.getUserProfileService().openProfile(getActivity(), this,
                        null, member.getPuid(), REQUEST_PERSON_INFO);
            }
        } else {
            // In owner-transfer mode a click asks for confirmation and never changes the
            // selection.
            if (mode == Codes.CODE_41) {
                confirmRemoveMember(member);
                return;
            }
            // 已固定选中的成员不可更改
            if (fixedPersons != null && fixedPersons.size() > 0) {
                for (ContactPersonInfo person : fixedPersons) {
                    if (TextUtils.equals(person.getPuid(), member.getPuid())) {
                        return;
                    }
                }

            }
            // Deselect removes the first entry with the same puid; select appends the row object.
            if (listItem.isItemChecked()) {
                for (int i = 0; i < selectedPersons.size(); i++) {
                    if (TextUtils.equals(selectedPersons.get(i).getPuid(), member.getPuid())) {
                        selectedPersons.remove(i);
                        break;
                    }
                }
            } else {
                selectedPersons.add(member);
            }
            // The checkbox and its drawable are flipped by hand so the row updates without a full
            // adapter refresh.
            boolean wasChecked = listItem.checkBox.isChecked();
            if (wasChecked) {
                listItem.checkBox.setChecked(false);
                listItem.checkBox.setButtonDrawable(com.fanzhou.R.drawable.state_unchecked);
            } else {
                listItem.checkBox.setChecked(true);
                listItem.checkBox.setButtonDrawable(com.fanzhou.R.drawable.group_member_checked);
            }
            int temp = 0;
            for (ContactPersonInfo item : members) {
                if (selectedPersons.contains(item)) {
                    temp++;
                }
            }
            // Example: with 10 members of which 10 are selected, the button switches to "cancel
            // select all"; with 9 selected it offers "select all" again.
            setSelectAllChecked(members.size() > temp ? true : false);
            updateCount();
        }
    }

    private void openCreateChat(ArrayList<ContactPersonInfo> targets) {
        // An empty target list shows a toast and opens nothing.
        if (targets.isEmpty()) {
            ToastUtils2.show(activity, "请选择联系人");
            return;
        }
        Intent intent = new Intent(activity, CreateChatOrAddMemberActivity.class);
        // The fragment's arguments are reused, with the chosen persons added under
        // "selPersonInfo"; a new Bundle is used only when there are none.
        Bundle extras = getArguments();
        if (extras == null) {
            extras = new Bundle();
        }
        SelPersonInfo info = new SelPersonInfo();
        info.setStaticPersonData(targets);
        extras.putParcelable("selPersonInfo", info);
        intent.putExtras(extras);
        startActivityForResult(intent, REQUEST_CREATE_CHAT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SEARCH) {
            // A confirmed pick on the search screen is passed straight to this activity's caller.
            if (resultCode == Activity.RESULT_OK) {// 搜索选择完成
                activity.setResult(resultCode, data);
                activity.finish();
            } else {
                if (mode == Codes.CODE_41) {
                    return;
                }
                // 刷新缓存列表
                ArrayList<ConversationInfo> conversations = data
                        .getParcelableArrayListExtra("selectedItems");
                ArrayList<ContactPersonInfo> contacts = data
                        .getParcelableArrayListExtra("selectedPersonItems");
                if (conversations != null && conversations.size() > 0) {
                    selectedConversations.clear();
                    selectedConversations.addAll(conversations);
                }
                if (contacts != null && contacts.size() > 0) {
                    selectedPersons.clear();
                    selectedPersons.addAll(contacts);
                }
                adapter.notifyDataSetChanged();
                updateCount();
            }
        } else if (requestCode == REQUEST_CREATE_CHAT) {
            // When a chat has been created, that result is passed on to the caller.
            if (resultCode == Activity.RESULT_OK) {// 创建群聊完成
                activity.setResult(resultCode, data);
                activity.finish();
            }
        } else if (requestCode == REQUEST_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                // 刷新列表
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_PERSON_INFO) {
            // A profile may have changed contact data, so the list is refreshed whatever the
            // result code.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_FLOWER) {
            // A successful return from the member action screen ends this screen with RESULT_OK
            // and an empty intent.
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK, new Intent());
                activity.finish();
            }
        } else if (requestCode == REQUEST_OTHER && resultCode == Activity.RESULT_OK) {
            // Results for REQUEST_OTHER are handed to the member action service only on RESULT_OK.
            ServiceRegistry.getMemberActionService().onActivityResult(requestCode, resultCode, data);
        }
    }

    private void openPersonProfile(ContactPersonInfo person) {
        // Without arguments nothing is opened.
        Bundle extras = getArguments();
        if (extras == null) {
            return;
        }
        ServiceRegistry.getMemberActionService().open(
                getActivity(), this, person, extras, REQUEST_FLOWER);
    }

    private void applyFlowerCount(ContactPersonInfo person) {
        // Works on a copy of flowers and copies the count from the first entry whose puid matches.
        List<UserFlower> ufs = new ArrayList<>(flowers);
        for (UserFlower uf : ufs) {
            if (TextUtils.equals(uf.getPuid(), person.getPuid())) {
                person.setUserFlowerData(uf.getCount());
                break;
            }
        }
    }

    private void confirmRemoveMember(final ContactPersonInfo c) {
        CustomerDialog dialog = new CustomerDialog(activity);
        String nickeName = c.getName();
        // The prompt uses the name, or the nick when the name is empty, placed between two
        // resource strings.
        if (StringUtils3.isEmpty(nickeName)) {
            nickeName = c.getNick();
        }
        dialog.setMessage(getString(R.string.message_chatinfo_select_new_tag1) + nickeName
                + getString(R.string.message_chatinfo_select_new_tag2));
        dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.comment_done), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming transfers group ownership to the chosen member.
                changeGroupOwner(c);
            }
        });
        dialog.show();
    }

    private void changeGroupOwner(final ContactPersonInfo info) {
        // A one-element array lets the background task report success to the callback, which runs
        // later.
        final boolean[] ownerChanged = new boolean[1];
        BackgroundTask<Void> task = new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                try {
                    // The owner is changed first and the group fetched again afterwards. The
                    // screen only finishes with RESULT_OK when the owner change succeeded.
                    EMClient.getInstance().groupManager()
                            .changeOwner(imGroupName, info.getUid());
                    ownerChanged[0] = true;
                    ChatManager.fetchGroup(imGroupName);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        // 执行异步耗时操作
        TaskExecutor.getInstance().execute(task, executor).setCallback(new TaskCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                // If the screen is gone, nothing is shown; otherwise a failed transfer shows a
                // toast and keeps the screen open.
                if (ActivityUtils.isDestroyed(getContext())) return;
                if (!ownerChanged[0]) {
                    ToastUtils2.show(activity, "转让群主失败!");
                    return;
                }
                // The result carries no data; the caller only learns that ownership was handed
                // over.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }
}
