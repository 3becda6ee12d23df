/*
 * Shows app resources in a grid, built on ResourceManager, which supplies the shared adapter,
 * resources, loadTask and view fields. loadData runs an AppListTask whose progress passes through
 * AppProgressCallback, so only items for this screen's catalogue reach the base callback. Clicks
 * open an item through ResourceLauncher, and the header action opens the subscription market only
 * when a network is available.
 */
package com.elnoren.mobile.main.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.elnoren.bookshelf.GridView;
import com.elnoren.core.widget.GLViewSwitcher;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.main.subscribemarket.ui.AppSubscribeMarketActivity;
import com.elnoren.study.account.AccountManager;

import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.util2.CommonUtils2;
import app.core.study.apps.AppListTask;
import app.course.list.ResourceLauncher;
import app.core.study.main.home.resource.AppResourceAdapter;

public class MyApps extends ResourceManager {

    /**
     * Forwards a progress item to the base callback only when its catalogue id is non-blank and
     * equals getCataId(); items from other catalogues, or with no id, are dropped.
     */
    public class AppProgressCallback extends ResourceManager.ProgressCallback {

        @Override
        public void onUpdateProgress(Object data) {
            AppInfo appInfo = (AppInfo) data;
            if (!StringUtils3.isBlank(appInfo.getCataId()) && appInfo.getCataId().equals(getCataId())) {
                super.onUpdateProgress(data);
            }
        }
    }

    @Override
    public String getCataId() {
        return this.getString(R.string.app_cataid_app);
    }

    @Override
    public String getEmptyTip() {
        return getResources().getString(R.string.tip_app_no_data);
    }

    @Override
    public void onItemClick(IResourceInfo data) {
        if (data instanceof AppInfo) {
            ResourceLauncher launcher = new ResourceLauncher();
            launcher.openApp(this, (AppInfo) data);
        }
    }

    @Override
    public void onHeaderAction() {
        // Without a connection the market is not opened, and a no-network toast is shown instead.
        if (!CommonUtils2.isNetworkConnected(this)) {
            ToastUtils2.showNoNetwork(this);
            return;
        }
        Intent intent = new Intent(this, AppSubscribeMarketActivity.class);
        startActivity(intent);
    }

    @Override
    public void initAdapter() {
        adapter = new AppResourceAdapter(this, resources);
    }

    @Override
    public boolean isRefreshable() {
        return true;
    }

    @Override
    public void loadData() {
        // An earlier load that is neither finished nor cancelled is cancelled before loadTask is
        // overwritten, so it is not left running without a reference.
        if (loadTask != null && !loadTask.isFinished() && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        loadTask = new AppListTask(this);
        loadTask.setAsyncTaskListener(new AppProgressCallback());
        loadTask.setDataSource(resourceListener);
        loadTask.execute(new Integer[]{Integer.valueOf(TYPE_APP), Integer.valueOf(0)});
    }

    @Override
    public int[] getCounts() {
        // One-element array holding the number of items the adapter currently has.
        return new int[]{adapter.getCount()};
    }

    @Override
    public void showLoading() {
        // Only guests see the please-wait toast. For other accounts this hook shows nothing.
        if (AccountManager.getInstance().isGuest()) {
            ToastUtils2.showToast(this, R.string.loading_content_please_wait);
        }
    }

    @Override
    public void injectViews() {
        // Base views are injected first. The grid comes from the freshly inflated content layout,
        // while the view switcher is looked up in the activity's own layout.
        super.injectViews();
        contentView = LayoutInflater.from(this).inflate(R.layout.my_subject_grid, null);
        gridView = (GridView) contentView.findViewById(R.id.gvSubject);
        viewSwitcher = (GLViewSwitcher) findViewById(R.id.bookSwitcher);
        titleText.setText("应 用");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
