/*
 * Shows the current account's approval items in a pull-to-refresh list that pages through server
 * results. loadPage builds a page URL and starts a DataLoader through ApprovalLoaderCallbacks.
 * ApprovalDataListener marks the raw text as success or failure, and onLoadFinished parses it with
 * parseApprovalList, then replaces or extends approvalList, which the adapter shares. Tapping an
 * item opens it in a web viewer for result and marks it read on the server. When the viewer
 * returns, approveSelected reloads that one item in place. pageNumber and selectedIndex carry
 * paging and selection state between these callbacks.
 */
package oa.approval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.mobileoa.approval.ApprovalInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.widget.PullToRefreshAndLoadListView;
import com.fanzhou.widget.PullToRefreshListView;

import app.log.Logger;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.base.BaseFragment;
import app.video.upload.MessageSpeciesManager;
import json.gson.GsonProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ApprovalListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Static, and set from the host activity in onCreateView; the loader callbacks use it to
     * destroy finished loaders.
     */
    public static LoaderManager loaderManager;

    public TextView titleView;
    public Button backButton;

    public PullToRefreshAndLoadListView listView;
    public ApprovalAdapter adapter;
    /**
     * The 1-based page last requested. The next-page listener pre-increments it, refresh resets it
     * to 1, and onLoadFinished compares it with 1 to choose between replacing and appending.
     */
    public int pageNumber = 1;
    /**
     * Index into approvalList of the item last opened, read when the viewer returns.
     */
    public int selectedIndex = 0;

    public List<ApprovalInfo> approvalList = null;

    /**
     * One id serves every page, so at most one approval loader exists in the activity's loader
     * manager at a time.
     */
    public static final int LOADER_ID = 0x8999;

    public static final int REQUEST_CODE_APPROVAL = 0x9000;

    public static ApprovalListFragment newInstance(){
        return new ApprovalListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_oa_approval, null);
        loaderManager = getActivity().getSupportLoaderManager();
        // Created before initViews because the adapter is built around this same list instance,
        // which later loads change in place.
        approvalList = new ArrayList<ApprovalInfo>();

        initViews(root);
        loadPage(pageNumber);

        return root;
    }

    private void approveSelected() {
        // Relies on selectedIndex still pointing at the opened item. The service's reply replaces
        // that element, and the adapter redraws.
        ApprovalInfo ai = approvalList.get(selectedIndex);
        ApprovalService service = ApprovalService.getInstance(getContext());
        String fid = AccountManager.getInstance().getCurrentAccount().getFid();
        service.refreshApproval(fid, ai.getAprvUserId(), ai.getAprvId(), new ApprovalCallback() {
            @Override
            public void onSuccess(ApprovalInfo info) {
                approvalList.set(selectedIndex, info);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String msg) {
                Logger.info("aaa", "处理失败： " + msg);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the request code is checked, so any result, including a cancelled viewer, triggers
        // the reload.
        if(requestCode == REQUEST_CODE_APPROVAL) {
            approveSelected();
        }
    }

    private void initViews(View root) {
        titleView = (TextView)root.findViewById(R.id.tvTitle);
        titleView.setText(R.string.message_approval_assistant);

        backButton = (Button)root.findViewById(R.id.btnLeft);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        listView = (PullToRefreshAndLoadListView)root.findViewById(R.id.lv_approval);
        adapter = new ApprovalAdapter(getContext(), approvalList);
        listView.setAdapter(adapter);
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.OnLoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                // Pre-increments so that pageNumber already holds the page being loaded when
                // onLoadFinished runs. For example, after page 1 the first scroll loads page 2 and
                // appends it.
                loadPage(++pageNumber);
            }
        });
        listView.enableLoadNextPage();
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNumber = 1;
                loadPage(pageNumber);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                WebViewerParams params = new WebViewerParams();
                // List positions are one ahead of approvalList indexes, so position 1 opens
                // element 0. The same offset is used for every lookup in this handler.
                params.setUrl(approvalList.get(position - 1).getLinkUrl());
                params.setUseClientTool(1);

                Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivityForResult(intent, REQUEST_CODE_APPROVAL);

                // consumeUnread is called only for items not yet marked read, so reopening a read
                // item does not call it again.
                if(!approvalList.get(position - 1).isReadStatus()){
                    new MessageSpeciesManager(getContext()).consumeUnread(25);
                }

                // Set before the viewer can return, so onActivityResult reloads the item just
                // tapped.
                selectedIndex = position - 1;
                ApprovalService.getInstance(getContext())
                        .updateReadStatus(AccountManager.getInstance().getCurrentAccount().getFid(), AccountManager.getInstance().getCurrentAccount().getPuid(),
                                approvalList.get(position -1).getAprvTypeId(), approvalList.get(position -1).getAprvId(),
                                new ReadStatusCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // The local read flag is set only after the server call
                                        // succeeds; on failure the item stays unread and a toast
                                        // is shown.
                                        approvalList.get(position - 1).setReadStatus(true);
                                        adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onError(String error) {
                                        ToastUtils2.showToast(getContext(), "更改阅读状态失败");
                                    }
                                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v == backButton) {
            getActivity().onBackPressed();
        }
    }

    public void loadPage(int pageIndex) {
        if(StringUtils3.isEmpty(AccountManager.getInstance().getCurrentAccount().getFid())
                || StringUtils3.isEmpty(AccountManager.getInstance().getCurrentAccount().getPuid())) {
            return;
        }

        String apiUrl = ApprovalService.buildApprovalListUrl(AccountManager.getInstance().getCurrentAccount().getFid(), AccountManager.getInstance().getCurrentAccount().getPuid(), pageIndex);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);

        // initLoader reuses any existing loader with LOADER_ID and ignores the new bundle.
        // onLoadFinished therefore destroys each finished loader, so the next call creates a fresh
        // DataLoader with its own URL.
        loaderManager.initLoader(LOADER_ID, bundle, new ApprovalLoaderCallbacks());
    }

    public List<ApprovalInfo> parseApprovalList(String data) {
        List<ApprovalInfo> list = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Expects {"success":true,"data":...}. The data value is read as a string, parsed
            // again, and must contain resultList, which Gson maps to ApprovalInfo objects.
            if(jsonObject.has("success") && jsonObject.getBoolean("success")
                    && jsonObject.has("data") && !StringUtils3.isEmpty(jsonObject.getString("data"))) {
                JSONObject jItem = new JSONObject(jsonObject.getString("data"));
                if (jItem.has("resultList")) {
                    list = GsonProvider.fromJson(jItem.getString("resultList"), new com.google.gson.reflect.TypeToken<List<ApprovalInfo>>() {
                    }.getType());
                }
            }
        } catch (Exception e) {
            // Any parse failure returns null, which onLoadFinished handles the same way as an
            // empty result.
            return null;
        }

        return list;
    }

    public class ApprovalDataListener implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(Context ct, int id, Result result) {
            String data = result.getRawData();
            if(!StringUtils3.isEmpty(data)) {
                result.setStatus(1);
                result.setData(data);
            }else {
                result.setStatus(0);
            }
        }
    }

    public class ApprovalLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(getContext(), args);
            ApprovalDataListener dataListener = new ApprovalDataListener();
            loader.setOnCompleteListener(dataListener);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            loaderManager.destroyLoader(loader.getId());

            if (result.getStatus() == 1) {
                String data = (String) result.getData();
                List<ApprovalInfo> list = parseApprovalList(data);
                // A parsed but empty or null list goes to finishWithoutData(true); a failed load
                // goes to finishWithoutData(false).
                if (list != null && list.size() > 0) {
                    if (pageNumber == 1) {
                        approvalList.clear();
                        approvalList.addAll(list);
                        adapter.setData(approvalList);

                        if (listView.isRefreshing()) {
                            listView.onRefreshComplete();
                        }

                        // A first page of fewer than 10 items is treated as the last, so loading
                        // is marked finished; with 10 or more, further pages stay available. For
                        // example, 7 results show 7 items and allow no next-page load.
                        if(list.size() < 10) {
                            listView.setHasMoreData(true);
                            listView.setLoadFinished(true, null);
                        }else {
                            listView.setHasMoreData(true);
                        }
                    } else {
                        // Later pages append to the existing items, and the adapter receives the
                        // same list instance again.
                        approvalList.addAll(list);
                        adapter.setData(approvalList);

                        listView.onLoadNextPageComplete(true);
                        listView.setHasMoreData(true);
                        listView.setLoadFinished(false, null);
                    }
                } else {
                    finishWithoutData(true);
                }
            }else {
                finishWithoutData(false);
            }
        }

        /**
         * empty is true only when the server answered with no items. On page 1 that clears the
         * shown list, while a failed request keeps it. In both cases paging stops, and on page 1
         * any refresh in progress is completed.
         */
        private void finishWithoutData(boolean empty) {
            if (pageNumber == 1) {
                if (empty) {
                    approvalList.clear();
                    adapter.setData(approvalList);
                }
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
            }
            listView.setHasMoreData(false);
            listView.setLoadFinished(true, null);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }
}
