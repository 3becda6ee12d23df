/*
 * Keeps a per-user list of recently opened resources in a local table through ResourceLogDao. Each
 * row holds a resource serialized to JSON, a pinned flag (topSign), an order number and a use
 * count. Entry points such as addGroup, addDownloadTask and addCommonUse turn their input into a
 * Resource, toResourceLog converts that into a row, and saveRecords or updateRecord write it and
 * then post a refresh notice to the main thread. initCourseRecords seeds an empty list from the
 * course folder, guarded by the static addingCourseRecords flag and a per-puid prefs counter. The
 * two load methods read rows back on TaskExecutor and hand the results to a TaskCallback.
 */
package app.recent;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import app.async.TaskCallback;
import app.core.task.BackgroundTask;
import e.g.i.e.e.c.TaskExecutor;
import app.util2.CommonUtils2;
import app.util2.SafeRunner;
import app.util2.SharedPrefs;
import app.util2.ThrowingRunnable;
import app.course.list.MyCourseManager;
import app.course.list.RefreshNotifier;
import app.course.list.ResourceParser;
import app.resource.table.ResourceLogDao;
import app.net.http2.StringUtils3;
import json.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentManager {

    /**
     * Cap on rows kept per user: saveRecords trims to it after inserting a new unpinned row, and
     * updateRecord cuts its rebuilt list to it.
     */
    public static final int MAX_RECENT_COUNT = 200;
    /**
     * The prefs file name is this prefix plus the account's puid, so each account has its own
     * seeding counter.
     */
    public static final String ADDED_RECORD_PREFIX = "courseAddRecentRecord_";
    /**
     * Stores how many records were seeded; any value above 0 makes initCourseRecords return at
     * once.
     */
    public static final String ADDED_COUNT_KEY = "added_count";

    /**
     * Set while initCourseRecords runs, including its background thread, so a second call returns
     * instead of seeding twice; each early return and the thread's finally block clear it.
     */
    public static boolean addingCourseRecords = false;

    public static RecentManager INSTANCE = new RecentManager();

    public static RecentManager getInstance() {
        return INSTANCE;
    }

    /**
     * Background writes post RefreshNotifier.notifyRefresh through this handler so listeners run
     * on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The recent list counts as enabled while the old table still exists;
     * RecentSyncManager.syncRecent uses this to choose between uploading local rows and fetching
     * the server list.
     */
    public boolean isRecentEnabled(Context context) {
        return ResourceLogDao.getInstance(context).isOldTableExists();
    }

    /**
     * Builds a row for the current user, or returns null when context or resource is null, the
     * user is logged out, or cataid or content is empty.
     */
    public static ResourceLog toResourceLog(Context context, Resource resource) {

        if (context == null || AccountManager.getInstance().isLoggedOut() || resource == null || StringUtils3.isEmpty(resource.getCataid())
                || StringUtils3.isEmpty(resource.getContent())) {
            return null;
        }
        ResourceLog resourceLog = new ResourceLog();
        resourceLog.setUserId(AccountManager.getInstance().getUserInfo().getUid());
        resourceLog.setCataid(resource.getCataid());
        resourceLog.setKey(resource.getKey());
        resourceLog.setTopSign(resource.getTopsign());
        Resource parent = resource.getParent();
        List<Resource> subResource = resource.getSubResource();
        // Parent and children are detached so the JSON below holds only this node; both are put
        // back on each return path after this point.
        resource.setParent(null);
        resource.setSubResource(null);
        // A Clazz whose comeFrom is 2 under this cataid is never recorded; the links are restored
        // before null is returned.
        if (StringUtils3.isEqual(resource.getCataid(), "100000002")) {
            Object object = resource.getContents();
            if (object instanceof Clazz) {
                Clazz clazz = (Clazz) object;
                if (clazz.comeFrom == 2) {
                    resource.setParent(parent);
                    resource.setSubResource(subResource);
                    return null;
                }
            }
        }
        String resourceJson = JsonParser.getInstance().toJson(resource);
        resource.setParent(parent);
        resource.setSubResource(subResource);
        resourceLog.setResourceJson(resourceJson);
        // Order number and record count are left unset here for saveRecords or updateRecord to
        // fill in.
        resourceLog.setUpdateTime(System.currentTimeMillis());
        return resourceLog;
    }

    /**
     * Returns the value it was given, after storing it in the shared guard.
     */
    public static boolean setAddingCourseRecords(boolean record) {
        addingCourseRecords = record;
        return record;
    }

    /**
     * Seeds the list with up to three course-folder entries, all pinned, but only when the counter
     * for this puid is 0 and the table has no rows for the uid.
     */
    public void initCourseRecords(Context context, final int count) {
        if (addingCourseRecords) {
            return;
        }
        setAddingCourseRecords(true);

        // The application context is kept so the background thread does not hold on to an
        // Activity.
        final Context appContext = context.getApplicationContext();

        int addedCount = SharedPrefs.getInt2(appContext, ADDED_RECORD_PREFIX + AccountManager.getInstance().getUserInfo().getPuid(), ADDED_COUNT_KEY, 0);
        if (addedCount > 0) {
            setAddingCourseRecords(false);
            return;
        }

        List<ResourceLog> recentList = ResourceLogDao.getInstance(appContext).listRecent(AccountManager.getInstance().getUserInfo().getUid());
        // Rows already exist, so their count is stored as the counter and no seeding happens;
        // later calls then skip at the prefs check.
        if (recentList != null && !recentList.isEmpty()) {
            SharedPrefs.putInt(appContext, ADDED_RECORD_PREFIX + AccountManager.getInstance().getUserInfo().getPuid(),
                    ADDED_COUNT_KEY, recentList.size());
            setAddingCourseRecords(false);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Resource> resourceList = new ArrayList<>();
                    // Stops after three picks; e.g. with five children where the second has cataid
                    // "100000017", the first, third and fourth are chosen.
                    for (Resource courseRec : MyCourseManager.getInstance().getRootFolder3().getSubResource()) {
                        if (resourceList.size() >= 3) {
                            break;
                        }
                        if (!"100000017".equals(courseRec.getCataid())) {
                            resourceList.add(courseRec);
                        }
                    }
                    // Returning here still runs finally, so the guard is cleared but the counter
                    // stays 0 and a later call tries again.
                    if (resourceList.isEmpty()) {
                        return;
                    }
                    List<ResourceLog> logList = new ArrayList<>();
                    for (Resource resource : resourceList) {
                        ResourceLog log = toResourceLog(appContext, resource);
                        if (log != null) {
                            // Seeded entries are marked pinned, so saveRecords gives new ones an
                            // order number from getTopPrevOrderNumber.
                            log.setTopSign(1);
                            logList.add(log);
                        }
                    }
                    if (!logList.isEmpty()) {
                        saveRecords(appContext, logList);
                        // The counter stores the number of chosen resources, which can be larger
                        // than the rows saved if toResourceLog rejected some.
                        SharedPrefs.putInt(appContext, ADDED_RECORD_PREFIX + AccountManager.getInstance().getUserInfo().getPuid(),
                                ADDED_COUNT_KEY, resourceList.size());
                    }
                } catch (Throwable throwable) {
                } finally {
                    setAddingCourseRecords(false);
                }
            }
        }).start();
    }


    /**
     * Wraps one row in a list; the write happens on saveRecords' thread, after this returns.
     */
    public void addRecord(Context context, ResourceLog resourceLog) {
        List<ResourceLog> records = new ArrayList<>();
        records.add(resourceLog);
        saveRecords(context, records);
    }

    public void addNoteBook(Context context, NoteBook noteBook) {

    }

    /**
     * Parses the task's content as JSON into a Resource and records it; blank content or invalid
     * JSON leaves the list unchanged.
     */
    public void addDownloadTask(Context context, DownloadTask downloadTask) {
        if (context == null || downloadTask == null || AccountManager.getInstance().isLoggedOut()) {
            return;
        }
        String content = downloadTask.getContent();
        if (StringUtils3.isBlank(content)) {
            return;
        }
        try {
            addResourceAsync(context, ResourceParser.toResource(new JSONObject(content)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a group under cataid "100000013" when getIsFolder is 0, otherwise "100000024", keyed
     * by its bbsid, with the group itself as JSON content.
     */
    public void addGroup(Context context, Group group) {

        if (context == null || group == null || AccountManager.getInstance().isLoggedOut()) {
            return;
        }
        Resource resource = new Resource();
        if (group.getIsFolder() == 0) {
            resource.setCataid("100000013");
        } else {
            resource.setCataid("100000024");
        }
        resource.setKey(group.getBbsid());
        Group parent = group.getParent();
        List<Group> list = group.getList();
        // Parent and list are detached during serialization and restored right after, so the
        // stored content holds only this group.
        group.setParent(null);
        group.setList(null);
        String json = JsonParser.getInstance().toJson(group);
        group.setList(list);
        group.setParent(parent);

        resource.setContent(json);
        addResourceAsync(context, resource);
    }

    /**
     * Converts each resource, drops those toResourceLog rejects, and saves the rest in one
     * background pass; an empty result still starts the thread and posts a refresh.
     */
    public void addResourcesToRecent(Context context, List<Resource> resources) {
        List<ResourceLog> list = new ArrayList<>();
        for (Resource resource : resources) {
            ResourceLog resourceLog = toResourceLog(context, resource);
            if (resourceLog != null) {
                list.add(resourceLog);
            }
        }
        saveRecords(context, list);
    }

    /**
     * Null input or a logged-out user does nothing; otherwise updateRecord runs on a new thread
     * with the application context.
     */
    public void updateRecordAsync(Context context, final ResourceLog resourceLog) {
        if (context == null || resourceLog == null || AccountManager.getInstance().isLoggedOut()) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateRecord(appContext, resourceLog);
            }
        }).start();
    }

    /**
     * Rewrites an existing row to match resourceLog's pinned state and carries over the stored
     * record count. Nothing happens when no row exists for the user, cataid and key. The DAO calls
     * run on the calling thread.
     */
    public void updateRecord(Context context, ResourceLog resourceLog) {

        ResourceLog found = ResourceLogDao.getInstance(context).findByKey(
                resourceLog.getUserId(),
                resourceLog.getCataid(), resourceLog.getKey());
        if (found == null) {
            return;
        }
        resourceLog.setRecordCount(found.getRecordCount());

        // Was unpinned: a newly pinned row takes getTopPrevOrderNumber, while one that stays
        // unpinned keeps the order number it arrived with; either way the row is replaced by
        // delete then insert.
        if (found.getTopSign() == 0) {
            if (resourceLog.getTopSign() == 1) {
                resourceLog.setOrderNumber(ResourceLogDao.getInstance(context).getTopPrevOrderNumber(resourceLog.getUserId()));
            }
            ResourceLogDao.getInstance(context).deleteByKey(
                    resourceLog.getUserId(),
                    resourceLog.getCataid(),
                    resourceLog.getKey()
            );
            ResourceLogDao.getInstance(context).insertLog(resourceLog);
        } else {
            // Unpinning: the record goes to the head of the user's list and every following row's
            // order number is incremented by one. If both states are pinned, the row is replaced
            // and keeps its order number.
            if (resourceLog.getTopSign() == 0) {
                ResourceLogDao.getInstance(context).deleteByKey(
                        resourceLog.getUserId(),
                        resourceLog.getCataid(),
                        resourceLog.getKey()
                );
                List<ResourceLog> list = ResourceLogDao.getInstance(context).listByUser(resourceLog.getUserId());
                if (list == null) {
                    list = new ArrayList<>();
                }
                // Example: if listByUser returns rows with order numbers 5, 6, 7, the record takes
                // 5 and the others become 6, 7, 8. A null first element leaves the record out of
                // the list.
                if (list.size() > 0) {
                    ResourceLog firstTop = list.get(0);
                    if (firstTop != null) {
                        resourceLog.setOrderNumber(firstTop.getOrderNumber());
                        list.add(0, resourceLog);
                    }
                } else {
                    list.add(0, resourceLog);
                }
                // Only the first MAX_RECENT_COUNT entries are written back by insertAll below.
                if (list.size() > MAX_RECENT_COUNT) {
                    list = list.subList(0, MAX_RECENT_COUNT);
                }
                if (list.size() > 1) {
                    for (int i = 1; i < list.size(); i++) {
                        ResourceLog r = list.get(i);
                        r.setOrderNumber(r.getOrderNumber() + 1);
                    }
                }
                ResourceLogDao.getInstance(context).trimToSize(resourceLog.getUserId(), 0);
                ResourceLogDao.getInstance(context).insertAll(list);
            } else {
                // Pinned to pinned keeps the stored order number, so editing a pinned entry does
                // not move it.
                resourceLog.setOrderNumber(found.getOrderNumber());
                ResourceLogDao.getInstance(context).deleteByKey(
                        resourceLog.getUserId(),
                        resourceLog.getCataid(),
                        resourceLog.getKey()
                );
                ResourceLogDao.getInstance(context).insertLog(resourceLog);
            }
        }
        // Posted after any of the three write paths, but not when no row was found.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RefreshNotifier.getInstance().notifyRefresh();
            }
        });
    }

    /**
     * Saves each row on a new thread. Rows without cataid, key or JSON are skipped, and so is
     * every row once the user is logged out. A single refresh is posted after the loop; an
     * exception stops the remaining rows and skips that refresh.
     */
    public void saveRecords(final Context ctx, final List<ResourceLog> resourceLogs) {
        final Context context = ctx.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (ResourceLog resourceLog : resourceLogs) {
                        if (resourceLog.getCataid() == null || resourceLog.getKey() == null || ctx == null || AccountManager.getInstance().isLoggedOut()
                                || StringUtils3.isEmpty(resourceLog.getCataid()) || StringUtils3.isEmpty(resourceLog.getResourceJson())) {
                            continue;
                        }
                        ResourceLog found = ResourceLogDao.getInstance(context).findByKey(resourceLog.getUserId(), resourceLog.getCataid(), resourceLog.getKey());
                        // A repeat save keeps the stored pinned flag, so reopening a pinned item
                        // never unpins it; an unpinned one takes a fresh number from
                        // getUnpinnedPrevOrderNumber while a pinned one keeps its place. Example:
                        // a row stored with count 3 is written back with count 4.
                        if (found != null) {
                            resourceLog.setTopSign(found.getTopSign());
                            if (found.getTopSign() == 0) {
                                resourceLog.setOrderNumber(ResourceLogDao.getInstance(context).getUnpinnedPrevOrderNumber(resourceLog.getUserId()));
                            } else {
                                resourceLog.setOrderNumber(found.getOrderNumber());
                            }
                            resourceLog.setRecordCount(found.getRecordCount() + 1);
                        } else {
                            // A new row takes its order number from the pinned or unpinned
                            // sequence according to its own topSign, and starts with a count of 1.
                            if (resourceLog.getTopSign() == 1) {
                                resourceLog.setOrderNumber(ResourceLogDao.getInstance(context).getTopPrevOrderNumber(resourceLog.getUserId()));
                            } else {
                                resourceLog.setOrderNumber(ResourceLogDao.getInstance(context).getUnpinnedPrevOrderNumber(resourceLog.getUserId()));
                            }
                            resourceLog.setRecordCount(1);
                        }

                        if (found != null) {
                            ResourceLogDao.getInstance(context).deleteByKey(resourceLog.getUserId(), resourceLog.getCataid(), resourceLog.getKey());
                        }
                        ResourceLogDao.getInstance(context).insertLog(resourceLog);
                        // Only a newly inserted unpinned row triggers trimming to
                        // MAX_RECENT_COUNT; replacing an existing row keeps the row count, and new
                        // pinned rows do not trigger it.
                        if (found == null && resourceLog.getTopSign() == 0) {
                            ResourceLogDao.getInstance(ctx).trimToSize(resourceLog.getUserId(), MAX_RECENT_COUNT);
                        }
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            RefreshNotifier.getInstance().notifyRefresh();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Clears the new table; clearRecords below drops the old table whose existence isRecentEnabled
     * checks.
     */
    public void clearAll(Context context) {
        ResourceLogDao.getInstance(context).clearNewTable();
    }

    /**
     * Deletes every pinned row (topSign 1) of the current user.
     */
    public void clearTopSigns(Context context) {
        ResourceLogDao.getInstance(context).deleteByUserAndTop(AccountManager.getInstance().getUserInfo().getUid(), 1);
    }

    public void clearRecords(Context context){
        ResourceLogDao.getInstance(context).dropOldTable();
    }

    /**
     * Only deletes the given rows for the current user; RecentSyncManager inserts the replacements
     * afterwards.
     */
    public void replaceRecords(Context context, List<ResourceLog> resourceLogList){
        ResourceLogDao.getInstance(context).deleteLogs(AccountManager.getInstance().getUserInfo().getUid(), resourceLogList);
    }

    /**
     * Changes the pinned state of a stored row through updateRecord on the calling thread and
     * returns whether the row existed; pinning also sends an analytics event.
     */
    public boolean setTopSign(Context context, String cataId, String key, int topSign) {
        String userId = AccountManager.getInstance().getUserInfo().getUid();
        ResourceLog resourceLog = ResourceLogDao.getInstance(context).findByKey(userId, cataId, key);
        if (resourceLog != null) {
            if (topSign == 1) {
                MobclickAgent.onEvent(context, "addRecentToTop");
            }
            resourceLog.setTopSign(topSign);
            resourceLog.setUpdateTime(System.currentTimeMillis());
            updateRecord(context, resourceLog);
            return true;
        }
        return false;
    }

    /**
     * Applies resource's topsign to the stored row, or records the resource as new when no row
     * exists. Returns false only for a new resource with blank content.
     */
    public boolean addCommonUse(Context context, Resource resource) {
        String userId = AccountManager.getInstance().getUserInfo().getUid();
        ResourceLog resourceLog = ResourceLogDao.getInstance(context).findByKey(userId, resource.getCataid(), resource.getKey());
        if (resourceLog != null) {
            if (resource.getTopsign() == 1) {
                MobclickAgent.onEvent(context, "addRecentToTop");
            }
            resourceLog.setTopSign(resource.getTopsign());
            resourceLog.setUpdateTime(System.currentTimeMillis());
            // Non-blank content replaces the stored JSON; otherwise the caller's resource gets the
            // stored JSON as its content.
            if (CommonUtils2.isNotBlank(resource.getContent())) {
                resourceLog.setResourceJson(JsonParser.getInstance().toJson(resource));
            } else {
                resource.setContent(resourceLog.getResourceJson());
            }
            updateRecordAsync(context, resourceLog);
            return true;
        } else {
            if (!CommonUtils2.isBlank(resource.getContent())) {
                if (resource.getTopsign() == 1) {
                    MobclickAgent.onEvent(context, "addRecentToTop");
                }
                RecentManager.getInstance().addResourceAsync(context, resource);
                return true;
            }
            return false;
        }
    }

    /**
     * Conversion and save run inside SafeRunner.runSafely; a resource that toResourceLog rejects
     * is skipped.
     */
    public void addResourceAsync(final Context context, final Resource resource) {
        SafeRunner.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                ResourceLog resourceLog = toResourceLog(context, resource);
                if (resourceLog != null) {
                    addRecord(context, resourceLog);
                }
            }
        });
    }

    /**
     * Loads the pinned resources, then up to addCount unpinned ones, into a list de-duplicated by
     * cataid plus key, with each resource's topsign taken from its row. The context must be a
     * LifecycleOwner.
     */
    public void loadRecentResources(Context context, final int addCount, final TaskCallback callback) {

        TaskExecutor.getInstance().execute(new BackgroundTask<ArrayList<Resource>>() {
            @Override
            public ArrayList<Resource> doInBackground() {

                ArrayList<Resource> resourceList = new ArrayList<>();
                try {
                    List<ResourceLog> unpinnedLogList = new ArrayList<>();

                    ResourceLogDao dao = ResourceLogDao.getInstance(context);
                    unpinnedLogList.addAll(dao.listByUser(AccountManager.getInstance().getUserInfo().getUid()));
                    // Pinned rows first; the loop below drops repeated cataid/key pairs while
                    // keeping the first.
                    unpinnedLogList.addAll(dao.listUnpinnedLimit(AccountManager.getInstance().getUserInfo().getUid(), addCount));

                    Gson parser = JsonParser.getInstance();
                    // Rows without cataid, key or JSON are skipped, and so is JSON that parses to
                    // a resource without cataid or content.
                    for (ResourceLog log : unpinnedLogList) {
                        if (log != null && !StringUtils3.isEmpty(log.getCataid())
                                && !StringUtils3.isEmpty(log.getKey()) && !StringUtils3.isEmpty(log.getResourceJson())) {
                            Resource resource = parser.fromJson(log.getResourceJson(), Resource.class);
                            if (resource != null && !StringUtils3.isEmpty(resource.getCataid()) && !StringUtils3.isEmpty(resource.getContent())) {
                                boolean isExists = false;
                                for (Resource resource1 : resourceList) {
                                    if (StringUtils3.isEqual(resource1.getCataid(), resource.getCataid())
                                            && StringUtils3.isEqual(resource1.getKey(), resource.getKey())) {
                                        isExists = true;
                                        break;
                                    }
                                }
                                if (isExists) {
                                    continue;
                                }
                                // The row's pinned flag overrides the topsign stored inside the
                                // JSON, which setTopSign does not rewrite.
                                resource.setTopsign(log.getTopSign());
                                resourceList.add(resource);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return resourceList;
            }
        }).execute((LifecycleOwner) context, new app.core.task.TaskCallback<ArrayList<Resource>>() {
            @Override
            public void onComplete(ArrayList<Resource> resources) {
                if (callback != null) {
                    callback.onPostExecute(resources);
                }
            }

            @Override
            public void onError(Throwable t) {

            }
        });
    }

    /**
     * Reads every row of the old table on a background task and hands them to callback; a null
     * read gives an empty list and an exception a partial one, never null. uploadLocalRecent uses
     * the list to decide whether anything is left to upload.
     */
    public void loadRecentLogs(Context context, final TaskCallback callback) {
        TaskExecutor.getInstance().execute(new BackgroundTask<ArrayList<ResourceLog>>() {
            @Override
            public ArrayList<ResourceLog> doInBackground() {

                ArrayList<ResourceLog> list = new ArrayList<>();
                try {
                    List<ResourceLog> records = ResourceLogDao.getInstance(context).listAllOld();
                    if (records == null) {
                        return list;
                    }
                    list.addAll(records);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return list;
            }
        }).execute(new app.core.task.TaskCallback<ArrayList<ResourceLog>>() {
            @Override
            public void onComplete(ArrayList<ResourceLog> resources) {
                if (callback != null) {
                    callback.onPostExecute(resources);
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }
}
