/*
 * Lists the groups the user has shielded. BaseDataListFragment loads them page by page from the
 * URL that buildUrl returns, and GroupAdapter shows them. A remove request from the adapter goes
 * to unshieldGroup, which starts a loader for the unshield URL. GroupDeleteCallback then hides the
 * loading view and either drops that group from the list and refreshes it, or shows an error
 * toast. Tapping a row opens that group's topic list, and the static accessors let the inner
 * callback reach the fragment's inherited fields.
 */
package app.note.detail2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.to.TData;

import app.api.ApiUrls2;
import app.base2.BaseDataListFragment;
import app.group.select.GroupNavigator;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.util.List;

public class ShieldedGroupFragment extends BaseDataListFragment<Group> implements
        GroupAdapter.GroupAdapterListener,
        AdapterView.OnItemClickListener {
    /**
     * The loader is destroyed before each request and after each result, so initLoader always
     * builds a fresh loader instead of handing back an old one.
     */
    public static final int LOADER_ID2 = 6;

    @Override
    public BaseAdapter createAdapter() {
        GroupAdapter adapter = new GroupAdapter(items, activity);
        adapter.setListener(this);
        return adapter;
    }

    @Override
    public Class<Group> getDataClass() {
        return Group.class;
    }

    @Override
    public String buildUrl(int pageNum, int pageSize) {
        // The page number and size pass straight through, while the last argument is always 100.
        return ApiUrls2.getShieldedGroupListUrl(activity, pageNum, pageSize, 100);
    }

    @Override
    public void onDataLoaded() {
        hideTitleBar();
    }

    /**
     * Hides the title bar, both after every load and on creation.
     */
    private void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    @Override
    public void onGroupRemoveRequested(Group entity) {
        // A null group is ignored, so no request is sent.
        if (entity == null) {
            return;
        }

        unshieldGroup(entity);
    }


    private void unshieldGroup(Group group) {
        try {
            loaderManager.destroyLoader(LOADER_ID2);
            // The loading view stays visible until the callback finishes or the catch block below
            // runs.
            loadingView.setVisibility(View.VISIBLE);

            // Ids that are not numeric throw here; the catch below hides the loading view again
            // and tells the user the request failed.
            int cid = Integer.parseInt(group.getId());
            String puid = AccountManager.getInstance().getAccount().getUid();

            // 解除小组屏蔽
            String url = ApiUrls2.showCircleActivityUrl(cid, puid, 1);

            Bundle args = new Bundle();
            args.putString("url", url);
            // The callback captures the group so the result handler knows which row to drop.
            loaderManager.initLoader(LOADER_ID2, args, new GroupDeleteCallback(group));
        } catch (Exception e) {
            e.printStackTrace();
            loadingView.setVisibility(View.GONE);
            ToastUtils2.showToast(activity, "抱歉，关闭动态中该内容失败~~(>_<)~~，请稍后再试");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        noDataTipView.setTipText("暂无被屏蔽小组");

        hideTitleBar();
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position > items.size()) {
            return;
        }
        Group group = (Group) listView.getItemAtPosition(position);

        // Opens the topic list using the tapped group's id, bbsid and name.
        GroupNavigator.openTopicListByIds(activity, group.getId(), group.getBbsid(), group.getName());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public class GroupDeleteCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        public Group group;

        public GroupDeleteCallback(Group group) {
            this.group = group;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            switch (id) {
                default:
                    DepDataLoader dataLoader = null;
                    // Only LOADER_ID2 gets a loader, and any other id makes this return null.
                    if (id == LOADER_ID2) {
                        dataLoader = new DepDataLoader(getFragmentActivity(ShieldedGroupFragment.this), args, String.class);
                    }
                    return dataLoader;
            }
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            // The loader is destroyed and the loading view hidden on both success and failure,
            // which leaves the next unshield free to start.
            getLoaderManager14(ShieldedGroupFragment.this).destroyLoader(LOADER_ID2);
            getLoadingView(ShieldedGroupFragment.this).setVisibility(View.GONE);
            // A result of 1 counts as success. remove(Object) takes the group out of the shared
            // items list by equals, and the adapter then redraws.
            if (data.getResult() == 1) {
                getGroups(ShieldedGroupFragment.this).remove(group);
                getListAdapter(ShieldedGroupFragment.this).notifyDataSetChanged();
            } else {
                String errorMsg = data.getErrorMsg();
                // An empty server message falls back to the same fixed message that unshieldGroup
                // shows on an exception.
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "抱歉，关闭动态中该内容失败~~(>_<)~~，请稍后再试";
                }
                ToastUtils2.showToast(getHostActivity(ShieldedGroupFragment.this), errorMsg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    /**
     * This accessor and getHostActivity both return the same inherited activity field.
     */
    public static FragmentActivity getFragmentActivity(ShieldedGroupFragment shieldedGroupFragment) {
        return shieldedGroupFragment.activity;
    }

    public static LoaderManager getLoaderManager14(ShieldedGroupFragment shieldedGroupFragment) {
        return shieldedGroupFragment.loaderManager;
    }

    public static View getLoadingView(ShieldedGroupFragment shieldedGroupFragment) {
        return shieldedGroupFragment.loadingView;
    }

    public static List getGroups(ShieldedGroupFragment shieldedGroupFragment) {
        return shieldedGroupFragment.items;
    }

    public static BaseAdapter getListAdapter(ShieldedGroupFragment shieldedGroupFragment) {
        return shieldedGroupFragment.adapter;
    }

    public static FragmentActivity getHostActivity(ShieldedGroupFragment shieldedGroupFragment) {
        return shieldedGroupFragment.activity;
    }
}
