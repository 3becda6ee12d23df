/*
 * Shows the current account's system-app entries in a swipe list and opens the matching feature
 * when a row is tapped. Loading goes through a DataLoader whose background step,
 * onLoadingInBackground, reads the per-user cache. On an empty cache it first seeds four fixed
 * entries; otherwise it keeps only entries with cfid 0. When the adapter reports an edit,
 * SystemAppEditActivity opens for a result. The returned resource is written to the cache on a
 * worker thread, and a resource with cfid -1 is also dropped from the visible list at once. The
 * resources field is shared by the adapter, the load callback, the click handler and
 * onActivityResult.
 */
package com.elnoren.mobile.resource.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.widget.SwipeListView;

import app.router.ServiceRouter;
import app.base.BaseActivity2;
import permission.BroadcastPermission;
import app.search.ui.FragmentIntents;
import app.resource.list.ResourceAdapter2;
import app.clazz.manage.CourseListFragment;
import app.resource.table.SystemAppResourceCache;
import app.main.ui.bookmark.BookmarkFragment;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统-应用界面
 *
 */
public class SystemAppActivity extends BaseActivity2 implements View.OnClickListener, ResourceAdapter2.ResourceAdapterListener , AdapterView.OnItemClickListener, DataLoader.OnLoadingListener{
    /**
     * Used both as the intent filter action and as the broadcast sent after a cache write, so
     * ReloadReceiver only reacts to this app's edit notices.
     */
    public static final String EDIT_ACTION = "com.elnoren.mobile.resource.ui.SystemAppEditActivity";
    /**
     * Request code passed by openEditor and checked in onActivityResult; results carrying any
     * other code are ignored.
     */
    public static final int REQUEST_EDIT = 0XFF21;
    /**
     * The four ID_ values become the keys of the seeded entries as decimal strings, so ID_BOOKMARK
     * gives the key "65535". onActivityResult matches rows by that key.
     */
    public static final int ID_BOOKMARK = 0XFFFF;//书签
    public static final int ID_COURSE = 0XFFFE;//我的课程
    public static final int ID_CLOUD = 0XFFFD;//PC同步云盘
    public static final int ID_DOWNLOAD = 0XFFFC;//下载中心
    /**
     * A single loader id is used for every load; reloadData and onLoadFinished both destroy it so
     * each load builds a new DataLoader.
     */
    public static final int LOADER_ID = 0XEE20;

    public TextView titleView;
    public Button backButton;

    public SwipeListView listView;
    public ResourceAdapter2 resourceAdapter;
    public SystemAppResourceCache resourceStore;
    /**
     * Filled in place by onDataLoaded and trimmed by onActivityResult, each followed by
     * notifyDataSetChanged on the adapter built from it.
     */
    public List<Resource> resources = new ArrayList<>();


    /**
     * Destroying first matters because initLoader with an id that still exists reuses that loader
     * instead of calling onCreateLoader again.
     */
    private void reloadData(){

        getSupportLoaderManager().destroyLoader(LOADER_ID);
        getSupportLoaderManager().initLoader(LOADER_ID, null, new ResultLoaderCallbacks());
    }

    private void initViews(){

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getResources().getString(R.string.system_app));
        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(this);

        listView = (SwipeListView) findViewById(R.id.listView);
        listView.setPullRefreshEnabled(false);
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        listView.setOnItemClickListener(this);

        resourceAdapter = new ResourceAdapter2(this, resources);
        resourceAdapter.setListener(this);
        listView.setAdapter(resourceAdapter);


    }

    /**
     * Builds an unsaved entry for the current uid with cfid 0, so it passes the cfid filter in
     * onLoadingInBackground. Its JSON content carries the bookmark site id that onItemClick
     * compares against. If a put fails, the trace is printed and the resource is returned with
     * only the fields set so far.
     */
    private Resource createBookmarkResource(){
        Resource res = new Resource();
        try {
            res.setCfid(0);
            res.setOwner(AccountManager.getInstance().getAccount().getUid());
            res.setCataid("100000009");
            res.setCataName(getString(R.string.app));
            res.setKey(String.valueOf(ID_BOOKMARK));
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("appid", getString(R.string.site_id_res_book_mark));
            jsonObj.put("cataid", "100000009");
            jsonObj.put("appname", getString(R.string.bookCollections_Bookmarks));
            jsonObj.put("isWebapp", 0);
            res.setContent(jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * Same shape as createBookmarkResource, keyed by ID_CLOUD and carrying the cloud site id that
     * onItemClick routes to openDalneTia.
     */
    private Resource createCloudResource(){
        Resource res = new Resource();
        try {
            res.setCfid(0);
            res.setOwner(AccountManager.getInstance().getAccount().getUid());
            res.setCataid("100000009");
            res.setCataName(getString(R.string.app));
            res.setKey(String.valueOf(ID_CLOUD));
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("appid", getString(R.string.site_id_res_cloud));
            jsonObj.put("cataid", "100000009");
            jsonObj.put("appname", getString(R.string.bookCollections_PCSyncCloudDrive));
            jsonObj.put("isWebapp", 0);
            res.setContent(jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Same shape as createBookmarkResource, keyed by ID_COURSE; its course site id routes taps to
     * openCourses.
     */
    private Resource createCourseResource(){
        Resource res = new Resource();
        try {
            res.setCfid(0);
            res.setOwner(AccountManager.getInstance().getAccount().getUid());
            res.setCataid("100000009");
            res.setCataName(getString(R.string.app));
            res.setKey(String.valueOf(ID_COURSE));
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("appid", getString(R.string.site_id_res_course));
            jsonObj.put("cataid", "100000009");
            jsonObj.put("appname", getString(R.string.bookCollections_myCourse));
            jsonObj.put("isWebapp", 0);
            res.setContent(jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * Same shape as createBookmarkResource, keyed by ID_DOWNLOAD; its download site id routes taps
     * to openDownloadCenter.
     */
    private Resource createDownloadResource(){
        Resource res = new Resource();
        try {
            res.setCfid(0);
            res.setOwner(AccountManager.getInstance().getAccount().getUid());
            res.setCataid("100000009");
            res.setCataName(getString(R.string.app));
            res.setKey(String.valueOf(ID_DOWNLOAD));
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("appid", getString(R.string.site_id_res_down));
            jsonObj.put("cataid", "100000009");
            jsonObj.put("appname", getString(R.string.downloadcenter_title));
            jsonObj.put("isWebapp", 0);
            res.setContent(jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Called only when the user's cache is empty; the list order is the order passed to insertAll.
     * The local list shadows the field of the same name.
     */
    private List<Resource> createDefaultResources(){
        List<Resource> resources = new ArrayList<>();
        resources.add(createBookmarkResource());// 4个固定  收藏 课程  云盘 下载中心
        resources.add(createCourseResource());
        resources.add(createCloudResource());
        resources.add(createDownloadResource());
        return resources;
    }



    private void openBookmarks(){
        Intent intent = new Intent(this, BookmarkFragment.class);
        startFragment(intent);
    }

    private void openDalneTia(){
        CloudParams params = new CloudParams();
        //根目录可创建文件夹
        params.setFolderEnable(1);
        //标题不可点击
        params.setTitleClickAble(0);
        //网盘类型
        params.setCloudType(0);
        ServiceRouter.getInstance().getService(IDalneTiaService.class).openDalneTia(this, params);
    }

    /**
     * The course list is opened through FragmentIntents with fixed toolBar and mode extras in its
     * bundle.
     */
    private void openCourses(){
        Intent intent = new Intent(this, CourseListFragment.class);
        Bundle bundle = new Bundle();
        bundle.putInt("toolBar", 1);
        bundle.putInt("mode", 26928);
        intent.putExtras(bundle);
        FragmentIntents.startFragment(this, intent);
    }

    private void openDownloadCenter(){
        BookShelf.launch(this);
    }

    /**
     * Only a result with status 1, which onLoadingInBackground sets after filling data, replaces
     * the rows; any other status leaves the current list untouched.
     */
    private void onDataLoaded(Result data) {
        if (data.getStatus() == 1) {

            // Unchecked cast; onLoadingInBackground stores a List of Resource as the result data.
            List<Resource> cachedResources = (List<Resource>) data.getData();
            resources.clear();
            resources.addAll(cachedResources);
            resourceAdapter.notifyDataSetChanged();
        }
    }


    /**
     * The filter listens for EDIT_ACTION, the broadcast onActivityResult sends once an edit is
     * stored, so the list reloads after each edit.
     */
    private void registerReloadReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EDIT_ACTION);
        reloadReceiver = new ReloadReceiver();
        registerReceiver(reloadReceiver, intentFilter,
                BroadcastPermission.getBroadcastPermission(this), null);

    }
    public ReloadReceiver reloadReceiver;
    public class ReloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is rechecked so that nothing but EDIT_ACTION triggers a reload.
            if (StringUtils3.isEqual(EDIT_ACTION, intent.getAction())) {

                reloadData();
            }
        }
    }

    /**
     * Bridges LoaderManager to DataLoader and routes each finished load to onDataLoaded.
     */
    public class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // The loader is torn down as soon as its result arrives, so the next reloadData starts
            // from a fresh DataLoader.
            getSupportLoaderManager().destroyLoader(loader.getId());
            onDataLoaded(data);
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // args is null for every load started by reloadData.
            DataLoader dataLoader = new DataLoader(SystemAppActivity.this, args);
            // The activity is the loading listener, so onLoadingInBackground produces the Result
            // this loader delivers.
            dataLoader.setOnLoadingListener(SystemAppActivity.this);
            return dataLoader;
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only a successful return from the editor; a cancel, such as leaving the editor
        // with its back button, changes nothing.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK){
            if (data != null){
                Bundle bundle = data.getBundleExtra("data");
                final Resource res = bundle.getParcelable("resource");
                //更新数据库
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        resourceStore.updateResource(res);

                        Intent intent = new Intent();
                        intent.setAction(EDIT_ACTION);
                        sendBroadcast(intent);
                    }
                }).start();
                // The editor sets cfid to -1 when moving an entry out of the root. The row is
                // removed at once instead of waiting for the reload. Rows are matched by key, so a
                // returned key of "65535" removes the bookmark row. An iterator is used so removal
                // during traversal does not throw.
                if (res.getCfid() == -1){//移动到首页

                    Iterator<Resource> iterator = resources.iterator();
                    while (iterator.hasNext()){
                        Resource next = iterator.next();
                        if (StringUtils3.isEqual(res.getKey(), next.getKey())){
                            iterator.remove();
                        }
                    }
                    resourceAdapter.notifyDataSetChanged();
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; it closes the screen.
        switch (v.getId()){
            case R.id.btnLeft:
                finish();
                break;
        }
    }

    /**
     * resourceStore must be assigned before reloadData, because onLoadingInBackground reads and
     * writes through it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_app);
        resourceStore = SystemAppResourceCache.getInstance(this);
        reloadData();
        initViews();
        registerReloadReceiver();
    }

    /**
     * Callback method to be invoked when an item in this AdapterView has
     * been clicked.
     * <p>
     * Implementers can call getItemAtPosition(position) if they need
     * to access the data associated with the selected item.
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position indexes the resources field directly, because the adapter was built
        // from that list.
        Resource res = resources.get(position);
        // Rows that do not convert to an AppInfo, or whose app id matches none of the four site
        // ids, are ignored.
        Object o = ResourceClassBridge.toResourceInfo(res);
        if (o instanceof AppInfo){
            AppInfo appInfo  = (AppInfo) o;
            if (StringUtils3.isEqual(appInfo.getAppId(), getString(R.string.site_id_res_book_mark))){
                openBookmarks();
            } else if (StringUtils3.isEqual(appInfo.getAppId(), getString(R.string.site_id_res_course))){
                openCourses();
            } else if (StringUtils3.isEqual(appInfo.getAppId(), getString(R.string.site_id_res_cloud))){
                openDalneTia();
            } else if (StringUtils3.isEqual(appInfo.getAppId(), getString(R.string.site_id_res_down))){
                openDownloadCenter();
            }
        }
    }

    @Override
    public void onEditResource(Resource resource) {
        // Any swiped-open rows are closed before the editor is launched.
        listView.closeOpenedItems();
        openEditor(resource);
    }

    private void openEditor(Resource resource){
        Intent intent = new Intent(this, SystemAppEditActivity.class);
        intent.putExtra("resource", resource);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    public void onLoadingInBackground(DataLoader loader, Result data) {

        // Runs as the DataLoader's loading step for the current uid. On an empty cache it seeds
        // the defaults and then reads the cache again, so the rows returned come from the store.
        // Otherwise it drops entries whose cfid is not 0; cached cfids 0, -1 and 0 leave two rows.
        List<Resource> cachedResources = resourceStore.listForUser(AccountManager.getInstance().getAccount().getUid());
        if (cachedResources.isEmpty()){
            List<Resource> defaultResources = createDefaultResources();
            resourceStore.insertAll(defaultResources);
            cachedResources = resourceStore.listForUser(AccountManager.getInstance().getAccount().getUid());
        } else {//根据cfid 过滤  移除cfid!=0的数据
            Iterator<Resource> iterator = cachedResources.iterator();
            while (iterator.hasNext()) {
                Resource res = iterator.next();
                if (res.getCfid() != 0) {
                    iterator.remove();
                }
            }
        }
        // The filtered list plus status 1 is what onDataLoaded needs to replace the displayed
        // rows.
        data.setData(cachedResources);
        data.setStatus(1);
    }
}
