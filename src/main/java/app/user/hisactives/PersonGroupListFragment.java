/*
 * Shows the groups managed by the account passed in the fragment arguments, paging them through
 * UserAboutViewModel.loadManagedGroups into the shared groups list. It fills the base class's
 * hooks: initAdapter wraps a GroupAdapter over that list and loadMore fetches the current page.
 * onGroupJoined and onGroupRemoved patch the list after the base class's join and quit flows
 * succeed. renderResult appends each page and advances page from the server's page numbers. It
 * then either leaves loading on, shows the end marker, or shows an empty tip.
 */
package app.user.hisactives;

import android.arch.lifecycle.Observer;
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

import app.network.Resource2;
import app.group.select.GroupNavigator;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import exception.message.ExceptionMessages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PersonGroupListFragment extends BaseGroupListFragment {

    public Account account;

    /**
     * page is the next page to request, starting at 1; pageCount comes from the last response.
     */
    public int page = 1;
    public int pageCount = 0;

    public List<Group> groups = new ArrayList<>();

    @Override
    public void initAdapter() {
        // GroupAdapter and this fragment share the same groups list, so adding or removing entries
        // and then notifying adapter redraws the rows.
        GroupAdapter adapter = new GroupAdapter(activity, groups);
        adapter.setListener(groupActionListener);
        this.adapter = new LoadMoreAdapter(adapter);
    }

    /**
     * As a field initializer this is set before initAdapter reads it during onCreateView.
     */
    public GroupAdapter.GroupActionListener groupActionListener = new GroupAdapter.GroupActionListener() {

        @Override
        public void onGroupClick(Group group) {
            // Repeat taps that CommonUtils.isFastClick(1000) flags are ignored.
            if (CommonUtils.isFastClick(1000)) {
                return;
            }

            // 无需验证的小组 或者 已经加入的小组
            if (group.getStatus_join() == 1 || group.getIsCheck() != 1) {
                GroupNavigator.openTopicListForGroup(getActivity(), group);
                return;
            }

            // 验证的小组
            showApplyDialog(group);
        }

        @Override
        public void onGroupCancel(Group group) {
            // Cancel goes to the base quitGroup and apply to the base joinGroup, which choose the
            // request or the dialog.
            quitGroup(group);
        }

        @Override
        public void onGroupApply(Group group) {
            joinGroup(group);
        }
    };

    @Override
    public void onGroupJoined(Group group) {
        // contains uses equals; when no entry is equal, the first entry with the same id is marked
        // joined, otherwise the flag is set on the passed object itself.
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
                    // break follows the removal at once, so the for-each iterator never advances
                    // after the change and no ConcurrentModificationException occurs.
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super is not called, so the base reload is skipped and the first page loads only when
        // arguments exist; account must be set here because loadMore dereferences it.
        Bundle args = getArguments();
        if (args != null) {
            account = args.getParcelable("userInfo");

            String title = args.getString("title");
            titleView.setText(title);

            reloadFirstPage();
        }
    }

    @Override
    public void loadMore() {
        viewModel.loadManagedGroups(account.getPuid(), page).observe(PersonGroupListFragment.this, new Observer<Resource2<ResponseResult<ListData<Group>>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult<ListData<Group>>> resource) {
                if (resource.isLoading()) {
                    // Only the first page gets a white overlay; later pages load without it.
                    if (page == 1) {
                        loadingView.setBackgroundColor(Color.WHITE);
                        loadingView.setVisibility(View.VISIBLE);
                    }
                } else if (resource.isSuccess()) {
                    renderResult(resource.data);
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);
                    listFooter.loadComplete();

                    String error = ExceptionMessages.getErrorMessage(resource.error);
                    if (StringUtils3.isEmpty(error)) {
                        error = "小组数据加载失败了";
                    }
                    ToastUtils2.showToast(activity, error);
                }
            }
        });
    }

    private void renderResult(ResponseResult<ListData<Group>> result) {
        loadingView.setVisibility(View.GONE);
        // Result 1 is success; otherwise the footer is released and the server's error, or a
        // default text, is toasted.
        if (result.getResult() == 1) {
            ListData<Group> data = result.getData();
            if (data != null) {
                List<Group> list = data.getList();
                if (list != null && !list.isEmpty()) {
                    groups.addAll(list);
                    adapter.notifyDataSetChanged();
                }

                // Paging follows the server's numbers: page 1 of pageCount 3 leaves loading on and
                // moves page to 2, while page 3 of 3 stops with the end marker, or with the empty
                // tip if no group was ever added.
                page = data.getPage();
                pageCount = data.getPageCount();

                if (page >= pageCount) {
                    if (groups.isEmpty()) {
                        listFooter.setLoadEnable(false);
                        // The empty text differs when the listed account is the signed-in one.
                        if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), account.getPuid())) {
                            emptyTipView.setText(R.string.my_managed_group_no);
                        } else {
                            emptyTipView.setText(String.format(getString(R.string.ta_managed_group_no), getPronoun()));
                        }
                        emptyTipView.setVisibility(View.VISIBLE);
                    } else {
                        listFooter.showEnd(getString(R.string.list_end));
                    }
                } else {
                    listFooter.loadComplete();
                    page++;
                }
            }
        } else {
            listFooter.loadComplete();

            String error = result.getErrorMsg();
            if (StringUtils3.isEmpty(error)) {
                error = "小组数据加载失败了";
            }
            ToastUtils2.showToast(activity, error);
        }
    }

    private String getPronoun() {
        // Sex 0 and 1 pick gendered pronouns; any other value uses a neutral form, formatted into
        // the empty text.
        return account.getSex() == 0 ? "她" : (account.getSex() == 1 ? "他" : "ta");
    }

}
