/*
 * Shows a group's managers and lets the user add or remove them, using two loaders on one
 * LoaderManager. onAttach reads the group from the groupInfo argument, and onCreateView binds
 * views, builds the adapter and loads the manager list. Adding goes through GroupMemberActivity
 * and onActivityResult, removal through the adapter's remove action. Both set currentMember and
 * call changeAdmin, whose AdminChangeCallback updates the list from currentMember when the server
 * answers. The left button returns RESULT_OK to the host activity if any change succeeded,
 * otherwise RESULT_CANCELED.
 */
package topic.body;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.ui.GroupMemberActivity;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataListLoader;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.widget.SwipeListView;

import app.api.ApiUrls2;
import app.base.BaseFragment;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

public class GroupAdminFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code for the member picker, whose result carries the chosen member under addMember.
     */
    public static final int REQUEST_ADD_MEMBER = 0x0000bfff;
    /**
     * Action codes sent to the server through setManagerUrl and kept by AdminChangeCallback to
     * decide how the list changes.
     */
    public static final int ACTION_REMOVE = 0;
    public static final int ACTION_ADD = 1;
    /**
     * Separate loader ids let a list reload and an admin change run without replacing each other.
     */
    public static final int MEMBER_LIST_LOADER_ID = 45055;
    public static final int SET_ADMIN_LOADER_ID = 45054;

    public Activity activity;
    public LoaderManager loaderManager;
    public Group group;
    /**
     * Member being added or removed; AdminChangeCallback reads it when the answer arrives and
     * resets it to null after success.
     */
    public GroupMember currentMember;

    public List<GroupMember> members;
    public List<GroupMember> addedMembers;
    public List<GroupMember> removedMembers;
    /**
     * Set once any admin change succeeds; decides the result code on leaving.
     */
    public boolean adminChanged = false;
    public GroupMemberAdapter adapter;

    public TextView titleView;
    public Button leftButton;
    public Button rightButton;
    public SwipeListView memberListView;
    public View loadingView;

    public static GroupAdminFragment newInstance(Bundle args) {
        GroupAdminFragment fragment = new GroupAdminFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked member becomes currentMember before the request. It is also appended to
        // addedMembers at once, before the server confirms.
        if (requestCode == REQUEST_ADD_MEMBER && resultCode == Activity.RESULT_OK && data != null) {
            currentMember = data.getParcelableExtra("addMember");
            changeAdmin(currentMember.getUid(), ACTION_ADD);
            addedMembers.add(currentMember);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // group and loaderManager are set only when groupInfo is present, and setupList and
        // loadMembers in onCreateView both need them.
        if (getArguments() == null) {
            return;
        }
        group = getArguments().getParcelable("groupInfo");
        if (group == null) {
            return;
        }
        loaderManager = getLoaderManager();
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            if (adminChanged) {
                activity.setResult(Activity.RESULT_OK);
            } else {
                activity.setResult(Activity.RESULT_CANCELED);
            }
            activity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_set_group_admin, null);
        // Views must exist before setupList sets the adapter on memberListView, and the adapter
        // must exist before loadMembers fills members.
        initView(rootView);
        setupList();
        loadMembers();
        return rootView;
    }

    private void setupList() {
        addedMembers = new ArrayList<GroupMember>();
        removedMembers = new ArrayList<GroupMember>();
        members = new ArrayList<GroupMember>();
        // The adapter shares the members list, so the callbacks change members in place and then
        // call notifyDataSetChanged.
        adapter = new GroupMemberAdapter(activity, members);
        adapter.setOnMemberActionListener(new GroupMemberAdapter.OnMemberActionListener() {
            @Override
            public void onAddMember() {
                Intent intent = new Intent(activity, GroupMemberActivity.class);
                Bundle args = new Bundle();
                args.putParcelable("groupInfo", group);
                intent.putExtra("args", args);
                startActivityForResult(intent, REQUEST_ADD_MEMBER);
            }

            @Override
            public void onRemoveMember(int position) {
                currentMember = members.get(position);
                changeAdmin(currentMember.getUid(), ACTION_REMOVE);
            }
        });
        // Creator mode in the adapter is on only when the group's creator id equals the current
        // account uid.
        boolean isCreator = group.getCreaterId().equals(AccountManager.getInstance().getAccount().getUid());
        adapter.setCreator(isCreator);
        memberListView.setAdapter(adapter);
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An id of -1, which ListView reports for rows outside the adapter's data, is
                // ignored; any other id is used as an index into members.
                if (id == -1) return;
                openUserInfo(members.get((int) id).getUid());
            }
        });
    }

    private void initView(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        leftButton = (Button) rootView.findViewById(R.id.btnLeft);
        rightButton = (Button) rootView.findViewById(R.id.btnRight);
        memberListView = (SwipeListView) rootView.findViewById(R.id.lvAdmin);
        memberListView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        loadingView = rootView.findViewById(R.id.vLoading);
        titleView.setText("管理员");
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        memberListView.setLoadMoreEnabled(false);
        leftButton.setOnClickListener(this);
    }

    public void loadMembers() {
        // Destroy-then-init makes each call send a new request instead of reusing the last
        // loader's result.
        loaderManager.destroyLoader(MEMBER_LIST_LOADER_ID);
        ((TextView) loadingView.findViewById(R.id.tvLoading)).setText(R.string.loading_data_please_wait);
        loadingView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        args.putString("url", ApiUrls2.getManagers(group.getId(), AccountManager.getInstance().getAccount().getUid(), 1, 40));
        loaderManager.initLoader(MEMBER_LIST_LOADER_ID, args, new MemberListCallback());
    }

    public void changeAdmin(String memberId, int action) {
        loaderManager.destroyLoader(SET_ADMIN_LOADER_ID);
        // ACTION_ADD shows the add text; any other action shows the remove text.
        if (action == ACTION_ADD) {
            ((TextView) loadingView.findViewById(R.id.tvLoading)).setText(R.string.set_admin_add);
        } else {
            ((TextView) loadingView.findViewById(R.id.tvLoading)).setText(R.string.set_admin_del);
        }
        loadingView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        // action is passed through unchanged, so the URL carries 1 to add and 0 to remove.
        args.putString("url", ApiUrls2.setManagerUrl(group.getId(), AccountManager.getInstance().getAccount().getUid(), memberId, action));
        loaderManager.initLoader(SET_ADMIN_LOADER_ID, args, new AdminChangeCallback(action));
    }

    /**
     * Records a member in addedMembers or removedMembers only if it is not already there. The flag
     * carries over from the first loop, so a removal is recorded only when the member is in
     * neither list.
     */
    private void updateSelection(int action, GroupMember member) {
        boolean isExists = false;
        for (int i = 0; i < addedMembers.size(); i++) {
            if (addedMembers.get(i).getUid() == member.getUid()) {
                isExists = true;
                break;
            }
        }
        if (action == ACTION_ADD && !isExists) {
            addedMembers.add(member);
        }

        for (int i = 0; i < removedMembers.size(); i++) {
            if (removedMembers.get(i).getUid() == member.getUid()) {
                isExists = true;
                break;
            }
        }
        if (action == ACTION_REMOVE && !isExists) {
            removedMembers.add(member);
        }
    }

    public void openUserInfo(String userId) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra("uid", userId);
        activity.startActivity(intent);
    }

    /**
     * Handles the server answer for one add or remove; the action is fixed when the callback is
     * created.
     */
    public class AdminChangeCallback implements LoaderManager.LoaderCallbacks<TData<GroupMember>> {
        public int actionType;

        public AdminChangeCallback(int action) {
            actionType = action;
        }

        @Override
        public Loader<TData<GroupMember>> onCreateLoader(int id, Bundle args) {
            if (id == SET_ADMIN_LOADER_ID) {
                return new DepDataLoader<GroupMember>(activity, args, GroupMember.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<GroupMember>> loader, TData<GroupMember> result) {
            loaderManager.destroyLoader(SET_ADMIN_LOADER_ID);
            loadingView.setVisibility(View.GONE);
            if (result.getResult() == 1) {
                // On add, a new member with currentMember's uid, name and picture and manager set
                // to 1 is inserted at the top, so the list shows it without reloading.
                if (actionType == ACTION_ADD) {
                    GroupMember data = new GroupMember();
                    data.setUid(currentMember.getUid());
                    data.setName(currentMember.getName());
                    data.setPic(currentMember.getPic());
                    data.setManager(1);
                    members.add(0, data);
                } else {
                    // On remove, currentMember is the object taken from members in onRemoveMember,
                    // so it is removed directly, and opened rows are closed.
                    members.remove(currentMember);
                    memberListView.closeOpenedItems();
                }
                adapter.notifyDataSetChanged();
                currentMember = null;
                ToastUtils2.show(activity, result.getMsg());
                adminChanged = true;
            } else {
                // On failure currentMember stays set and adminChanged is left unchanged.
                String msg = result.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "小组信息获取失败";
                }
                ToastUtils2.show(activity, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<GroupMember>> loader) {

        }

    }

    public class MemberListCallback implements LoaderManager.LoaderCallbacks<TDataList<GroupMember>> {

        @Override
        public Loader<TDataList<GroupMember>> onCreateLoader(int id, Bundle args) {
            if (id == MEMBER_LIST_LOADER_ID) {
                return new DataListLoader<GroupMember>(
                        activity,
                        args,
                        GroupMember.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<GroupMember>> loader, TDataList<GroupMember> result) {
            loaderManager.destroyLoader(MEMBER_LIST_LOADER_ID);
            loadingView.setVisibility(View.GONE);
            // A successful answer with a null or empty list leaves the current members as they are
            // rather than clearing them.
            if (result.getResult() == 1) {
                if (result.getData() != null
                        && result.getData().getList() != null
                        && !result.getData().getList().isEmpty()) {
                    members.clear();
                    members.addAll(result.getData().getList());
                    adapter.notifyDataSetChanged();
                }
            } else {
                String msg = result.getErrorMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "小组信息获取失败";
                }
                ToastUtils2.show(activity, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TDataList<GroupMember>> loader) {

        }
    }
}
