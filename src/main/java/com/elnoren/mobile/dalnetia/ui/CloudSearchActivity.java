/*
 * Runs a search over cloud files, hosting a CloudSelectFragment for the results and, in select
 * mode, returning picked items through a DataSelector that arrives with the launching intent.
 * onCreate reads editMode, comeFrom and yunPanType from the extras. Only when editMode is 1 and
 * comeFrom is 20497 does it bind the selector, refreshing the confirm label on each selection
 * change and finishing when the selector's change listener fires. Confirming hands the selection
 * straight back, unless non-file items are among the picks. In that case it first creates a share
 * for them through DalneTiaApi and attaches the returned share info before handing the selection
 * back.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elnoren.library.data.DataSelector;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudFolderShareResponse;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.bean.FolderShare;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import app.network.Resource2;
import app.network.ApiClients;
import app.network.converter.ResponseConverter;
import app.cloud.upload.url.DalneTiaApi;
import app.cloud.upload.url.TokenInterceptor;
import app.cloud.upload.DalneTiaUtils;
import app.file.picker.CloudSelectFragment;
import app.search.ui.SearchActivity;
import json.gson.GsonProvider;
import json.JsonParser;
import app.widget.ToastUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

public class CloudSearchActivity extends SearchActivity {

    /**
     * Built once in createResultFragment and reused; filterResults forwards queries to it.
     */
    public CloudSelectFragment viewerFragment;

    public DataSelector<Object> selector;
    public static final int REQUEST_CODE = 0x9889;
    /**
     * Falls back to the ordinal of TYPE_PERSONAL_CLOUD when the extra is missing.
     */
    public int yunPanType;

    @Override
    public Fragment createResultFragment() {
        if (viewerFragment == null) {
            Bundle bundle = getIntent().getExtras();
            // Uses the launching intent's extras, or an empty bundle when it carries none.
            if (bundle == null) {
                bundle = new Bundle();
            }
            // Stamps comeFrom as 20497, the same value onCreate requires, together with editMode
            // 1, before it enables selection.
            bundle.putInt("comeFrom", 20497);
            viewerFragment = CloudSelectFragment.newInstance(bundle);
        }
        return viewerFragment;
    }

    @Override
    public void filterResults(String search) {
        // Queries are dropped while the fragment does not exist yet or is finishing.
        if (viewerFragment != null && !viewerFragment.isFinishing()) {
            viewerFragment.searchFiles(search);
        }
    }

    public int editMode;
    public int comeFrom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called ahead of super.onCreate, so the setting is already in place when the base class's
        // setup runs.
        setAutoSearch(false);
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            editMode = bundle.getInt("editMode", 0);
            comeFrom = bundle.getInt("comeFrom", 0);
            yunPanType = bundle.getInt("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
        }
        // Select mode needs both values; any other combination hides the confirm action and binds
        // no selector.
        if (editMode == 1 && comeFrom == 20497) {
            actionText.setVisibility(View.VISIBLE);
            selector = DataSelector.fromIntent(getIntent(), Object.class);
            DataSelector.observe(selector, this, new Observer<DataSelector<Object>>() {
                @Override
                public void onChanged(@Nullable DataSelector<Object> dataSelectionMessage) {
                    initFragments();
                }
            });
            DataSelector.addListenerTo(this, selector, new DataSelector.ChangeListener() {
                @Override
                public void onChanged() {
                    finish();
                }
            });
        } else {
            actionText.setVisibility(View.GONE);
        }
        // Runs once here as well, so the label matches the initial state before any selection
        // change arrives.
        initFragments();

    }

    /**
     * Sets up the confirm label only. With editMode 0 it is hidden and given the add-group icon.
     * Otherwise it shows the count, for example three selected items give "确定(3)" in blue, or
     * plain "确定" in gray when nothing is selected.
     */
    public void initFragments() {
        if (editMode == 0) {
            actionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_add, 0, 0, 0);
            actionText.setVisibility(View.GONE);
            actionText.setOnClickListener(confirmClickListener);
        } else {
            actionText.setVisibility(View.VISIBLE);
            if (viewerFragment != null && selector.getCount() > 0) {
                actionText.setText("确定(" + selector.getCount() + ")");
                actionText.setTextColor(getResources().getColor(R.color.blue_0099ff));
            } else {
                actionText.setText("确定");
                actionText.setTextColor(getResources().getColor(R.color.normal_gray));
            }
            actionText.setOnClickListener(confirmClickListener);
        }
    }

    public View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reacts only to the confirm label; an empty selection does nothing.
            if (v.equals(actionText)) {
                List<Object> selectedFiles = selector.getItems();
                if (selectedFiles.isEmpty()) {
                    return;
                }
                List<DalneTiaFile1> files = new ArrayList<>();
                // Collects only DalneTiaFile1 items whose isIsfile() is false. Other types, such
                // as Resource, are skipped here but still go through returnSelection.
                for (Object o : selectedFiles) {
                    if (o instanceof DalneTiaFile1) {
                        DalneTiaFile1 dalneTiaFile = (DalneTiaFile1) o;
                        if (!dalneTiaFile.isIsfile()) {
                            files.add(dalneTiaFile);
                        }
                    }
                }

                // With no such items the selection is returned at once; otherwise it is returned
                // only after the share request succeeds.
                if (files.isEmpty()) {
                    returnSelection(selectedFiles);
                } else {
                    shareFiles(files);
                }
            }
        }
    };

    /**
     * Joins the resids of non-file items with commas. Callers pass only non-file items, so ids 11,
     * 12 and 13 give "11,12,13".
     */
    private String buildResIdList(List<DalneTiaFile1> data) {
        StringBuilder resIdList = new StringBuilder();
        for (int i = 0; i < data.size(); i++) {
            DalneTiaFile1 dalneTiaFile = data.get(i);
            //文件夹
            if (!dalneTiaFile.isIsfile()) {
                if (i == data.size() - 1) {
                    resIdList.append(dalneTiaFile.getResid() + "");
                } else {
                    resIdList.append(dalneTiaFile.getResid() + ",");
                }
            }
        }
        return resIdList.toString();
    }

    /***
     * 分享资源(文件夹)到APP
     */
    private void shareFiles(List<DalneTiaFile1> data) {
        // Sends the current account's puid and the joined resids, using TokenInterceptor and a
        // converter that reads the raw body and parses it with JsonParser into
        // CloudFolderShareResponse.
        ApiClients.builder()
                .interceptors(new Interceptor[]{new TokenInterceptor()})
                .converter(new ResponseConverter<CloudFolderShareResponse>() {
                    @Override
                    public CloudFolderShareResponse convert(ResponseBody body) throws IOException {
                        // body.string() reads the whole response body into memory in one call.
                        String responseText = body.string();
                        return JsonParser.getInstance().fromJson(responseText, CloudFolderShareResponse.class);
                    }
                })
                .baseUrl("https://disk.example/")
                .create(DalneTiaApi.class).
                createShare(AccountManager.getInstance().getAccount().getPuid(), buildResIdList(data), "SHARE_APP", "VT_FOREVER", "USER_PAN")
                .observe(this, new Observer<Resource2<CloudFolderShareResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudFolderShareResponse> result) {
                        // Loading and error states leave the UI unchanged.
                        if (result.isLoading()) {

                        } else {
                            if (result.isSuccess()) {
                                // When getResult() is true, the share data is used; when it is
                                // false, the server's message is shown as a toast.
                                if (result.data != null && result.data.getResult()) {
                                    FolderShare shareModel = result.data.getData();
                                    // Outside edit mode 1, a successful share changes nothing.
                                    // Each selected non-file item receives the same FolderShare
                                    // object.
                                    if (editMode == 1) {
                                        List<Object> selectedFiles = selector.getItems();
                                        for (Object o : selectedFiles) {
                                            if (o instanceof DalneTiaFile1) {
                                                DalneTiaFile1 dalneTiaFile = (DalneTiaFile1) o;
                                                if (!dalneTiaFile.isIsfile()) {
                                                    dalneTiaFile.setShareInfo(shareModel);
                                                }
                                            }
                                        }
                                        returnSelection(selectedFiles);
                                    }
                                } else if (result.data != null) {
                                    ToastUtils2.showText(CloudSearchActivity.this, result.data.getMsg());
                                }
                            } else if (result.isError()) {

                            }
                        }
                    }
                });
    }

    /**
     * Rebuilds the selector's contents from its current items. With CloudSelectRules and
     * getNeedOriginalData() equal to 1, items are kept as they are. Otherwise collect-class files
     * are replaced by a Resource parsed from their extinfo, other DalneTiaFile1 items and Resource
     * items are kept, and other types are dropped. Under any other rule type, resultFiles stays
     * empty and the selector ends up cleared.
     */
    private void returnSelection(List<Object> selectedFiles) {
        List<Object> newSelectedCollectFiles = new ArrayList<>();
        newSelectedCollectFiles.addAll(selectedFiles);
        List<Object> files = selector.getItems();
        List<Object> resultFiles = new ArrayList<>();
        //选择规则要求返回原格式的类型
        if (selector.getSelectionRule() instanceof CloudSelectRules) {
            if (((CloudSelectRules) selector.getSelectionRule()).getNeedOriginalData() == 1) {
                resultFiles.addAll(files);
            } else {//将数据按照外部规则进行解析
                for (Object o : files) {
                    if (o instanceof DalneTiaFile1) {
                        DalneTiaFile1 dalneTiaFile = (DalneTiaFile1) o;
                        //收藏类资源
                        if (DalneTiaUtils.isCollectClass(dalneTiaFile)) {
                            Resource resource = GsonProvider.fromJson(dalneTiaFile.getExtinfo(), Resource.class);
                            resultFiles.add(resource);
                        } else {
                            //普通网盘文件
                            resultFiles.add(o);
                        }
                    } else if (o instanceof Resource) {//收藏资源
                        resultFiles.add(o);
                    }
                }
            }
        }
        selector.clear();
        selector.addAll(resultFiles, null);
        // Observers are notified only after the contents have been fully replaced.
        DataSelector.notifyOf(selector);
    }
}
