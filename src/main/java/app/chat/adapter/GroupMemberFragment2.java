/*
 * Shows the members of one chat group in a swipeable list and lets the current user act on them.
 * onAttach reads the group id, mode and source from the fragment arguments. onCreateView builds
 * the views, loads the group through ChatManager, decides which actions the user may take, and
 * fills allMembers from the local contact cache. refreshMembers copies allMembers into the
 * displayed members list, sorts it and redraws. Most actions (removing, muting, changing admins,
 * keyword search, returning from person selection) first change allMembers and then call
 * refreshMembers, and remote group changes run on background tasks that re-fetch and save the
 * group afterwards.
 */
package app.chat.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.SearchImGroupMemberActivity;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.SelPersonActivity;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.widget.SwipeListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import app.contacts.dao.ContactPersonInfoDao;
import contact.repository.AttentionManager;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.iclass.sync.member.CourseMemberListener;
import app.base2.Codes;
import app.base2.ThreadPools;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.search.ui.SearchFragment;
import app.video.upload.ChatManager;
import app.video.upload.ConversationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Relies on SearchFragment for the keyword field, the attached flag and closeSearchInput, and
 * handles clicks for the title buttons and the search bar itself.
 */
public class GroupMemberFragment2 extends SearchFragment
        implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult; onActivityResult switches on REQUEST_SEARCH,
     * REQUEST_SELECT_PERSON and REQUEST_VALIDATE_FRIEND.
     */
    public static final int REQUEST_SEARCH = 0xAB01;
    public static final int REQUEST_SELECT_PERSON = 0xAB02;
    public static final int REQUEST_SEARCH_MEMBER = 0xAFFC;

    public static final int REQUEST_VALIDATE_FRIEND = 0xFF07;

    /**
     * Set in onAttach and used as the context for intents, dialogs and toasts, and as the host
     * whose result is set and which is finished.
     */
    private Activity activity;
    private View titleBar;
    private TextView titleView;
    private Button leftButton, rightButton;
    private SwipeListView memberListView;
    private TextView noDataView;
    private GroupMemberAdapter memberAdapter;

    private String groupId;
    private ChatCourseInfo chatCourseInfo;
    private EMGroup group;
    /**
     * The list object handed to the adapter; refreshMembers clears and refills it in place, so any
     * change meant to survive a refresh must be made in allMembers.
     */
    private ArrayList<ContactPersonInfo> members = new ArrayList<>();
    /**
     * Source list for the display: filled from the contact cache by uid, edited by the member
     * actions, and replaced by keyword search results.
     */
    private ArrayList<ContactPersonInfo> allMembers = new ArrayList<>();
    private View loadingView;
    private ContactPersonInfoDao contactCache;
    /**
     * Replaced with an empty list in onAttach and passed to the adapter; refreshMembers calls
     * onMembersLoaded only while this is null or empty.
     */
    private List<UserFlower> flowers = null;
    private AttentionManager chatHelper;
    /**
     * Stored before the friend validation screen opens; onActivityResult refreshes on its result
     * only when this is set.
     */
    private ContactPersonInfo selectedPerson;
    /**
     * Read from EXTRA_FROM: CODE_41 makes a row tap pick a new owner, and CODE_12 uses the
     * course-member adapter, grants no management rights and keeps the add button hidden.
     */
    private int memberMode;
    /**
     * Read from EXTRA_FROM2; when it equals CODE_54 no management rights are granted.
     */
    private int sourceType;
    private LoaderManager loaderManager;
    private CourseMemberListener memberLoader;

    /**
     * Passed to the keyword search and owner transfer tasks; the remove, mute and admin tasks use
     * the execute form that takes no executor.
     */
    private static Executor EXECUTOR = ThreadPools.getExecutor();

    /**
     * Forwards this fragment's own arguments so the search screen sees the same group id and mode;
     * its result comes back as REQUEST_SEARCH, which onActivityResult ignores.
     */
    private void openMemberSearch() {
        Intent intent = new Intent(activity, SearchImGroupMemberActivity.class);
        intent.putExtras(getArguments());
        startActivityForResult(intent, REQUEST_SEARCH);
    }

    private void setupGroupMembers() {
        //异常处理
        group = ChatManager.getGroup(groupId);
        // Without a group nothing below can run, so the host is closed and the method returns
        // before any field that needs the group is touched.
        if (group == null) {
            ToastUtils2.showText(activity, "获取群聊详情失败!");
            activity.finish();
            return;
        }

        // In CODE_41 mode the title asks for a new owner to be chosen.
        if (memberMode == Codes.CODE_41) {
            titleView.setText(R.string.message_chatinfo_select_new);
        } else {
            titleView.setText("群聊成员");
        }
        leftButton.setVisibility(View.VISIBLE);

        // Rights start off and are granted only for owners and admins. Example: an admin who is
        // not the owner, outside CODE_12 mode and not from CODE_54, gets the mute switch and
        // member deletion but not admin appointment.
        GroupAuth groupAuth = new GroupAuth();
        String myUid = AccountManager.getInstance().getAccount().getUid();
        // Both conditions must hold, so CODE_12 mode or a CODE_54 source leaves every right off.
        if (memberMode != Codes.CODE_12 && sourceType != Codes.CODE_54) {
            if (group.getOwner().equals(myUid) || ChatManager.isAdmin(group, myUid)) {
                groupAuth.setShowSignbanSet(1);
                groupAuth.setDelMem(1);
                //任命管理员权限（群主）
                if (group.getOwner().equals(myUid)) {
                    if (!ConversationManager.isManagerDisabled(group)) {
                        groupAuth.setAddManager(1);
                    }
                }
            }
        }

        // Outside CODE_12 mode the add-member button is shown; CODE_12 uses the constructor that
        // takes the course loader and course info, with flowers set afterwards.
        if (memberMode != Codes.CODE_12) {
            memberAdapter = new GroupMemberAdapter(activity, members, groupAuth, flowers);
            rightButton.setVisibility(View.VISIBLE);
        } else {
            memberAdapter = new GroupMemberAdapter(activity, members, groupAuth,
                    memberLoader, chatCourseInfo);
            memberAdapter.setFlowers(flowers);
        }

        // The AttentionManager built in onAttach serves as the adapter's callback and is released
        // in onDestroy.
        memberAdapter.setCallback(chatHelper);
        // Taps are read back through parent.getItemAtPosition, and a null item is ignored.
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactPersonInfo item = (ContactPersonInfo) parent.getItemAtPosition(position);
                if (item == null) {
                    return;
                }
                //非用户不可操作
                int memberType = item.getMemberType();
                // Only entries with memberType 0 react; every other type returns without any
                // action.
                if (memberType != 0) {
                    return;
                }

                // Closes the search input before the user info screen or the owner dialog appears.
                closeSearchInput();
                if (memberMode == Codes.CODE_41) {
                    openTransferOwnerDialog(item);
                } else {
                    openUserInfo(item.getUid());
                }
            }
        });
        // Each admin action closes the open swipe menu before checking the item; the friend
        // actions skip both steps.
        memberAdapter.setMemberListener(new GroupMemberAdapter.MemberActionListener() {
            public void onDeleteMember(ContactPersonInfo item) {
                //关闭侧滑菜单
                memberListView.closeSwipeMenu();
                if (item == null) {
                    return;
                }

                openRemoveMemberDialog(item);
            }

            public void onAddFriend(ContactPersonInfo item) {
                //加好友
                selectedPerson = item;
                // selectedPerson is kept so onActivityResult can tell that a friend request was
                // under way.
                openValidateFriend(item.getUid(), true);
            }

            public void onCancelFriend(ContactPersonInfo item) {
                //解除好友
                selectedPerson = item;
                // The same friend screen is used for removing a friend; openValidateFriend inverts
                // the flag it passes on.
                openValidateFriend(item.getUid(), false);

            }

            public void onMute(ContactPersonInfo item) {
                //关闭侧滑菜单
                memberListView.closeSwipeMenu();
                if (item == null) {
                    return;
                }

                setMemberMute(item, true);
            }

            public void onDismissManager(ContactPersonInfo item) {
                memberListView.closeSwipeMenu();
                if (item == null) {
                    return;
                }

                setAdminRole(item, false);
            }

            public void onUnmute(ContactPersonInfo item) {
                //关闭侧滑菜单
                memberListView.closeSwipeMenu();
                if (item == null) {
                    return;
                }

                setMemberMute(item, false);
            }

            public void onAppointManager(ContactPersonInfo item) {
                //关闭侧滑菜单
                memberListView.closeSwipeMenu();
                if (item == null) {
                    return;
                }

                openAddAdminDialog(item);
            }
        });
        // The adapter is attached only after its listeners are set, so the first rows already have
        // handlers.
        memberListView.setAdapter(memberAdapter);
        // The footer shows the end-of-list text; refreshMembers later hides it when the list is
        // empty or re-shows it without text.
        memberListView.showFooter(true,
                activity.getResources().getString(R.string.list_end));
        // The uid list is ordered admins, then members, then the owner inserted at index 0.
        // Example: admins [a], members [b, c] and owner o give [o, a, b, c].
        if (group != null) {
            List<String> memberIds = new ArrayList<>(group.getAdminList());
            memberIds.addAll(group.getMembers());
            // When both admin and member lists are empty the method returns before the owner is
            // added, so allMembers stays empty.
            if (memberIds.isEmpty()) {
                return;
            } else {
                memberIds.add(0, group.getOwner());
                // Only uids the contact cache knows can produce rows.
                allMembers.addAll(contactCache.listByUidList(memberIds));
                // The reload flag is not read in refreshMembers, so false and true behave the
                // same.
                refreshMembers(false);
            }
        }
    }

    /**
     * Rebuilds the displayed list from allMembers, sorts it, redraws, and toggles the footer and
     * the empty-state tip.
     */
    private void refreshMembers(boolean reload) {
        // Members are cleared even when group is null, which leaves an empty list.
        members.clear();
        if (group != null) {
            members.addAll(allMembers);

            if (flowers == null || flowers.isEmpty()) {
                onMembersLoaded(members);
            }
        }

        //排序
        sortMembers(members);
        // The adapter is notified after sorting so rows appear in sorted order.
        memberAdapter.notifyDataSetChanged();
        // An empty list hides the footer and shows the no-result tip.
        if (members.isEmpty()) {
            memberListView.hideFooter();
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
            // The footer comes back 50 ms later with null text, after the list has taken the new
            // data.
            memberListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    memberListView.showFooter(true, null);
                }
            }, 50);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_SEARCH needs no work here; the other two codes rebuild or refresh the list.
        switch (requestCode) {
            case REQUEST_SEARCH:
                break;
            // Runs for any resultCode: the group is fetched again and allMembers rebuilt as owner,
            // admins, members, and the host gets RESULT_OK so the caller knows the group may have
            // changed.
            case REQUEST_SELECT_PERSON:
                group = ChatManager.getGroup(groupId);
                if (group != null) {
                    List<String> memberIds = new ArrayList<>(group.getAdminList());
                    memberIds.addAll(group.getMembers());
                    memberIds.add(0, group.getOwner());
                    allMembers.clear();
                    allMembers.addAll(contactCache.listByUidList(memberIds));
                }
                activity.setResult(Activity.RESULT_OK);
                refreshMembers(true);
                break;
            // Only an OK result with a remembered person redraws; allMembers is not reloaded here.
            case REQUEST_VALIDATE_FRIEND:
                if (resultCode == Activity.RESULT_OK && selectedPerson != null) {
                    refreshMembers(false);
                }
                break;
        }
    }

    /**
     * Helpers are created before the arguments are checked, so they exist even when a missing
     * bundle finishes the host.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        chatHelper = new AttentionManager(activity);
        loaderManager = getLoaderManager();
        contactCache = ContactPersonInfoDao.getInstance(activity);
        memberLoader = new CourseMemberListener(this.activity, loaderManager);
        flowers = new ArrayList<>();
        Bundle bundle = getArguments();
        // With no arguments the host is finished and groupId stays null.
        if (bundle == null) {
            getActivity().finish();
            return;
        }
        // These keys must be in the bundle given to newInstance.
        groupId = bundle.getString("imGroupId");
        memberMode = bundle.getInt(Codes.EXTRA_FROM);
        sourceType = bundle.getInt(Codes.EXTRA_FROM2);
        chatCourseInfo = bundle.getParcelable("courseInfo");
    }

    /**
     * Dispatches the three clickable views registered in initView.
     */
    @Override
    public void onClick(View v) {
        // Runs onBackPressed and then finishes the host activity.
        if (v == leftButton) {
            onBackPressed();
            activity.finish();
        } else if (v.getId() == com.fanzhou.R.id.searchBar) {
            // The search bar is not held in a field, so it is matched by its view id.
            openMemberSearch();
        } else if (v == rightButton) {
            // Opens person selection in CODE_4 mode for this group with an empty selection; the
            // reply arrives as REQUEST_SELECT_PERSON.
            int selectMode = Codes.CODE_4;
            Intent intent = new Intent(activity, SelPersonActivity.class);
            intent.putExtra(Codes.EXTRA_FROM, selectMode);
            intent.putExtra("imGroupId", groupId);
            intent.putExtra("selectedItems", new SelPersonInfo());
            startActivityForResult(intent, REQUEST_SELECT_PERSON);
        }
    }

    /**
     * initView must run first because setupGroupMembers uses the title, buttons and list view, and
     * setupGroupMembers creates the adapter that refreshMembers notifies.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_im_group_member, container, false);
        initView(view);
        setupGroupMembers();
        refreshMembers(true);
        return view;
    }

    /**
     * Releases the helper created in onAttach before the fragment is torn down.
     */
    @Override
    public void onDestroy() {
        chatHelper.release();
        super.onDestroy();
    }

    /**
     * Filters the group's members by keyword on a background task and shows the matches.
     */
    @Override
    public void setKeyword(String keyword) {
        super.setKeyword(this.keyword);
        this.keyword = keyword;
        // The loading view is shown only when there is nothing on screen yet.
        if (allMembers.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        final String newKeyword = keyword;
        // The keyword is captured as newKeyword so both the task and the callback can check
        // whether a newer keyword has replaced it.
        TaskExecutor.getInstance().execute(new BackgroundTask<List<ContactPersonInfo>>() {
            @Override
            public List<ContactPersonInfo> doInBackground() {

                // A keyword that is no longer current makes the task return null, and onComplete
                // ignores null.
                if (StringUtils3.isEqual(newKeyword, GroupMemberFragment2.this.keyword)) {
                    List<ContactPersonInfo> results = new ArrayList<>();
                    List<ContactPersonInfo> contacts = ContactPersonInfoDao.getInstance(getContext()).searchAllByKeyword(newKeyword);
                    if (contacts != null && !contacts.isEmpty()) {
                        // Matches are limited to uids in the member, admin and owner lists of the
                        // group.
                        List<String> memberNames = group.getMembers();
                        memberNames.addAll(group.getAdminList());
                        memberNames.add(group.getOwner());

                        String owner = group.getOwner();
                        for (ContactPersonInfo contact : contacts) {
                            String uid = contact.getUid();
                            // Each matched uid is removed from the name list, so a second cached
                            // contact with the same uid is not added. Example: contacts [x1, x2]
                            // both with uid u, and u listed once, give only x1.
                            int index = memberNames.indexOf(uid);
                            if (index > -1) {
                                if (ChatManager.isMuted(group, uid)) {
                                    contact.setMute(1);
                                } else {
                                    contact.setMute(0);
                                }

                                // Manager level is 5 for the owner, 1 for an admin and 0
                                // otherwise; sortMembers puts level 5 near the top.
                                if (uid.equals(owner)) {
                                    contact.setManager(5);
                                } else if (ChatManager.isAdmin(group, uid)) {
                                    contact.setManager(1);
                                } else {
                                    contact.setManager(0);
                                }

                                results.add(contact);
                                memberNames.remove(index);
                            }
                        }
                    }
                    return results;
                }
                return null;
            }
        }, EXECUTOR).setCallback(new TaskCallback<List<ContactPersonInfo>>() {
            @Override
            public void onComplete(List<ContactPersonInfo> result) {
                // Stops before touching views when ImageLoader2 reports the context destroyed.
                if (ImageLoader2.isDestroyed(GroupMemberFragment2.this.getContext())) {
                    return;
                }
                // Applies results only when the keyword is still current.
                if (result != null && StringUtils3.isEqual(newKeyword, GroupMemberFragment2.this.keyword)) {
                    loadingView.setVisibility(View.GONE);
                    // allMembers becomes just the matches, so later actions and refreshes work on
                    // the filtered list.
                    allMembers.clear();
                    allMembers.addAll(result);
                    refreshMembers(false);
                }
            }

            @Override
            public void onError(Throwable reason) {
                // A failed search only hides the loading view and leaves the current list.
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Looks up the views, sets the initial visibility, and wires the click and data listeners.
     */
    private void initView(View root) {
        titleBar = root.findViewById(R.id.viewTitleBar);
        titleView = (TextView) root.findViewById(R.id.tvTitle);
        leftButton = (Button) root.findViewById(R.id.btnLeft);
        rightButton = (Button) root.findViewById(R.id.btnRight);
        // The add icon is set here, but the button stays hidden until setupGroupMembers shows it.
        rightButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(com.fanzhou.R.drawable.icon_group_add), null, null, null);
        rightButton.setVisibility(View.GONE);

        memberListView = (SwipeListView) root.findViewById(R.id.lvGroupMember);
        memberListView.setFooterDividersEnabled(false);
        memberListView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        // The footer stays hidden until refreshMembers decides on it.
        memberListView.hideFooter();

        //搜索栏
        SearchBar searchBar = (SearchBar) LayoutInflater.from(activity)
                .inflate(R.layout.search_bar_normal, null);
        searchBar.setSearchText(com.fanzhou.R.string.elnoren_finding);
        loadingView = root.findViewById(R.id.viewLoading);
        noDataView = (TextView) root.findViewById(R.id.noDataTip);
        noDataView.setText(com.fanzhou.R.string.common_no_search_result);

        // When attached is set the title bar is hidden and the search bar is not added as a list
        // header.
        if (attached) {
            titleBar.setVisibility(View.GONE);
        } else {
            memberListView.addHeaderView(searchBar);
        }

        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        searchBar.setOnClickListener(this);

        // Course member data changes only redraw the rows; the member lists are left as they are.
        memberLoader.setLoadListener(new CourseMemberListener.MemberLoadListener() {
            @Override
            public void onDataChanged() {
                // The null check is needed because initView runs before setupGroupMembers creates
                // the adapter.
                if (memberAdapter != null) {
                    memberAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void onMembersLoaded(List<ContactPersonInfo> members) {
    }

    /**
     * Opens the user info screen for a member.
     */
    public void openUserInfo(String uid) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra("uid", uid);
        // Reads the separate "clazzData" argument; when it is present the screen is opened as a
        // CODE_54 source with that data.
        ChatCourseInfo clazzData = (ChatCourseInfo) getArguments().getParcelable("clazzData");
        if (clazzData != null) {
            intent.putExtra(Codes.EXTRA_FROM2, Codes.CODE_54);
            intent.putExtra("clazzData", clazzData);
        }
        activity.startActivity(intent);
    }

    /**
     * Asks for confirmation before removeMember runs.
     */
    private void openRemoveMemberDialog(ContactPersonInfo item) {
        CustomerDialog dialog = new CustomerDialog(activity);
        String itemName;
        itemName = item.getName();
        // The name falls back to the nick when the name is empty.
        if (StringUtils3.isEmpty(itemName)) {
            itemName = item.getNick();
        }
        String itemTip = getString(R.string.message_chat_delete_member_tag1)
                + itemName
                + getString(R.string.message_chat_delete_member_tag2);
        dialog.setMessageText(itemTip);
        // Cancel only dismisses, and confirm starts the removal.
        dialog.setCancelButton(getString(R.string.comment_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface v, int which) {
                        dialog.dismiss();
                    }
                });

        dialog.setConfirmButton(getString(R.string.comment_done),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface v, int which) {
                        //删除成员
                        removeMember(item);
                    }
                });

        dialog.show();
    }

    /**
     * Shows a deleting tip over the list while the removal runs.
     */
    private void removeMember(final ContactPersonInfo item) {
        TextView tipView = (TextView) loadingView.findViewById(R.id.tvLoading);
        tipView.setText(R.string.group_member_del);
        loadingView.setVisibility(View.VISIBLE);

        // The task returns false on a HyphenateException, and the callback turns that into a
        // failure toast.
        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    // A muted member is unmuted before being removed from the group.
                    if (item.getMute() == 1) {
                        List<String> members = new ArrayList<>();
                        members.add(item.getUid());
                        EMClient.getInstance().groupManager().unMuteGroupMembers(groupId, members);
                    }

                    EMClient.getInstance().groupManager().removeUserFromGroup(groupId, item.getUid());
                    // The group is fetched again and saved so the local copy matches the server.
                    group = ChatManager.fetchGroup(groupId);
                    ChatManager.saveGroupInfo(group);
                    return true;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }).setCallback(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                loadingView.setVisibility(View.GONE);
                if (result) {
                    if (allMembers != null && !allMembers.isEmpty()) {
                        // Breaking right after the remove avoids continuing a for-each over a list
                        // that was just changed.
                        for (ContactPersonInfo member : allMembers) {
                            if (item.getUid().equals(member.getUid())) {
                                allMembers.remove(member);
                                break;
                            }
                        }
                    }
                    refreshMembers(false);
                    // RESULT_OK tells the caller that membership changed.
                    activity.setResult(Activity.RESULT_OK);
                } else {
                    ToastUtils2.showText(activity, "操作失败！");
                }
            }

            @Override
            public void onError(Throwable reason) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showText(activity, "操作失败！");
            }
        });
    }

    /**
     * Mutes or unmutes one member remotely and then mirrors the flag locally.
     */
    private void setMemberMute(final ContactPersonInfo item, final boolean mute) {
        loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    List<String> members = new ArrayList<>();
                    members.add(item.getUid());
                    if (mute) {
                        // 31104000000L is passed as the mute duration argument.
                        EMClient.getInstance().groupManager().muteGroupMembers(groupId, members, 31104000000L);
                    } else {
                        EMClient.getInstance().groupManager().unMuteGroupMembers(groupId, members);
                    }
                    // The refreshed group is saved so later ChatManager.isMuted checks read the
                    // new state.
                    group = ChatManager.fetchGroup(groupId);
                    ChatManager.saveGroupInfo(group);
                    return true;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }).setCallback(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                loadingView.setVisibility(View.GONE);
                if (result) {
                    if (allMembers != null && !allMembers.isEmpty()) {
                        for (ContactPersonInfo member : allMembers) {
                            if (item.getUid().equals(member.getUid())) {
                                // Only the local flag of the first matching uid is updated, with
                                // no reload from the cache.
                                member.setMute(mute ? 1 : 0);
                                break;
                            }
                        }
                    }
                    refreshMembers(false);
                    activity.setResult(Activity.RESULT_OK);
                } else {
                    ToastUtils2.showText(activity, "操作失败！");
                }
            }

            @Override
            public void onError(Throwable reason) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showText(activity, "操作失败！");
            }
        });
    }

    /**
     * Appoints (action true) or dismisses (action false) an admin.
     */
    private void setAdminRole(final ContactPersonInfo item, final boolean action) {
        loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    if (action) {
                        EMClient.getInstance().groupManager().addGroupAdmin(groupId, item.getUid());
                        //从禁言列表移除
                        if (item.getMute() == 1) {
                            // A new admin who was muted is unmuted in the same task.
                            List<String> members = new ArrayList<String>();
                            members.add(item.getUid());
                            EMClient.getInstance().groupManager().unMuteGroupMembers(groupId, members);
                        }
                    } else {
                        EMClient.getInstance().groupManager().removeGroupAdmin(groupId, item.getUid());
                    }
                    group = ChatManager.fetchGroup(groupId);
                    ChatManager.saveGroupInfo(group);
                    return true;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }).setCallback(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                loadingView.setVisibility(View.GONE);
                if (result) {
                    if (allMembers != null && !allMembers.isEmpty()) {
                        for (ContactPersonInfo member : allMembers) {
                            if (item.getUid().equals(member.getUid())) {
                                // After success both cases set the mute flag to 0 and the manager
                                // level to 1 or 0.
                                member.setManager(action ? 1 : 0);
                                member.setMute(0);
                                break;
                            }
                        }
                    }
                    refreshMembers(false);
                    activity.setResult(Activity.RESULT_OK);
                } else {
                    ToastUtils2.showText(activity, "操作失败！");
                }
            }

            @Override
            public void onError(Throwable reason) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showText(activity, "操作失败！");
            }
        });
    }

    /**
     * The confirmation text is built from getShowName through a format string, and only confirm
     * calls setAdminRole.
     */
    private void openAddAdminDialog(final ContactPersonInfo item) {
        final CustomerDialog dialog = new CustomerDialog(activity);
        String itemName;

        // Unlike the remove and transfer dialogs, there is no fallback to the nick.
        itemName = item.getShowName();
        String itemTip = getString(R.string.message_chat_group_add_admin, itemName);
        dialog.setMessageText(itemTip);
        dialog.setCancelButton(getString(R.string.comment_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface v, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.setConfirmButton(getString(com.fanzhou.R.string.comment_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface v, int which) {
                        setAdminRole(item, true);
                    }
                });
        dialog.show();
    }

    /**
     * Confirms the chosen member as the new owner before transferOwner runs.
     */
    private void openTransferOwnerDialog(final ContactPersonInfo item) {
        CustomerDialog dialog = new CustomerDialog(activity);
        String itemName = item.getName();
        if (StringUtils3.isEmpty(itemName)) {
            itemName = item.getNick();
        }
        String itemTip = getString(R.string.message_chatinfo_select_new_tag1)
                + itemName
                + getString(R.string.message_chatinfo_select_new_tag2);
        dialog.setMessageText(itemTip);

        // Inside these listeners the dialog parameter hides the local dialog, so dismiss acts on
        // the interface passed in.
        dialog.setCancelButton(getString(R.string.comment_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        dialog.setConfirmButton(getString(R.string.comment_done),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //更换群主
                        transferOwner(item);
                    }
                });
        dialog.show();
    }

    /**
     * An exception from changeOwner is logged and passed on to onError, which shows a failure tip.
     * Once the owner is changed, onComplete sets RESULT_OK and closes the host.
     */
    private void transferOwner(final ContactPersonInfo item) {
        // Runs on EXECUTOR, unlike the mute, admin and remove tasks.
        TaskExecutor.getInstance().execute(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                // changed separates a failed changeOwner, which is rethrown as a RuntimeException,
                // from a later fetchGroup failure, which is swallowed so onComplete still runs.
                boolean changed = false;
                try {
                    EMClient.getInstance().groupManager().changeOwner(groupId, item.getUid());
                    changed = true;
                    // The fetched group is not saved here.
                    ChatManager.fetchGroup(groupId);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    if (!changed) {
                        throw new RuntimeException(e);
                    }
                }
                return null;
            }
        }, EXECUTOR).setCallback(new TaskCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                // No result is set and nothing is finished once the context is reported destroyed.
                if (ImageLoader2.isDestroyed(getContext())) {
                    return;
                }
                // The host closes because the current user is no longer the owner of this group.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

            @Override
            public void onError(Throwable reason) {
                if (ImageLoader2.isDestroyed(getContext())) {
                    return;
                }
                ToastUtils2.showText(activity, "操作失败！");
            }
        });
    }

    /**
     * Arguments are read in onAttach ("imGroupId", EXTRA_FROM, EXTRA_FROM2, "courseInfo") and in
     * openUserInfo ("clazzData").
     */
    public static GroupMemberFragment2 newInstance(Bundle args) {
        GroupMemberFragment2 fragment = new GroupMemberFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Orders members in place, and a null list is left untouched.
     */
    private void sortMembers(ArrayList<ContactPersonInfo> members) {
        if (members == null) {
            return;
        }

        // Rows with memberType 4 come first, then manager level 5, then higher memberType first.
        // Example: A(type 0), B(type 4), C(type 0, level 5), D(type 2) sort as B, C, D, A.
        Collections.sort(members, new Comparator<ContactPersonInfo>() {
            @Override
            public int compare(ContactPersonInfo item1, ContactPersonInfo item2) {
                //类型为4的排在最前，其次是群主，再按类型倒序
                if (item1.getMemberType() == 4) {
                    // Each branch checks item1 before item2, so two rows of type 4 compare as -1
                    // in both directions.
                    return -1;
                } else if (item2.getMemberType() == 4) {
                    return 1;
                } else if (item1.getManager() == 5) {
                    return -1;
                } else if (item2.getManager() == 5) {
                    return 1;
                } else if (item1.getMemberType() != item2.getMemberType()) {
                    // Collections.sort is stable, so rows that compare equal keep the owner,
                    // admins, members order built earlier.
                    return item2.getMemberType() - item1.getMemberType();
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * The flag is inverted because startByFriendId takes the opposite sense; the result returns
     * under REQUEST_VALIDATE_FRIEND.
     */
    private void openValidateFriend(String newUid, boolean add) {
        //add:true添加好友;false解除好友
        ValidateFriendActivity.startByFriendId(activity,
                REQUEST_VALIDATE_FRIEND, newUid, !add);
    }
}
