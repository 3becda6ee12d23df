/*
 * Browses a tree of resources, read from local storage or fetched from the server, one folder at a
 * time. In the select modes it lets the user pick up to maxCount entries; in the preview modes it
 * opens and forwards them. onCreateView reads the argument bundle, builds the views and calls
 * loadFolder, which either shows a folder's cached children or starts a loader whose callbacks
 * filter entries by cataid and suffix, link them to their folder and refill displayedResources.
 * Selection is kept in selectedResources, the shared ResourceManager and an optional DataSelector,
 * and updateToolbar refreshes the count after each change. A separate search path flattens every
 * local resource and filters it by keyword on a worker thread.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.ExcellentCourse;
import com.elnoren.library.data.DataSelector;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.model.AttResource;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.downloadspecial.ui.SelectSubChapterActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResControl;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResNotice;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResVideo;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.widget.ListFooter;

import json.JsonParser;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.menu.PopupMenu;
import app.api.ApiUrls2;
import app.cloud.upload.CloudChooseHelper;
import app.forward.AttachmentFactory;
import app.course.list.FolderChooserLauncher;
import app.course.list.ResourceCollector;
import app.course.list.ResourceLauncher;
import app.course.list.ResourceManager;
import app.course.list.ResourceParser;
import app.course.list.ResourceSyncManager;
import app.course.list.ResourceUtils;
import app.resource.table.ResourceDao;
import app.resource.table.SubjectResourceCache;
import app.resource.list.ResourceListLoader;
import app.core.mobile.search.SearchHistory;
import search.dao.SearchHistoryDao;
import app.resource.table.ResControlDao;
import app.search.ui.BaseFragment;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's SelectionCallback (canSelect, canSelectFolder, onItemAdded,
 * onItemRemoved). It is also the DataLoader completion listener, whose onCompleteInBackground
 * turns the raw online response into a list of resources.
 */
public class ResourceSelectorFragment extends BaseFragment implements ResourceSelectorAdapter.SelectionCallback, DataLoader.OnCompleteListener {
    /**
     * Request code for SelectSubChapterActivity. It is checked in onActivityResult next to
     * REQUEST_SEARCH_RESOURCE.
     */
    public static final int REQUEST_SUB_CHAPTER = 63738;
    /**
     * Loader ids: LOADER_FOLDER loads one local folder, LOADER_ONLINE loads a folder's listing
     * from the server, and LOADER_LOCAL_ALL loads the whole local tree for search. Each
     * onLoadFinished destroys its loader. Without that, the next initLoader with the same id would
     * reuse the finished loader and its old arguments.
     */
    public static final int LOADER_FOLDER = 65504;
    public static final int LOADER_ONLINE = 65505;
    public static final int LOADER_LOCAL_ALL = 65507;

    /**
     * Carries folderCurrentCount both ways between this screen and the search screen: in the
     * launch bundle and in the returned "data" bundle.
     */
    public static final String KEY_FOLDER_CURRENT_COUNT = "folderCurrentFolderCount";
    public static final String KEY_SELECTOR_ID = "selector_id";

    /**
     * Action labels compared by onActionSelected. The toolbar popup builds its single item from
     * the same literal text, so both must stay equal.
     */
    public static final String ACTION_FORWARD = "转发";
    public static final String ACTION_COLLECT_ALL = "全部收藏";

    /**
     * Holds an OPEN_MODE ordinal read from the arguments, and every mode check compares it with
     * ordinal(). maxCount starts at 20 in the constructor, is replaced by the KEY_MAX_COUNT
     * argument, and a 0 from the arguments is turned back into 20.
     */
    public int openMode;
    public int maxCount;
    /**
     * Returns a new list each call, with the same twelve cataids in the same order as
     * createSpecialChapterIntent. It is the default nine from getDefaultSupports plus three more.
     */
    public static List<String> getSpecialChapterTypes() {
        List<String> types = new ArrayList();
        types.add("100000001");
        types.add("100000006");
        types.add("100000017");
        types.add("100000019");
        types.add("100000018");
        types.add("100000020");
        types.add("100000021");
        types.add("100000015");
        types.add("100000028");
        types.add("100000022");
        types.add("100000026");
        types.add("100000023");
        return types;
    }
    /**
     * Used by onCreateView when the caller passed no supports or an empty list. Each call returns
     * a fresh list, so callers may change it.
     */
    public static List<String> getDefaultSupports() {
        List<String> types = new ArrayList();
        types.add("100000001");
        types.add("100000006");
        types.add("100000017");
        types.add("100000019");
        types.add("100000018");
        types.add("100000020");
        types.add("100000021");
        types.add("100000015");
        types.add("100000022");
        return types;
    }
    /**
     * supports lists the cataids that are let through when a folder's children are filtered.
     * supportsExpName lists suffix names that are checked only for cataid 100000019 entries. Both
     * are filled once in onCreateView and then passed unchanged into loader bundles and the search
     * screen's arguments.
     */
    public final ArrayList<String> supports = new ArrayList<>();
    public final ArrayList<String> supportsExpName = new ArrayList<>();

    public static final String KEY_OPEN_MODE = "openMode";
    public static final String KEY_RESOURCE = "resource";
    public static final String KEY_SUPPORTS = "supports";
    public static final String KEY_SUPPORTS_EXP_NAME = "supportsExpName";
    public static final String KEY_FOLDER_SELECTABLE = "folderSelectable";
    public static final String KEY_MAX_COUNT = "maxCount";
    public static final String KEY_CLEAN_MODE = "cleanMode";
    public static final String KEY_FOLDER_CAN_SELECT_COUNT = "folderCanSeclectCount";
    /**
     * When folderSelectable is false, folder entries are not added by select-all and count as
     * already selected in isAllSelected. A folderCanSelectCount of -1 or 0 means no folder limit.
     * A positive value turns on the folderCurrentCount bookkeeping and hides select-all.
     */
    public boolean folderSelectable = true;
    public int folderCanSelectCount = -1;

    /**
     * sourceResource is the starting folder from the arguments and the root that findResource
     * searches. currentFolder is the folder now on screen; loadFolder moves it down and navigateUp
     * moves it up.
     */
    public Resource sourceResource;
    public FolderInfo folderInfo;
    public AttResource attResource;
    public Resource currentFolder;

    public FragmentActivity hostActivity;
    public CToolbar toolbar;
    public ListView listView;
    public ListFooter listFooter;
    public View searchBar;
    public View loadingView;
    public ResourceSelectorAdapter adapter;
    /**
     * The adapter is built over this same list object, so every refresh clears and refills it in
     * place; reassigning the field would leave the adapter showing the old list.
     */
    public List<Resource> displayedResources = new ArrayList();
    public ResourceLauncher resourceOpener = new ResourceLauncher();
    public String keyword = "";
    /**
     * Entries picked on this screen. Select-all logic matches entries by cataid and key together,
     * while isResourceSelected and the deselect path match by key alone.
     */
    public List<Resource> selectedResources = new ArrayList();
    /**
     * Set only when a non-empty selectorId was passed. While set, checked states and the toolbar
     * count come from it instead of selectedResources or ResourceManager.
     */
    public DataSelector<Object> dataSelector;
    public String selectorId;
    /**
     * Bound to the looper of the thread that constructs the fragment. The worker threads in this
     * class post their UI updates through it.
     */
    public Handler handler = new Handler();
    public boolean cleanMode;
    // All local resources, flattened; searched by keyword
    public List<Resource> localResources = new ArrayList();
    /**
     * Equals FROM_SEARCH when this instance is the search screen. That instance hides the toolbar,
     * loads the flattened local list instead of a folder, starts with the caller's selection, and
     * hands picks back as an activity result.
     */
    public int from;
    /**
     * Set true when loadLocalResources starts and false when LocalResourceCallbacks finishes, so
     * it is true while a local load is pending. onKeywordChanged only stores the keyword during
     * that time, and the load's completion starts the search.
     */
    public boolean localLoaded;
    /**
     * rootLoaded becomes true after a successful sync. rootLoading stops loadCollectedResources
     * from starting a second worker while one is running or a sync is pending.
     */
    public boolean rootLoaded;
    public boolean rootLoading;
    // Virtual "my subjects" folder shown as the first entry of the top level
    public Resource rootResource;
    /**
     * Receives ResourceManager's selected list each time updateToolbar runs in a select mode.
     */
    public ResourceSelectorFragment.SelectionChangeListener selectionListener;
    /**
     * Copy of the subject cache for the current user. It is refilled on the worker thread in
     * loadCollectedResources.
     */
    public List<Resource> collectedResources = new ArrayList();

    /**
     * The 20 here is the default limit that onCreateView keeps when the arguments carry no
     * KEY_MAX_COUNT.
     */
    public ResourceSelectorFragment() {
        maxCount = 20;
    }

    /**
     * Registered in onCreateView for the local select modes and removed in onDestroy. On success
     * it calls loadCollectedResources again with rootLoaded already true, so an empty cache then
     * builds an empty virtual folder instead of starting another sync.
     */
    public ResourceSyncManager.ResourceSyncListener resourceLoadListener = new ResourceSyncManager.ResourceSyncListener() {
        @Override
        public void onFailure(String error) {
            // Clearing the flag lets a later loadCollectedResources call retry. rootLoaded stays
            // false, so an empty cache will start a sync again.
            rootLoading = false;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String msg) {
            if (isFinishing()) {
                return;
            }
            rootLoading = false;
            rootLoaded = true;
            loadCollectedResources();
        }
    };

    /**
     * Fast repeated clicks are dropped. Left goes up one folder or finishes with result code 0,
     * which is Activity.RESULT_CANCELED. The second left action toggles select-all, right opens a
     * one-item menu for collect-all, and the second right action confirms or forwards.
     */
    public CToolbar.ToolbarActionListener toolbarActionListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            if (v == ResourceSelectorFragment.this.toolbar.getLeftAction()) {
                navigateUp(0);
            } else if (v == ResourceSelectorFragment.this.toolbar.getLeftAction2()) {
                toggleSelectAll();
            } else if (v == ResourceSelectorFragment.this.toolbar.getRightAction()) {
                List<String> strings = new ArrayList();
                strings.add("全部收藏");
                ResourceSelectorFragment.this.toolbar.showPopupMenu(v, strings, new PopupMenu.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(String item) {
                        if (Objects.equals(item, "全部收藏")) {
                            collectAllAsync();
                        }
                    }
                });
            } else if (v == ResourceSelectorFragment.this.toolbar.getRightAction2()) {
                confirmSelection();
            }
        }
    };

    /**
     * Called only from finishWithResult when picks are returned with RESULT_OK. Type 14 rows are
     * looked up by keyword on a new thread: an existing row gets its count raised by one and its
     * time renewed, otherwise a row with count 1 is inserted. A blank keyword records nothing.
     */
    private void recordAccess() {
        if (StringUtils3.isEmpty(keyword)) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                SearchHistoryDao searchHistoryDao = SearchHistoryDao.getInstance(hostActivity.getApplicationContext());
                SearchHistory searchHistory = searchHistoryDao.find(14, keyword);
                if (searchHistory != null) {
                    searchHistory.setCount(searchHistory.getCount() + 1);
                    searchHistory.setTime(System.currentTimeMillis());
                    searchHistoryDao.update(searchHistory);
                    return;
                }
                searchHistory = new SearchHistory();
                searchHistory.setCount(1);
                searchHistory.setTime(System.currentTimeMillis());
                searchHistory.setKeyword(keyword);
                searchHistory.setType(14);
                searchHistoryDao.insert(searchHistory);
            }
        }).start();
    }

    /**
     * Returns true as soon as one shown entry has a cataid other than 100000017. An empty list
     * gives false.
     */
    private boolean containsNonFolder() {
        if (displayedResources.isEmpty()) {
            return false;
        }
        for (Resource res : displayedResources) {
            if (!StringUtils3.isEqual(res.getCataid(), "100000017")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the virtual folder shown at the top level. Its JSON content holds FAKE_ROOT_CFID and
     * the localized name, while the Resource's own cfid is -1. It calls getString, so the fragment
     * must be attached, which is why onAttach creates it.
     */
    private Resource createRootFolder() {
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setCfid(FAKE_ROOT_CFID);
        folderInfo.setFolderName(getString(R.string.something_xuexitong_myownsubjects));
        Resource res = new Resource();
        res.setCataid("100000017");
        res.setCfid(-1);
        res.setContent(JsonParser.getInstance().toJson(folderInfo));
        return res;
    }

    /**
     * An entry counts as selected when some selected entry has the same cataid and key. Folders
     * that can't be selected count as selected but are also tallied in skipped. Example: three
     * folders shown with folderSelectable false gives skipped 3 equal to size 3, so the result is
     * false. An empty list is also false.
     */
    private boolean isAllSelected() {
        if (displayedResources.isEmpty()) {
            return false;
        }
        int skipped = 0;
        for (Resource res : displayedResources) {
            boolean selected = false;
            for (Resource selRes : selectedResources) {
                if (StringUtils3.isEqual(selRes.getCataid(), res.getCataid()) && StringUtils3.isEqual(selRes.getKey(), res.getKey())) {
                    selected = true;
                    break;
                }
            }
            // Folders count as selected when they can't be selected
            if (!(selected || folderSelectable || !StringUtils3.isEqual(res.getCataid(), "100000017"))) {
                // Marks the unselectable folder as done so the check below does not stop the loop.
                selected = true;
                skipped++;
            }
            if (!selected) {
                return false;
            }
        }
        // Selected only if at least one entry was really picked, not merely skipped.
        return skipped != displayedResources.size();
    }

    /**
     * Value passed as "from" to the search screen and to the sub-chapter screen.
     */
    public static final int FROM_SEARCH = 1;
    /**
     * Stored as the virtual folder's FolderInfo cfid and as the tag of every collected subject
     * resource, so those entries can be traced to the virtual folder.
     */
    public static final int FAKE_ROOT_CFID = 0xFFFF00FF;

    /**
     * The three select modes; LOCAL_PREVIEW and ONLINE_PREVIEW are the non-select modes.
     */
    private boolean isSelectMode() {
        return openMode == OPEN_MODE.LOCAL_SELECT.ordinal() || openMode == OPEN_MODE.ONLINE_SELECT.ordinal() || openMode == OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal();
    }

    private boolean isLocalSpecialChapterMode() {
        return openMode == OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal();
    }

    /**
     * localLoaded is set before the mode check, so it is set even when the method returns early in
     * an online mode. The old LOADER_LOCAL_ALL is destroyed first so initLoader builds a new
     * loader from this bundle. The bundle passes folderId -2 instead of a real cfid, and
     * LocalResourceCallbacks walks the result as a tree.
     */
    private void loadLocalResources() {
        localLoaded = true;
        if (openMode != OPEN_MODE.LOCAL_SELECT.ordinal() && openMode != OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal()) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        getLoaderManager().destroyLoader(LOADER_LOCAL_ALL);
        Bundle bundle = new Bundle();
        bundle.putLong("folderId", -2);
        bundle.putBoolean(KEY_CLEAN_MODE, cleanMode);
        bundle.putStringArrayList(KEY_SUPPORTS, supports);
        bundle.putStringArrayList(KEY_SUPPORTS_EXP_NAME, supportsExpName);
        getLoaderManager().initLoader(LOADER_LOCAL_ALL, bundle, new LocalResourceCallbacks());
    }

    /**
     * Runs only when no worker is running and the virtual root has no children yet. The worker
     * reads the subject cache for the current uid. If that is empty and no sync has succeeded yet,
     * it starts a sync and returns, and resourceLoadListener calls back in on success. Otherwise
     * it builds a new root and swaps it in on the main thread.
     */
    private void loadCollectedResources() {
        if (!rootLoading && rootResource.getSubResource() == null) {
            rootLoading = true;
            Context context = getContext().getApplicationContext();
            new Thread(new Runnable() {
                public void run() {
                    if (isFinishing()) {
                        return;
                    }

                    SubjectResourceCache subjectResourceCache = SubjectResourceCache.getInstance(context);
                    List<Resource> subjectResources = subjectResourceCache.listForUser(AccountManager.getInstance().getAccount().getUid());
                    // After one successful sync, an empty cache falls through and yields a virtual
                    // folder with no children.
                    if (subjectResources.isEmpty() && !rootLoaded) {
                        rootLoading = false;
                        ResourceSyncManager.getInstance().startSync(getActivity());
                        return;
                    }
                    collectedResources.clear();
                    collectedResources.addAll(subjectResources);
                    for (Resource res : subjectResources) {
                        // Tags each subject entry with the virtual root's cfid.
                        res.setTag(FAKE_ROOT_CFID);
                    }

                    // The new root's cfid is set to -1 while its children are attached and then
                    // restored to FAKE_ROOT_CFID. Each change to the parsed FolderInfo is written
                    // back with setContent so the JSON content matches it.
                    Resource rootResource = createRootFolder();
                    ((FolderInfo) rootResource.getContents()).setCfid(-1);
                    rootResource.setContent(JsonParser.getInstance().toJson(rootResource.getContents()));
                    ResourceSyncManager.attachSubResources(rootResource, subjectResources);
                    // Keeps the old root's parent, which onCreateView set to sourceResource.
                    // loadFolder then still treats the virtual root as a non-top folder, and
                    // navigateUp from it returns to the start.
                    rootResource.setParent(ResourceSelectorFragment.this.rootResource.getParent());
                    ((FolderInfo) rootResource.getContents()).setCfid(FAKE_ROOT_CFID);
                    rootResource.setContent(JsonParser.getInstance().toJson(rootResource.getContents()));
                    // The field swap runs on the handler's thread, where loadFolder reads it. It
                    // is skipped if the screen is finishing by then.
                    handler.post(new Runnable() {
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            ResourceSelectorFragment.this.rootResource = rootResource;
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Forwards the folder now on screen with source type 11. Its owner is attached as the user
     * only when the owner uid is not blank.
     */
    private void forwardResource() {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(11);
        sourceData.setResource(currentFolder);
        Account account = new Account();
        account.setUid(currentFolder.getOwner());
        if (!StringUtils3.isBlank(account.getUid())) {
            sourceData.setUser(account);
        }
        AttachmentFactory.forward(hostActivity, sourceData);
    }

    /**
     * The shown list is copied first so the worker thread doesn't iterate the live list that the
     * UI refills. The database check runs off the main thread, and its outcome is posted back: a
     * toast if everything is already collected, otherwise the folder chooser. An empty list does
     * nothing.
     */
    private void collectAllAsync() {
        if (displayedResources.isEmpty()) {
            return;
        }

        List<Resource> resources = new ArrayList();
        resources.addAll(displayedResources);
        Context context = getContext().getApplicationContext();
        new Thread(new Runnable() {
            public void run() {
                try {
                    boolean allCollected = isAllCollected(context, resources);
                    getWeakHandler().post(new Runnable() {
                        public void run() {
                            if (allCollected) {
                                ToastUtils2.show(hostActivity, "你已全部收藏");
                            } else {
                                showCreateFolderDialog();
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
     * In a select mode, select-all is offered only with no folder limit and a maxCount other than
     * 1, and its label follows isAllSelected. The confirm action is disabled at zero picks and
     * otherwise shows the count, for example the sure text followed by "(3)" for three picks. The
     * count comes from dataSelector when present, else from ResourceManager. Outside select mode
     * the second right action becomes the forward icon.
     */
    private void updateToolbar() {
        if (isSelectMode()) {
            if (folderCanSelectCount <= 0 && maxCount != 1) {
                if (isAllSelected()) {
                    toolbar.getLeftAction2().setActionText(getString(R.string.public_cancel_select_all));
                } else {
                    toolbar.getLeftAction2().setActionText(getString(R.string.public_select_all));
                }
                toolbar.getLeftAction2().setTextColor(0xFF0099FF);
            } else {
                toolbar.getLeftAction2().setVisibility(View.GONE);
            }

            // The count ignores selectedResources; it reads the shared ResourceManager list or the
            // DataSelector.
            List<Resource> localResources = ResourceManager.getInstance().getSelected();
            int count = 0;
            if (dataSelector == null) {
                count += localResources.size();
            } else {
                count = dataSelector.getSelected().size();
            }
            if (count < 1) {
                toolbar.getRightAction2().setEnabled(false);
                toolbar.getRightAction2().setActionText(getString(R.string.sure));
                toolbar.getRightAction2().setTextColor(0xFF999999);
            } else {
                toolbar.getRightAction2().setEnabled(true);
                toolbar.getRightAction2().setActionText(getString(R.string.sure) + "(" + count + ")");
                toolbar.getRightAction2().setTextColor(0xFF0099FF);
            }
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(localResources);
            }
        } else {
            toolbar.getRightAction2().reset();
            toolbar.getRightAction2().setActionIcon(R.drawable.group_transfer);
            if (containsNonFolder()) {
                toolbar.getRightAction().setVisibility(View.GONE);
            } else {
                toolbar.getRightAction().setVisibility(View.GONE);
            }
        }
        // The title always follows currentFolder, so it changes on every folder move.
        FolderInfo folderInfo = ResourceClassBridge.toFolderInfo(currentFolder);
        toolbar.setTitle(folderInfo.getFolderName());
        toolbar.getLeftAction2().setVisibility(View.GONE);
    }

    private void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * True while a SearchTask is outstanding. startSearch returns at once while it is set, so at
     * most one filter runs, and the task itself restarts the search if the keyword moved on.
     */
    public boolean searching;

    /**
     * A blank keyword clears the list on the spot without a thread. Otherwise the current keyword
     * is copied and handed to the task, which compares it with the live field to detect stale
     * results.
     */
    private void startSearch() {
        if (searching) {
            return;
        }
        searching = true;
        listFooter.setLoadEnable(false);
        String keyword = this.keyword;
        if (StringUtils3.isBlank(keyword)) {
            displayedResources.clear();
            adapter.notifyDataSetChanged();
            searching = false;
        } else {
            new Thread(new SearchTask(keyword)).start();
        }
    }

    /**
     * When dataSelector is present and has picks, the limit becomes its current pick count,
     * otherwise maxCount. If everything is selected, each shown entry's first match by cataid and
     * key is removed. Otherwise unselected entries are added only when the shown count and the
     * total after adding both fit the limit. Example: limit 20, 5 picked, 12 shown of which 2 are
     * picked gives 10 new and 15 in total, so all are added. 18 new would give 23, so only the
     * toast shows.
     */
    private void toggleSelectAll() {
        int maxCount = this.maxCount;
        if (dataSelector != null) {
            maxCount = dataSelector.getSelected().size();
            if (maxCount == 0) {
                maxCount = this.maxCount;
            }
        }
        if (isAllSelected()) {
            for (Resource res : displayedResources) {
                for (int i = 0; i < selectedResources.size(); i++) {
                    Resource selRes = selectedResources.get(i);
                    if (StringUtils3.isEqual(selRes.getCataid(), res.getCataid()) && StringUtils3.isEqual(selRes.getKey(), res.getKey())) {
                        selectedResources.remove(i);
                        break;
                    }
                }
            }
        } else {
            List<Resource> selectList = new ArrayList();
            boolean selectAll = true;
            if (displayedResources.size() <= maxCount) {
                for (Resource res : displayedResources) {
                    boolean selected = false;
                    for (Resource selRes : selectedResources) {
                        if (StringUtils3.isEqual(selRes.getCataid(), res.getCataid()) && StringUtils3.isEqual(selRes.getKey(), res.getKey())) {
                            selected = true;
                            break;
                        }
                    }
                    if (!(selected || folderSelectable || !StringUtils3.isEqual(res.getCataid(), "100000017"))) {
                        selected = true;
                    }
                    if (!selected) {
                        selectList.add(res);
                    }
                }
                // Adds nothing when the new total would exceed the limit, so select-all never does
                // a partial fill.
                if (selectedResources.size() + selectList.size() <= maxCount) {
                    selectAll = true;
                } else {
                    selectAll = false;
                }
            } else {
                selectAll = false;
            }
            if (selectAll) {
                for (Resource res : displayedResources) {
                    boolean selected = false;
                    for (Resource selRes : selectedResources) {
                        if (StringUtils3.isEqual(selRes.getCataid(), res.getCataid()) && StringUtils3.isEqual(selRes.getKey(), res.getKey())) {
                            selected = true;
                            break;
                        }
                    }
                    if (!(selected || folderSelectable || !StringUtils3.isEqual(res.getCataid(), "100000017"))) {
                        selected = true;
                    }
                    if (!selected) {
                        // Stops adding once the limit is reached.
                        if (selectedResources.size() < maxCount) {
                            selectedResources.add(res);
                        }
                        if (selectedResources.size() >= maxCount) {
                            break;
                        }
                    }
                }
            } else {
                // The message quotes this.maxCount even when the local limit came from
                // dataSelector.
                ToastUtils2.show(getActivity(), "最多只能选" + this.maxCount + "个资源哦！");
            }
        }
        notifyAdapterChanged();
        updateToolbar();
    }

    /**
     * In a select mode the picked entries lose their parent, children and parsed contents, so they
     * no longer hold the folder tree. The ResourceManager selection is copied into a new list,
     * stored back, pushed into dataSelector, and the activity finishes without setResult, so picks
     * are handed over through ResourceManager and the DataSelector. In preview modes it forwards
     * the current folder instead.
     */
    private void confirmSelection() {
        if (isSelectMode()) {
            for (Resource res : selectedResources) {
                res.setParent(null);
                res.setSubResource(null);
                res.setContents(null);
            }
            List<Resource> localResources = ResourceManager.getInstance().getSelected();
            List<Resource> resources = new ArrayList();
            resources.addAll(localResources);
            ResourceManager.getInstance().setSelected(resources);
            updateDataSelector(resources);
            getActivity().finish();
        } else {
            forwardResource();
        }
    }

    /**
     * Opens the folder chooser, then moves every shown resource into the chosen folder. The name
     * given is the current folder's name, or the default literal when currentFolder is null.
     * Progress and the result message are handled in the callback, which hides the loading view
     * and turns the right action back on.
     */
    private void showCreateFolderDialog() {
        final Context context = getContext().getApplicationContext();
        FolderChooserLauncher.startChooser(getActivity(), new FolderChooserLauncher.FolderChooseCallback() {
            @Override
            public void onFolderChosen(Resource folder) {
                String folderName = "新建文件夹";
                if (currentFolder != null) {
                    // Assumes currentFolder's contents parse as a FolderInfo, which holds for
                    // every folder this screen loads.
                    FolderInfo folderInfo = (FolderInfo) currentFolder.getContents();
                    folderName = folderInfo.getFolderName();
                }
                ResourceCollector.moveResourcesFromFolder(context, folder, folderName, displayedResources, new ResourceCollector.ResultCallback2() {
                    @Override
                    public void onStart() {
                        loadingView.setVisibility(View.VISIBLE);
                        toolbar.getRightAction().setEnabled(false);
                    }

                    @Override
                    public void onResult(Result result) {
                        if (isFinishing()) {
                            return;
                        }
                        adapter.notifyDataSetChanged();
                        ToastUtils2.show(hostActivity, result.getMessage());
                        loadingView.setVisibility(View.GONE);
                        toolbar.getRightAction().setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * Needs openMode, from, folderInfo and the limits already read from the arguments, which
     * onCreateView does first. The first updateToolbar runs before the adapter exists and touches
     * only the toolbar and the lists. The last one runs after the adapter is attached.
     */
    private void initView(View root) {
        toolbar = (CToolbar) root.findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        if (from == FROM_SEARCH) {
            toolbar.setVisibility(View.GONE);
        }
        toolbar.setTitle(folderInfo.getFolderName());
        updateToolbar();

        listView = (ListView) root.findViewById(R.id.lvResource);
        if (openMode == OPEN_MODE.LOCAL_SELECT.ordinal() || openMode == OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal()) {
            if (from != FROM_SEARCH) {
                // The search bar header appears only in the local select modes and only on the
                // main screen, never on the search screen itself.
                searchBar = LayoutInflater.from(hostActivity).inflate(R.layout.search_bar_normal, null);
                searchBar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // Starts the search screen with all of this screen's settings and its
                            // current picks, plus a root named common_collection with cfid -1. The
                            // picks and folder count come back through REQUEST_SEARCH_RESOURCE in
                            // onActivityResult.
                            Intent intent = new Intent(ResourceSelectorFragment.this.getActivity(), ResourceSelectSearcherActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt(KEY_OPEN_MODE, openMode);
                            bundle.putBoolean(KEY_FOLDER_SELECTABLE, folderSelectable);
                            bundle.putStringArrayList(KEY_SUPPORTS, supports);
                            bundle.putStringArrayList(KEY_SUPPORTS_EXP_NAME, supportsExpName);
                            bundle.putInt("from", FROM_SEARCH);
                            bundle.putBoolean(KEY_CLEAN_MODE, cleanMode);
                            bundle.putString(KEY_SELECTOR_ID, selectorId);
                            bundle.putInt(KEY_MAX_COUNT, maxCount);
                            // Folder counts are sent only when a folder limit is active, matching
                            // finishWithResult on the other side.
                            if (folderCanSelectCount > 0) {
                                bundle.putInt(KEY_FOLDER_CAN_SELECT_COUNT, folderCanSelectCount);
                                bundle.putInt(KEY_FOLDER_CURRENT_COUNT, folderCurrentCount);
                            }
                            Resource resource = new Resource();
                            resource.setCfid(-1);
                            JSONObject json = new JSONObject();
                            json.put("cfid", -1);
                            json.put("folderName", getString(R.string.common_collection));
                            resource.setContent(json.toString());
                            bundle.putParcelable(KEY_RESOURCE, resource);
                            ArrayList<Resource> selectedList = new ArrayList();
                            selectedList.addAll(selectedResources);
                            bundle.putParcelableArrayList("selectedList", selectedList);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, REQUEST_SEARCH_RESOURCE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                listView.addHeaderView(searchBar);
            }
        }
        listFooter = new ListFooter(hostActivity);
        listFooter.setLoadEnable(false);
        listView.addFooterView(listFooter);
        // Folders open in place. In special-chapter mode, cataid 100000001 entries open the
        // chapter picker. Other entries toggle their checkbox in select mode, after a confirm
        // dialog when maxCount is 1, or are opened otherwise. getItemAtPosition accounts for the
        // header view. Any exception is printed and the click is dropped.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Resource res = (Resource) parent.getItemAtPosition(position);
                    if (StringUtils3.isEqual(res.getCataid(), "100000017")) {
                        loadFolder(res);
                    } else if (isLocalSpecialChapterMode() && StringUtils3.isEqual("100000001", res.getCataid())) {
                        openSubChapter(res);
                    } else {
                        if (adapter.isSelectMode()) {
                            if (maxCount == 1) {
                                CustomerDialog customerDialog = new CustomerDialog(getActivity());
                                customerDialog.setTitleText("提示");
                                customerDialog.setMessageText("确定选择该资源吗?");
                                customerDialog.setConfirmButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        adapter.toggleCheckBox(view, position);
                                    }
                                });
                                customerDialog.setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                customerDialog.show();
                            } else {
                                adapter.toggleCheckBox(view, position);
                            }
                        } else {
                            resourceOpener.launchWithLogin(getContext(), ResourceSelectorFragment.this, res);
                        }
                    }
                    ImageLoader2.refresh(getActivity(), listView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        loadingView = root.findViewById(R.id.viewLoading);
        // The adapter reads displayedResources directly; see the note on that field.
        adapter = new ResourceSelectorAdapter(hostActivity, displayedResources);
        // Checkboxes appear in every select mode. The subscribe control is turned on only outside
        // select mode.
        if (isSelectMode()) {
            adapter.setSelectMode(true);
        } else if (openMode != OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal()) {
            adapter.setShowSubscribe(true);
        }
        // Lets the adapter ask the fragment for checked states and limits, and report checkbox
        // changes back to it.
        adapter.setSelectionManager(new ResourceSelectorAdapter.SelectionManager() {
            @Override
            public boolean isSelected(Resource resource) {
                return isResourceSelected(resource);
            }

            @Override
            public void onSelectChanged(boolean selected, Resource resource) {
                // Deselect removes the first picked entry with the same key, without comparing
                // cataid. The folder count drops only for folder entries while a folder limit is
                // active. The entry is then removed from ResourceManager and dataSelector as well.
                if (!selected) {
                    Iterator<Resource> iterator = selectedResources.iterator();
                    while (iterator.hasNext()) {
                        Resource src = iterator.next();
                        if (StringUtils3.isEqual(src.getKey(), resource.getKey())) {
                            iterator.remove();
                            if (folderCanSelectCount > 0 && StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                                folderCurrentCount--;
                            }
                            break;
                        }
                    }
                    ResourceManager.getInstance().remove(resource);
                    removeFromDataSelector(resource);
                } else {
                    // Select adds the entry, raises the folder count for folders under a limit,
                    // and adds it to dataSelector. With maxCount 1 the pick ends the screen at
                    // once: the search screen returns RESULT_OK, any other screen confirms.
                    selectedResources.add(resource);
                    if (folderCanSelectCount > 0 && StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                        folderCurrentCount++;
                    }
                    addToDataSelector(resource);
                    if (maxCount == 1) {
                        if (from == FROM_SEARCH) {
                            finishWithResult(Activity.RESULT_OK);
                        } else {
                            confirmSelection();
                        }
                    }
                    ResourceManager.getInstance().add(resource);
                }
                notifyAdapterChanged();
                updateToolbar();
                if (maxCount == 1 && isSelectMode()) {
                    confirmSelection();
                }
            }

            // Type 2 asks about the shared pick count and type 1 about this screen's picks. Any
            // other type gets -1.
            @Override
            public int getSelectedCountOf(int type) {
                if (type == 2) {
                    return getCollectionLimitStatus();
                } else if (type == 1) {
                    return getSelectionLimitStatus();
                }
                return -1;
            }

            @Override
            public int getMaxCount() {
                return maxCount;
            }

            // Returns the folder limit folderCanSelectCount, not a number of picks.
            @Override
            public int getSelectedCount() {
                return folderCanSelectCount;
            }
        });
        adapter.setSelectionListener(this);
        listView.setAdapter(adapter);
        // While the footer's status is 2, loading is enabled only when the list holds more rows
        // than are visible.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (listFooter.getStatus() == 2) {
                    if (totalItemCount > visibleItemCount) {
                        listFooter.setLoadEnable(true);
                        listFooter.updateState();
                    } else {
                        listFooter.setLoadEnable(false);
                    }
                }
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
        updateToolbar();
    }

    /**
     * Returns 1 once the shared pick count, from dataSelector or else ResourceManager, reaches
     * maxCount, and 0 otherwise. Example: maxCount 20 with 20 entries in dataSelector gives 1.
     */
    public int getCollectionLimitStatus() {
        int limit = 0;
        List<Resource> localResources = ResourceManager.getInstance().getSelected();
        int currentSize = 0;
        if (dataSelector == null) {
            currentSize += localResources.size();
        } else {
            currentSize = dataSelector.getSelected().size();
        }
        if (currentSize >= maxCount) {
            limit = 1;
        }
        return limit;
    }

    /**
     * The item limit is checked first, so it wins over the folder limit. Example: maxCount 5 with
     * 5 picks and the folder limit also reached returns 1, not 2. It returns 2 only when items are
     * below the limit but folderCurrentCount has reached a positive folderCanSelectCount.
     */
    public int getSelectionLimitStatus() {
        int limit = 0;
        if (selectedResources.size() >= maxCount) {
            limit = 1;
        }
        if (limit == 1) {
            return 1;
        }

        if (folderCanSelectCount > 0 && folderCurrentCount >= folderCanSelectCount) {
            return 2;
        }

        return 0;
    }

    /**
     * Compares this screen's own list with maxCount, unlike getCollectionLimitStatus, which uses
     * the shared list.
     */
    public boolean isSelectionFull() {
        return selectedResources.size() >= maxCount;
    }

    /**
     * Counts folders by scanning the picks. folderCurrentCount is instead kept up step by step.
     */
    public int countFolders() {
        int folderCount = 0;
        for (Resource resource : selectedResources) {
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                folderCount++;
            }
        }
        return folderCount;
    }

    /**
     * Raised and lowered in onSelectChanged. It is copied in from the arguments or the search
     * result and sent back out in finishWithResult.
     */
    public int folderCurrentCount = 0;
    public static final int REQUEST_SEARCH_RESOURCE = 63737;

    /**
     * A search result replaces the whole selection and folder count with what the search screen
     * returned, then confirms if the result was RESULT_OK. A sub-chapter RESULT_OK that came
     * through search passes RESULT_OK on and finishes. Any other RESULT_OK stores a copy of the
     * ResourceManager selection and finishes. A cancel refreshes the toolbar, whose count reads
     * ResourceManager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEARCH_RESOURCE) {
            if (data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    // Cleared first so the returned list is the full selection. When no data
                    // bundle comes back, the selection is left as it was.
                    selectedResources.clear();
                    ArrayList<Resource> parcelableArrayList = bundle.getParcelableArrayList("selectedResource");
                    folderCurrentCount = bundle.getInt(KEY_FOLDER_CURRENT_COUNT, 0);
                    if (parcelableArrayList != null) {
                        selectedResources.addAll(parcelableArrayList);
                    }
                    notifyAdapterChanged();
                    updateToolbar();
                }
            }
            if (resultCode == Activity.RESULT_OK) {
                confirmSelection();
            }
        } else if (requestCode == REQUEST_SUB_CHAPTER) {
            if (resultCode == Activity.RESULT_CANCELED) {
                updateToolbar();
                List<Resource> localResources = ResourceManager.getInstance().getSelected();
                new ArrayList().addAll(localResources);
            } else if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getBooleanExtra("from_resource_search", false)) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    List<Resource> localResources = ResourceManager.getInstance().getSelected();
                    List<Resource> resources = new ArrayList();
                    resources.addAll(localResources);
                    ResourceManager.getInstance().setSelected(resources);
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * The virtual root is made here rather than at construction because createRootFolder calls
     * getString, which needs an attached fragment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = getActivity();
        rootResource = createRootFolder();
    }

    /**
     * Handles only LOADER_ONLINE. The JSON "result" field becomes the status. On 1, the message
     * comes from "msg" and the parsed resources become the result data, and the stored controls
     * are replaced by the parsed control list. Otherwise the message comes from "errorMsg". A
     * parse error is printed and the result is left as the loader produced it.
     */
    @Override
    public void onCompleteInBackground(Context context, int loaderId, Result result) {
        if (loaderId == LOADER_ONLINE) {
            try {
                JSONObject jsonObject = new JSONObject(result.getRawData());
                int status = jsonObject.optInt("result");
                result.setStatus(status);
                if (status == 1) {
                    result.setMessage(jsonObject.optString("msg"));
                    List<Resource> dataList = new ArrayList();
                    ArrayList<ResControl> controlList = new ArrayList();
                    ResourceParser.parseFolderAndControls(result.getRawData(), dataList, controlList);
                    ResControlDao.getInstance(context).replaceAll(controlList);
                    List<Resource> tmpList = new ArrayList();
                    tmpList.addAll(dataList);
                    dataList.clear();
                    result.setData(tmpList);
                } else {
                    result.setMessage(jsonObject.optString("errorMsg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Order matters here. The arguments are read first, then initView uses them, then the sync
     * listener and collected-subject load start in the local select modes, and last the first load
     * runs. It needs arguments holding KEY_RESOURCE.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_resource_selector, container, false);
        Bundle args = getArguments();
        openMode = args.getInt(KEY_OPEN_MODE, OPEN_MODE.LOCAL_PREVIEW.ordinal());
        folderSelectable = args.getBoolean(KEY_FOLDER_SELECTABLE, true);
        selectorId = args.getString(KEY_SELECTOR_ID);
        if (!StringUtils3.isEmpty(selectorId)) {
            dataSelector = DataSelector.fromId(selectorId, Object.class);
        }
        sourceResource = args.getParcelable(KEY_RESOURCE);
        attResource = args.getParcelable("attResource");
        folderCanSelectCount = args.getInt(KEY_FOLDER_CAN_SELECT_COUNT, -1);
        // A source with no cataid is treated as a folder, so loadFolder and the folder checks
        // accept it.
        if (sourceResource.getCataid() == null) {
            sourceResource.setCataid("100000017");
        }
        folderInfo = ResourceClassBridge.toFolderInfo(sourceResource);
        currentFolder = sourceResource;
        List<String> list = args.getStringArrayList(KEY_SUPPORTS);
        if (list == null || list.isEmpty()) {
            supports.addAll(getDefaultSupports());
        } else {
            supports.addAll(list);
        }
        list = args.getStringArrayList(KEY_SUPPORTS_EXP_NAME);
        if (list == null) {
            list = new ArrayList();
        }
        supportsExpName.addAll(list);
        // A missing "from" reads as 0, so the screen is not the search screen.
        from = args.getInt("from");
        if (from == FROM_SEARCH) {
            List<Resource> parcelableArrayList = args.getParcelableArrayList("selectedList");
            folderCurrentCount = args.getInt(KEY_FOLDER_CURRENT_COUNT, 0);
            if (parcelableArrayList != null) {
                selectedResources.addAll(parcelableArrayList);
            }
        }
        // maxCount is read here, after the search selection was copied in. A 0 becomes 20, so no
        // caller can ask for a zero limit.
        maxCount = args.getInt(KEY_MAX_COUNT, maxCount);
        cleanMode = args.getBoolean(KEY_CLEAN_MODE);
        if (maxCount == 0) {
            maxCount = 20;
        }
        initView(root);
        if (openMode == OPEN_MODE.LOCAL_SELECT.ordinal() || openMode == OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal()) {
            ResourceSyncManager.getInstance().addSyncListener(resourceLoadListener);
            loadCollectedResources();
        }
        if (from == FROM_SEARCH) {
            loadLocalResources();
        } else {
            // The virtual root gets the source as its parent, so loadFolder prepends it only at
            // the true top level and navigateUp from it returns to the source.
            rootResource.setParent(sourceResource);
            loadFolder(sourceResource);
        }
        return root;
    }

    /**
     * The search screen leaves the shared ResourceManager contents in place; any other instance
     * clears them. Both drop its listener, and the sync listener is removed in every case.
     */
    @Override
    public void onDestroy() {
        ResourceSyncManager.getInstance().removeSyncListener(resourceLoadListener);
        if (from != FROM_SEARCH) {
            ResourceManager.getInstance().clear();
        }
        ResourceManager.getInstance().setListener(null);
        super.onDestroy();
    }

    /**
     * Folder selectability comes straight from the KEY_FOLDER_SELECTABLE argument. canSelectFolder
     * is true only in LOCAL_SELECT.
     */
    @Override
    public boolean canSelect() {
        return folderSelectable;
    }

    @Override
    public boolean canSelectFolder() {
        return openMode == OPEN_MODE.LOCAL_SELECT.ordinal();
    }

    /**
     * Matches by key only. When dataSelector is present it alone decides, and its entries that are
     * not Resource are ignored.
     */
    private boolean isResourceSelected(Resource res) {
        if (dataSelector != null) {
            for (Object item : dataSelector.getSelected()) {
                if (item instanceof Resource && StringUtils3.isEqual(((Resource) item).getKey(), res.getKey())) {
                    return true;
                }
            }
        } else {
            for (Resource selRes : selectedResources) {
                if (StringUtils3.isEqual(selRes.getKey(), res.getKey())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A folder whose children are cached is shown at once; in the local select modes a parentless
     * folder also gets the virtual root at index 0. Otherwise the list is cleared and a loader
     * starts. The three local modes load by the folder's cfid with the support filters, and the
     * two online modes build the listing URL from the cfid. The callbacks get currentFolder, so
     * the result is stored on the folder that asked for it.
     */
    private void loadFolder(Resource folder) {
        loadingView.setVisibility(View.GONE);
        listFooter.setLoadEnable(false);
        currentFolder = folder;
        if (folder.getSubResource() != null) {
            displayedResources.clear();
            displayedResources.addAll(folder.getSubResource());
            if (folder.getParent() == null && (openMode == OPEN_MODE.LOCAL_SELECT.ordinal() || openMode == OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal())) {
                displayedResources.add(0, rootResource);
            }
            adapter.notifyDataSetChanged();
            if (!adapter.isEmpty()) {
                listFooter.setLoadEnable(true);
                listFooter.updateState();
            }
            updateToolbar();
            return;
        }

        displayedResources.clear();
        adapter.notifyDataSetChanged();
        updateToolbar();
        loadingView.setVisibility(View.VISIBLE);
        FolderInfo folderInfo = ResourceClassBridge.toFolderInfo(folder);
        Bundle bundle = new Bundle();
        if (openMode == OPEN_MODE.LOCAL_PREVIEW.ordinal() || openMode == OPEN_MODE.LOCAL_SELECT.ordinal() || openMode == OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal()) {
            bundle.putLong("folderId", folderInfo.getCfid());
            bundle.putBoolean(KEY_CLEAN_MODE, cleanMode);
            bundle.putStringArrayList(KEY_SUPPORTS, supports);
            bundle.putStringArrayList(KEY_SUPPORTS_EXP_NAME, supportsExpName);
            getLoaderManager().initLoader(LOADER_FOLDER, bundle, new FolderLoaderCallbacks(currentFolder));
        } else if (openMode == OPEN_MODE.ONLINE_PREVIEW.ordinal() || openMode == OPEN_MODE.ONLINE_SELECT.ordinal()) {
            bundle.putString("apiUrl", ApiUrls2.sourcesByUidUrl(folderInfo.getCfid()));
            getLoaderManager().initLoader(LOADER_ONLINE, bundle, new ResourceSelectorFragment.DataLoaderCallbacks(currentFolder));
        }
    }

    /**
     * Only forwards to startSubChapterActivity.
     */
    private void openSubChapter(Resource chapter) {
        startSubChapterActivity(chapter);
    }

    /**
     * Finds the instance held in the loaded tree, since the argument may be a copy. It removes the
     * first sibling with the same key and cataid, then reshows the parent from its cached
     * children. Nothing happens when the entry is not in any loaded folder.
     */
    private void removeFromParent(Resource res) {
        res = findResource(res.getKey(), res.getCataid());
        if (res != null) {
            List<Resource> list = res.getParent().getSubResource();
            Iterator<Resource> iterator = list.iterator();
            while (iterator.hasNext()) {
                Resource item = iterator.next();
                if (StringUtils3.isEqual(item.getKey(), res.getKey())
                        && StringUtils3.isEqual(item.getCataid(), res.getCataid())) {
                    iterator.remove();
                    loadFolder(res.getParent());
                    break;
                }
            }
        }
    }

    /**
     * The comparator is used as an equality test: 0 only for two Resources with equal keys, 1 for
     * everything else.
     */
    private void removeFromDataSelector(Resource resource) {
        if (this.dataSelector != null) {
            this.dataSelector.removeItem(resource, new Comparator<Object>() {
                public int compare(Object source, Object target) {
                    if (!(source instanceof Resource) || !(target instanceof Resource)) {
                        return 1;
                    }
                    if (!Objects.equals(((Resource) source).getKey(), ((Resource) target).getKey())) {
                        return 1;
                    }
                    return 0;
                }
            });
        }
    }

    private void onActionSelected(String actionText) {
        if (StringUtils3.isEqual(actionText, "转发")) {
            forwardResource();
        } else if (StringUtils3.isEqual(actionText, "全部收藏")) {
            collectAllAsync();
        }
    }

    /**
     * At the top folder the screen finishes with the given code. Otherwise the parent is shown,
     * normally from its cached children, because the load that linked the child to this parent
     * also cached the parent's children.
     */
    public void navigateUp(int resultCode) {
        if (currentFolder.getParent() == null) {
            finishWithResult(resultCode);
        } else {
            loadFolder(currentFolder.getParent());
        }
    }

    /**
     * In a select mode the picks go back under "selectedResource" in a "data" bundle. The copied
     * list still holds the same Resource objects, so the originals lose their parent and children
     * links too. The folder count is added only under a folder limit, and the keyword is recorded
     * only for RESULT_OK with at least one pick. Preview modes return an empty intent.
     */
    public void finishWithResult(int resultCode) {
        Intent result = new Intent();
        if (openMode == OPEN_MODE.LOCAL_SELECT.ordinal() || openMode == OPEN_MODE.ONLINE_SELECT.ordinal() || openMode == OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal()) {
            Bundle args = new Bundle();
            ArrayList<Resource> selectedList = new ArrayList();
            selectedList.addAll(selectedResources);
            for (Resource res : selectedList) {
                res.setParent(null);
                res.setSubResource(null);
            }
            args.putParcelableArrayList("selectedResource", selectedList);
            if (folderCanSelectCount > 0) {
                args.putInt(KEY_FOLDER_CURRENT_COUNT, folderCurrentCount);
            }
            result.putExtra("data", args);
            if (resultCode == Activity.RESULT_OK && !selectedList.isEmpty()) {
                recordAccess();
            }
        }
        getActivity().setResult(resultCode, result);
        getActivity().finish();
    }

    /**
     * The keyword is stored trimmed, even while a local load is pending, so the load's completion
     * searches with the latest text. No search starts when the fragment is detached or finishing.
     */
    public void onKeywordChanged(String keyword) {
        this.keyword = keyword.trim();
        if (localLoaded) {
            return;
        }
        if (!isAdded() || isFinishing()) {
            return;
        }
        startSearch();
    }

    /**
     * The title comes from the content's "appname" field. A parse error leaves it empty, and empty
     * content uses the default literal. The current picks are handed over through
     * ResourceManager.setInitial before launch.
     */
    private void startSubChapterActivity(Resource subChapter) {
        String specialId = subChapter.getKey();
        String resContent = subChapter.getContent();
        String title = "";
        try {
            title = new JSONObject(resContent).optString("appname");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (StringUtils3.isEmpty(resContent)) {
            title = "选择章节";
        }

        String appName = specialId;
        // For a key such as "x_123", the chapter id is "123"; without an underscore the key is the
        // special's id itself (a collected special's key is its aid; the local list keeps no id).
        String[] keys = specialId.split("_");
        if (keys.length > 1) {
            appName = keys[1];
        }

        Intent intent = new Intent(hostActivity, SelectSubChapterActivity.class);
        Bundle params = new Bundle();
        // The chapter screen always gets from = FROM_SEARCH. Whether this screen itself is the
        // search screen travels separately as from_resource_search, which onActivityResult checks.
        params.putInt("from", FROM_SEARCH);
        params.putString("specialId", appName);
        params.putString(KEY_SELECTOR_ID, selectorId);
        params.putString("title", title);
        params.putString("item", resContent);
        params.putInt(KEY_MAX_COUNT, maxCount);
        if (from == FROM_SEARCH) {
            params.putBoolean("from_resource_search", true);
        }
        intent.putExtras(params);
        ResourceManager.getInstance().setInitial(selectedResources);
        // Started through the activity, so the platform delivers the result to the activity's
        // onActivityResult. It reaches the REQUEST_SUB_CHAPTER branch here only if the activity
        // passes it on.
        getActivity().startActivityForResult(intent, REQUEST_SUB_CHAPTER);
    }

    /**
     * The bundle given here is what onCreateView reads. buildIntent packs it under the "args"
     * extra.
     */
    public static ResourceSelectorFragment newInstance(Bundle args) {
        ResourceSelectorFragment resourceSelectorFragment = new ResourceSelectorFragment();
        resourceSelectorFragment.setArguments(args);
        return resourceSelectorFragment;
    }

    /**
     * Breadth-first walk from sourceResource over children already loaded, going down only into
     * folder entries. It returns the first entry whose key and cataid both match, or null when the
     * folder holding it hasn't been loaded yet.
     */
    private Resource findResource(String key, String cataId) {
        Queue<Resource> list = new ArrayDeque();
        list.add(sourceResource);
        while (list.size() != 0) {
            Resource src = list.poll();
            if (src.getSubResource() == null) {
                continue;
            }
            for (Resource res : src.getSubResource()) {
                if (StringUtils3.isEqual(res.getKey(), key) && StringUtils3.isEqual(res.getCataid(), cataId)) {
                    return res;
                }
                if (StringUtils3.isEqual(res.getCataid(), "100000017")) {
                    list.add(res);
                }
            }
        }
        return null;
    }

    /**
     * Wraps a single entry so it goes through the same comparator as bulk updates.
     */
    private void addToDataSelector(Resource res) {
        List<Resource> resList = new ArrayList();
        resList.add(res);
        updateDataSelector(resList);
    }

    /**
     * Runs for online results. Entries are filtered by supports, and 100000019 entries by suffix,
     * only in a select mode; in preview modes everything is kept. Kept entries get the folder as
     * parent and become its cached children, so revisiting the folder skips the network. A status
     * other than 1 only shows the message, which onCompleteInBackground took from "errorMsg".
     */
    private void handleLoadResultOf(Resource folder, Result result) {
        if (result.getStatus() == 1) {
            List<Resource> originalList = (ArrayList<Resource>) result.getData();
            List<Resource> dataList = new ArrayList();
            for (Resource res : originalList) {
                boolean add = true;
                if (isSelectMode()) {
                    add = ResourceUtils.isAllowedValue(res.getCataid(), supports);
                    if (StringUtils3.isEqual(res.getCataid(), "100000019") && add) {
                        add = ResourceUtils.matchesSuffixFilter(res, supportsExpName);
                    }
                }

                if (add) {
                    res.setParent(folder);
                    dataList.add(res);
                }
            }
            originalList.clear();
            folder.setSubResource(dataList);
            displayedResources.clear();
            displayedResources.addAll(dataList);
            adapter.notifyDataSetChanged();
            if (!adapter.isEmpty()) {
                listFooter.setLoadEnable(true);
                listFooter.updateState();
            }
            updateToolbar();
        } else {
            ToastUtils2.show(hostActivity, result.getMessage());
        }
    }

    /**
     * For cataid 100000001, the author puid parsed from the content is compared with the current
     * account's puid. A match picks the delete wording and sets the flag, and any other case uses
     * the remove wording. The flag is read when the confirm listener is built, after the branch
     * above has fixed it.
     */
    @Override
    public void onItemRemoved(Resource resource) {
        final boolean[] isDelete = {false};
        CustomerDialog customerDialog = new CustomerDialog(hostActivity);
        String message;
        if (StringUtils3.isEqual(resource.getCataid(), "100000001")) {
            String createUid = ResourceClassBridge.parseAuthorPuid(resource.getContent());
            if (createUid != null && createUid.equals(AccountManager.getInstance().getAccount().getPuid())) {
                message = getString(R.string.something_xuexitong_isdeleteclloction, "(>﹏<)");
                isDelete[0] = true;
            } else {
                message = getString(R.string.something_xuexitong_isremoveclloction, "(>﹏<)");
            }
        } else {
            message = getString(R.string.something_xuexitong_isremoveclloction, "(>﹏<)");
        }
        customerDialog.setMessageText(message);
        customerDialog.setCancelButton(getString(R.string.something_xuexitong_cancle), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                customerDialog.dismiss();
            }
        });
        customerDialog.setConfirmButton(getString(R.string.something_xuexitong_ok), new CollectionRemoveListener(this, resource, isDelete[0]));
        customerDialog.show();
    }

    /**
     * Adds each entry to the DataSelector with a comparator that treats two Resources with equal
     * keys as the same entry. It does nothing when no selector id was given.
     */
    private void updateDataSelector(List<Resource> resources) {
        if (dataSelector != null) {
            for (Resource resource : resources) {
                dataSelector.add(resource, new Comparator<Object>() {
                    public int compare(Object source, Object target) {
                        if (!(source instanceof Resource) || !(target instanceof Resource)) {
                            return 1;
                        }
                        if (!Objects.equals(((Resource) source).getKey(), ((Resource) target).getKey())) {
                            return 1;
                        }
                        return 0;
                    }
                });
            }
        }
    }

    /**
     * Folders are skipped, and each other entry costs one database lookup by the current uid,
     * cataid and key. It stops at the first entry that is missing. An empty list, or one holding
     * only folders, returns true. collectAllAsync calls it off the main thread.
     */
    public boolean isAllCollected(Context context, List<Resource> list) {
        for (Resource res : list) {
            if (StringUtils3.isEqual(res.getCataid(), "100000017")) {
                continue;
            }
            boolean exists = ResourceDao.getInstance(context).exists(AccountManager.getInstance().getAccount().getUid(), res.getCataid(), res.getKey());
            if (!exists) {
                return false;
            }
        }
        return true;
    }

    /**
     * The argument order of createIntentWithSupports makes maxCount Integer.MAX_VALUE and the
     * folder limit 20. In this mode only folders are counted against a limit.
     */
    public static Intent createSpecialChapterIntent(Context context) {
        ArrayList<String> types = new ArrayList<String>();
        types.add("100000001");
        types.add("100000006");
        types.add("100000017");
        types.add("100000019");
        types.add("100000018");
        types.add("100000020");
        types.add("100000021");
        types.add("100000015");
        types.add("100000028");
        types.add("100000022");
        types.add("100000026");
        types.add("100000023");
        return createIntentWithSupports(context, OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), types, Integer.MAX_VALUE, 20);
    }

    /**
     * Every create method goes through buildIntent. Unless given otherwise they use selectable
     * folders, maxCount 20, no supports (which become the defaults in onCreateView), cleanMode
     * false, folder limit -1 and an empty selectorId (which means no DataSelector).
     */
    public static Intent createIntent(Context context, int openMode) {
        return createIntentWithSelectable(context, openMode, true);
    }

    public static Intent createIntentWithMaxCount(Context context, int openMode, int maxCount) {
        return createIntentWithLimit(context, openMode, true, maxCount);
    }

    public static Intent createIntentWithFolderLimit(Context context, int openMode, int maxCount, int folderCanSelectCount) {
        return buildIntent(context, openMode, true, null, null, maxCount, false, folderCanSelectCount, "");
    }

    public static Intent createIntentWithOptions(Context context, int openMode, int maxCount, boolean canSelectFolder, int folderCanSelectCount) {
        return buildIntent(context, openMode, canSelectFolder, null, null, maxCount, false, folderCanSelectCount, "");
    }

    public static Intent createIntentWithSupports(Context context, int openMode, List<String> supports, int maxCount, int folderCanSelectCount) {
        return buildIntent(context, openMode, true, supports, null, maxCount, false, folderCanSelectCount, "");
    }

    public static Intent createIntentWithSupportsList(Context context, int openMode, int maxCount, List<String> supports) {
        // Unlike the other wrappers, this one makes folders unselectable.
        return buildIntent(context, openMode, false, supports, null, maxCount, false, -1, "");
    }

    public static Intent createIntentWithSelectable(Context context, int openMode, boolean canSelectFolder) {
        return buildIntent(context, openMode, canSelectFolder, null, null, 20, false, -1, "");
    }

    public static Intent createIntentWithLimit(Context context, int openMode, boolean canSelectFolder, int maxCount) {
        return buildIntent(context, openMode, canSelectFolder, null, null, maxCount, false, -1, "");
    }

    public static Intent createIntentWithSelectorId(Context context, int openMode, boolean canSelectFolder, int maxCount, List<String> supports, String selectorId) {
        return buildIntent(context, openMode, canSelectFolder, supports, null, maxCount, false, -1, selectorId);
    }

    public static Intent createIntentWithSelectorName(Context context, int openMode, boolean canSelectFolder, int maxCount, String selectorId) {
        return buildIntent(context, openMode, canSelectFolder, null, null, maxCount, false, -1, selectorId);
    }

    public static Intent createIntentWithLists(Context context, int openMode, boolean canSelectFolder, List<String> supports, List<String> supportsExpName, int maxCount, boolean cleanMode) {
        return buildIntent(context, openMode, canSelectFolder, supports, supportsExpName, maxCount, cleanMode, -1, "");
    }

    /**
     * Clears the shared ResourceManager listener before a new selector starts. All settings go
     * under the "args" extra, together with a root resource whose cfid is -1 and whose name comes
     * from maintab_maetag. Null lists are stored as empty lists, which onCreateView turns into the
     * default supports. Any exception returns null.
     */
    public static Intent buildIntent(Context context, int openMode, boolean canSelectFolder, List<String> supports, List<String> supportsExpName, int maxCount, boolean cleanMode, int folderCanSelectCount, String selectorId) {
        try {
            ResourceManager.getInstance().setListener(null);
            Intent intent = new Intent(context, ResourceSelectorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_OPEN_MODE, openMode);
            bundle.putBoolean(KEY_FOLDER_SELECTABLE, canSelectFolder);
            bundle.putString(KEY_SELECTOR_ID, selectorId);
            Resource resource = new Resource();
            resource.setCfid(-1);
            JSONObject json = new JSONObject();
            json.put("cfid", -1);
            json.put("folderName", context.getString(R.string.maintab_maetag));
            resource.setContent(json.toString());
            bundle.putParcelable(KEY_RESOURCE, resource);
            bundle.putInt(KEY_MAX_COUNT, maxCount);
            bundle.putBoolean(KEY_CLEAN_MODE, cleanMode);
            bundle.putInt(KEY_FOLDER_CAN_SELECT_COUNT, folderCanSelectCount);
            ArrayList<String> list = new ArrayList();
            if (supports != null) {
                list.addAll(supports);
            }
            bundle.putStringArrayList(KEY_SUPPORTS, list);
            list = new ArrayList();
            if (supportsExpName != null) {
                list.addAll(supportsExpName);
            }
            bundle.putStringArrayList(KEY_SUPPORTS_EXP_NAME, list);
            intent.putExtra("args", bundle);
            return intent;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens ONLINE_PREVIEW with the attachment's content as the root folder. No maxCount or
     * supports are given, so onCreateView falls back to 20 and the defaults; the online filter
     * applies only in select modes anyway.
     */
    public static Intent createOnlinePreviewIntent(Context context, AttResource attResource) {
        Intent intent = new Intent(context, ResourceSelectorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_OPEN_MODE, OPEN_MODE.ONLINE_PREVIEW.ordinal());
        Resource resource = new Resource();
        resource.setCfid(-1);
        resource.setContent(attResource.getContent());
        bundle.putParcelable(KEY_RESOURCE, resource);
        bundle.putParcelable("attResource", attResource);
        intent.putExtra("args", bundle);
        return intent;
    }

    /**
     * Opens the cloud folder chooser and collects the resource into the chosen folder; the chosen
     * file argument is not used. The result message is shown and the list redrawn, and a cancel
     * does nothing.
     */
    @Override
    public void onItemAdded(Resource resource) {
        CloudChooseHelper.launch(getActivity(), new CloudChooseHelper.FolderChooseCallback() {
            @Override
            public void onChosen(DalneTiaFile1 file, DalneTiaFile1 folder) {
                ResourceCollector.collectFile(ResourceSelectorFragment.this.getContext(), folder, resource, new ResourceCollector.ResultCallback2() {
                    @Override
                    public void onResult(Result result) {
                        adapter.notifyDataSetChanged();
                        ToastUtils2.show(hostActivity, result.getMessage());
                    }

                    @Override
                    public void onStart() {
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public void setSelectionListener(ResourceSelectorFragment.SelectionChangeListener listener) {
        this.selectionListener = listener;
    }

    // Returns null when the keyword changed meanwhile, so the stale result is dropped
    private List<Resource> filterResources(String keyword, List<Resource> originalList) {
        // For each entry, the searchable text is its name, then a space and the user when a user
        // is known. The match ignores case: text "Alpha Beta" matches the keyword "beta". The live
        // keyword is checked on every pass, so a search that became stale stops early and returns
        // null.
        List<Resource> filteredList = new ArrayList();
        for (Resource res : originalList) {
            if (!StringUtils3.isEqual(this.keyword, keyword)) {
                return null;
            }
            // The name is taken from whichever known model the entry parses into; unknown models
            // keep an empty name.
            Object info = ResourceClassBridge.toResourceInfo(res);
            String name = "";
            if (info instanceof AppInfo) {
                name = ((AppInfo) info).getName();
            } else if (info instanceof Course) {
                name = ((Course) info).name;
            } else if (info instanceof Clazz) {
                name = ((Clazz) info).course.name;
            } else if (info instanceof RssChannelInfo) {
                name = ((RssChannelInfo) info).getChannel();
            } else if (info instanceof ResVideo) {
                name = ((ResVideo) info).getTitle();
            } else if (info instanceof ResWeb) {
                name = ((ResWeb) info).getResTitle();
            } else if (info instanceof FolderInfo) {
                name = ((FolderInfo) info).getFolderName();
            } else if (info instanceof Region) {
                name = ((Region) info).getName();
            } else if (info instanceof ResTopic) {
                name = ((ResTopic) info).getTitle();
            } else if (info instanceof ResNote) {
                name = ((ResNote) info).getTitle();
            } else if (info instanceof YunPan) {
                name = ((YunPan) info).getName();
            } else if (info instanceof ResNotice) {
                name = ((ResNotice) info).getTitle();
            } else if (info instanceof ExcellentCourse) {
                name = ((ExcellentCourse) info).getName();
            }
            // The user part is chosen by cataid rather than by the parsed type. Cataids not listed
            // here add no user.
            String user = "";
            if (res.getCataid().equals("100000001")) {
                user = ((AppInfo) info).getAuthor();
            } else if (res.getCataid().equals("100000002")) {
                if (info instanceof Course) {
                    user = ((Course) info).teacherfactor;
                } else if (info instanceof Clazz) {
                    user = ((Clazz) info).course.teacherfactor;
                }
            } else if (res.getCataid().equals("100000011")) {
                user = ((RssChannelInfo) info).getVideoOwner();
            } else if (res.getCataid().equals("100000016")) {
                user = ((ResVideo) info).getCreator();
            } else if (StringUtils3.isEqual(res.getCataid(), "100000018")) {
                user = ((Region) info).getCreatorName();
            } else if (StringUtils3.isEqual(res.getCataid(), "100000020")) {
                user = ((ResTopic) info).getCreaterName();
            } else if (StringUtils3.isEqual(res.getCataid(), "100000021")) {
                user = ((ResNote) info).getCreaterName();
            } else if (StringUtils3.isEqual(res.getCataid(), "100000019")) {
                user = ((YunPan) info).getAuthor();
            } else if (StringUtils3.isEqual(res.getCataid(), "100000028")) {
                user = ((ResNotice) info).getCreaterName();
            }
            StringBuilder sb = new StringBuilder("");
            if (!StringUtils3.isBlank(name)) {
                sb.append(name);
            }
            if (!StringUtils3.isBlank(user)) {
                sb.append(" " + user);
            }
            String content = sb.toString();
            // Entries with no name and no user can't match and are skipped, with one more
            // staleness check first.
            if (StringUtils3.isBlank(content)) {
                if (!StringUtils3.isEqual(this.keyword, keyword)) {
                    return null;
                }
                continue;
            }
            if (content.toUpperCase().contains(keyword.toUpperCase())) {
                filteredList.add(res);
            }
        }
        return filteredList;
    }

    /**
     * Callers and bundles pass ordinal() values, so the order of these constants is what those
     * ints mean.
     */
    public enum OPEN_MODE {
        LOCAL_PREVIEW, LOCAL_SELECT, ONLINE_PREVIEW, ONLINE_SELECT, LOCAL_SELECT_SPECIAL_CHAPTER
    }

    // Filters the local resources by keyword off the main thread
    private class SearchTask implements Runnable {
        private final String keyword;

        SearchTask(String keyword) {
            this.keyword = keyword;
        }

        /**
         * A null result means the keyword changed during filtering. The flag is cleared on the
         * main thread and the search restarts with the current keyword; otherwise the result is
         * posted for display.
         */
        @Override
        public void run() {
            List<Resource> newList = filterResources(keyword, localResources);
            if (newList == null) {
                handler.post(new Runnable() {
                    public void run() {
                        searching = false;
                        if (!isFinishing()) {
                            startSearch();
                        }
                    }
                });
                return;
            }
            handler.post(new FilterResultUpdater(newList));
        }

        private class FilterResultUpdater implements Runnable {
            private final List<Resource> dataList;

            FilterResultUpdater(List<Resource> dataList) {
                this.dataList = dataList;
            }

            @Override
            public void run() {
                // Cleared before the finishing check so a later startSearch is never blocked by a
                // dead task.
                searching = false;
                if (isFinishing()) {
                    return;
                }

                displayedResources.clear();
                displayedResources.addAll(dataList);
                adapter.notifyDataSetChanged();
                if (!displayedResources.isEmpty()) {
                    listFooter.setLoadEnable(true);
                    listFooter.updateState();
                }

                // The keyword changed while filtering: search again
                if (!StringUtils3.isEqual(SearchTask.this.keyword, ResourceSelectorFragment.this.keyword)) {
                    startSearch();
                }
            }
        }
    }

    /**
     * Receives the whole local tree. When the first entry has a parent, that parent is walked
     * breadth first and every descendant, folders included, is collected; otherwise the list is
     * used as it is. Example: a root with folder A (holding x and y) and z yields [A, z, x, y].
     * Afterwards the pending flag clears and any keyword typed meanwhile is searched.
     */
    public final class LocalResourceCallbacks implements LoaderManager.LoaderCallbacks<List<Resource>> {
        @Override
        public void onLoaderReset(Loader<List<Resource>> loader) {
        }

        @Override
        public void onLoadFinished(Loader<List<Resource>> loader, List<Resource> localList) {
            loadingView.setVisibility(View.GONE);
            getLoaderManager().destroyLoader(loader.getId());
            if (loader.getId() == LOADER_LOCAL_ALL) {
                List<Resource> childList = new ArrayList();
                Resource localRoot = null;
                if (!localList.isEmpty()) {
                    localRoot = localList.get(0).getParent();
                }

                if (localRoot == null) {
                    childList.addAll(localList);
                } else {
                    Queue<Resource> list = new ArrayDeque();
                    list.add(localRoot);
                    while (list.size() != 0) {
                        Resource src = list.poll();
                        if (src.getSubResource() == null) {
                            continue;
                        }
                        for (Resource res : src.getSubResource()) {
                            if (StringUtils3.isEqual(res.getCataid(), "100000017")) {
                                list.add(res);
                            }
                            childList.add(res);
                        }
                    }
                }

                localList.clear();
                localResources.clear();
                localResources.addAll(childList);
                childList.clear();
                localLoaded = false;
                if (!StringUtils3.isBlank(keyword)) {
                    startSearch();
                }
            }
        }

        @Override
        public Loader<List<Resource>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_LOCAL_ALL) {
                return new ResourceListLoader(hostActivity, args);
            }
            return null;
        }

    }

    /**
     * The folder is captured when the load starts, so results land on it even if the user moved
     * on. The cataid filter always applies here, while the suffix filter for 100000019 applies
     * only in select modes. Kept entries become the folder's cached children, and a top-level
     * folder gets the virtual root in front in the local select modes.
     */
    public class FolderLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<Resource>> {
        public Resource folder;

        public FolderLoaderCallbacks(Resource folder) {
            this.folder = folder;
        }

        @Override
        public void onLoadFinished(Loader<List<Resource>> loader, List<Resource> dataList) {
            loadingView.setVisibility(View.GONE);
            getLoaderManager().destroyLoader(LOADER_FOLDER);
            List<Resource> tmpList = new ArrayList();
            for (Resource res : dataList) {
                boolean add = ResourceUtils.isAllowedValue(res.getCataid(), supports);
                if (isSelectMode() && StringUtils3.isEqual(res.getCataid(), "100000019") && add) {
                    add = ResourceUtils.matchesSuffixFilter(res, supportsExpName);
                }
                if (add) {
                    res.setParent(folder);
                    tmpList.add(res);
                }
            }

            dataList.clear();
            folder.setSubResource(tmpList);
            displayedResources.clear();
            displayedResources.addAll(tmpList);
            if (folder.getParent() == null && (openMode == OPEN_MODE.LOCAL_SELECT.ordinal() || openMode == OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal())) {
                displayedResources.add(0, rootResource);
            }
            adapter.notifyDataSetChanged();
            if (!adapter.isEmpty()) {
                listFooter.setLoadEnable(true);
                listFooter.updateState();
            }
            updateToolbar();
        }

        @Override
        public void onLoaderReset(Loader<List<Resource>> loader) {
        }

        @Override
        public Loader<List<Resource>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_FOLDER) {
                return new ResourceListLoader(hostActivity, args);
            }
            return null;
        }
    }

    /**
     * Handles the online listing. The raw response has already been parsed in
     * onCompleteInBackground, which is registered on the DataLoader here, before
     * handleLoadResultOf filters and shows it.
     */
    public class DataLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public Resource folder;

        public DataLoaderCallbacks(Resource folder) {
            this.folder = folder;
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            if (loader.getId() == LOADER_ONLINE) {
                handleLoadResultOf(folder, result);
            }
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ONLINE) {
                DataLoader loader = new DataLoader(hostActivity, args);
                loader.setOnCompleteListener(ResourceSelectorFragment.this);
                return loader;
            }
            return null;
        }
    }

    /**
     * Receives the shared selected list from updateToolbar after each selection change in a select
     * mode.
     */
    public interface SelectionChangeListener {
        void onSelectionChanged(List<Resource> selected);
    }
}
