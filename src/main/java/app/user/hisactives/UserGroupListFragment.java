/*
 * Lists the groups a given account has joined, a page at a time, inside a LoadMoreAdapter that
 * wraps a GroupAdapter built over the groups list. onViewCreated takes the account and title from
 * the arguments and calls reloadFirstPage. loadMore requests currentPage from the view model, and
 * handleGroupResponse appends the results, advances the page and sets the footer or the empty tip.
 * groupListener turns taps into opening a group, showing an apply dialog, joining or quitting;
 * onGroupJoined and onGroupRemoved then update the local list.
 */
package app.user.hisactives;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.loader.ListData;

import app.group.select.GroupNavigator;
import app.net.http2.StringUtils3;
import exception.message.ExceptionMessages;
import app.widget.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

public class UserGroupListFragment extends BaseGroupListFragment {
    public Account account;
    /**
     * Next page to request, counted from 1. handleGroupResponse replaces it with the server's page
     * number and then adds one while more pages remain.
     */
    public int currentPage = 1;
    public int totalPages = 0;
    public List<Group> groups = new ArrayList<>();
    public GroupAdapter.GroupActionListener groupListener = new GroupAdapter.GroupActionListener() {
        @Override
        public void onGroupClick(Group group) {
            // Taps within 1000 ms of the previous one are ignored.
            if (CommonUtils.isFastClick(1000L)) {
                return;
            }
            // A group not yet joined (status_join other than 1) that requires review gets the
            // apply dialog; every other group opens its topic list.
            if (group.getStatus_join() != 1 && group.getIsCheck() == 1) { //需要申请加入
                showApplyDialog(group);
            } else {
                GroupNavigator.openTopicListForGroup(getActivity(), group);
            }
        }

        @Override
        public void onGroupApply(Group group) {
            joinGroup(group);
        }

        @Override
        public void onGroupCancel(Group group) {
            quitGroup(group);
        }
    };

    private String setupList() {
        // Picks the pronoun for the empty tip from the account's sex: 0 gives 她 (she), 1 gives 他
        // (he), and anything else gives the neutral ta.
        return account.getSex() == 0 ? "她" : account.getSex() == 1 ? "他" : "ta";
    }

    @Override
    public void initAdapter() {
        GroupAdapter adapter = new GroupAdapter(activity, groups);
        adapter.setListener(groupListener);
        this.adapter = new LoadMoreAdapter(adapter);
    }

    @Override
    public void loadMore() {
        viewModel.loadGroupList(account.getPuid(), currentPage).observe(this, resource -> {
            if (resource.isLoading()) {
                // The white loading view is shown only for the first page; later pages rely on the
                // list footer.
                if (currentPage == 1) {
                    loadingView.setBackgroundColor(Color.WHITE);
                    loadingView.setVisibility(View.VISIBLE);
                }
            } else if (resource.isSuccess()) {
                handleGroupResponse(resource.data);
            } else if (resource.isError()) {
                loadingView.setVisibility(View.GONE);
                listFooter.finishLoading();
                String errorMessage = ExceptionMessages.getErrorMessage(resource.error);
                if (StringUtils3.isEmpty(errorMessage)) {
                    errorMessage = "小组数据加载失败了";
                }
                ToastUtils2.showToast(activity, errorMessage);
            }
        });
    }

    private void handleGroupResponse(ResponseResult<ListData<Group>> result) {
        loadingView.setVisibility(View.GONE);
        // A result of 1 means success. Any other value finishes the footer and shows the server's
        // message or a default.
        if (result.getResult() == 1) {
            ListData<Group> data = result.getData();
            if (data != null) {
                List<Group> tmpGroups = data.getList();
                if (tmpGroups != null && !tmpGroups.isEmpty()) {
                    groups.addAll(tmpGroups);
                    adapter.notifyDataSetChanged();
                }
                // Example: a reply for page 2 of 5 leaves currentPage at 3 after the increment
                // below, while page 5 of 5 ends paging.
                currentPage = data.getPage();
                totalPages = data.getPageCount();
                if (currentPage >= totalPages) {
                    if (groups.isEmpty()) {
                        listFooter.setLoadEnable(false);
                        // The empty tip differs when the listed account is the logged-in user.
                        if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(),account.getPuid())) {
                            emptyTipView.setText(R.string.my_added_group_no);
                        } else {
                            emptyTipView.setText(String.format(getString(R.string.ta_added_group_no), setupList()));
                        }
                        emptyTipView.setVisibility(View.VISIBLE);
                    } else {
                        listFooter.showEndText(getString(R.string.list_end));
                    }
                } else {
                    listFooter.finishLoading();
                    currentPage++;
                }
            }
        } else {
            listFooter.finishLoading();
            // show error
            String errorMessage = result.getErrorMsg();
            if (StringUtils3.isEmpty(errorMessage)) {
                errorMessage = "小组数据加载失败了";
            }
            ToastUtils2.showToast(activity, errorMessage);
        }
    }

    @Override
    public void onGroupJoined(Group group) {
        // contains relies on Group equality, so a different object for the same group is matched
        // by id instead, and the list's own entry is marked as joined.
        if (!groups.contains(group)) {
            for (Group g : groups) {
                if (group.getId().equals(g.getId())) {
                    g.setStatus_join(1);
                    break;
                }
            }
        } else {
            group.setStatus_join(1);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGroupRemoved(Group group) {
        if (!groups.contains(group)) {
            for (Group g : groups) {
                if (group.getId().equals(g.getId())) {
                    // The loop breaks right after removing, which keeps the for-each iterator from
                    // advancing over a modified list.
                    groups.remove(g);
                    break;
                }
            }
        } else {
            groups.remove(group);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Without arguments, no account is set and nothing is loaded.
        if (bundle != null) {
            account = bundle.getParcelable("userInfo");
            String title = bundle.getString("title");
            titleView.setText(title);
            reloadFirstPage();
        }
    }
}
