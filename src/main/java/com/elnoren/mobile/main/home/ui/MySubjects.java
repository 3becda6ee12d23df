/*
 * Shows the subject shelf in the same way as the journal shelf. AppLoadTask loads the apps, and a
 * progress listener passes on only the items in the subject category. SubjectGridAdapter draws the
 * grid, and no search header is added. Tapping an item, or the market entry, opens an AppInfo
 * through ResourceLauncher; the market entry builds its own AppInfo around subjectsUrl.
 */
package com.elnoren.mobile.main.home.ui;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.elnoren.bookshelf.GridView;
import com.elnoren.core.widget.GLViewSwitcher;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;

import app.capture.task.BookUtils;
import app.net.http2.StringUtils3;
import app.core.main.apps.AppLoadTask;
import app.core.main.home.resource.ui.SubjectGridAdapter;
import app.course.list.ResourceLauncher;

/**
 * 专题
 */
public class MySubjects extends ResourceManager {

    /**
     * Address that openMarket puts into its AppInfo. It is read at call time, so a new value set
     * before openMarket takes effect.
     */
    public String subjectsUrl = "http://cloud.example/mobile/secial_mobile_list";

    @Override
    public String getCataId() {
        // Category id from a string resource. It is stamped on the market AppInfo and used by
        // SubjectProgressListener to filter progress.
        return getString(R.string.app_cataid_subject);
    }

    @Override
    public String getNoDataTip() {
        return getResources().getString(R.string.tip_subjects_no_data);
    }

    @Override
    public void onResourceClick(IResourceInfo resourceInfo) {
        // The cast needs every grid item to be an AppInfo; any other IResourceInfo throws
        // ClassCastException.
        AppInfo cataInfo = (AppInfo) resourceInfo;
        new ResourceLauncher().openApp(MySubjects.this, cataInfo);
    }

    @Override
    public void openMarket() {
        AppInfo appInfo = new AppInfo();
        appInfo.setResourceType(10);
        appInfo.setUrl(subjectsUrl);
        // The app id is computed from the URL set just above, so setUrl must come first.
        appInfo.setAppId(BookUtils.toAppId(appInfo.getUrl()));
        appInfo.setUseClientTool(2);
        appInfo.setName("专题");
        appInfo.setAvailable(1);
        appInfo.setCataId(getCataId());
        new ResourceLauncher().openApp(MySubjects.this, appInfo);
    }


    @Override
    public void createAdapter() {
        adapter = new SubjectGridAdapter(this, items);
    }

    @Override
    public void loadData() {
        // A task that is still running is cancelled before the field is replaced.
        if (appLoadTask != null && !appLoadTask.isCancelled() && !appLoadTask.isFinished()) {
            appLoadTask.cancel(true);
        }
        appLoadTask = new AppLoadTask(this);
        appLoadTask.setTaskListener(new SubjectProgressListener());
        appLoadTask.setLoadCallback(appLoadCallback);
        appLoadTask.setAutoLoad(autoLoad);
        // Same arguments as the journal shelf. What reaches this grid is narrowed only by the
        // category check in SubjectProgressListener.
        appLoadTask.execute(new Integer[]{TYPE_APP, 0});
    }

    @Override
    public int[] getItemCounts() {
        return new int[]{adapter.getCount()};
    }

    @Override
    public void injectViews() {
        super.injectViews();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        contentView = layoutInflater.inflate(R.layout.my_subject_grid, null);
        // Stored in the inherited contentView and gridView fields. No header is added, unlike the
        // journal and newspaper shelves.
        gridView = (GridView) contentView.findViewById(R.id.gvSubject);
        viewSwitcher = (GLViewSwitcher) findViewById(R.id.bookSwitcher);
        titleText.setText("专 题");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so loadData sees true during the base setup.
        autoLoad = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean isCataEnabled() {
        return true;
    }

    /**
     * Progress listener that passes on only the subject category.
     */
    public class SubjectProgressListener extends ResourceProgressListener {

        // 只转发本分类的进度
        @Override
        public void onUpdateProgress(Object item) {
            AppInfo cataInfo = (AppInfo) item;
            // Items with an empty category id, or one different from getCataId, are dropped. The
            // emptiness test keeps equals from being called on an empty id.
            if (!StringUtils3.isEmpty(cataInfo.getCataId()) && cataInfo.getCataId().equals(MySubjects.this.getCataId())) {
                super.onUpdateProgress(item);
            }
        }
    }
}
