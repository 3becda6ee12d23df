/*
 * Shows the resources of one folder as a swipeable list, in one of two modes read from the
 * arguments. In the default mode, rows load through CollectionManager and stay current through a
 * broadcast receiver and a stored sync time; in isHisSubscribe mode, rows load through
 * ResourceRequest along with their flower data. onCreateView reads the folder and builds the views
 * and the adapter, onActivityCreated starts the first load, and onResume reloads once
 * ResourceTimeStore's time differs from lastSyncTime. Row actions from the adapter go to
 * ResourceActionHandler, which moves, deletes, pins, edits or subscribes by updating the in-memory
 * list, the local ResourceDao records and the server in turn. The resources list backs the
 * adapter, and each edit to it in this class is followed by a notifyDataSetChanged call.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.main.ui.MySubDataSearchActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.flower.SubFlowerData;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TMsgList;
import com.fanzhou.widget.SwipeListView;

import json.JsonParser;
import app.net.http2.HttpHelper;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.menu.PopupMenu;
import permission.BroadcastPermission;
import app.lifecycle.BaseFragment;
import app.misavio.AppConstants;
import app.misavio.settings.ApiUrls;
import app.api.ApiUrls2;
import app.core.module.download.DownloadStarter;
import app.resources.DownloadManager;
import app.media.VideoUploadHelper;
import app.forward.AttachmentFactory;
import app.mobile.main.home.popup.HomeMenuListener;
import app.home.popup.HomeMenuPopup;
import app.user.profile.UserNameChecker;
import app.recent.RecentManager;
import app.course.list.AddSubDialogBuilder;
import app.course.list.CollectionManager;
import app.course.list.DataManager;
import app.course.list.FolderChooserLauncher;
import app.course.list.ParamPostTask;
import app.course.list.ResourceCollectManager;
import app.course.list.ResourceCollector;
import app.course.list.ResourceLauncher;
import app.mobile.main.resource.ResourceMover;
import app.course.list.ResultParseTask;
import app.resource.table.ResourceDao;
import app.flower.petal.PetalBinder;
import app.mobile.main.resource.list.FolderEditorFragment;
import app.resource.list.FolderResourceAdapter;
import app.resource.list.ResourceCheckLoader;
import app.mobile.main.resource.list.ResourceMenuHelper;
import app.resource.list.ResourceRequest;
import app.resource.list.ResourceSelectCallbacks;
import rss.subscription.ResourceTimeStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class FolderShelfFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, ResourceCollectManager.CollectListener {

    /**
     * Opaque magenta in ARGB form: alpha FF, red FF, green 00, blue FF.
     */
    public static final int MAGENTA_COLOR = 0xFFFF00FF;

    /**
     * Request codes for startActivityForResult; onActivityResult acts on REQUEST_REFRESH,
     * REQUEST_MOVE_FOLDER and REQUEST_SEARCH.
     */
    public static final int REQUEST_REFRESH = 1;
    public static final int REQUEST_MOVE_FOLDER = 2;
    public static final int REQUEST_CODE_EXTRA = 0xFEF0;
    /**
     * 0xFFF0 is 65520, which fits in the lower 16 bits that support-library fragments accept for
     * request codes; a larger value would make startActivityForResult throw.
     */
    public static final int REQUEST_SEARCH = 0xFFF0;

    /**
     * Broadcast action that RefreshFolderReceiver reacts to; it is registered with the permission
     * from BroadcastPermission, so a sender must hold that permission to trigger a reload.
     */
    public static final String ACTION_REFRESH_FOLDER = "action_broadcast_resource_refresh_folder";

    /**
     * Directory under AppConstants.baseDir where deleteDownloadedFile looks for a resource's
     * extracted folder, e.g. baseDir/subscript/42.
     */
    public static final String SUBSCRIPT_DIR = AppConstants.baseDir + File.separator + "subscript" + File.separator;

    /**
     * Sibling temp directory that holds the zip for the same id, e.g.
     * baseDir/subscript/temp/42.zip.
     */
    public static final String SUBSCRIPT_TEMP_DIR = AppConstants.baseDir + File.separator + "subscript" + File.separator + "temp" + File.separator;

    /**
     * Format used by openWebViewer: the first %s takes the resource id and the second takes the
     * cataid.
     */
    public static final String RELATIVE_URL = "https://market.example/circlemarket/relative?resourceId=%s&cataid=%s";

    public View rootView;
    public CToolbar toolbar;
    public View progressBar;
    public SwipeListView listView;
    public TextView tipView;

    /**
     * Read from the "folder" argument in onCreateView; many methods dereference it without a
     * check, so they rely on onCreateView having found it non-null.
     */
    public FolderInfo folder;
    /**
     * Backing list handed to the adapter in setupAdapter; it is edited in place, never replaced,
     * so the adapter keeps seeing the same object.
     */
    public List<Resource> resources = new ArrayList<>();
    public FolderResourceAdapter adapter;

    /**
     * Set by loadFolder and cleared by folderLoadCallback.onLoadComplete; while it is true,
     * further loadFolder calls are dropped.
     */
    public boolean isLoading;

    public RefreshFolderReceiver refreshReceiver;
    public Activity activity;

    public ResourceLauncher resourceOpener = new ResourceLauncher();

    public Handler handler = new Handler();
    public boolean hasOpenedResource = false;

    /**
     * The resource a move acts on; onMove stores it before showMoveDialog, and both move paths
     * read it, so it must be set before either runs.
     */
    public Resource selectedResource;
    public DownloadManager downloadTaskManager;

    /**
     * From "isCanOperate", default true; false turns off row swiping and makes onResume only
     * redraw instead of checking for changes.
     */
    public boolean canOperate;
    public List<Group> groups;
    /**
     * The sync time seen at onAttach or at the last reload; refreshIfChanged compares the stored
     * value against it.
     */
    public long lastSyncTime;

    public ArrayList<SubFlowerData> flowerList;

    public ResourceRequest resourceRequest;
    public DataManager dataManager;


    public ResourceMover resourceMover;
    /**
     * From "isHisSubscripe"; true switches loading, favourite counting, the toolbar, the search
     * header, long-press and folder opening to their isHisSubscribe variants.
     */
    public boolean isHisSubscribe;

    /**
     * PetalBinder handed to the adapter; in isHisSubscribe mode, loadFlowers feeds it flower data.
     */
    public PetalBinder resourceOperator;

    /**
     * Redraws the rows when DataManager reports changed data; it does nothing while the fragment
     * is not added or before the adapter exists.
     */
    public DataManager.DataUpdateListener dataUpdateListener = new DataManager.DataUpdateListener() {
        @Override
        public void onUpdate() {
            if (isAdded() && adapter != null) {
                adapter.notifyDataSetChanged();
            }

        }
    };

    /**
     * Receives the result of loadFolder and owns the progress bar and the empty tip during a load.
     */
    public CollectionManager.FolderLoadCallback folderLoadCallback = new CollectionManager.FolderLoadCallback() {
        @Override
        public void onLoadStart() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadComplete(long cfid, List<Resource> resources, Account account) {
            // isLoading is cleared even when detached, so a later loadFolder is not blocked for
            // good.
            if (isDetached()) {
                resources.clear();
                isLoading = false;
                return;
            }
            progressBar.setVisibility(View.GONE);
            // Swapping the contents instead of the list object keeps the adapter bound to it; e.g.
            // 3 old rows and 5 loaded ones leave 5 rows.
            FolderShelfFragment.this.resources.clear();
            FolderShelfFragment.this.resources.addAll(resources);
            adapter.notifyDataSetChanged();

            // clear data
            resources.clear();

            dataManager.setContext(activity);
            List<Resource> copyRes = new ArrayList<>();
            copyRes.addAll(FolderShelfFragment.this.resources);

            copyRes.clear();
            // Runs after the list is filled, so the tip shows only when the loaded folder is
            // empty.
            updateEmptyTip();
            isLoading = false;
        }
    };

    /**
     * Gives per-folder favourite counts to the adapter and to confirmDelete; isHisSubscribe mode
     * asks ResourceRequest and the default mode asks DataManager.
     */
    public FolderResourceAdapter.FavoriteCountProvider favoriteCountProvider =
            new FolderResourceAdapter.FavoriteCountProvider() {
                @Override
                public int getFavoriteCount(long folderId) {
                    if (isHisSubscribe) {
                        return resourceRequest.countFavorites(folderId);
                    }
                    return dataManager.getFavoriteCount(folderId);

                }
            };


    /**
     * Maps the toolbar buttons: left goes back, the second left finishes the whole activity
     * (initViews shows it only in isHisSubscribe mode), and the second right shares the folder.
     */
    public CToolbar.ToolbarActionListener toolbarActionListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            if (action == toolbar.getLeftAction()) {
                activity.onBackPressed();
            } else if (action == toolbar.getLeftAction2()) {

                getActivity().finish();

            } else if (action == toolbar.getRightAction()) {
                // the right action has no handler here
            } else if (action == toolbar.getRightAction2()) {
                shareFolder();
            }
        }
    };

    // forward
    private void shareFolder() {
        // Wraps the folder as a shareable resource, with its JSON as the content and the cataid
        // the list uses for folder rows, then passes it to openSourceForward.
        Resource shareRes = new Resource();
        shareRes.setContent(JsonParser.getInstance().toJson(folder));
        shareRes.setCataid("100000017");
        openSourceForward(shareRes);
    }

    /**
     * Reloads only when a new sync time was saved since this fragment last looked. For example,
     * stored 1000 against lastSyncTime 900 reloads and sets lastSyncTime to 1000, while equal
     * values do nothing.
     */
    private void refreshIfChanged() {
        long lastTime = ResourceTimeStore.getLastTime(activity);
        if (lastTime != lastSyncTime) {
            if (folder != null) {
                loadFolder(folder.getCfid());
            }
            lastSyncTime = lastTime;
        }
    }

    private View getRootView() {
        // Computed once from the first child of the window's decor view, then cached in the field.
        if (rootView == null) {
            rootView = ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
        }
        return rootView;
    }

    /**
     * Builds the adapter over resources and configures it from the arguments and the mode.
     * onCreateView calls it after initViews, because it sets the toolbar title and binds to
     * listView.
     */
    private void setupAdapter() {
        // Fail-fast precondition; onCreateView calls this only after checking folder.
        if (folder == null) {
            throw new NullPointerException("folder must not be null ... ");
        }

        toolbar.setTitle(folder.getFolderName());
        adapter = new FolderResourceAdapter(activity, resources);
        adapter.setHisMode(isHisSubscribe);
        adapter.setSelfChecker(new FolderResourceAdapter.SelfChecker() {
            @Override
            public boolean isSelf() {
                // A row counts as the user's own when the "uid" argument equals the logged-in
                // account's uid; with no arguments it never does.
                if (getArguments() == null) {
                    return false;
                }
                String uid = getArguments().getString("uid");
                if (AccountManager.getInstance().getAccount().getUid().equals(uid)) {
                    return true;
                }
                return false;
            }
        });
        adapter.setFavoriteCountProvider(favoriteCountProvider);

        // Null when the arguments have no "groups" list; newInstance adds the list only when it is
        // non-null.
        groups = getArguments().getParcelableArrayList("groups");
        adapter.setGroups(groups);
        adapter.setEditable(true);
        adapter.setHisSubscribeFlag(getArguments().getBoolean("isHisSubscripe", false));
        adapter.setActionListener(new ResourceActionHandler());
        adapter.setPetalBinder(resourceOperator);

        // Only the default mode gets the open listener that shows the related-resource web page.
        if (!isHisSubscribe) {
            adapter.setOpenListener(new FolderResourceAdapter.WebOpenListener() {
                @Override
                public void onOpen(String resourceId, Object contents, String cataId) {
                    openWebViewer(resourceId, contents, cataId);
                }
            });
        }

        listView.setAdapter(adapter);
    }

    /**
     * Opens a folder chooser for selectedResource. On a pick, it drops the row, rewrites the local
     * record's folder and order, adjusts both folders' subscription counts, tells the server, and
     * saves a new sync time.
     */
    private void showMoveDialog() {
        AddSubDialogBuilder dialogBuilder = new AddSubDialogBuilder(getActivity());
        dialogBuilder.setTitleRes(R.string.sub_moveToFolder);
        dialogBuilder.setFolderListener(new ResourceSelectCallbacks.FolderSelectCallback() {
            @Override
            public void onFolderSelected(long targetFolderId, Resource folderRes) {
                // do move
                listView.closeOpenedItems();
                long fromFolderId = folder.getCfid();
                // Picking the current folder does nothing, so counts stay unchanged for a move
                // with no effect.
                if (targetFolderId == fromFolderId) {
                    return;
                }

                // update current view list
                resources.remove(selectedResource);
                if (isAdded()) {
                    ToastUtils2.showToast(activity, "操作成功");
                }
                adapter.notifyDataSetChanged();

                // update db order and folder
                selectedResource.setCfid(targetFolderId);
                // cfid already points at the target; the order comes from
                // ResourceDao.getNextOrder, and updateFolderAndOrder saves both.
                selectedResource.setOrder(ResourceDao.getInstance(activity).getNextOrder());
                ResourceDao.getInstance(activity).updateFolderAndOrder(selectedResource);

                // update db from folder and to folder.
                if (targetFolderId != -1) {
                    // The target folder's own record is found by account uid, the folder cataid
                    // and the id as a string. Moving from folder 5 to folder 9 raises folder 9's
                    // count from 2 to 3 here and lowers folder 5's from 4 to 3 below. A target of
                    // -1 skips this step and the mover.
                    Resource toRes = ResourceDao.getInstance(activity).find(
                            AccountManager.getInstance().getAccount().getUid(), "100000017", targetFolderId + ""
                    );
                    if (toRes != null) {
                        FolderInfo toFolder = ResourceClassBridge.toFolderInfo(toRes);
                        toFolder.setSubsCount(toFolder.getSubsCount() + 1);
                        ResourceDao.getInstance(activity).updateContent(ResourceClassBridge.fromFolderInfo(toFolder));
                    }
                    // ResourceMover applies the move through DataManager as well; it runs only for
                    // a target other than -1.
                    resourceMover.moveResource(AccountManager.getInstance().getAccount(), dataManager, targetFolderId, selectedResource);
                }

                // The source count drops whether or not the target record was found.
                folder.setSubsCount(folder.getSubsCount() - 1);
                ResourceDao.getInstance(activity).updateContent(ResourceClassBridge.fromFolderInfo(folder));

                ResultParseTask resultParseTask = new ResultParseTask();
                resultParseTask.setForceRefresh(true);
                // The URL is built after setCfid, so it carries the target folder id; forceRefresh
                // is set before execute.
                resultParseTask.execute(new String[]{ApiUrls2.moveFolderUserSubs(activity, selectedResource.getCfid(), selectedResource.getKey(), selectedResource.getCataid())});

                // The fresh time differs from lastSyncTime, so refreshIfChanged reloads the folder
                // and takes the new value.
                ResourceTimeStore.saveLastTime(activity, System.currentTimeMillis());
                ResourceTimeStore.saveLastRefreshTime(activity, System.currentTimeMillis());
                refreshIfChanged();
            }
        });
        List<Resource> resList = new ArrayList<>();
        resList.add(selectedResource);
        // Passes a one-item list so the chooser works on selectedResource alone, together with its
        // current folder id.
        dialogBuilder.showDialogWithResources(selectedResource.getCfid(), -1, false, true, resList);
    }

    /**
     * In isHisSubscribe mode, a worker thread checks whether every non-folder row is already in
     * the user's local records. If so, it only shows a toast; otherwise it opens the folder
     * chooser to add them.
     */
    private void saveAllToFavorites() {
        if (resources.isEmpty()) {
            return;
        }
        // The snapshot lets the worker iterate without seeing later edits to resources.
        final List<Resource> srcResources = new ArrayList<>();
        srcResources.addAll(resources);

        // Keeps the application context so the worker thread holds no reference to the Activity.
        final Context appContext = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final boolean allSaved = isAllFavorited(appContext, srcResources);
                    // The result goes through getWeakHandler() instead of touching the UI from the
                    // worker thread.
                    getWeakHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (allSaved) {
                                ToastUtils2.showToast(activity, "你已全部收藏");
                            } else {
                                addResourceToFolder();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }

    /**
     * Called only in the default mode from onActivityCreated; onDestroyView unregisters the
     * receiver behind a null check, because isHisSubscribe mode never creates one.
     */
    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_FOLDER);

        refreshReceiver = new RefreshFolderReceiver();
        activity.registerReceiver(refreshReceiver, filter,
                BroadcastPermission.getBroadcastPermission(getContext()), null);
    }

    /**
     * Shows the tip for an empty list and hides it otherwise; the load paths call it after filling
     * the list.
     */
    private void updateEmptyTip() {
        if (resources.isEmpty()) {
            tipView.setVisibility(View.VISIBLE);

        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    /**
     * Lets the user pick a destination folder and passes every shown resource to ResourceCollector
     * under this folder's name, or a fixed title when folder is null. The right toolbar action
     * stays disabled both during the work and after it.
     */
    private void addResourceToFolder() {
        final Context appContext = getContext().getApplicationContext();
        FolderChooserLauncher.startChooser(getActivity(), new FolderChooserLauncher.FolderChooseCallback() {
            @Override
            public void onFolderChosen(Resource folderResource) {
                String title = folder != null ? folder.getFolderName() : "新建文件夹";
                ResourceCollector.moveResourcesFromFolder(appContext, folderResource, title,
                        resources, new ResourceCollector.ResultCallback2() {
                            @Override
                            public void onResult(Result result) {
                                // Once detached, the result is dropped without touching any views.
                                if (isDetached()) {
                                    return;
                                }
                                toolbar.getRightAction().setEnabled(false);
                                adapter.notifyDataSetChanged();
                                progressBar.setVisibility(View.GONE);
                                ToastUtils2.showToast(activity, result.getMessage());
                            }

                            @Override
                            public void onStart() {
                                progressBar.setVisibility(View.VISIBLE);
                                toolbar.getRightAction().setEnabled(false);
                            }
                        });
            }
        });
    }

    /**
     * Guests are sent to login. Others open the course-creation web page with the current folder
     * id in a JSON extra, e.g. {"cfid":42}.
     */
    private void openCreateCourse() {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
            return;
        }

        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(2);
        params.setUrl(ApiUrls.courseFactorsUrl());
        params.setTitle("新建课程");
        JSONObject extra = new JSONObject();
        // JSONObject.put declares a checked exception; if it throws, the page opens without
        // extras.
        try {
            extra.put("cfid", folder.getCfid());
            params.setExtras(extra.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Guests are sent to login. Others open CreateFolderActivity with this folder as
     * "parentFolder" inside an "args" bundle.
     */
    private void openCreateFolder() {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
            return;
        }

        Intent intent = new Intent(getActivity(), CreateFolderActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("parentFolder", folder);
        intent.putExtra("args", args);
        startActivity(intent);
    }

    /**
     * Guests are sent to login. Others open CreateSubjectActivity with a fixed type value and this
     * folder's id as a string.
     */
    private void openCreateSubject() {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
            return;
        }
        Intent newSubject = new Intent(getActivity(), CreateSubjectActivity.class);
        newSubject.putExtra("type", 30720);
        newSubject.putExtra("folderId", folder.getCfid() + "");
        startActivity(newSubject);
    }

    /**
     * Tapping the toolbar calls this. From deep in the list it first jumps to row 10 so the smooth
     * scroll stays short: first visible 40 and last 48 jumps to 10, then glides to 0 after 20 ms.
     * First 2 and last 9 only glides, and a list already at the top is left alone.
     */
    private void scrollToTop() {
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if (firstVisiblePosition == 0) {
            return;
        }
        if (lastVisiblePosition > 10) {
            listView.setSelection(10);
        }
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPosition(0);
            }
        }, 20);
    }


    /**
     * ResourceCollectManager calls this when collections change; only the default mode reloads,
     * since isHisSubscribe rows do not come from CollectionManager.
     */
    @Override
    public void onCollectChanged() {
        if (isAdded()) {
            if (!isHisSubscribe) {
                loadFolder(folder.getCfid());
            }
        }
    }

    public FolderInfo getFolder() {
        return folder;
    }

    /**
     * Starts the first load and does nothing when onCreateView found no folder. isHisSubscribe
     * mode appends the fetched rows and then loads their flowers; the default mode registers the
     * refresh receiver and calls loadFolder.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (folder == null) {
            return;
        }

        if (isHisSubscribe) {
            // Requests rows by the folder owner's uid and a one-element folder id array; a null
            // message list leaves the screen unchanged.
            ResourceRequest.getInstance().loadResources(new ResourceRequest.ResourceListCallback() {
                @Override
                public void onLoaded(TMsgList<Resource> resList) {
                    List<Resource> list = resList.getMsg();
                    if (list != null) {
                        resources.addAll(list);
                        adapter.notifyDataSetChanged();
                        loadFlowers(list);
                        updateEmptyTip();
                    }
                }
            }, folder.getUid(), new long[]{folder.getCfid()});
        } else {
            registerRefreshReceiver();
            loadFolder(folder.getCfid());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Same move steps as showMoveDialog, except the target arrives as a FolderInfo extra, so
        // its count is raised on that object directly, with no ResourceDao lookup and no
        // ResourceMover call.
        if (requestCode == REQUEST_MOVE_FOLDER && resultCode == Activity.RESULT_OK) {
            listView.closeOpenedItems();
            FolderInfo targetFolder = (FolderInfo) data.getParcelableExtra("folder");
            long fromFolderId = folder.getCfid();

            if (targetFolder.getCfid() == fromFolderId) {
                return;
            }

            // update current view list
            resources.remove(selectedResource);
            adapter.notifyDataSetChanged();

            // update db order and folder
            selectedResource.setCfid(targetFolder.getCfid());
            selectedResource.setOrder(ResourceDao.getInstance(activity).getNextOrder());
            ResourceDao.getInstance(activity).updateFolderAndOrder(selectedResource);

            // update db from folder and to folder.
            targetFolder.setSubsCount(targetFolder.getSubsCount() + 1);
            ResourceDao.getInstance(activity).updateContent(ResourceClassBridge.fromFolderInfo(targetFolder));
            folder.setSubsCount(folder.getSubsCount() - 1);
            ResourceDao.getInstance(activity).updateContent(ResourceClassBridge.fromFolderInfo(folder));

            ResultParseTask resultParseTask = new ResultParseTask();
            resultParseTask.setForceRefresh(true);
            resultParseTask.execute(new String[]{ApiUrls2.moveFolderUserSubs(activity, selectedResource.getCfid(), selectedResource.getKey(), selectedResource.getCataid())});

            ResourceTimeStore.saveLastTime(activity, System.currentTimeMillis());
            ResourceTimeStore.saveLastRefreshTime(activity, System.currentTimeMillis());
            refreshIfChanged();
        } else if (requestCode == REQUEST_REFRESH && resultCode == Activity.RESULT_OK) {
            loadFolder(folder.getCfid());
        } else if (requestCode == REQUEST_SEARCH && resultCode == Activity.RESULT_OK && data != null) {
            // The search screen returns a "data" bundle whose "resource" entry opens like a tapped
            // row; a missing bundle or resource does nothing.
            Bundle dataBundle = data.getBundleExtra("data");
            if (dataBundle != null) {
                Resource resource = (Resource) dataBundle.getParcelable("resource");
                if (resource != null) {
                    openResource(resource);
                }
            }
        }
    }

    /**
     * Captures the activity and builds the helpers that need it before any view exists.
     * lastSyncTime starts at the stored value, so the first onResume does not reload on top of
     * onActivityCreated's load.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.resourceOperator = new PetalBinder(activity);
        this.resourceMover = new ResourceMover(activity);

        // Listeners are registered here and removed in onDetach. Their callbacks check
        // isAdded or null before touching views.
        ResourceCollectManager.getInstance().addListener(this);
        lastSyncTime = ResourceTimeStore.getLastTime(activity);
        dataManager = DataManager.getInstance();
        dataManager.addListener(dataUpdateListener);

        downloadTaskManager = DownloadManager.getInstance(activity);

        resourceRequest = ResourceRequest.getInstance();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar) {
            scrollToTop();
        }
    }


    /**
     * Inflates and initialises only when getView() returns null. Arguments are read before
     * initViews, which depends on isHisSubscribe and canOperate, and setupAdapter needs the bound
     * views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getView();

        if (view == null) {
            view = inflater.inflate(R.layout.folder_shelf_layout, container, false);

            folder = (FolderInfo) getArguments().getParcelable("folder");
            if (folder == null) {
                ToastUtils2.showToast(activity, "文件夹信息不能为空");
                // The view is returned uninitialised. The fields toolbar, listView and adapter
                // stay null, and onActivityCreated and onResume then skip what needs them.
                return view;
            }

            // The defaults give an operable default-mode folder, which is how newInstance builds
            // it.
            canOperate = getArguments().getBoolean("isCanOperate", true);
            isHisSubscribe = getArguments().getBoolean("isHisSubscripe", false);
            initViews(view);
            setupAdapter();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (refreshReceiver != null) {
            getActivity().unregisterReceiver(refreshReceiver);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        ResourceCollectManager.getInstance().removeListener(this);

        if (dataManager != null) {
            dataManager.removeListener(dataUpdateListener);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // List positions include the search header. With that one header, tapped position 3 is
        // resources index 2, and a tap on the header gives -1, which the range check drops.
        position -= listView.getHeaderViewsCount();
        if (position >= 0 && position < resources.size()) {
            Resource resource = resources.get(position);
            openResource(resource);
        }
    }

    /**
     * An operable screen reloads when the stored sync time has changed, for example after a move;
     * a read-only one only redraws. adapter is null when no folder was found.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (canOperate) {
            refreshIfChanged();
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Opens a folder row as a nested FolderShelfFragment in the same host, read-only and in
     * isHisSubscribe mode, so it too loads through ResourceRequest.
     */
    private void openSubFolder(Resource item) {
        Fragment fragment = new FolderShelfFragment();
        Bundle args = new Bundle();
        args.putParcelable("folder", ResourceClassBridge.toFolderInfo(item));
        args.putBoolean("isCanOperate", false);
        args.putBoolean("isHisSubscripe", true);
        fragment.setArguments(args);
        getHostFragment().addFragment(fragment);
    }

    /**
     * Opens a row by its cataid. Folder rows either nest (isHisSubscribe mode) or go to the
     * launcher, rows with cataid 100000001 start a known download task if one exists, and all
     * other rows go straight to launchWithLogin.
     */
    private void openResource(final Resource resource) {
        if (resourceOpener != null) {
            if (StringUtils3.isEqual(resource.getCataid(), "100000002")) {
                // Saves a new sync time for this cataid, so refreshIfChanged on the next onResume
                // reloads the folder.
                ResourceTimeStore.saveLastTime(activity, System.currentTimeMillis());
                ResourceTimeStore.saveLastRefreshTime(activity, System.currentTimeMillis());
            }

            // open folder
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                if (isHisSubscribe) {
                    openSubFolder(resource);
                } else {
                    resourceOpener.launchWithLogin(getContext(), this, resource);
                }
            } else if ("100000001".equals(resource.getCataid())) {
                // A task found by the key is started and recorded in the recent list instead of
                // the resource being opened.
                DownloadTask task = getDownloadTask(resource);
                if (task != null) {
                    DownloadStarter.getInstance().start(activity, task, downloadTaskManager);
                    RecentManager.getInstance().addDownloadTask(activity.getApplicationContext(), task);
                } else {
                    resourceOpener.launchWithLogin(getContext(), this, resource);
                }
            } else {
                resourceOpener.launchWithLogin(getContext(), this, resource);
            }
            hasOpenedResource = true;
        } else {
            // When resourceOpener is null, the user's rights to the resource are checked first,
            // and it opens only when the check passes.
            ResourceCheckLoader checkLoader = new ResourceCheckLoader(activity,
                    getLoaderManager(), ApiUrls2.checkResdataRightsUrl(resource.getKey(), resource.getCataid()));
            checkLoader.setLoadCallback(new ResourceCheckLoader.LoadCallback() {
                @Override
                public void onStart() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onChecked(boolean right) {
                    progressBar.setVisibility(View.GONE);
                    if (right && resourceOpener != null) {
                        resourceOpener.launchWithLogin(getContext(), FolderShelfFragment.this, resource);
                    }
                }
            });
            checkLoader.load();
        }
    }

    /**
     * Converts the resource to a Clazz and asks the archive endpoint about that class id, sending
     * cookies. The result is true only when the response parses and its "succ" field is true; a
     * null response or any exception gives false.
     */
    private void checkResourceAsync(Resource resource) {
        Object clazz = ResourceClassBridge.toClazz(resource);
        new AsyncTask<String, Void, Boolean>() {
            @Override
            public Boolean doInBackground(String... params) {
                String url = String.format(ApiUrls.archiveStudentUrl(), params[0]);
                try {
                    String response = HttpHelper.fetchTextWithCookies(url);
                    if (response != null) {
                        JSONObject result = new JSONObject(response);
                        return result.optBoolean("succ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
            }
        }.execute(new String[]{((Clazz) clazz).id});
    }

    /**
     * Used only for folder rows, because it casts the contents to FolderInfo. A folder with
     * favourites, e.g. 3, asks for confirmation first; with 0 it unsubscribes at once.
     */
    private void confirmDelete(final Resource resource) {
        int favorites = favoriteCountProvider.getFavoriteCount(((FolderInfo) resource.getContents()).getCfid());
        if (favorites > 0) {
            CustomerDialog dialog = new CustomerDialog(activity);
            dialog.setMessageText("该文件夹有" + favorites + "个收藏，是否全部删除？");
            dialog.setCancelButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listView.closeOpenedItems();
                    dialog.dismiss();
                }
            });
            dialog.setConfirmButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listView.closeOpenedItems();
                    cancelSubscription(resource);
                }
            });
            dialog.show();
        } else {
            listView.closeOpenedItems();
            cancelSubscription(resource);
        }

    }

    /**
     * Subscribes through CollectionManager and shows a toast on success; in isHisSubscribe mode
     * the rows are also redrawn.
     */
    private void addSubscription(final Resource resource) {

        CollectionManager.getInstance().subscribe(getActivity(), resource, new CollectionManager.CollectionCallbackListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCollectResult(Context context, List<Resource> mResources, boolean isAdd, String message) {
                if (isAdd) {
                    ToastUtils2.showToast(activity, R.string.add_subscription_success);
                    if (isHisSubscribe) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Context context, List<Resource> mResources, boolean isAdd, String message) {

            }
        });
    }

    /**
     * Unsubscribes, and on success picks a toast by row kind, may remove local files, and lowers
     * this folder's subscription count.
     */
    private void cancelSubscription(final Resource resource) {
        CollectionManager.getInstance().unsubscribe(getActivity(), resource, new CollectionManager.CollectionCallbackListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCancelResult(Context context, List<Resource> mResources, boolean isAdd, String message) {

                if (isAdd) {

                    // Folder rows get the plain message. Rows with cataid 100000001 whose author
                    // puid equals the account's puid also have the first returned resource's
                    // downloaded files deleted. Every other row gets the cancel-subscription text.
                    if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                        ToastUtils2.showToast(getActivity(), "操作成功");
                    } else if (StringUtils3.isEqual(resource.getCataid(), "100000001") &&
                            (ResourceClassBridge.parseAuthorPuid(resource.getContent()) != null) &&
                            ResourceClassBridge.parseAuthorPuid(resource.getContent()).equals(AccountManager.getInstance().getAccount().getPuid())) {
                        ToastUtils2.showToast(getActivity(), "操作成功");
                        deleteDownloadedFile(mResources.get(0).getCataid(), mResources.get(0).getKey());
                    } else {
                        ToastUtils2.showToast(getActivity(), R.string.cancel_subscription);
                    }
                    // update parent folder
                    decreaseSubsCount(resource);
                    if (isHisSubscribe) {
                        adapter.notifyDataSetChanged();
                    }

                }
            }

            @Override
            public void onFailure(Context context, List<Resource> mResources, boolean isAdd, String message) {

            }
        });
    }


    private void decreaseSubsCount(Resource subFolder) {
        // This decrements the count on this screen's folder, which held the removed resource.
        folder.setSubsCount(folder.getSubsCount() - 1);
        ResourceDao.getInstance(activity).updateContent(ResourceClassBridge.fromFolderInfo(folder));
    }

    /**
     * Guests are sent to login. Others open FolderEditorFragment inside a
     * FragmentContainerActivity with the folder id and an edit mode, which a long press sets to 1
     * for a pinned row and 0 otherwise.
     */
    private void openEditor(int topSign) {

        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
            return;
        }

        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        intent.putExtra("fragment", FolderEditorFragment.class.getName());

        Bundle args = new Bundle();
        args.putLong("folderId", folder.getCfid());
        args.putInt("editMode", topSign);
        intent.putExtras(args);

        getActivity().startActivity(intent);
    }

    /**
     * Public entry for reloads. It is dropped while a load is running, so a broadcast, a collect
     * change and a resume arriving together start only one request; the result comes back in
     * folderLoadCallback.
     */
    public void loadFolder(long folderId) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        CollectionManager.getInstance().loadFolder(getActivity(), folderId, folderLoadCallback);
    }

    /**
     * Binds the views and their listeners; expects isHisSubscribe and canOperate to be set
     * already.
     */
    private void initViews(View view) {
        toolbar = (CToolbar) view.findViewById(R.id.toolbar);
        toolbar.setOnClickListener(this);
        toolbar.setOnActionClickListener(toolbarActionListener);

        tipView = (TextView) view.findViewById(R.id.tvTip);

        toolbar.getRightAction2().setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_shared, 0, 0, 0);
        toolbar.getRightAction2().setVisibility(View.VISIBLE);

        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
        toolbar.getRightAction().setVisibility(View.GONE);

        toolbar.getLeftAction2().setVisibility(View.GONE);

        // The second left action becomes a close button only in isHisSubscribe mode.
        if (isHisSubscribe) {
            toolbar.getLeftAction2().setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clear_gray_24dp, 0, 0, 0);
            toolbar.getLeftAction2().setVisibility(View.VISIBLE);
        }

        progressBar = view.findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);

        listView = (SwipeListView) view.findViewById(R.id.lvFolder);
        listView.setPullLoadEnabled(false);
        // Read-only screens get no swipe actions.
        listView.setSwipeMode(canOperate ? SwipeListView.SWIPE_MODE_DEFAULT : SwipeListView.SWIPE_MODE_NONE);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                
                // In isHisSubscribe mode, a long press is consumed without any action.
                if (isHisSubscribe) {
                    return true;
                }
                
                // The header row passes this check with a negative index, but ListView gives it
                // null data, so the instanceof test skips it.
                if (position - listView.getHeaderViewsCount() < resources.size()) {
                    Object item = parent.getItemAtPosition(position);
                    if (item instanceof Resource) {
                        Resource resource = (Resource) item;
                        openEditor((resource.getTopsign() == 1) ? 1 : 0);
                    }
                }
                return true;
            }
        });
        listView.setOnItemClickListener(this);

        // add search view
        if (!isHisSubscribe) {
            // Only the default mode gets the search header, which is why onItemClick subtracts the
            // header count; a search result comes back through REQUEST_SEARCH.
            View searchHeader = LayoutInflater.from(activity).inflate(R.layout.search_bar_normal, null);
            searchHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MySubDataSearchActivity.class);
                    startActivityForResult(intent, REQUEST_SEARCH);
                }
            });
            listView.addHeaderView(searchHeader);
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-load is on only when the list is longer than the screen: 20 items with 8
                // visible turns it on, and 5 with 5 visible turns it off.
                if (totalItemCount > visibleItemCount) {
                    listView.setPullLoadEnabled(true);
                    listView.setPullLoadState(true, null);
                } else {
                    listView.setPullLoadEnabled(false);
                    listView.setPullLoadState(false, null);
                }
            }
        });
    }

    /**
     * Menu for the default mode. The numbered options do nothing; the named ones open the editor,
     * the subject, folder or course creators, or the folder info.
     */
    private void showFolderMenu(View anchor) {
        HomeMenuPopup menu = new HomeMenuPopup(getActivity());
        menu.setItemsResId(R.array.my_folder_options);
        menu.setListener(new HomeMenuListener() {
            @Override
            public void onOption1() {

            }

            @Override
            public void onOption2() {

            }

            @Override
            public void onOption3() {

            }

            @Override
            public void onOption4() {

            }

            @Override
            public void onOption5() {

            }

            @Override
            public void onOption6() {

            }

            @Override
            public void onEditMode() {
                openEditor(0);
            }

            @Override
            public void onCreateSubject() {
                openCreateSubject();
            }

            @Override
            public void onShowInfo() {
                ResourceMenuHelper.showFolderInfo(activity, folder);
            }

            @Override
            public void onCreateFolder() {
                openCreateFolder();
            }

            @Override
            public void onCreateCourse() {
                openCreateCourse();
            }
        });
        menu.showGroupPopup(anchor);
    }

    /**
     * isHisSubscribe mode offers a single option, matched by its label, that runs
     * saveAllToFavorites; the default mode shows the folder menu.
     */
    private void showMenu(View anchor) {
        if (isHisSubscribe) {
            List<String> options = new ArrayList<>();
            options.add("全部收藏");
            toolbar.showPopup(anchor, options, new PopupMenu.OnItemSelectListener() {
                @Override
                public void onItemSelected(String option) {
                    if (Objects.equals(option, "全部收藏")) {
                        saveAllToFavorites();
                    }
                }
            });
        } else {
            showFolderMenu(anchor);
        }
    }

    /**
     * Looks up an existing task by the key's segment after the first underscore, or by the whole
     * key when there is none: "a_17" and "17" both give "17", and "a_17_b" also gives "17". An
     * empty key returns null.
     */
    private DownloadTask getDownloadTask(Resource resource) {
        String downloadUrl = resource.getKey();
        if (!TextUtils.isEmpty(downloadUrl)) {
            String taskId;
            String[] result = downloadUrl.split("_");
            if (result.length > 1) {
                taskId = result[1];
            } else {
                taskId = result[0];
            }
            return downloadTaskManager.findTask(taskId);
        }
        return null;
    }

    /**
     * 删除云盘资源对应的本地目录和压缩包
     */
    private void deleteDownloadedFile(String cataId, String folderId) {

        // Only cataid 100000001 with a key removes files. The key's prefix up to the first
        // underscore is dropped, so key "a_42" deletes directory SUBSCRIPT_DIR/42 and file
        // SUBSCRIPT_TEMP_DIR/42.zip, each only if it exists.
        if ("100000001".equals(cataId) && folderId != null) {
            String videoId = stripPrefix(folderId);
            String videoFilePath = SUBSCRIPT_TEMP_DIR + videoId + ".zip";
            videoId = SUBSCRIPT_DIR + videoId;
            File file = new File(videoId);
            File zipFile = new File(videoFilePath);

            if (file.exists()) {
                VideoUploadHelper.deleteRecursively(file);
            }

            if (zipFile.exists()) {
                zipFile.delete();
            }
        }
    }

    /**
     * Returns everything after the first underscore, or the input unchanged when there is none;
     * e.g. "a_42_b" gives "42_b", where getDownloadTask would take "42".
     */
    private String stripPrefix(String row) {
        int index = row.indexOf("_");
        if (index != -1 && row != null) {
            row = row.substring(index + 1);
        }
        return row;
    }

    /**
     * Forwards the resource as source type 11 through AttachmentFactory; a user carrying the
     * owner's uid is attached only when that uid is not blank.
     */
    private void openSourceForward(Resource resource) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(11);
        sourceData.setResource(resource);
        Account user = new Account();
        user.setUid(resource.getOwner());
        if (!StringUtils3.isBlank(user.getUid())) {
            sourceData.setUser(user);
        }
        AttachmentFactory.forward(activity, sourceData);
    }

    /**
     * Builds the arguments this fragment reads. Null lists are left out, and "isCanOperate" and
     * "isHisSubscripe" fall back to their defaults, giving an operable default-mode folder.
     */
    public static FolderShelfFragment newInstance(FolderInfo folder, ArrayList<Resource> resources, ArrayList<Group> groups) {
        FolderShelfFragment fragment = new FolderShelfFragment();
        Bundle args = new Bundle();
        args.putParcelable("folder", folder);
        if (resources != null) {
            args.putParcelableArrayList("resources", resources);
        }
        if (groups != null) {
            args.putParcelableArrayList("groups", groups);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fetches flower data for the given rows. A null or empty result keeps the PetalBinder's
     * previous data, but the rows are redrawn either way.
     */
    private void loadFlowers(List<Resource> res) {
        ResourceRequest.getInstance().loadFlowerData(res, new ResourceRequest.SubFlowerCallback() {
            @Override
            public void onSubFlowers(List<SubFlowerData> flowers) {
                if (flowers != null && !flowers.isEmpty()) {
                    resourceOperator.setSubFlowers(flowers);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reloads the folder on ACTION_REFRESH_FOLDER while the fragment is added; loadFolder's guard
     * drops the reload if one is already running.
     */
    public class RefreshFolderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                loadFolder(folder.getCfid());
            }
        }
    }

    /**
     * Receives row actions from the adapter; the three numbered actions do nothing.
     */
    public class ResourceActionHandler implements FolderResourceAdapter.ResourceActionListener {
        @Override
        public void onAction1() {
        }

        @Override
        public void onAction2() {
        }

        @Override
        public void onAction3() {

        }

        @Override
        public void onDelete(final int position, final Resource resource) {
            // Folder rows go through confirmDelete with their favourite count. Other rows get a
            // confirmation dialog whose text differs when the row has cataid 100000001 and the
            // current user is its author.
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                confirmDelete(resource);
            } else {

                CustomerDialog dialog = new CustomerDialog(activity);
                String messageText = getString(R.string.something_xuexitong_isremoveclloction, "(>﹏<)");
                if (StringUtils3.isEqual(resource.getCataid(), "100000001") &&
                        (ResourceClassBridge.parseAuthorPuid(resource.getContent()) != null) &&
                        ResourceClassBridge.parseAuthorPuid(resource.getContent()).equals(AccountManager.getInstance().getAccount().getPuid())) {
                    //删除云盘显示不一样
                    messageText = getString(R.string.something_xuexitong_isdeleteclloction, "(>﹏<)");
                }
                dialog.setMessageText(messageText);
                dialog.setCancelButton(getString(R.string.something_xuexitong_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listView.closeOpenedItems();
                    }
                });
                dialog.setConfirmButton(getString(R.string.something_xuexitong_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listView.closeOpenedItems();
                        cancelSubscription(resource);
                    }
                });
                dialog.show();
            }
        }

        @Override
        public void onMove(int position, Resource resource) {
            listView.closeOpenedItems();
            // Stored before showMoveDialog, which reads it as the dialog opens and again in its
            // callback.
            selectedResource = resource;
            showMoveDialog();
        }

        @Override
        public void onEdit(int position, Resource resource) {
            listView.closeOpenedItems();
            // Only folder rows can be edited here; CreateFolderActivity receives the row as
            // "resFolder" and this folder as "parentFolder".
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                Intent intent = new Intent(activity, CreateFolderActivity.class);
                intent.putExtra("resFolder", resource);
                Bundle bundle = new Bundle();
                bundle.putParcelable("parentFolder", folder);
                intent.putExtra("args", bundle);
                startActivity(intent);
            }
        }

        @Override
        public void onInfo(int position, Resource resource) {
            ResourceMenuHelper.showResourceInfo(activity, resource);
            listView.closeOpenedItems();
        }

        @Override
        public void onSubscribe(Resource resource) {
            // Stops when UserNameChecker reports that the user name is incomplete.
            if (!UserNameChecker.requireCompleteUserName(getContext(), false)) {
                return;
            }
            addSubscription(resource);
        }

        /**
         * Toggles pinning: topsign 1 becomes 0 and uses the unpin URL, and any other value becomes
         * 1 and uses the pin URL. The local record is updated first, and the folder reloads only
         * when that update reports success; the server request is sent either way.
         */
        @Override
        public void onTop(Resource resource) {
            listView.closeOpenedItems();
            String url;
            if (resource.getTopsign() == 1) {
                resource.setTopsign(0);
                url = ApiUrls2.cancelStickSubscribe(AccountManager.getInstance().getAccount().getUid(), resource.getKey(), resource.getCataid(), resource.getCfid());
            } else {
                resource.setTopsign(1);
                url = ApiUrls2.stickSubscribeUrl(AccountManager.getInstance().getAccount().getUid(), resource.getKey(), resource.getCataid(), resource.getCfid());
            }
            if (ResourceDao.getInstance(activity).updateTopSign(resource.getOwner(), resource.getCataid(), resource.getKey(), resource.getTopsign())) {
                loadFolder(folder.getCfid());
            }
            postToCircle(url, null);
        }
    }

    /**
     * Sends the URL through ParamPostTask, attaching form parameters only when some are given.
     */
    private void postToCircle(String url, List<NameValuePair> nameValuePairs) {
        ParamPostTask task = new ParamPostTask(activity);
        if (nameValuePairs != null) {
            task.setParams(nameValuePairs);
        }
        task.execute(new String[]{url});
    }
    
    /**
     * Returns true when every non-folder row is already stored for the current account. Folder
     * rows are skipped, the first missing row returns false, and an empty list gives true. It runs
     * ResourceDao queries, which is why saveAllToFavorites calls it on a worker thread.
     */
    public boolean isAllFavorited(Context context, List<Resource> resources) {
        for (Resource r : resources) {
            if (StringUtils3.isEqual(r.getCataid(), "100000017")) {
                continue;
            }
            if (!ResourceDao.getInstance(context).exists(
                    AccountManager.getInstance().getAccount().getUid(), r.getCataid(), r.getKey())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the related-resource page for a row and does nothing for a blank id. AppInfo rows with
     * cataid 100000001 drop the id's first five characters, e.g. "abcde123" becomes "123". AppInfo
     * and RssChannelInfo rows supply a title; other rows keep the viewer's default.
     */
    private void openWebViewer(String resourceId, Object contents, String cataId) {
        if (StringUtils3.isBlank(resourceId)) {
            return;
        }
        String title;
        if (contents instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) contents;
            if (appInfo.getCataId().equals("100000001")) {
                resourceId = resourceId.substring(5);
            }
            title = appInfo.getName();
        } else if (contents instanceof RssChannelInfo) {
            title = ((RssChannelInfo) contents).getChannel();
        } else {
            title = "";
        }

        String url = String.format(RELATIVE_URL, resourceId, cataId);
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(2);
        params.setUrl(url);
        if (!StringUtils3.isBlank(title)) {
            params.setTitle(title);
        }
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

}
