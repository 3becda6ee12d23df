/*
 * Holds the current account's collection as an in-memory tree built from the resource table, and
 * keeps the tree and table in step with server calls. getRoot builds the tree lazily, and refresh
 * or clearCache drops it. collect, remove and addToChannel each send one request through
 * DataLoadThread. When the response holds result 1, they edit the tree and call saveChanges, which
 * replaces the account's rows with the flattened tree and posts onResourceChanged. Per-call
 * callbacks are also posted to the main looper. The table is opened with the application context
 * kept from the first getInstance(Context) call that had a non-null context.
 */
package app.course.list;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.loader.DataLoadThread;
import com.fanzhou.loader.Result;

import app.api.ApiUrls2;
import app.api.ApiUrls3;
import app.net.http2.StringUtils3;
import app.resource.table.ResourceDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in user's collection (subscribed resources and folders): a tree under a root folder,
 * kept in the resource table and refreshed from the server. Folders have cataid 100000017; a
 * resource's cfid is the id of the folder holding it (-1 for the root).
 */
public class CollectionManager {

    /**
     * Compared with getCataid() throughout to tell folders from items, and set on the root built
     * in buildTree.
     */
    public static final String FOLDER_CATAID = "100000017";
    /**
     * The %s is filled with the current uid when loadResources builds its request.
     */
    public static final String SUBSCRIBE_LIST_URL = ApiUrls3.CONTENT + "/api/subscribeList?uid=%s";

    public interface ResourceChangeListener {
        void onResourceLoading();

        void onResourceChanged();
    }

    public interface ResourceLoadListener {
        void onLoadStart();

        void onLoadFinish(boolean success, String msg);
    }

    /** Decides how a changed resource is written over the stored one; true keeps the change. */
    public interface ResourceUpdateFilter {
        /**
         * update delegates to apply and apply returns true, so a filter that overrides neither
         * accepts every change.
         */
        default boolean update(Resource newItem, Resource dbItem) {
            return apply(newItem, dbItem);
        }

        default boolean apply(Resource newItem, Resource dbItem) {
            return true;
        }
    }

    public interface CollectionCallbackListener {
        default void onStart() {
        }

        default void onCollectResult(Context context, List<Resource> list, boolean success, String message) {
        }

        default void onCancelResult(Context context, List<Resource> list, boolean success, String message) {
        }

        default void onRemoveResult(Context context, List<Resource> list, boolean success, String message) {
        }

        default void onFailure(Context context, List<Resource> list, boolean subscribe, String message) {
        }
    }

    public interface ResourceAddCallback {
        default void onStart() {
        }

        default void onAddResult(Context context, boolean success, String message) {
            // By default onAddResult forwards to onAdded, so an implementation may override either
            // one.
            onAdded(context, success, message);
        }

        default void onAdded(Context context, boolean success, String message) {
        }
    }

    public interface LoadCallback {
        void onLoaded(Context context, List<Resource> resources, Account account);

        /** The collection could not be read. */
        default void onFailed() {
        }
    }

    public interface FolderLoadCallback {
        void onLoadStart();

        void onLoadComplete(long cfid, List<Resource> resources, Account account);
    }

    public interface ChannelCallback {
        void onStart();

        void onResult(Result result);
    }

    private static CollectionManager instance;

    /**
     * Every listener and callback notification is posted through this handler, so it runs on the
     * main thread even when triggered from a load thread's completion.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lets a listener add or remove itself while a notification loop is running;
     * adding the same listener twice keeps one entry.
     */
    private final Set<ResourceChangeListener> changeListeners = new CopyOnWriteArraySet<>();
    private Context context;
    private Resource root;
    /**
     * Volatile because it is written in the load callback and read by isLoading from other
     * threads.
     */
    private volatile boolean loading;

    private CollectionManager() {
    }

    public static synchronized CollectionManager getInstance() {
        if (instance == null) {
            instance = new CollectionManager();
        }
        return instance;
    }

    public static CollectionManager getInstance(Context context) {
        CollectionManager manager = getInstance();
        // Only the first non-null context is kept. It is kept as the application context so an
        // Activity passed here is not held.
        if (context != null && manager.context == null) {
            manager.context = context.getApplicationContext();
        }
        return manager;
    }

    public static CollectionManager getManager(Context context) {
        return getInstance(context);
    }

    private static String uid() {
        // Read on every call, so requests and stored rows use whichever account is signed in at
        // that moment. The cached root is not rebuilt when the account changes; only refresh or
        // clearCache drops it.
        return AccountManager.getInstance().getAccount().getUid();
    }

    /** How many non-folder resources are under the given one, itself included. */
    public static int countResources(Resource resource) {
        // Folders count only what they contain, recursively. Example: a folder holding two items
        // and a subfolder with one item gives 3, and an empty folder gives 0.
        if (resource == null) {
            return 0;
        }
        if (!FOLDER_CATAID.equals(resource.getCataid())) {
            return 1;
        }
        int count = 0;
        if (resource.getSubResource() != null) {
            for (Resource sub : resource.getSubResource()) {
                count += countResources(sub);
            }
        }
        return count;
    }

    // --- the tree ---

    public synchronized Resource getRoot() {
        if (root == null) {
            // Built once from the table and then reused. Synchronized with buildTree, refresh and
            // clearCache, so a rebuild cannot overlap a read of root.
            buildTree(ResourceDao.getInstance(context).listByOwner(uid()));
        }
        return root;
    }

    private synchronized void buildTree(List<Resource> stored) {
        // The root is created here each time and is never read from the table. Its key "-1" and
        // cfid -1 are the values that top-level items point to.
        root = new Resource();
        root.setCataid(FOLDER_CATAID);
        root.setKey("-1");
        root.setCfid(-1);
        root.setContent("{\"cfid\":-1}");
        root.setSubResource(new ArrayList<Resource>());
        // The first pass collects every folder by key before any item is attached, so an item
        // listed before its folder still finds it.
        HashMap<String, Resource> folders = new HashMap<>();
        for (Resource resource : stored) {
            if (resource.getSubResource() == null) {
                resource.setSubResource(new ArrayList<Resource>());
            }
            if (FOLDER_CATAID.equals(resource.getCataid())) {
                folders.put(resource.getKey(), resource);
            }
        }
        for (Resource resource : stored) {
            // An item's cfid is looked up as a string among folder keys; for example, cfid 5 finds
            // the folder keyed "5". An unknown folder sends the item to the root. A folder whose
            // cfid names itself also goes to the root, so it never becomes its own child.
            Resource parent = folders.get(String.valueOf(resource.getCfid()));
            if (parent == null || parent == resource) {
                parent = root;
            }
            resource.setParent(parent);
            parent.getSubResource().add(resource);
        }
    }

    /** The stored resource with this cataid and key (the root folder by its key "-1" too), or null. */
    public Resource findResource(String cataid, String key) {
        Resource root = getRoot();
        // The root is matched first. find then searches depth-first and returns the first match in
        // pre-order.
        if (StringUtils3.isEqual(root.getCataid(), cataid) && StringUtils3.isEqual(root.getKey(), key)) {
            return root;
        }
        return find(root, cataid, key);
    }

    private static Resource find(Resource node, String cataid, String key) {
        if (node == null || node.getSubResource() == null) {
            return null;
        }
        for (Resource sub : node.getSubResource()) {
            if (StringUtils3.isEqual(sub.getCataid(), cataid) && StringUtils3.isEqual(sub.getKey(), key)) {
                return sub;
            }
            Resource found = find(sub, cataid, key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Pre-order, and the node itself is not added, so the root never reaches the table.
     */
    private static void flatten(Resource node, List<Resource> out) {
        if (node.getSubResource() == null) {
            return;
        }
        for (Resource sub : node.getSubResource()) {
            out.add(sub);
            flatten(sub, out);
        }
    }

    /** Writes the tree back to the resource table and tells the listeners. */
    public void saveChanges() {
        // replaceAll swaps in the owner's whole set of rows. Anything detached from the tree,
        // including a removed folder's entire subtree, leaves the table.
        List<Resource> all = new ArrayList<>();
        flatten(getRoot(), all);
        String owner = uid();
        for (Resource resource : all) {
            // Every node is stamped with the current uid, so items added from responses are stored
            // under this account.
            resource.setOwner(owner);
        }
        ResourceDao.getInstance(context).replaceAll(owner, all);
        notifyChanged();
    }

    public void updateWithFilter(Resource resource, ResourceUpdateFilter filter) {
        updateResource(resource, filter);
    }

    public void updateResource(Resource resource, ResourceUpdateFilter filter) {
        Resource stored = findResource(resource.getCataid(), resource.getKey());
        // With no filter, any stored match triggers a save. Only the tree is written, so a change
        // is kept only if it is already on the stored node, for example made by the filter on
        // dbItem.
        if (stored != null && (filter == null || filter.update(resource, stored))) {
            saveChanges();
        }
    }

    /** A folder's share type lives in its content JSON. */
    public void updateShareType(Context context, Resource folder, int shareType) {
        try {
            // Null or empty content starts from an empty object, and other existing keys are kept.
            // If the content cannot be parsed, nothing is saved.
            JSONObject content = new JSONObject(StringUtils3.isEmpty(folder.getContent()) ? "{}" : folder.getContent());
            content.put("shareType", shareType);
            folder.setContent(content.toString());
            saveChanges();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // --- loading ---

    public boolean isLoading() {
        return loading;
    }

    public void addResourceChangeListener(ResourceChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeResourceChangeListener(ResourceChangeListener listener) {
        changeListeners.remove(listener);
    }

    private void notifyChanged() {
        // Posted so listeners always run on the main thread, whichever thread changed the tree.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ResourceChangeListener listener : changeListeners) {
                    listener.onResourceChanged();
                }
            }
        });
    }

    /** Reads the stored collection again and tells the listeners. */
    public void loadLocalResources(Context context) {
        // onResourceLoading is called directly on the caller's thread before the rebuild;
        // onResourceChanged arrives later through the handler.
        for (ResourceChangeListener listener : changeListeners) {
            listener.onResourceLoading();
        }
        refresh(context);
    }

    public synchronized void refresh(Context context) {
        // Drops the tree and rebuilds it from the table at once, before notifying.
        root = null;
        getRoot();
        notifyChanged();
    }

    /** Forgets the tree held in memory; it is read again on next use. */
    public synchronized void clearCache(Context context) {
        // Unlike refresh, nothing is rebuilt and no listener is told.
        root = null;
    }

    /** Fetches the collection from the server, stores it and rebuilds the tree. */
    public void loadResources(Context context, final ResourceLoadListener listener) {
        // Set before the request starts and cleared in the completion callback, whether it
        // succeeded or failed.
        loading = true;
        if (listener != null) {
            listener.onLoadStart();
        }
        DataLoadThread thread = new DataLoadThread(context, 0, String.format(SUBSCRIBE_LIST_URL, uid()));
        thread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(Context ctx, boolean isSuccess, int id, Result result) {
                List<Resource> resources = new ArrayList<>();
                // Success needs both a successful transfer and a parser return of 1. Otherwise the
                // table and the tree are left as they were.
                final boolean ok = isSuccess && ResourceParser.parseFolderList(result.getRawData(), resources) == 1;
                if (ok) {
                    String owner = uid();
                    for (Resource resource : resources) {
                        resource.setOwner(owner);
                    }
                    // The same list is stored and then used to build the tree, so the rows and the
                    // tree agree.
                    ResourceDao.getInstance(ctx).replaceAll(owner, resources);
                    buildTree(resources);
                    notifyChanged();
                }
                final String message = result.getMessage();
                // Cleared before onLoadFinish is posted, so the listener already sees isLoading as
                // false.
                loading = false;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onLoadFinish(ok, message);
                        }
                    }
                });
            }
        });
        thread.loadData();
    }

    public void loadAll(final Context context, final LoadCallback callback) {
        // Runs synchronously on the caller's thread. It passes every node below the root, at all
        // depths, in pre-order.
        final Account account = AccountManager.getInstance().getAccount();
        List<Resource> all = new ArrayList<>();
        flatten(getRoot(), all);
        if (callback != null) {
            callback.onLoaded(context, all, account);
        }
    }

    public void loadFolder(Context context, long folderId, FolderLoadCallback callback) {
        if (callback != null) {
            callback.onLoadStart();
        }
        // Reads the folder's rows from the table, not from the in-memory tree.
        List<Resource> list = ResourceDao.getInstance(context).listByFolder(uid(), folderId);
        if (callback != null) {
            callback.onLoadComplete(folderId, list, AccountManager.getInstance().getAccount());
        }
    }

    // --- collecting ---

    /** Collects a resource into the root folder. */
    public void subscribe(Context context, Resource resource, CollectionCallbackListener listener) {
        // -1 is the cfid of the root folder.
        collect(context, resource, -1L, listener, null);
    }

    /** Collects a resource into the given folder (-1 for the root). */
    public void addResource(Context context, Resource resource, long cfid, ResourceAddCallback callback) {
        collect(context, resource, cfid, null, callback);
    }

    private void collect(final Context context, final Resource resource, final long cfid,
                         final CollectionCallbackListener listener, final ResourceAddCallback callback) {
        if (listener != null) {
            listener.onStart();
        }
        if (callback != null) {
            callback.onStart();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid());
        params.put("cataid", resource.getCataid());
        params.put("key", resource.getKey());
        params.put("cfid", String.valueOf(cfid));
        // A null content is sent as an empty string.
        params.put("content", resource.getContent() == null ? "" : resource.getContent());
        DataLoadThread thread = new DataLoadThread(context, 0, ApiUrls2.addSubscribe(), params);
        thread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(Context ctx, boolean isSuccess, int id, Result result) {
                final boolean ok = isSuccess && resultOk(result);
                if (ok) {
                    // On success, the passed object itself goes into the tree. Its parent is the
                    // folder keyed by cfid, or the root when that folder is not in the tree.
                    resource.setCfid(cfid);
                    Resource parent = cfid == -1L ? getRoot() : findResource(FOLDER_CATAID, String.valueOf(cfid));
                    if (parent == null) {
                        parent = getRoot();
                    }
                    resource.setParent(parent);
                    parent.getSubResource().add(resource);
                    saveChanges();
                }
                // Runs for success and failure alike. Kind 0 makes deliver call onCollectResult.
                deliver(context, resource, ok, result.getMessage(), listener, callback, 0);
            }
        });
        thread.loadData();
    }

    public void unsubscribe(Context context, Resource resource, CollectionCallbackListener listener) {
        // unsubscribe and cancelCollection use kind 1, which leads to onCancelResult;
        // removeCollection uses kind 2, which leads to onRemoveResult. All three send the same
        // request.
        remove(context, resource, listener, 1);
    }

    public void cancelCollection(Context context, Resource resource, CollectionCallbackListener listener) {
        remove(context, resource, listener, 1);
    }

    public void removeCollection(Context context, Resource resource, CollectionCallbackListener listener) {
        remove(context, resource, listener, 2);
    }

    private void remove(final Context context, final Resource resource, final CollectionCallbackListener listener, final int kind) {
        if (listener != null) {
            listener.onStart();
        }
        DataLoadThread thread = new DataLoadThread(context, 0, ApiUrls2.cancelSubscribeByKey(uid(), resource.getCataid(), resource.getKey()));
        thread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(Context ctx, boolean isSuccess, int id, Result result) {
                final boolean ok = isSuccess && resultOk(result);
                if (ok) {
                    // Looked up by cataid and key, since the caller's object may not be the stored
                    // node. If nothing is found, nothing is saved, but success is still delivered.
                    // Removing a folder drops its subtree at the save.
                    Resource stored = findResource(resource.getCataid(), resource.getKey());
                    if (stored != null && stored.getParent() != null) {
                        stored.getParent().getSubResource().remove(stored);
                        saveChanges();
                    }
                }
                deliver(context, resource, ok, result.getMessage(), listener, null, kind);
            }
        });
        thread.loadData();
    }

    private static boolean resultOk(Result result) {
        try {
            // optInt gives 0 when "result" is absent, and a body that is not JSON throws, so both
            // count as failure.
            return new JSONObject(result.getRawData()).optInt("result") == 1;
        } catch (Exception e) {
            return false;
        }
    }

    private void deliver(final Context context, Resource resource, final boolean ok, final String message,
                         final CollectionCallbackListener listener, final ResourceAddCallback callback, final int kind) {
        // The single resource is wrapped in a list to fit the listener signatures.
        final List<Resource> list = new ArrayList<>();
        list.add(resource);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The add callback is told first, then the listener method chosen by kind.
                if (callback != null) {
                    callback.onAddResult(context, ok, message);
                }
                if (listener == null) {
                    return;
                }
                if (kind == 0) {
                    listener.onCollectResult(context, list, ok, message);
                } else if (kind == 1) {
                    listener.onCancelResult(context, list, ok, message);
                } else {
                    listener.onRemoveResult(context, list, ok, message);
                }
            }
        });
    }

    /** Moves resources into a folder on the server (the batch form ResourceCollector sends), then in the tree. */
    public void addToChannel(Context context, final List<Resource> folders, final Resource channel, final ChannelCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        // The channel's contents must be a FolderInfo; its cfid is the destination folder.
        final long cfid = ((FolderInfo) channel.getContents()).getCfid();
        JSONArray data = new JSONArray();
        try {
            for (Resource folder : folders) {
                data.put(new JSONObject().put("cataid", folder.getCataid()).put("key", folder.getKey())
                        .put("content", folder.getContent()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        // This batch request identifies the user by puid, not uid.
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        params.put("cfid", String.valueOf(cfid));
        params.put("data", data.toString());
        DataLoadThread thread = new DataLoadThread(context, 0, ApiUrls2.addSubscribeBatch(), params);
        thread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(Context ctx, boolean isSuccess, int id, final Result result) {
                // The status is overwritten with 1 or 0, so the callback only needs to check
                // getStatus.
                result.setStatus(isSuccess && resultOk(result) ? 1 : 0);
                if (result.getStatus() == 1) {
                    Resource parent = cfid == -1L ? getRoot() : findResource(FOLDER_CATAID, String.valueOf(cfid));
                    // Gives the destination a child list if it has none, so items can be added to
                    // it.
                    if (parent != null && parent.getSubResource() == null) {
                        parent.setSubResource(new ArrayList<Resource>());
                    }
                    for (Resource folder : folders) {
                        Resource stored = findResource(folder.getCataid(), folder.getKey());
                        // Items not in the tree are skipped, and so is every item when the
                        // destination folder is not found. saveChanges still runs afterwards.
                        if (stored != null && parent != null && stored.getParent() != null) {
                            // Detaching from the old parent first keeps each moved item in exactly
                            // one folder.
                            stored.getParent().getSubResource().remove(stored);
                            stored.setCfid(cfid);
                            stored.setParent(parent);
                            parent.getSubResource().add(stored);
                        }
                    }
                    saveChanges();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
            }
        });
        thread.loadData();
    }
}
