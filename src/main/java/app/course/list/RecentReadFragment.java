/*
 * Shows the current account's recently opened resources in a swipeable list and lets the user
 * open, pin, unpin or delete entries. The data comes from the local ResourceLogDao through
 * support-library loaders. Both loading and deleting go through RecordLoaderCallbacks: a
 * DataLoader runs loadingListener or a DeleteRecordListener in the background, and onLoadFinished
 * then destroys that loader and updates the records list the adapter displays. Android calls
 * onAttach before onCreateView, so the activity and download manager stored there are ready for
 * initView and the click handlers. A RefreshNotifier listener is registered in onAttach and
 * cleared in onDestroy, and it reloads the list when a non-guest account is active.
 */
package app.course.list;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;
import com.elnoren.mobile.common.LabelHeader;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.webapp.ui.SubjectRedirectActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.widget.ListFooter;
import com.fanzhou.widget.SwipeListView;

import json.JsonParser;
import app.api.ApiUrls2;
import app.main.ui.bookmark.BookmarkFragment;
import app.core.module.download.DownloadStarter;
import app.resources.DownloadManager;
import app.resource.table.ResourceLogDao;
import app.recent.RecentManager;
import app.base.BaseFragment;
import app.net.http2.StringUtils3;
import json.JsonHelper;
import app.common.widget.PopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我看过的界面
 */


public class RecentReadFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Separate ids let the single RecordLoaderCallbacks class tell a list load from a delete, both
     * in onCreateLoader and in onLoadFinished.
     */
    public static final int LOAD_RECORDS_LOADER_ID = 3841;
    public static final int DELETE_RECORD_LOADER_ID = 3842;

    public TextView titleView;
    public Button leftButton;
    public Button rightButton;
    public SwipeListView listView;
    public ListFooter footer;
    public View loadingView;
    public TextView emptyTip;

    public Activity activity;
    public ResourceRecentAdapter adapter;
    /**
     * This is the same list instance the adapter is built with in initView, so applyRecords and
     * onDeleteResult change it in place rather than reassigning it.
     */
    public List<ResourceLog> records;
    /**
     * Set by the first background load, so dao.deleteSystemResources runs once per fragment
     * instance and not on every reload.
     */
    public boolean loading;
    public DownloadManager downloadHelper;

    public ResourceLauncher resourceOpener = new ResourceLauncher();

    /**
     * Receives the swipe-menu actions that the adapter's rows report.
     */
    public ResourceRecentAdapter.OnItemActionListener itemActionListener = new ResourceRecentAdapter.OnItemActionListener() {
        @Override
        public void onDelete(final ResourceLog log) {
            // Deleting asks first. Cancel only restores the swiped row, while confirm passes the
            // record to deleteRecord, which deletes it in the background and drops the row in
            // onDeleteResult.
            CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.setMessageText(activity.getString(R.string.record_item_del_tip));
            dialog.setConfirmButton(getString(R.string.validate_listview_Sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                    deleteRecord(log);
                }
            });
            dialog.setCancelButton(getString(R.string.validate_listview_Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listView.resetSwipe();
                    dialog.dismiss();
                }
            });
            // The dialog is non-cancelable, so it can only close through a button, and the cancel
            // path always resets the swipe.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public void onTop(final ResourceLog log) {
            listView.resetSwipe();// 还原左滑
            // Only unpinning (top sign 1) asks for confirmation. Any other value is toggled at
            // once.
            if (log.getTopSign() == 1) {
                CustomerDialog dialog = new CustomerDialog(getActivity());
                dialog.setMessageText("确定要取消常用吗？");
                dialog.setCancelable(false);
                dialog.setConfirmButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        toggleTop(log);
                    }
                });
                dialog.setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                toggleTop(log);
            }
        }
    };

    /**
     * A top sign of 0 becomes 1 and any other value becomes 0. The update time is set to now, the
     * record is saved asynchronously and the rows are redrawn. The list order is not recomputed
     * here.
     */
    private void toggleTop(ResourceLog log) {
        if (log.getTopSign() == 0) {
            log.setTopSign(1);
        } else {
            log.setTopSign(0);
        }
        log.setUpdateTime(System.currentTimeMillis());
        RecentManager.getInstance().updateRecordAsync(getActivity(), log);
        adapter.notifyDataSetChanged();
    }

    /**
     * Passed as the limit to listUnpinnedLimit during the background load.
     */
    public int pageSize = 50;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_use_record, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after initView has found the views the loader callbacks touch.
        // Passing 1 leaves the loading view hidden.
        loadRecords(1);
    }

    private void initView(View rootView) {
        rootView.findViewById(R.id.toolbar).setOnClickListener(this);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        leftButton = (Button) rootView.findViewById(R.id.btnLeft);
        rightButton = (Button) rootView.findViewById(R.id.btnRight);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(com.fanzhou.R.drawable.home_menu_left, 0, 0, 0);
        rightButton.setTextSize(14);
        rightButton.setVisibility(View.VISIBLE);

        listView = (SwipeListView) rootView.findViewById(R.id.lv_record);
        listView.setSwipeMode(com.fanzhou.widget.SwipeListView.SWIPE_MODE_LEFT);
        listView.setPullRefreshEnabled(false);
        listView.setOnItemClickListener(this);
        footer = new ListFooter(getActivity());
        // The footer starts disabled, and the scroll listener below switches it on and off.
        footer.setLoadEnable(false);
        listView.addFooterView(footer);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Footer loading is enabled only when there are more items than fit on screen. For
                // example, 30 total with 12 visible enables it, while 8 total with 8 visible
                // disables it. totalItemCount includes the footer.
                if (totalItemCount > visibleItemCount) {
                    footer.setLoadEnable(true);
                    footer.refreshState();
                } else {
                    footer.setLoadEnable(false);
                }
            }
        });

        loadingView = rootView.findViewById(com.fanzhou.R.id.loading);
        emptyTip = (TextView) rootView.findViewById(com.fanzhou.R.id.tvTip);
        titleView.setText(R.string.mine_recentread);
        LabelHeader headView = new LabelHeader(activity);
        headView.setIcon(R.drawable.ic_read_order);
        headView.setLabel(getString(R.string.record_readbook_order));
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReadOrderPage();
            }
        });
        records = new ArrayList<>();
        // The adapter shares the records list, so every later change must be followed by
        // notifyDataSetChanged.
        adapter = new ResourceRecentAdapter(activity, records);
        adapter.setListener(itemActionListener);
        listView.setAdapter(adapter);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    // 排行
    private void openReadOrderPage() {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("useClientTool", 1);
        intent.putExtra("url", ApiUrls2.getReadRankListUrl());
        activity.startActivity(intent);
    }

    // 报告
    private void openReportPage() {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("useClientTool", 1);
        intent.putExtra("title", getString(R.string.record_readbook_report));
        intent.putExtra("url", ApiUrls2.getReadReportUrl());
        activity.startActivity(intent);
    }

    // 书签
    private void openBookmarkPage() {
        Intent intent = new Intent(getActivity(), SwipeBackFragmentContainerActivity.class);
        intent.putExtra("fragment", BookmarkFragment.class.getName());
        activity.startActivity(intent);
    }


    // 排行报告弹窗
    private void showPopupMenu() {
        // Menu entries come from a string array, but the selection is matched against individual
        // string resources. An entry therefore acts only if its text equals one of the four
        // strings tested below.
        final List<Object> items = new ArrayList<>();
        String[] popu = getResources().getStringArray(R.array.record_popupwindow);
        items.addAll(Arrays.asList(popu));

        final PopupMenu popupMenu = new PopupMenu();
        popupMenu.setItems(getActivity(), items);
        popupMenu.showAt(rightButton, Gravity.TOP | Gravity.RIGHT);
        popupMenu.setItemListener(new PopupMenu.ActionSheetItemListener() {
            @Override
            public void onItemSelected(String item) {
                // Rapid repeated taps are ignored before the menu is dismissed, so only the first
                // tap acts.
                if (CommonUtils.isFastClick()) return;
                popupMenu.dismiss();
                if (StringUtils3.isEqual(item, getString(R.string.record_readbook_order))) {
                    // 排行
                    openReadOrderPage();
                } else if (StringUtils3.isEqual(item, getString(R.string.record_readbook_report))) {
                    // 报告
                    openReportPage();
                } else if (StringUtils3.isEqual(item, getString(R.string.validate_cleanall))) {
                    // 清空记录
                    showClearAllDialog();
                } else if (StringUtils3.isEqual(item, getString(R.string.menu_bookMark))) {
                    // 书签
                    openBookmarkPage();
                }
            }
        });
    }

    private void updateEmptyView() {
        rightButton.setText(R.string.validate_cleanall);
        if (records.isEmpty()) {
            emptyTip.setText(getString(R.string.bookCollections_noherecords));
            emptyTip.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setOnClickListener(null);
        } else {
            emptyTip.setVisibility(View.GONE);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setOnClickListener(this);
        }
    }

    /**
     * Confirming passes null to deleteRecord, which DeleteRecordListener and onDeleteResult treat
     * as clearing all records.
     */
    private void showClearAllDialog() {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessageText(getString(R.string.bookCollections_Clearallherecords));
        dialog.setConfirmButton(getString(R.string.validate_listview_Sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                listView.resetSwipe();
                dialog.dismiss();
                deleteRecord(null);
            }
        });
        dialog.setCancelButton(getString(R.string.validate_listview_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listView.resetSwipe();
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }


    @Override
    public void onClick(View view) {
        // The toolbar is matched by id because it is not kept in a field. A tap on it scrolls the
        // list back to the top.
        if (view == leftButton) {
            activity.onBackPressed();
        } else if (view == rightButton) {
            showPopupMenu();
        } else if (view.getId() == R.id.toolbar) {
            scrollToTop();
        }
    }

    /**
     * If the first visible row is 40, the list jumps to row 10 and then smooth-scrolls to 0, which
     * keeps the animation short. At row 5 it smooth-scrolls directly, and at row 0 nothing
     * happens. The 20 ms delay lets the jump take effect before the smooth scroll starts.
     */
    private void scrollToTop() {
        int firstTop = listView.getFirstVisiblePosition();
        int lastTop = listView.getLastVisiblePosition();
        if (firstTop == 0) {
            return;
        }
        if (firstTop > 10) {
            listView.setSelection(10);
        }
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPosition(0);
            }
        }, 20);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The stored activity is used as the Context for views, dialogs, intents and the DAO
        // throughout the fragment.
        this.activity = activity;
        // The notifier holds one listener, which onDestroy clears so it no longer calls into this
        // fragment.
        RefreshNotifier.getInstance().setListener(loginListener);
        downloadHelper = DownloadManager.getInstance(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RefreshNotifier.getInstance().setListener(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer was added with addFooterView(View), so its item data is null, and tapping it
        // stops at the null check below.
        ResourceLog log = (ResourceLog) parent.getItemAtPosition(position);
        if (log == null) {
            return;
        }
        // Records with this catalog id first look for a matching download task. If one exists, it
        // is started and registered with RecentManager; otherwise the resource is opened directly.
        if ("100000001".equals(log.getCataid())) {
            DownloadTask task = findDownloadTask(log);
            if (task != null) {
                DownloadStarter.getInstance().start(activity, task, downloadHelper);
                RecentManager.getInstance().addDownloadTask(activity.getApplicationContext(), task);
            } else {
                openResource(log.getResource());
            }
        } else {
            // Every other catalog is handed to ResourceLauncher together with this fragment.
            resourceOpener.launchWithLogin(getContext(), this, log.getResource());
        }
    }

    /**
     * Only resources that convert to AppInfo are opened. The AppInfo is passed inside a Bundle
     * under "args", and the resource is recorded as recent again. Any other type does nothing.
     */
    private void openResource(Resource resource) {
        Object object = ResourceClassBridge.toResourceInfo(resource);
        if (object instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) object;
            Intent intent = new Intent(activity, SubjectRedirectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("appInfo", appInfo);
            intent.putExtra("args", bundle);
            activity.startActivity(intent);
            RecentManager.getInstance().addResourceAsync(activity, resource);
        }
    }

    private DownloadTask findDownloadTask(ResourceLog log) {
        String resource = log.getResourceJson();
        if (!StringUtils3.isBlank(resource)) {
            try {
                JSONObject jsonObject = new JSONObject(resource);
                String key = jsonObject.optString("key");
                if (!TextUtils.isEmpty(key)) {
                    String objectId;
                    // The task id is the part after the first underscore, or the whole key if
                    // there is none. For example, "a_b_c" gives "b" and "abc" gives "abc". Blank
                    // JSON, a parse error or an empty key all return null.
                    String[] array = key.split("_");
                    if (array.length > 1) {
                        objectId = array[1];
                    } else {
                        objectId = array[0];
                    }
                    return downloadHelper.getTask(objectId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reloads the list on a refresh notice, but only while the fragment is added and not
     * finishing, and only for a non-guest account.
     */
    public RefreshNotifier.RefreshListener loginListener = new RefreshNotifier.RefreshListener() {
        @Override
        public void onRefresh() {
            if (!isAdded() || isFinishing()) return;
            boolean isLogin = !AccountManager.getInstance().isGuest();
            if (isLogin) {
                loadRecords(1);
            }
        }
    };

    /**
     * Destroying first makes initLoader create a new loader and run a fresh load. With an existing
     * loader under the same id, LoaderManager would reuse it instead. Any id other than 1 shows
     * the loading view.
     */
    private void loadRecords(int id) {
        if (id != 1) {
            loadingView.setVisibility(View.VISIBLE);
        }
        getLoaderManager().destroyLoader(LOAD_RECORDS_LOADER_ID);
        getLoaderManager().initLoader(LOAD_RECORDS_LOADER_ID, null, new RecordLoaderCallbacks());
    }

    /**
     * The data is cast without checking, relying on loadingListener setting a List of ResourceLog.
     * The list is replaced in place, and the empty tip shows only when nothing was loaded.
     */
    private void applyRecords(Result result) {
        records.clear();
        records.addAll((Collection<ResourceLog>) result.getData());
        adapter.notifyDataSetChanged();
        if (records.isEmpty()) {
            emptyTip.setText(getString(R.string.bookCollections_noherecords));
            emptyTip.setVisibility(View.VISIBLE);
        } else {
            emptyTip.setVisibility(View.GONE);
        }
    }

    /**
     * A null log means clear all. New callbacks are created each time so the record reaches
     * onLoadFinished through their log field.
     */
    private void deleteRecord(ResourceLog log) {
        getLoaderManager().destroyLoader(DELETE_RECORD_LOADER_ID);
        getLoaderManager().initLoader(DELETE_RECORD_LOADER_ID, null, new RecordLoaderCallbacks(log));
    }

    public class RecordLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        /**
         * The record to delete. It is null for list loads and for clear-all.
         */
        public ResourceLog log;

        public RecordLoaderCallbacks() {
        }

        public RecordLoaderCallbacks(ResourceLog log) {
            this.log = log;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader dataLoader = null;
            // Unknown ids return a null loader.
            switch (id) {
                case DELETE_RECORD_LOADER_ID:
                    dataLoader = new DataLoader(getActivity(), args);
                    dataLoader.setOnLoadingListener(new DeleteRecordListener(log));
                    break;
                case LOAD_RECORDS_LOADER_ID:
                    dataLoader = new DataLoader(activity, args);
                    dataLoader.setOnLoadingListener(loadingListener);
                    break;
                default:
                    break;
            }
            return dataLoader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // Destroying the finished loader frees its id, so the next loadRecords or deleteRecord
            // starts a new load instead of getting this result again.
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            switch (loader.getId()) {
                case DELETE_RECORD_LOADER_ID:
                    onDeleteResult(data, log);
                    break;
                case LOAD_RECORDS_LOADER_ID:
                    applyRecords(data);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Runs on the loader's background thread and builds a new list, so the shared records list is
     * only touched later on the main thread in applyRecords.
     */
    public DataLoader.OnLoadingListener loadingListener = new DataLoader.OnLoadingListener() {
        @Override
        public void onLoadingInBackground(DataLoader loader, Result result) {

            List<ResourceLog> newLog = new ArrayList<>();

            ResourceLogDao dao = ResourceLogDao.getInstance(getActivity());

            if (!loading) {
                dao.deleteSystemResources();
                loading = true;
            }
            List<ResourceLog> data = new ArrayList<>();
            // Both queries use the current account's uid and their results are joined. Entries
            // that appear in both are reduced to one by the duplicate check below.
            data.addAll(dao.listUnpinned(AccountManager.getInstance().getAccount().getUid()));
            data.addAll(dao.listUnpinnedLimit(AccountManager.getInstance().getAccount().getUid(), pageSize));

            com.google.gson.Gson parser = JsonHelper.getParser();
            for (ResourceLog log : data) {
                // Records missing a catalog id, key or resource JSON are skipped. So are those
                // whose parsed Resource has no catalog id or content.
                if (log == null || StringUtils3.isEmpty(log.getCataid()) || StringUtils3.isEmpty(log.getKey()) || StringUtils3.isEmpty(log.getResourceJson())) {
                    continue;
                }
                Resource resource = parser.fromJson(log.getResourceJson(), Resource.class);
                if (resource == null || StringUtils3.isEmpty(resource.getCataid()) || StringUtils3.isEmpty(resource.getContent())) {
                    continue;
                }
                boolean toBeAdd = true;
                // Two records count as duplicates when both catalog id and key are equal. A linear
                // scan of the kept list means the first occurrence wins. For example, a record
                // listed by both queries is kept once, with the first query's copy.
                for (ResourceLog log2 : newLog) {
                    if (StringUtils3.isEqual(log2.getCataid(), log.getCataid())
                            && StringUtils3.isEqual(log2.getKey(), log.getKey())) {
                        toBeAdd = false;
                        break;
                    }
                }
                if (toBeAdd) {
                    // The parsed Resource is attached so item clicks can open it without parsing
                    // the JSON again.
                    log.setResource(resource);
                    newLog.add(log);
                }
            }
            result.setData(newLog);
            result.setStatus(1);
        }
    };

    /**
     * Performs a deletion in the background: one record by account, catalog id and key, or a
     * clear-all when log is null.
     */
    public class DeleteRecordListener implements DataLoader.OnLoadingListener {
        public ResourceLog log;

        public DeleteRecordListener(ResourceLog log) {
            this.log = log;
        }

        @Override
        public void onLoadingInBackground(DataLoader loader, Result result) {
            if (log != null) {
                ResourceLogDao.getInstance(loader.getContext()).deleteByKey(AccountManager.getInstance().getAccount().getUid(), log.getCataid(), log.getKey());
            } else {
                // Clear-all calls deleteByUserAndTop with the uid and top value 0, the value
                // toggleTop writes for an unpinned record.
                ResourceLogDao.getInstance(activity).deleteByUserAndTop(AccountManager.getInstance().getAccount().getUid(), 0);
            }
            result.setStatus(1);
        }
    }

    /**
     * A single delete removes the first local row whose key and catalog id match, with no reload.
     * A clear-all instead reloads from the DAO, so the list shows whatever records remain.
     */
    private void onDeleteResult(Result result, ResourceLog log) {
        listView.resetSwipe();// 还原左滑
        if (log != null) {
            Iterator<ResourceLog> iterator = records.iterator();
            ResourceLog tmp;
            while (iterator.hasNext()) {
                tmp = iterator.next();
                if (StringUtils3.isEqual(tmp.getKey(), log.getKey())
                        && StringUtils3.isEqual(tmp.getCataid(), log.getCataid())) {
                    iterator.remove();
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            loadRecords(1);
        }
    }

}
