/*
 * Shows the journal shelf by filling in the hooks of ResourceManager. onCreate sets autoLoad
 * before the base setup runs, and injectViews inflates the grid and puts a search bar above it as
 * a header. loadData replaces any running AppLoadTask with a new one. That task reports through
 * JournalProgressListener, which passes on only the items whose category id equals getCataId.
 * Tapping a grid item, or the market entry, hands an AppInfo to ResourceLauncher; the market entry
 * builds its own AppInfo around transferUrl.
 */
package com.elnoren.mobile.main.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.elnoren.bookshelf.GridView;
import com.elnoren.core.widget.GLViewSwitcher;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.search.widget.SearchBar;

import app.capture.task.BookUtils;
import app.net.http2.StringUtils3;
import app.core.main.apps.AppLoadTask;
import app.core.main.home.resource.ui.ResourceGridAdapter;
import app.course.list.ResourceLauncher;

/**
 * 我的期刊
 */
public class MyJournals extends ResourceManager {

    /**
     * Address that openMarket puts into the AppInfo it builds. It is read at call time, so a new
     * value set before openMarket takes effect.
     */
    public String transferUrl = "http://guide.example/views/guide/mobiletransferpage.jsp?turntype=link";

    /**
     * Static entry used by searchClickListener; it only forwards to the private openJournalSearch.
     */
    public static void launchSearch(MyJournals journals) {
        journals.openJournalSearch();
    }

    /**
     * Category id read from a string resource. openMarket stamps it on its AppInfo and
     * JournalProgressListener filters progress by it.
     */
    @Override
    public String getCataId() {
        return getString(R.string.app_cataid_journal);
    }

    @Override
    public String getNoDataTip() {
        return getResources().getString(R.string.tip_journal_no_data);
    }

    /**
     * 打开期刊搜索
     */
    public View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a view whose id is searchBar opens the search screen; any other id does
            // nothing. injectViews attaches this listener to the header search bar.
            switch (v.getId()) {
                case R.id.searchBar:
                    launchSearch(MyJournals.this);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 打开期刊搜索
     */
    private void openJournalSearch() {
        Intent intent = new Intent(this, JournalSearchActivity.class);
        startActivity(intent);
    }

    @Override
    public void openMarket() {
        // Builds an AppInfo here instead of taking one from the loaded list. The app id is
        // computed from the same URL just set, so it must be set after setUrl.
        AppInfo appInfo = new AppInfo();
        appInfo.setResourceType(10);
        appInfo.setUrl(transferUrl);
        appInfo.setAppId(BookUtils.toAppId(appInfo.getUrl()));
        appInfo.setUseClientTool(2);
        appInfo.setName("期刊");
        appInfo.setAvailable(1);
        appInfo.setCataId(getCataId());
        new ResourceLauncher().openApp(MyJournals.this, appInfo);
    }

    @Override
    public void createAdapter() {
        adapter = new ResourceGridAdapter(this, items);
    }

    @Override
    public void loadData() {
        // A task that is still running is cancelled before the field is overwritten, so only the
        // new task keeps running. A cancelled or finished task is left as it is.
        if (appLoadTask != null && !appLoadTask.isCancelled() && !appLoadTask.isFinished()) {
            appLoadTask.cancel(true);
        }
        appLoadTask = new AppLoadTask(this);
        appLoadTask.setTaskListener(new JournalProgressListener());
        appLoadTask.setLoadCallback(appLoadCallback);
        appLoadTask.setAutoLoad(autoLoad);
        // Loads with TYPE_APP and 0. Progress reaches the grid only through the category filter in
        // JournalProgressListener.
        appLoadTask.execute(new Integer[]{TYPE_APP, 0});
    }

    @Override
    public int[] getItemCounts() {
        // A single count, taken from the adapter's current size.
        return new int[]{adapter.getCount()};
    }

    @Override
    public void injectViews() {
        // The base setup runs first. titleText and findViewById are used below, and neither is set
        // up in this class.
        super.injectViews();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflated with no parent and stored in the inherited contentView and gridView fields.
        contentView = layoutInflater.inflate(R.layout.my_newspaper_grid, null);
        gridView = (GridView) contentView.findViewById(R.id.gvNewspaper);
        viewSwitcher = (GLViewSwitcher) findViewById(R.id.bookSwitcher);
        titleText.setText("期 刊");
        View searchBar = layoutInflater.inflate(R.layout.search_bar_normal, null);
        searchBar.setPadding(0, 0, 0, 0);
        searchBar.setBackgroundResource(0);
        // The cast needs the root of search_bar_normal to be a SearchBar; any other root throws
        // ClassCastException.
        SearchBar mSearchBar = (SearchBar) searchBar;
        mSearchBar.setSearchText(R.string.journal_search);
        mSearchBar.setOnClickListener(searchClickListener);
        gridView.addHeaderView(searchBar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate so the flag already holds during the base setup.
        // loadData passes it to the task.
        autoLoad = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean isCataEnabled() {
        return true;
    }

    @Override
    public void onResourceClick(IResourceInfo resourceInfo) {
        // The cast needs every grid item to be an AppInfo; any other IResourceInfo throws
        // ClassCastException.
        AppInfo cataInfo = (AppInfo) resourceInfo;
        new ResourceLauncher().openApp(MyJournals.this, cataInfo);
    }

    /**
     * Progress listener that keeps updates from other categories out of this shelf.
     */
    public class JournalProgressListener extends ResourceProgressListener {

        // 只转发本分类的进度
        @Override
        public void onUpdateProgress(Object item) {
            AppInfo cataInfo = (AppInfo) item;
            // Items with an empty category id, or an id that differs from getCataId, are dropped.
            // For example, an item carrying the subject category id is ignored here. The emptiness
            // test runs first, so equals is never called on an empty id.
            if (!StringUtils3.isEmpty(cataInfo.getCataId()) && cataInfo.getCataId().equals(MyJournals.this.getCataId())) {
                super.onUpdateProgress(item);
            }
        }
    }
}
