/*
 * Shows the members and settings of one chat group and carries out member actions on it. onCreate
 * reads the group id from the intent and loads the cached group. It grants swipe actions to the
 * owner or an admin and attaches a header and footer. It then queues a member load and a server
 * sync on one single-thread executor, so they run in that order. loadMembers resolves each member
 * id to a contact off the main thread, and refreshMemberList copies a paged slice of allMembers
 * into displayMembers, the list the adapter draws. Member changes run as background tasks that
 * refetch and save the group before reloading, while quitting or dissolving cleans local data and
 * finishes with RESULT_GROUP_REMOVED.
 */
package com.elnoren.mobile.chat.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.widget.ConversationGroupHeader;
import com.elnoren.mobile.chat.widget.ConversationInfoFooter;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.to.TData;
import com.fanzhou.widget.SwipeListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import app.base.AppContext;
import app.base.popup.PopupManager;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.select.AddMemberFragment;
import app.cache.attention.SelectedAttentionCache;
import contact.repository.AttentionManager;
import contact.repository.ContactRepository;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.network.ApiClients;
import app.network.Resource2;
import app.main.core.util.Validator;
import app.video.upload.AttachmentSyncManager;
import app.video.upload.ChatManager;
import app.video.upload.ConversationManager;
import app.chat.adapter.GroupManageFragment;
import app.chat.adapter.GroupMemberAdapter;
import app.chat.adapter.GroupMemberGridAdapter;
import app.base2.Codes;
import app.search.ui.BaseChatActivity;
import app.flower.petal.UserFlowerUtils;
import app.util2.ImageLoader2;
import app.widget.ToastUtils2;
import e.g.u.chat.api.ChatApi;
import e.g.u.chat.model.IndexedTag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The activity is itself the listener for the header, the footer, the member grid and the title
 * button, so those views call straight back into the on...Click methods below.
 */
public class ConversationGroupDetailActivity extends BaseChatActivity implements ConversationGroupHeader.GroupHeaderListener,
        ConversationInfoFooter.GroupInfoListener, GroupMemberGridAdapter.MemberActionListener, View.OnClickListener {
    /**
     * Result sent back when the group was quit or dissolved; other changes on this screen report
     * result 1 instead.
     */
    public static final int RESULT_GROUP_REMOVED = 2;
    /**
     * Request codes matched in onActivityResult. REQUEST_ADD_MEMBER is also used by the member
     * search screen, so a RESULT_OK from either screen reloads the group the same way.
     */
    public static final int REQUEST_EDIT_NAME = 21;
    public static final int REQUEST_ADD_MEMBER = 22;
    public static final int REQUEST_USER_INFO = 23;
    public static final int REQUEST_CHAT_SETTING = 24;
    public static final int REQUEST_GROUP_MANAGE = 26;
    public static final int REQUEST_VALIDATE_FRIEND = 65287;
    public static final int REQUEST_CREATE_GROUP = 65288;
    /**
     * Rows added per tap on the footer's more view: visibleCount starts at 5 and grows by this
     * amount, so taps give 25, 45, 65 and so on.
     */
    public static final int PAGE_SIZE = 20;
    public static final int REQUEST_ADD_FRIEND = 3;

    public SwipeListView memberListView;
    public ConversationInfoFooter groupFooter;
    public ConversationGroupHeader groupHeader;
    /**
     * Set from ConversationManager.isType104; it selects the ...For104 removal endpoint and keeps
     * the add-manager permission off.
     */
    public boolean isClassChat;
    public ContactPersonInfoDao personDao;
    public GroupMemberAdapter memberAdapter;
    public View loadingView;
    public AttentionManager attentionManager;
    public Button leftButton;
    public Button rightButton;
    public TextView titleView;

    /**
     * The very list handed to the adapter; refreshMemberList clears and refills it in place, so it
     * must stay the same instance for the adapter to see the changes.
     */
    public ArrayList<ContactPersonInfo> displayMembers;
    /**
     * Every resolved member in display order, owner first; displayMembers is always either all of
     * it or a prefix of it.
     */
    public ArrayList<ContactPersonInfo> allMembers;
    // 只有群主能切换删除模式
    public boolean isOwner;
    // 删除模式
    public boolean deleteMode = false;
    /**
     * Replaced by background tasks after each server change. onCreate finishes when it cannot be
     * loaded, so the code after onCreate reads it without a null check in most places.
     */
    public EMGroup group;
    public String imGroupId;
    /**
     * How many rows of allMembers are shown; only loadMoreMembers changes it, so it never shrinks
     * while the screen lives.
     */
    public int visibleCount = 5;
    /**
     * Runs syncGroupInBackground and every loadMembers task one at a time in submission order; the
     * other background tasks here are created without it. onDestroy shuts it down.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Created on the main thread with the activity, so the delayed fill-screen check in
     * refreshMemberList runs on the UI thread.
     */
    public Handler handler = new Handler();
    public View titleBar;
    public ChatCourseInfo courseInfo;
    /**
     * Current subscription made by observePersons, kept so the previous one can be detached before
     * a new one is made.
     */
    public LiveData<List<ContactPersonInfo>> personsLiveData;
    /**
     * Passed to the adapter and also used as the lock object in joinFlowerPuids.
     */
    public List<UserFlower> flowers = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_detail);
        // The DAO must exist before any loadMembers task runs, since those tasks resolve contacts
        // through it.
        personDao = ContactPersonInfoDao.getInstance(this);
        initViews();
        attentionManager = new AttentionManager(this);
        flowers = new ArrayList<>();
        titleView.setText(getString(R.string.pcenter_wechat_GroupChatInfo));
        displayMembers = new ArrayList<>();
        allMembers = new ArrayList<>();
        // The extra named imGroupName holds the id used for every group lookup and server call
        // below.
        imGroupId = getIntent().getStringExtra("imGroupName");
        if (!TextUtils.isEmpty(imGroupId)) {
            group = ChatManager.getGroup(imGroupId);
        }
        // Covers both an empty extra and an id with no cached group; the screen closes with a
        // failure toast before any adapter or listener is wired.
        if (group == null) {
            ToastUtils2.showText(this, "获取群聊详情失败!");
            finish();
            return;
        }
        courseInfo = getIntent().getParcelableExtra("courseInfo");
        // Owner and admins may see the mute setting and get swipe rows. They may also remove
        // members unless the group is silent. Only the owner of a group that is neither a class
        // chat nor silent may appoint admins. Other users get none of these flags set here.
        GroupAuth auth = new GroupAuth();
        String uid = AccountManager.getInstance().getAccount().getUid();
        isClassChat = ConversationManager.isType104(group);
        boolean silent = ChatManager.isSilentGroup(group);
        if (group.getOwner().equals(uid) || ChatManager.isAdmin(group, uid)) {
            auth.setShowSignbanSet(1);
            if (!silent) {
                auth.setDelMem(1);
            }
            if (group.getOwner().equals(uid) && !isClassChat && !silent) {
                auth.setAddManager(1);
            }
            memberListView.setSwipeMode(SwipeListView.SWIPE_MODE_ENABLED);
        }
        memberAdapter = new GroupMemberAdapter(this, displayMembers, auth, flowers);
        memberAdapter.setCallback(attentionManager);
        // Swipe-menu actions. Each one closes the opened row before acting and ignores a null
        // item. Deleting and appointing ask for confirmation first, while mute, unmute and
        // dismissing an admin act at once.
        memberAdapter.setMemberListener(new GroupMemberAdapter.MemberActionListener() {
            @Override
            public void onDeleteMember(ContactPersonInfo item) {
                memberListView.closeOpenedItems();
                if (item == null) return;
                showRemoveMemberDialog(item);
            }

            @Override
            public void onAddFriend(ContactPersonInfo contactInfo) {
                // Both friend actions go through startValidateFriend, which inverts the flag
                // before passing it on.
                startValidateFriend(contactInfo.getUid(), true);
            }

            @Override
            public void onCancelFriend(ContactPersonInfo contactInfo) {
                startValidateFriend(contactInfo.getUid(), false);
            }

            @Override
            public void onMute(ContactPersonInfo item) {
                memberListView.closeOpenedItems();
                if (item == null) return;
                updateMute(item, true);
            }

            @Override
            public void onDismissManager(ContactPersonInfo item) {
                memberListView.closeOpenedItems();
                if (item == null) return;
                updateAdminRole(item, false);
            }

            @Override
            public void onUnmute(ContactPersonInfo item) {
                memberListView.closeOpenedItems();
                if (item == null) return;
                updateMute(item, false);
            }

            @Override
            public void onAppointManager(ContactPersonInfo item) {
                memberListView.closeOpenedItems();
                if (item == null) return;
                showAddAdminDialog(item);
            }
        });
        // Adds the header and footer before setAdapter, which older ListView versions require. It
        // also queues the first loadMembers on executor ahead of the sync task, and when the sync
        // finishes it queues another load.
        refreshHeaderAndFooter();
        syncGroupInBackground();
        memberListView.setAdapter(memberAdapter);
        memberListView.setPullRefreshEnable(false);
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header and footer rows are added without data, so their positions give null.
                // Only rows whose member type is 0 open a profile.
                ContactPersonInfo contactInfo = (ContactPersonInfo) parent.getItemAtPosition(position);
                if (contactInfo == null) return;
                if (contactInfo.getMemberType() != 0) return;
                openUserInfo(contactInfo.getUid());
            }
        });
        // Colour 0 is fully transparent, so the loading overlay shows over the list without hiding
        // it.
        loadingView.setBackgroundColor(0);
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title bar scrolls back to the header at position 0.
                memberListView.smoothScrollToPosition(0);
            }
        });
    }

    @Override
    public void onDestroy() {
        // shutdownNow interrupts a running member load and drops queued ones. The UI-side
        // callbacks of those tasks check ImageLoader2.isDestroyed before touching views.
        attentionManager.release();
        executor.shutdownNow();
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
        // memberAdapter is still null when onCreate finished early because the group could not be
        // loaded.
        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        memberListView = (SwipeListView) findViewById(R.id.lvGroupUser);
        titleView = (TextView) findViewById(R.id.tvTitle);
        rightButton = (Button) findViewById(R.id.btnRight);
        loadingView = findViewById(R.id.viewLoading);
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The add icon is set here but the button stays hidden; its click listener is attached in
        // refreshHeaderAndFooter and leads to onAddClick.
        rightButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_group_add), null, null, null);
        rightButton.setVisibility(View.GONE);
        titleBar = findViewById(R.id.viewTitleBar);
    }

    /**
     * Creates the header and footer only on the first call and reuses them after that, so calls
     * after adding members do not stack extra views. Every call recomputes isOwner, pushes the
     * current group into both views and queues a member reload.
     */
    public void refreshHeaderAndFooter() {
        if (group == null) {
            return;
        }
        isOwner = group.getOwner().equals(AccountManager.getInstance().getAccount().getUid());
        if (groupHeader == null) {
            groupHeader = new ConversationGroupHeader(this);
            memberListView.addHeaderView(groupHeader);
        }
        if (groupFooter == null) {
            groupFooter = new ConversationInfoFooter(this);
            memberListView.addFooterView(groupFooter);
            groupFooter.memberMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMoreMembers();
                }
            });
        }

        groupHeader.setGroupInfoHeaderListener(this);
        groupHeader.setGroupData(group);
        groupFooter.setGroupInfoFooterListener(this);
        groupFooter.setGroupData(group);
        loadMembers(false);
        rightButton.setOnClickListener(this);
    }

    /**
     * Fetches the group from the server and syncs it on executor, then queues loadMembers from the
     * callback. A HyphenateException is only logged and the task still returns normally, so the
     * reload runs in that case too.
     */
    public void syncGroupInBackground() {
        TaskExecutor.getInstance().create(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                try {
                    ChatManager.fetchGroupFromServer(imGroupId, true);
                    ChatManager.syncGroup(imGroupId);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, executor).enqueue(new TaskCallback<Void>() {
            @Override
            public void onComplete(Void aVoid) {
                loadMembers(false);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Widens the visible page by PAGE_SIZE and rebuilds displayMembers from what allMembers
     * already holds; no new lookup is made.
     */
    public void loadMoreMembers() {
        visibleCount += PAGE_SIZE;
        refreshMemberList();
    }

    /**
     * Refills displayMembers from allMembers according to visibleCount and flips the footer
     * between the more view and the loading footer. It is called from the UI thread by loadMembers
     * callbacks and by loadMoreMembers.
     */
    private void refreshMemberList() {
        displayMembers.clear();
        // The bound is admins plus members plus one. With 2 admins and 10 members it is 13: at
        // visibleCount 5 rows 0 to 4 show with the more view, and after one tap visibleCount is 25
        // and every row shows with the loading footer instead.
        if (visibleCount >= group.getAdminList().size() + group.getMembers().size() + 1) {
            displayMembers.addAll(allMembers);
            groupFooter.memberMoreView.setVisibility(View.GONE);
            groupFooter.loadFooterView.setVisibility(View.VISIBLE);
        }else{
            groupFooter.memberMoreView.setVisibility(View.VISIBLE);
            groupFooter.loadFooterView.setVisibility(View.GONE);
            // allMembers can still be shorter than visibleCount while loadMembers is posting
            // partial results, so the slice is bounded by its size.
            if (visibleCount < allMembers.size()) {
                displayMembers.addAll(allMembers.subList(0, visibleCount));
            } else {
                displayMembers.addAll(allMembers);
            }
        }
        onMembersChanged(displayMembers);
        // 每页的数据不能铺满包含FooterView在内的一屏，手动触发加载数据
        if (group.getAdminList().size() + group.getMembers().size() < 5) {
            // The 50 ms delay gives the list time to lay out the new rows before their positions
            // and tops are read below.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 如果可见项目第一项不是第一个，说明listView可滚动
                    if (memberListView.getFirstVisiblePosition() > 0) {
                        return;
                    }
                    // Child 0 is the header view once the list has been laid out. Before that
                    // there is no child to measure, so nothing is loaded.
                    if (memberListView.getChildAt(0) == null || memberListView.getChildAt(0).getTop() > 0) {
                        return;
                    }
                    memberListView.loadMore();
                    // Hides the loading footer when every item fits on screen at once or when
                    // nothing has been laid out.
                    if (memberListView.getChildCount() >= memberListView.getCount() || memberListView.getChildCount()== 0) {
                        groupFooter.loadFooterView.setVisibility(View.GONE);
                    }
                }
            }, 50);
        }

        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Placeholder carrying only the uid, for a member with no stored contact. An empty uid gives
     * null, and loadMembers adds that null to its list as it is.
     */
    private ContactPersonInfo createPersonInfo(String uid) {
        if (TextUtils.isEmpty(uid)) return null;
        ContactPersonInfo person = new ContactPersonInfo();
        person.setUid(uid);
        return person;
    }

    // 检查结果未被使用
    private void validate(String value) {
        if (Validator.isValid(value)) {
        }
    }

    /**
     * Sends the group JSON from buildChatInfoJson and the course info along with the uid. Whatever
     * that screen returns, REQUEST_USER_INFO reloads the members.
     */
    public void openUserInfo(String uid) {
        Intent intent = new Intent(this, UserInfoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("extroInfo", buildChatInfoJson());
        intent.putExtra(Codes.EXTRA_FROM2, Codes.CODE_54);
        intent.putExtra("clazzData", courseInfo);
        startActivityForResult(intent, REQUEST_USER_INFO);
    }

    /**
     * Builds the id list as admins then members, with the owner moved to the front: owner o,
     * admins [a] and members [b, o] give [a, b, o], then [a, b], then [o, a, b]. Each id is
     * resolved on executor and gets a mute flag and a manager level: 5 for the owner, 1 for an
     * admin and 0 otherwise. Ids with no stored contact, or every id when renewInfo is true, are
     * collected for observePersons.
     */
    public void loadMembers(boolean renewInfo) {
        if (group == null) {
            return;
        }
        final List<String> memberIds = new ArrayList<>(group.getAdminList());
        memberIds.addAll(group.getMembers());
        if (group != null) {
            String imGroupOwner = group.getOwner();
            memberIds.remove(imGroupOwner);
            memberIds.add(0, imGroupOwner);
        }
        groupHeader.memberLayout.setVisibility(View.VISIBLE);
        // The count in the label is the size of the id list, set before any contact is resolved.
        groupHeader.memberLabelView.setText(getString(R.string.pcenter_contents_member) + "(" + memberIds.size() + "人)");
        // Filled on the executor thread and read in onComplete only after the background work has
        // returned.
        final List<String> missingPersons = new ArrayList<>();
        TaskExecutor.getInstance().create(new BackgroundTask<ArrayList<ContactPersonInfo>>() {
            @Override
            public ArrayList<ContactPersonInfo> doInBackground() {
                if (group == null || memberIds == null) return null;
                final ArrayList<ContactPersonInfo> persons = new ArrayList<>();
                // With the owner alone or no ids, delete mode is switched off. This happens on the
                // background thread.
                if (memberIds.size() <= 1) {
                    deleteMode = false;
                }
                final String imGroupOwner = group.getOwner();
                int count = 0;
                for (String id : memberIds) {
                    ContactPersonInfo person = null;
                    // A lookup that throws is logged and treated like a missing contact, so the
                    // member still gets a placeholder row and is queued for observePersons.
                    try {
                        person = personDao.resolveByUid(id);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    if (person != null) {
                        if (ChatManager.isMuted(group, id)) {
                            person.setMute(1);
                        }else{
                            person.setMute(0);
                        }
                        if (id.equals(imGroupOwner)) {
                            person.setManager(5);
                        } else if (ChatManager.isAdmin(group, id)) {
                            person.setManager(1);
                        }else{
                            person.setManager(0);
                        }
                        persons.add(person);
                        if (renewInfo) {
                            missingPersons.add(id);
                        }
                    } else {
                        persons.add(createPersonInfo(id));
                        missingPersons.add(id);
                    }
                    count++;
                    // Posts a snapshot every fifth id so long lists fill in while resolving
                    // continues. With 12 ids, copies of 5 and 10 are posted and the full 12 arrive
                    // through onComplete.
                    if (count % 5 == 0) {
                        final ArrayList<ContactPersonInfo> copies = new ArrayList<ContactPersonInfo>(persons);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ImageLoader2.isDestroyed(ConversationGroupDetailActivity.this)) {
                                    return;
                                }

                                // A snapshot replaces allMembers only when it is larger, so a
                                // smaller older copy never overwrites a longer list. It redraws
                                // only while the list still fits within the visible page.
                                if (!copies.isEmpty() && allMembers.size() < copies.size()) {
                                    allMembers.clear();
                                    allMembers.addAll(copies);
                                    if (allMembers.size() <= visibleCount) {
                                        refreshMemberList();
                                    }
                                }
                            }
                        });
                    }
                }
                return persons;
            }
        }, executor).enqueue(new TaskCallback<ArrayList<ContactPersonInfo>>() {
            @Override
            public void onComplete(ArrayList<ContactPersonInfo> persons) {
                if (ImageLoader2.isDestroyed(ConversationGroupDetailActivity.this)) {
                    return;
                }
                // The final result always replaces allMembers; a null result leaves it empty.
                allMembers.clear();
                if (persons != null) {
                    allMembers.addAll(persons);
                }
                // Watches the contacts that were missing or due for renewal; when they arrive, the
                // observer runs loadMembers again.
                if (!missingPersons.isEmpty()) {
                    observePersons(missingPersons);
                }
                refreshMemberList();
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_NAME) {
            // This branch is keyed on returned data rather than the result code, and it also needs
            // the header to exist before it re-reads the cached group.
            if (data != null) {
                if (groupHeader != null) {
                    group = ChatManager.getGroup(imGroupId);
                    groupHeader.setGroupData(group);
                    setResult(1, null);
                }
            }
        } else if (requestCode == REQUEST_ADD_MEMBER) {
            if (resultCode == RESULT_OK) {
                group = ChatManager.getGroup(imGroupId);
                refreshHeaderAndFooter();
                setResult(1, null);
            }
        } else if (requestCode == REQUEST_CHAT_SETTING){
            if (resultCode == RESULT_OK) {
                setResult(1, null);
            }
        } else if (requestCode == REQUEST_VALIDATE_FRIEND) {
            if (resultCode == RESULT_OK) {
                memberAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_ADD_FRIEND) {
            // The add-friend screen opened from the header redraws the rows whatever result it
            // returns.
            memberAdapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_USER_INFO) {
            loadMembers(false);
        } else if (requestCode == REQUEST_GROUP_MANAGE) {
            // isOwner is recomputed from the re-read group before the header, footer and members
            // are refreshed.
            if (resultCode == RESULT_OK) {
                group = ChatManager.getGroup(imGroupId);
                isOwner = group.getOwner().equals(AccountManager.getInstance().getAccount().getUid());
                groupHeader.setGroupData(group);
                groupFooter.setGroupData(group);
                loadMembers(false);
                setResult(1);
            }
        } else if (requestCode == REQUEST_CREATE_GROUP) {
            // Hides the one-key button and refreshes the cached group without a callback, so
            // nothing else on screen changes afterwards.
            if (resultCode == RESULT_OK) {
                if (groupHeader != null) {
                    groupHeader.hideOneKeyGroup();
                }
                TaskExecutor.getInstance().create(new BackgroundTask<Void>() {
                    @Override
                    public Void doInBackground() {
                        try {
                            EMGroup mGroup = ChatManager.fetchGroup(imGroupId);
                            ChatManager.saveGroupInfo(mGroup);
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }).execute();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves delete mode first and reloads the rows; only a second press closes the
        // screen.
        if (deleteMode) {
            deleteMode = false;
            loadMembers(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == rightButton) {
            onAddClick();
        }
    }

    /**
     * Stores allMembers in SelectedAttentionCache before opening the picker. A RESULT_OK from the
     * picker comes back as REQUEST_ADD_MEMBER and re-reads the group.
     */
    @Override
    public void onAddClick() {
        if (group != null) {
            Intent intent = new Intent(ConversationGroupDetailActivity.this, AddMemberFragment.class);
            Bundle args = new Bundle();
            args.putBoolean("classChat", isClassChat);
            args.putBoolean("showDeptList", true);
            args.putBoolean("showSearchHeader", true);
            args.putInt(Codes.EXTRA_FROM3, Codes.CODE_20);
            args.putInt("newTeamDept", 2);
            args.putString("from", "addGroupMember");
            args.putBoolean("onlyChoicePerson", true);
            args.putInt("chatSign", 2);
            args.putString("imGroupId", group.getGroupId());
            SelectedAttentionCache.save(allMembers);
            intent.putExtras(args);
            startFragmentForResult(intent, REQUEST_ADD_MEMBER);
        }
    }

    private void onMembersChanged(ArrayList<ContactPersonInfo> list) {
    }

    @Override
    public void onAddMemberClick() {
        onAddClick();
    }

    /**
     * Only the owner can toggle delete mode; each toggle reloads the members so the rows pick up
     * the new state.
     */
    @Override
    public void onEditClick() {
        if (!isOwner) return;
        deleteMode = !deleteMode;
        loadMembers(false);
    }

    /**
     * Uses REQUEST_ADD_MEMBER, so a RESULT_OK from search re-reads the group just as adding
     * members does.
     */
    @Override
    public void onSearchClick() {
        Intent intent = new Intent(this, SearchImGroupMemberActivity.class);
        intent.putExtra("imGroupId", imGroupId);
        startActivityForResult(intent, REQUEST_ADD_MEMBER);
    }

    /**
     * The confirm button calls removeMember, which shows the loading overlay and reports failure
     * with a toast.
     */
    private void showRemoveMemberDialog(final ContactPersonInfo item) {
        final CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessageRes(R.string.something_delete_resource);
        dialog.setCancelButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmButton(getString(R.string.comment_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeMember(item);
            }
        });
        dialog.show();
    }

    /**
     * Detaches the previous observers first, so only one contact subscription is live at a time.
     * Each non-empty emission triggers loadMembers, which can end in a new subscription for
     * whatever ids are still missing.
     */
    private void observePersons(List<String> uids) {
        if (personsLiveData != null) {
            personsLiveData.removeObservers(ConversationGroupDetailActivity.this);
        }
        personsLiveData = ContactRepository.getInstance(ConversationGroupDetailActivity.this).loadByUids(uids);
        personsLiveData.observe(ConversationGroupDetailActivity.this, new Observer<List<ContactPersonInfo>>() {
            @Override
            public void onChanged(@Nullable List<ContactPersonInfo> persons) {
                if (persons != null && !persons.isEmpty()) {
                    loadMembers(false);
                }
            }
        });
    }

    /**
     * Confirming calls updateAdminRole with true, which also lifts a mute on the member.
     */
    private void showAddAdminDialog(final ContactPersonInfo item) {
        final CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessageText(getString(R.string.message_chat_group_add_admin, item.getShowName()));
        dialog.setCancelButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateAdminRole(item, true);
            }
        });
        dialog.show();
    }

    /**
     * Only the owner or an admin can open the name editor; for anyone else a tap does nothing.
     */
    @Override
    public void onGroupNameClick(EMGroup group) {
        if (isOwner || ChatManager.isAdmin(group, AccountManager.getInstance().getAccount().getUid())) {
            Intent intent = new Intent(this, GroupNameEditActivity.class);
            intent.putExtra("imGroupId", group.getGroupId());
            intent.putExtra("imGroupName", group.getGroupName());
            startActivityForResult(intent, REQUEST_EDIT_NAME);
        }
    }

    @Override
    public void onAddFriend(String uid) {
        // The header's add-friend path uses REQUEST_ADD_FRIEND and always passes false as the last
        // argument.
        ValidateFriendActivity.startByFriendId(this, REQUEST_ADD_FRIEND, uid, false);
    }

    /**
     * The last argument is the negation of add: adding passes false and cancelling passes true.
     * Results come back as REQUEST_VALIDATE_FRIEND.
     */
    private void startValidateFriend(String puid, boolean add) {
        ValidateFriendActivity.startByFriendId(this, REQUEST_VALIDATE_FRIEND, puid, !add);
    }

    /**
     * isManager picks both the message and the button label, and it is passed on to
     * quitOrDismissGroup as its isOwner flag. The dialog is registered with PopupManager after it
     * is shown.
     */
    @Override
    public void onQuitOrDismiss(final EMGroup group, final boolean isManager) {
        String message = getString(R.string.exit_chat_message);
        final CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessageText(isManager ? getString(R.string.dismiss_chat_message) : message)
            .setCancelButton(getString(R.string.comment_cancle), null);
        dialog.setConfirmButton(getString(isManager ? R.string.grouplist_Dismiss : R.string.grouplist_Quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                quitOrDismissGroup(group, isManager);
            }
        });
        dialog.show();
        PopupManager.getInstance().register(dialog);
    }

    /**
     * Collects each person's puid once, in first-seen order: puids [a, b, a] give [a, b], which
     * UserFlowerUtils then joins. A null or empty list returns an empty string. The persons are
     * copied and read while holding the flowers lock.
     */
    private String joinFlowerPuids(List<ContactPersonInfo> persons) {
        if (persons == null || persons.isEmpty()) return "";
        List<String> puids = new ArrayList<>();
        synchronized (flowers) {
            ArrayList<ContactPersonInfo> members = new ArrayList<>();
            members.addAll(persons);
            for (ContactPersonInfo info : members) {
                for (UserFlower flower : flowers) {
                    if (TextUtils.equals(flower.getPuid(), info.getPuid())) {
                        break;
                    }
                }
                if (!puids.contains(info.getPuid())) {
                    puids.add(info.getPuid());
                }
            }
            return UserFlowerUtils.joinStrings(puids);
        }
    }

    /**
     * Asks the server to dissolve the group and observes the reply with observeForever, so the
     * observer stays registered after this screen is gone.
     */
    private void dissolveGroupOnServer(EMGroup group) {
        final String imId = group.getGroupId();
        ApiClients.forLiveData("https://portal.example/", true).create(ChatApi.class).dissolveGroup(group.getGroupId()).observeForever(new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> resource) {
                // observeForever is not tied to the lifecycle, so the callback checks isFinishing
                // itself before touching the screen.
                if (resource.isSuccess()) {
                    String reason = "操作失败";
                    TData<String> data = resource.data;
                    if (data != null) {
                        // Only result 1 counts as success. The folder, conversation, event and
                        // attachment cleanup runs even after the screen is destroyed, while
                        // setResult and finish run only while it is alive.
                        if (data.getResult() == 1) {
                            ConversationFolderManager.getInstance(AppContext.getContext()).removeGroupFromFolder(imId, null);
                            EMClient.getInstance().chatManager().deleteConversation(imId, true);
                            EventBus.getDefault().post(new IndexedTag(1, imId));
                            AttachmentSyncManager.getInstance(AppContext.getContext()).clearAllAttachments(imId, null);
                            if (!ImageLoader2.isDestroyed(ConversationGroupDetailActivity.this)) {
                                setResult(RESULT_GROUP_REMOVED);
                                finish();
                            }
                            return;
                        } else if (!TextUtils.isEmpty(data.getErrorMsg())) {
                            reason = data.getErrorMsg();
                        }
                    }
                    if (!isFinishing()) {
                        ToastUtils2.showText(AppContext.getContext(), reason);
                    }
                }
            }
        });
    }

    /**
     * Removes one member through the portal API rather than the chat SDK. On success the group is
     * refetched from the server and saved before the UI reloads.
     */
    private void removeMember(final ContactPersonInfo member) {
        loadingView.setBackgroundColor(0);
        loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().create(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    // A muted member is unmuted first, before the removal request is made.
                    if (member.getMute() == 1) {
                        List<String> users = new ArrayList<>();
                        users.add(member.getUid());
                        EMClient.getInstance().groupManager().unMuteGroupMembers(imGroupId, users);
                    }
                    List<String> puids = new ArrayList<String>();
                    ContactPersonInfo contact = personDao.resolveByUid(member.getUid());
                    // Without a stored contact or puid no request is sent and the task returns
                    // false, which shows the failure toast.
                    if (contact != null && !TextUtils.isEmpty(contact.getPuid())) {
                        puids.add(contact.getPuid());
                        retrofit2.Response<TData<String>> response = null;
                        if (isClassChat) {
                            // puids.toString() sends the list in bracketed form, such as [p1] for
                            // a single puid.
                            response = ApiClients.forCall("https://portal.example/").create(ChatApi.class).removeGroupMembersFor104(imGroupId, puids.toString()).execute();
                        } else {
                            response = ApiClients.forCall("https://portal.example/").create(ChatApi.class).removeGroupMembers(imGroupId, puids.toString()).execute();
                        }
                        // A missing response, an empty body or any result other than 1 falls
                        // through to false.
                        if (response != null && response.body() != null && response.body().getResult() == 1) {
                            group = ChatManager.fetchGroupFromServer(imGroupId, true);
                            ChatManager.saveGroupInfo(group);
                            return true;
                        }
                    }
                } catch (HyphenateException | IOException e) {
                    e.printStackTrace();
                }
                return false;
            }
        }).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                loadingView.setVisibility(View.GONE);
                if (result) {
                    // Drops the matching row and breaks at once, since going on iterating after
                    // remove would throw ConcurrentModificationException. loadMembers then
                    // rebuilds the list from the saved group.
                    for (ContactPersonInfo item : allMembers) {
                        if (member.getUid().equals(item.getUid())) {
                            allMembers.remove(item);
                            break;
                        }
                    }
                    loadMembers(false);
                    setResult(1, null);
                } else {
                    ToastUtils2.showText(ConversationGroupDetailActivity.this, "操作失败！");
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showText(ConversationGroupDetailActivity.this, "操作失败！");
            }
        });
    }

    /**
     * Returns JSON with chatId, chatName and, when the owner is stored, groupOwner and
     * groupOwnerPuid. A default group name is replaced by a fixed placeholder. Any exception stops
     * the filling early and returns the fields put so far.
     */
    private String buildChatInfoJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("chatId", group.getGroupId());
            jsonObject.put("chatName", ChatManager.isDefaultGroupName(group) ? "未命名" : group.getGroupName());
            ContactPersonInfo owner = personDao.resolveByUid(group.getOwner());
            if (owner != null) {
                jsonObject.put("groupOwner", owner.getShowName());
                jsonObject.put("groupOwnerPuid", owner.getPuid());
            }
        } catch (Exception e) {

        }
        return jsonObject.toString();
    }

    /**
     * Confirming hands the group to dissolveGroupOnServer; cancelling just closes the dialog.
     */
    @Override
    public void onDismissGroup(final EMGroup group) {
        final CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessageRes(R.string.dismiss_chat_message)
                .setCancelButton(getString(R.string.comment_cancle), null)
                .setConfirmButton(R.string.grouplist_Dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dissolveGroupOnServer(group);
                    }
                });
        dialog.show();
    }

    /**
     * A RESULT_OK from the manage screen re-reads the group and recomputes ownership in
     * onActivityResult.
     */
    @Override
    public void onGroupManageClick() {
        Intent intent = new Intent(this, GroupManageFragment.class);
        intent.putExtra("imGroupId", imGroupId);
        startFragmentForResult(intent, REQUEST_GROUP_MANAGE);
    }

    /**
     * The report carries the current account's uid and puid, the group id and the same JSON built
     * for profiles.
     */
    @Override
    public void onReportClick() {
        Intent intent = new Intent(this, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type", "groupChat");
        bundle.putString("sourceIdstr", group.getGroupId());
        bundle.putString("sourceContent", buildChatInfoJson());
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    /**
     * A RESULT_OK from creation hides the one-key button and refreshes the cached group in the
     * background.
     */
    @Override
    public void onOneKeyGroupClick() {
        Intent intent = new Intent(this, CreateNewGroupActivity.class);
        intent.putExtra("folderid","0");
        intent.putExtra("oneKeyCircle",true);
        intent.putExtra("groupChatId", group.getGroupId());
        startActivityForResult(intent, REQUEST_CREATE_GROUP);
    }

    /**
     * Passes the course info that came in with this screen's intent; it may be null.
     */
    @Override
    public void onAssociateCourseClick() {
        Intent intent = new Intent(this, CourseAssociateActivity.class);
        intent.putExtra("fromType", 1);
        intent.putExtra("courseInfo", courseInfo);
        startActivity(intent);
    }


    /**
     * The isOwner parameter shadows the field and receives the isManager flag from
     * onQuitOrDismiss.
     */
    private void quitOrDismissGroup(final EMGroup group, final boolean isOwner) {
        loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().create(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    // The owner destroys the group through the SDK. Anyone else leaves by asking
                    // the portal API to remove their own puid, using the class-chat endpoint when
                    // isClassChat is set.
                    if (isOwner) {
                        EMClient.getInstance().groupManager().destroyGroup(group.getGroupId());
                        return true;
                    } else {
                        List<String> puids = new ArrayList<String>();
                        puids.add(AccountManager.getInstance().getAccount().getPuid());
                        retrofit2.Response<TData<String>> response = null;
                        if (isClassChat) {
                            response = ApiClients.forCall("https://portal.example/").create(ChatApi.class).removeGroupMembersFor104(imGroupId, puids.toString()).execute();
                        } else {
                            response = ApiClients.forCall("https://portal.example/").create(ChatApi.class).removeGroupMembers(imGroupId, puids.toString()).execute();
                        }
                        if (response != null && response.body() != null && response.body().getResult() == 1) {
                            return true;
                        }
                    }
                } catch (HyphenateException | IOException e) {
                    e.printStackTrace();
                }
                return false;
            }
        }).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                loadingView.setVisibility(View.GONE);
                // On success the group is removed from folders, an IndexedTag event is posted and
                // its attachments are cleared before the screen finishes with
                // RESULT_GROUP_REMOVED.
                if (result) {
                    ConversationFolderManager.getInstance(ConversationGroupDetailActivity.this).removeGroupFromFolder(group.getGroupId(), null);
                    EventBus.getDefault().post(new IndexedTag(1, group.getGroupId()));
                    setResult(RESULT_GROUP_REMOVED);
                    AttachmentSyncManager.getInstance(ConversationGroupDetailActivity.this).clearAllAttachments(group.getGroupId(), null);

                    finish();
                } else {
                    ToastUtils2.showText(ConversationGroupDetailActivity.this, "操作失败！");
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showText(ConversationGroupDetailActivity.this, "操作失败！");
            }
        });
    }

    /**
     * Removes by uid straight through the SDK without a confirmation dialog. It then refetches and
     * saves the group and reloads members, but unlike the swipe actions it sets no result.
     */
    @Override
    public void onRemoveClick(final String uid, final int position, final int itemViewType) {
        loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().create(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    EMClient.getInstance().groupManager().removeUserFromGroup(imGroupId, uid);
                    group = ChatManager.fetchGroup(imGroupId);
                    ChatManager.saveGroupInfo(group);
                    return true;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                return false;
            }
        }).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                loadingView.setVisibility(View.GONE);
                if (result) {
                    loadMembers(false);
                } else {
                    ToastUtils2.showText(ConversationGroupDetailActivity.this, "操作失败！");
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showText(ConversationGroupDetailActivity.this, "操作失败！");
            }
        });
    }

    /**
     * Appoints or dismisses an admin through the SDK. Appointing also lifts a mute, then the group
     * is refetched and saved before the reload. A HyphenateException at any step returns false and
     * shows the failure toast.
     */
    private void updateAdminRole(final ContactPersonInfo item, final boolean asAdmin) {
        loadingView.setBackgroundColor(0);
        loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().create(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    if (asAdmin) {
                        EMClient.getInstance().groupManager().addGroupAdmin(imGroupId, item.getUid());
                        if (item.getMute() == 1) {
                            List<String> users = new ArrayList<>();
                            users.add(item.getUid());
                            EMClient.getInstance().groupManager().unMuteGroupMembers(imGroupId, users);
                        }
                    } else {
                        EMClient.getInstance().groupManager().removeGroupAdmin(imGroupId, item.getUid());
                    }
                    group = ChatManager.fetchGroup(imGroupId);
                    ChatManager.saveGroupInfo(group);
                    return true;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                return false;
            }
        }).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                loadingView.setVisibility(View.GONE);
                if (result) {
                    loadMembers(false);
                    setResult(1, null);
                } else {
                    ToastUtils2.showText(ConversationGroupDetailActivity.this, "操作失败！");
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showText(ConversationGroupDetailActivity.this, "操作失败！");
            }
        });
    }

    /**
     * Mutes or unmutes one member, then refetches and saves the group so loadMembers reads the new
     * mute state.
     */
    private void updateMute(final ContactPersonInfo item, final boolean mute) {
        loadingView.setBackgroundColor(0);
        loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().create(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    List<String> users = new ArrayList<>();
                    users.add(item.getUid());
                    if (mute) {
                        // 12 * 30 * 24 * 3600 is 31,104,000 and still fits an int. Multiplying by
                        // 1000L then widens it to long, giving 31,104,000,000 ms, which is 360
                        // days.
                        EMClient.getInstance().groupManager().muteGroupMembers(imGroupId, users, 12 * 30 * 24 * 3600 * 1000L);
                    } else {
                        EMClient.getInstance().groupManager().unMuteGroupMembers(imGroupId, users);
                    }
                    group = ChatManager.fetchGroup(imGroupId);
                    ChatManager.saveGroupInfo(group);
                    return true;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                return false;
            }
        }).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                loadingView.setVisibility(View.GONE);
                if (result) {
                    loadMembers(false);
                    setResult(1, null);
                } else {
                    ToastUtils2.showText(ConversationGroupDetailActivity.this, "操作失败！");
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showText(ConversationGroupDetailActivity.this, "操作失败！");
            }
        });
    }
}
