/*
 * Keeps a local copy of the contact directory in step with the server: team (custom) departments,
 * the user's units, each unit's departments, and the members with their department memberships. A
 * full sync runs on TaskExecutor in a fixed order. It replaces the team departments first, then
 * the unit list, then walks every unit, plus a pseudo unit with fid "-1", through syncDepartment.
 * Per-unit progress lives in SharedPrefs under keys built from the account prefix and the unit id:
 * a change code, paging cursors, and a flag that switches the unit from full member download to
 * incremental change logs once a full download has finished. The static isSyncing flag and the
 * syncResult LiveData are shared by every entry point, so callers can skip a running sync or
 * observe its outcome.
 */
package app.contacts;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.text.TextUtils;

import app.api.ApiUrls2;
import app.async.TaskCallback;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.dao.DepartmentDao;
import app.contacts.dao.MultipleUnitsDao;
import app.contacts.dao.PersonsDeptsDao;
import contact.repository.DepartmentManager;
import app.util2.SharedPrefs;
import app.net.util.HttpHelper;
import app.core.task.BackgroundTask;
import e.g.i.e.e.c.TaskExecutor;
import app.util2.CommonUtils2;
import com.google.gson.reflect.TypeToken;
import json.JsonParser;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ListContactsDepartmentInfo;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.PersonsDeptsInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.bean.CataPersons;
import com.elnoren.study.contacts.bean.IncrementalUpdatePerson;
import com.fanzhou.to.DeptUnit;
import com.fanzhou.to.TMsg;
import com.fanzhou.to.TMsgList;
import com.fanzhou.to.TMsgList2;
import com.fanzhou.to.TMsgNew;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton through getInstance; the four DAOs are fetched once in the
 * constructor and reused by every background task started here.
 */
public class ContactsSync {
    /**
     * Suffix of the stored team department change code; the full key is userPrefix plus this
     * suffix, so each account keeps its own code.
     */
    public static final String teamDeptMd5Key = "sp_key_teamDept_md5"; //团队部门
    /**
     * Suffix of the per-unit change code; the key is userPrefix + deptId + this, so prefix "1001_"
     * and unit "55" give "1001_55sp_key_unitsDept_md5".
     */
    public static final String unitsDeptMd5Key = "sp_key_unitsDept_md5"; //机构部门
    /**
     * Page size sent with each roster request in fetchDeptPersons.
     */
    public static final int pageSize = 1000;
    /**
     * Page size for the first change-log page that syncDepartment requests and for every recursive
     * follow-up page in fetchIncrementalUpdates.
     */
    public static final int incrementalPageSize = 300; //更新接口
    /**
     * Page size for the membership pages in fetchAllPersonsPage, used for the first call and for
     * each follow-up.
     */
    public static final int maxPageSize = 1000;
    public Context context;

    public DepartmentDao contactDb;
    public ContactPersonInfoDao cataCache;
    public MultipleUnitsDao deptDao;
    public PersonsDeptsDao personsDeptDao;
    public static ContactsSync instance;
    public String lastValue = ""; //人员列表分页参数
    public String lastAuxValue = ""; //人员列表分页参数
    /**
     * Account scope for every per-account SharedPrefs key written here; it is set once in the
     * constructor, so the singleton keeps the prefix of the account that was active when it was
     * first built.
     */
    public String userPrefix = "";

    /**
     * Static, so it spans instances; it is set true only once the background task starts running,
     * and cleared at the end of that task and again in both of its completion callbacks.
     */
    public static boolean isSyncing = false;
    /**
     * Posted from background threads: true only when a full sync's unit list request returned
     * result 1, and false when startSync finds no network.
     */
    public MutableLiveData<Boolean> syncResult = new MutableLiveData<>();

    public ContactsSync(Context context) {
        this.context = context;
        contactDb = DepartmentDao.getInstance(context);
        cataCache = ContactPersonInfoDao.getInstance(context);
        deptDao = MultipleUnitsDao.getInstance(context);
        personsDeptDao = PersonsDeptsDao.getInstance(context);
        // Requires a current account; the trailing underscore separates the account id from the
        // key text that follows it.
        userPrefix = AccountManager.getInstance().getCurrentAccount().getPuid() + "_";
    }

    public static ContactsSync getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context so the singleton does not hold on to the caller's
            // activity or service.
            instance = new ContactsSync(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 重新拉取团队部门和单位列表
     */
    public void refreshTeamDepts(TaskCallback taskCallback) {
        // While a sync runs this completes the callback at once, like refreshUnits.
        if (isSyncing) {
            if (taskCallback != null) {
                taskCallback.onPostExecute(null);
            }
            return;
        }
        // Dropping the stored team change code means the next runTeamDeptSync asks without a code,
        // unless fetchTeamDepts first stores the code the server returns.
        SharedPrefs.removeKey(context, userPrefix + teamDeptMd5Key);
        fetchTeamDepts(false, taskCallback);
    }

    /**
     * Re-fetches only the unit list and replaces its rows; departments and members are left as
     * they are.
     */
    public void refreshUnits(TaskCallback taskCallback) {
        if (isSyncing) {
            if (taskCallback != null) {
                taskCallback.onPostExecute(null);
            }
            return;
        }
        fetchUnitsList(false, taskCallback);
    }

    /**
     * Starts a full sync even if one is marked running, because the flag is cleared first so the
     * new task is not skipped; offline it does nothing and there is no callback.
     */
    public void forceSync() {
        if (!CommonUtils2.isNetworkConnected(context)) {
            return;
        }
        isSyncing = false;
        syncAllFromServer(null);
    }

    /** Syncs the contacts from the server, unless a sync is under way. */
    public void syncWithCallback(TaskCallback callback) {
        // When offline or busy this returns without calling the callback at all, not even
        // onPreExecute.
        if (!isSyncing && CommonUtils2.isNetworkConnected(context)) {
            syncAllFromServer(callback);
        }
    }

    /**
     * Same as forceSync() but reports progress; when offline the callback is never called.
     */
    public void forceSync(TaskCallback callback) {
        if (!CommonUtils2.isNetworkConnected(context)) {
            return;
        }
        isSyncing = false;
        syncAllFromServer(callback);
    }

    /**
     * onPreExecute runs on the caller's thread before the task is queued; onPostExecute gets the
     * TMsg with result 1, or null when the unit list failed or the task threw.
     */
    private void syncAllFromServer(TaskCallback callback) {
        if (callback != null) {
            callback.onPreExecute();
        }
        TaskExecutor.getInstance().execute(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                isSyncing = true;
                TMsg<List<ContactsDepartmentInfo>> cata;
                TMsgList<MultipleUnitsInfo> msgList;
                // Team departments are refreshed first; a failure there neither stops the unit
                // sync nor changes the result.
                runTeamDeptSync();
                MsgListLoader<MultipleUnitsInfo> loader = new MsgListLoader<>(context);
                msgList = loader.load(ApiUrls2.getUserUnitList(), MultipleUnitsInfo.class);
                // Only the unit list request decides success; a null or non-1 response skips every
                // department and member sync.
                if (msgList != null && msgList.getResult() == 1) {
                    cata = new TMsg<List<ContactsDepartmentInfo>>();
                    cata.setResult(1);
                    List<MultipleUnitsInfo> msg = msgList.getMsg();
                    List<MultipleUnitsInfo> ui = new ArrayList<>();
                    if (msg != null) {
                        ui.addAll(msg);
                    }
                    // The unit table is cleared even when the list is empty, so an answer with no
                    // units leaves no stored units, and then no department is synced at all.
                    deptDao.deleteAll();
                    if (ui.size() > 0) {
                        deptDao.insertAll(ui);
                        //每个部门下人员
                        MultipleUnitsInfo info = new MultipleUnitsInfo();
                        info.setName("");
                        // The "-1" entry is appended after insertAll, so it is never stored; it
                        // only makes the loop below also sync the custom roster, which
                        // syncDepartment requests with the "custom" type.
                        info.setFid("-1");
                        ui.add(info);
                        for (int i = 0; i < ui.size(); i++) {
                            String fid = ui.get(i).getFid();
                            // Units are synced one after another on this same background thread;
                            // entries without a fid are skipped.
                            if (!TextUtils.isEmpty(fid)) {
                                syncDepartment(fid);
                            }
                        }
                    }
                } else {
                    cata = null;
                }
                // Cleared before the result is posted, so a startSync made after observers receive
                // the value can start a new sync.
                isSyncing = false;
                // Posts true whenever the unit list answer was result 1, however the per-unit
                // syncs went.
                syncResult.postValue(cata != null && cata.getResult() == 1);
                return cata;
            }
        }).callback(new app.core.task.TaskCallback<Object>() {
            @Override
            public void onComplete(Object result) {
                if (callback != null) {
                    callback.onPostExecute(result);
                }
                isSyncing = false;
            }

            @Override
            public void onError(Throwable ex) {
                if (callback != null) {
                    callback.onPostExecute(null);
                }
                isSyncing = false;
            }
        });
    }

    /**
     * Syncs one unit in the background; with lastUpdate true its stored cursors, full-download
     * flag and change code are dropped first, so the unit is downloaded in full.
     */
    public void syncDepartmentAsync(TaskCallback taskCallback, String deptId, boolean lastUpdate) {
        syncDepartmentWithCallback(false, taskCallback, deptId, lastUpdate);
    }

    /**
     * The callback gets a TMsg with result 1 only when the unit's department request succeeded;
     * being offline or passing an empty deptId gives null without any request.
     */
    private void syncDepartmentWithCallback(boolean lastUpdate, TaskCallback taskCallback,
                                            final String deptId, final boolean lastUpdate2) {
        if (taskCallback != null) {
            taskCallback.onPreExecute();
        }
        TaskExecutor.getInstance().execute(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                TMsg<List<ContactsDepartmentInfo>> cata = null;
                if (CommonUtils2.isNetworkConnected(context) && !TextUtils.isEmpty(deptId)) {
                    if (lastUpdate2) {
                        clearSyncState(deptId);
                    }
                    boolean success = syncDepartment(deptId);
                    if (success) {
                        cata = new TMsg<List<ContactsDepartmentInfo>>();
                        cata.setResult(1);
                    }
                }
                return cata;
            }
        }).callback(new app.core.task.TaskCallback<Object>() {
            @Override
            public void onComplete(Object result) {
                if (taskCallback != null) {
                    taskCallback.onPostExecute(result);
                }
            }

            @Override
            public void onError(Throwable ex) {
                if (taskCallback != null) {
                    taskCallback.onPostExecute(null);
                }
            }
        });
    }

    /**
     * Syncs one unit's departments and members. Department rows are replaced only when the server
     * answers with result 1, but the member sync below runs either way and the method returns
     * whether the department request succeeded.
     */
    private boolean syncDepartment(String deptId) {
        // The stored change code is sent with the request; it is empty when none is stored or
        // after clearSyncState.
        String md5 = SharedPrefs.getString(context, userPrefix + deptId + unitsDeptMd5Key, "");
        // "-1" is the custom roster, requested with the "custom" type; any other id is treated as
        // a unit.
        boolean loadRoot = "-1".equals(deptId);
        String url = loadRoot ? ApiUrls2.getDeptsMcodeUrl(context, "custom", deptId, md5) : ApiUrls2.getDeptsMcodeUrl(context, "unit", deptId, md5);
        MsgList2Loader<ListContactsDepartmentInfo> loader = new MsgList2Loader<>(context);
        TMsgList2<ListContactsDepartmentInfo> msgList2 = loader.load(url, ListContactsDepartmentInfo.class);
        List<ContactsDepartmentInfo> ui = null;
        if (msgList2 != null && msgList2.getResult() == 1) {
            if (msgList2.getData() != null) {
                // A new code is kept only when the answer carries one, so an empty code leaves the
                // previous one in place.
                if (!TextUtils.isEmpty(msgList2.getData().getMcode())) {
                    SharedPrefs.putValue(context, userPrefix + deptId + unitsDeptMd5Key, msgList2.getData().getMcode());
                }
                List<ContactsDepartmentInfo> depts = msgList2.getData().getDepts();
                DeptUnit unit = msgList2.getData().getUnit();
                ui = new ArrayList<>();
                if (depts != null) {
                    for (int i = 0; i < depts.size(); i++) {
                        // Each department is tagged with the unit name, or "" when the unit has no
                        // name; with no unit object the departments keep whatever unit value they
                        // came with.
                        if (unit != null) {
                            String unitName = TextUtils.isEmpty(unit.getName()) ? "" : unit.getName();
                            depts.get(i).setUnit(unitName);
                        }
                    }
                    ui.addAll(depts);
                }
                // The custom roster stores no department rows here; its departments come from
                // runTeamDeptSync and fetchTeamDepts.
                if (!TextUtils.equals("-1", deptId)) {
                    // Rows for this unit are deleted even when the answer lists no departments, so
                    // the unit then ends with none.
                    contactDb.deleteByFid(deptId);
                    if (ui.size() > 0) {
                        contactDb.insertAll(ui);
                    }
                    long time = msgList2.getData().getLastUpdateTime();
                    if (time > 0) {
                        // Stored as a string under the "_flag" suffix; clearSyncState does not
                        // remove this key.
                        SharedPrefs.putValue(context, userPrefix + deptId + "_flag", String.valueOf(time));
                    }
                }
            }
        }
        // The value 1 is written by fetchAllPersonsPage only after its last page, so an
        // interrupted full download starts again from the beginning on the next sync.
        int isAllGotSuccess = SharedPrefs.getInt(context, userPrefix + deptId + "_getAllContactSuccess", 0);
        if (isAllGotSuccess == 1) {
            long lastGetTime = SharedPrefs.getLong(context, userPrefix + deptId + "_lastGetTime", 0L);
            String lastAuxValue = SharedPrefs.getString(context, userPrefix + deptId + "_lastAuxValue", "");
            // The cursor time comes from the key written by fetchDeptPersons on its first page or
            // by the last incremental page; the aux value is written only by
            // fetchIncrementalUpdates, so the first incremental run sends an empty one.
            fetchIncrementalUpdates(deptId, incrementalPageSize, lastGetTime, lastAuxValue);
        } else {
            // The roster paging fields are reset so fetchDeptPersons treats its first call as page
            // one and clears the unit's stored contacts.
            this.lastValue = "";
            this.lastAuxValue = "";
            fetchDeptPersons("", deptId, ui);
            // Membership rows for the unit are cleared before the full download; deptId must parse
            // as an int, and "-1" gives fid -1.
            personsDeptDao.deleteByFid(Integer.parseInt(deptId));
            // The full membership download starts at time 0 with an empty aux value.
            fetchAllPersonsPage(deptId, maxPageSize, 0L, "");
        }
        // Member counts are rebuilt from membership rows only for real units, not for the custom
        // roster.
        if (!TextUtils.equals("-1", deptId)) {
            updateContactMap(deptId);
        }
        // Reports only the department request; the member sync results are not part of it.
        return msgList2 != null && msgList2.getResult() == 1;
    }

    // 更新部门联系人数量
    private void updateContactMap(String fid) {
        if (TextUtils.isEmpty(fid)) {
            return;
        }
        // Counts come from this fid's membership rows and are passed to
        // DepartmentManager.computeUserCounts together with true.
        Map<String, Integer> contactMap = personsDeptDao.countDeptsByFid(fid);
        DepartmentManager.getInstance(context).computeUserCounts(fid, contactMap, true);
    }

    /**
     * Blocking; it runs on the caller's thread, which for a full sync is the background task.
     */
    private void runTeamDeptSync() {
        String md5 = SharedPrefs.getString(context, userPrefix + teamDeptMd5Key, "");
        MsgList2Loader<ListContactsDepartmentInfo> loader = new MsgList2Loader<>(context);
        TMsgList2<ListContactsDepartmentInfo> msgList2 = loader.load(ApiUrls2.getUpdateCircleSortUrlByMcode(context, md5), ListContactsDepartmentInfo.class);
        // On failure, or on an answer without data, the stored team departments and code stay as
        // they are.
        if (msgList2 != null && msgList2.getResult() == 1) {
            if (msgList2.getData() != null) {
                if (!TextUtils.isEmpty(msgList2.getData().getMcode())) {
                    SharedPrefs.putValue(context, userPrefix + teamDeptMd5Key, msgList2.getData().getMcode());
                }
                // Root custom departments are replaced as a whole, so an answer with data but no
                // department list leaves none.
                contactDb.deleteRootCustomDepartments();
                List<ContactsDepartmentInfo> depts = msgList2.getData().getDepts();
                DeptUnit unit = msgList2.getData().getUnit();
                List<ContactsDepartmentInfo> ui = new ArrayList<>();
                if (depts != null) {
                    if (unit != null) {
                        for (int i = 0; i < depts.size(); i++) {
                            // Unlike syncDepartment, the unit name is set exactly as returned,
                            // even when it is null.
                            depts.get(i).setUnit(unit.getName());
                        }
                    }
                    ui.addAll(depts);
                }
                contactDb.insertAll(ui);
            }
        }
    }

    /**
     * Reloads team departments and then the unit list in one background task; the result handed to
     * the callback reflects only the team department request.
     */
    private void fetchTeamDepts(boolean forceRefresh, TaskCallback callback) {
        if (callback != null) {
            callback.onPreExecute();
        }
        TaskExecutor.getInstance().execute(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                TMsg<List<ContactsDepartmentInfo>> cata;
                MsgList2Loader<ListContactsDepartmentInfo> loader = new MsgList2Loader<>(ContactsSync.this.context);
                // This request carries no stored change code, unlike runTeamDeptSync.
                String url = ApiUrls2.customFolderUrl(context);
                TMsgList2<ListContactsDepartmentInfo> msgList2b = loader.load(url, ListContactsDepartmentInfo.class);
                if (msgList2b != null && msgList2b.getResult() == 1) {
                    if (msgList2b.getData() != null
                            && !TextUtils.isEmpty(msgList2b.getData().getMcode())) {
                        SharedPrefs.putValue(context, userPrefix + teamDeptMd5Key, msgList2b.getData().getMcode());
                    }
                    // getData() may be null here as well, so it is checked before each use.
                    final DeptUnit unit = msgList2b.getData() != null ? msgList2b.getData().getUnit() : null;
                    if (msgList2b.getData() != null) {
                        contactDb.deleteRootCustomDepartments();
                    }
                    List<ContactsDepartmentInfo> depts = msgList2b.getData() != null ? msgList2b.getData().getDepts() : null;
                    List<ContactsDepartmentInfo> ui = new ArrayList<>();
                    if (depts != null) {
                        if (unit != null) {
                            for (int i = 0; i < depts.size(); i++) {
                                depts.get(i).setUnit(unit.getName());
                            }
                        }
                        ui.addAll(depts);
                    }
                    // Success is set once the team department answer is result 1, even with no
                    // data; the unit list outcome below does not change it.
                    cata = new TMsg<>();
                    cata.setResult(1);
                    // With no data, ui is empty and the old rows were not deleted, so the stored
                    // team departments stay unchanged.
                    contactDb.insertAll(ui);
                    MsgListLoader<MultipleUnitsInfo> loader2 = new MsgListLoader<>(ContactsSync.this.context);
                    TMsgList<MultipleUnitsInfo> msgList = loader2.load(ApiUrls2.getUserUnitList(), MultipleUnitsInfo.class);
                    if (msgList != null && msgList.getResult() == 1) {
                        List<MultipleUnitsInfo> msg = msgList.getMsg();
                        List<MultipleUnitsInfo> ui2 = new ArrayList<>();
                        if (msg != null) {
                            ui2.addAll(msg);
                        }
                        // Unit rows are replaced only when the unit list answer is result 1.
                        deptDao.deleteAll();
                        if (ui2.size() > 0) {
                            deptDao.insertAll(ui2);
                        }
                    }
                } else {
                    cata = null;
                }
                return cata;
            }
        }).callback(new app.core.task.TaskCallback<Object>() {
            @Override
            public void onComplete(Object result) {
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }

            @Override
            public void onError(Throwable ex) {
                if (callback != null) {
                    callback.onPostExecute(null);
                }
            }
        });
    }

    /**
     * Background reload of the unit table; onPostExecute gets the TMsg with result 1 on success,
     * and null on any other result or when the task throws.
     */
    private void fetchUnitsList(boolean forceRefresh, TaskCallback taskCallback) {
        if (taskCallback != null) {
            taskCallback.onPreExecute();
        }
        TaskExecutor.getInstance().execute(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                TMsg<List<ContactsDepartmentInfo>> cata;
                TMsgList<MultipleUnitsInfo> msgList;
                MsgListLoader<MultipleUnitsInfo> loader = new MsgListLoader<>(ContactsSync.this.context);
                msgList = loader.load(ApiUrls2.getUserUnitList(), MultipleUnitsInfo.class);
                if (msgList.getResult() == 1) {
                    cata = new TMsg<List<ContactsDepartmentInfo>>();
                    cata.setResult(1);
                    List<MultipleUnitsInfo> msg = msgList.getMsg();
                    List<MultipleUnitsInfo> ui = new ArrayList<>();
                    if (msg != null) {
                        ui.addAll(msg);
                    }
                    deptDao.deleteAll();
                    if (ui.size() > 0) {
                        deptDao.insertAll(ui);
                    }
                } else {
                    cata = null;
                }
                return cata;
            }
        }).callback(new app.core.task.TaskCallback<Object>() {
            @Override
            public void onComplete(Object result) {
                if (taskCallback != null) {
                    taskCallback.onPostExecute(result);
                }
            }

            @Override
            public void onError(Throwable ex) {
                if (taskCallback != null) {
                    taskCallback.onPostExecute(null);
                }
            }
        });
    }

    /**
     * Downloads one unit's roster page by page, calling itself for each next page. The paging
     * position lives in the instance fields lastValue and lastAuxValue, which syncDepartment
     * resets before the first call. Example: 2500 members with pageSize 1000 take three pages, and
     * the third, marked last, resets both fields to empty.
     */
    private void fetchDeptPersons(String isForceLocal, String deptId, List<ContactsDepartmentInfo> ui) {
        // The custom roster pages by both cursors; units send only lastValue and an empty aux
        // value.
        String url = TextUtils.equals("-1", deptId) ? ApiUrls2.getRosterUsersByPuid(context, "bycustom", null, null, isForceLocal, deptId, null, String.valueOf(pageSize), lastValue, lastAuxValue) : ApiUrls2.getRosterUsersByPuid(context, "byunit", null, null, isForceLocal, deptId, null, String.valueOf(pageSize), lastValue, "");
        TMsgNew<CataPersons> cata = null;
        try {
            String result = HttpHelper.fetchString(url);
            if (!TextUtils.isEmpty(result)) {
                cata = JsonParser.getGson().fromJson(result, new TypeToken<TMsgNew<CataPersons>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed or unparseable request ends paging here without changing the unit's stored
        // contacts.
        if (cata == null) {
            TMsgNew.generateErrorResult(context, null, context.getString(R.string.exception_json_syntax));
        } else {
            if (cata.getResult() == 1) {
                CataPersons msg = cata.getMsg();
                if (msg != null) {
                    if (TextUtils.isEmpty(lastValue)) {
                        //第一页时删除该部门下的所有人
                        cataCache.deleteByUnitFid(deptId);
                        // This time becomes the starting point of the next incremental run for
                        // this unit.
                        long lastUpdate = cata.getLastGetTime();
                        if (lastUpdate > 0) {
                            SharedPrefs.putValue(context, userPrefix + deptId + "_lastGetTime", lastUpdate);
                        }
                    }
                    // updateCata is called before the user list is read; those users are then
                    // written under this unit.
                    msg.updateCata();
                    List<ContactPersonInfo> userList = msg.getAllUserList();
                    cataCache.insertAllContacts(userList, deptId);

                    // A global key with no account prefix.
                    SharedPrefs.putValue(context, "contactVersion", 3);
                    // With no paging info the loop stops, and the cursors keep the values they had
                    // before this page.
                    if (cata.getPagesOffset() != null) {
                        lastValue = "" + cata.getPagesOffset().getLastValue();
                        lastAuxValue = "" + cata.getPagesOffset().getLastAuxValue();
                        // An empty page also stops paging, so a server that keeps reporting more
                        // pages but sends no users ends the loop.
                        if (cata.getPagesOffset().getLastPage() == 1 || userList.isEmpty()) {
                            lastValue = "";
                            lastAuxValue = "";
                        } else {
                            //继续这部门下一页数据
                            fetchDeptPersons(isForceLocal, deptId, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Downloads the unit's person-to-department rows page by page and marks the unit as fully
     * downloaded when the last page arrives; any failed request, non-1 result or missing data ends
     * the chain without setting that flag.
     */
    private void fetchAllPersonsPage(String deptId, int pageSize, long lastGetTime, String lastAuxValue) {
        String url = ApiUrls2.getUsersDepts(context, deptId, pageSize, lastGetTime, lastAuxValue);
        String json = null;
        try {
            json = HttpHelper.fetchString(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(json);
            int result = root.optInt("result");
            if (result != 1) {
                return;
            }
            JSONObject data = root.optJSONObject("data");
            if (data == null) {
                return;
            }
            // optInt, optLong and optString return 0 or an empty string for absent fields, which
            // ends paging below.
            int lastPage = data.optInt("lastPage");
            String nextAuxValue = data.optString("lastAuxValue");
            long nextValue = data.optLong("lastValue");
            JSONArray array = data.optJSONArray("list");
            List<PersonsDeptsInfo> persons = new ArrayList<>();
            if (array != null) {
                // Rows are only inserted here, never deleted; syncDepartment clears the unit's
                // rows before the first page.
                persons = JsonParser.getGson().fromJson(array.toString(), new TypeToken<List<PersonsDeptsInfo>>() {
                }.getType());
                if (persons != null && !persons.isEmpty()) {
                    personsDeptDao.insertAll(persons);
                }
            }
            if (lastPage == 1) {
                SharedPrefs.putValue(context, userPrefix + deptId + "_getAllContactSuccess", 1);
            } else if (!TextUtils.isEmpty(nextAuxValue) && nextValue > 0) {
                fetchAllPersonsPage(deptId, maxPageSize, nextValue, nextAuxValue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays the server change log for one unit from the stored cursor, page by page: type "1"
     * entries add or update a person, type "2" entries remove department memberships, and any
     * other type is ignored.
     */
    private void fetchIncrementalUpdates(String deptId, int pageSize, long lastGetTime, String lastAuxValue) {
        String url = ApiUrls2.getUnitDeptUserLogs(context, deptId, pageSize, lastGetTime, lastAuxValue);
        String json = null;
        try {
            json = HttpHelper.fetchString(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(json);
            int result = root.optInt("result");
            if (result != 1) {
                return;
            }
            JSONObject data = root.optJSONObject("data");
            if (data == null) {
                return;
            }
            int lastPage = data.optInt("lastPage");
            String nextAuxValue = data.optString("lastAuxValue");
            long nextValue = data.optLong("lastValue");
            JSONArray array = data.optJSONArray("list");
            List<IncrementalUpdatePerson> persons = new ArrayList<>();
            if (array != null) {
                persons = JsonParser.getGson().fromJson(array.toString(), new TypeToken<List<IncrementalUpdatePerson>>() {
                }.getType());
            }
            // Entries are applied in the order the server sends them.
            if (persons != null && persons.size() > 0) {
                for (IncrementalUpdatePerson person : persons) {
                    if (person != null) {
                        if (TextUtils.equals(person.getType(), "1")) {
                            applyPersonUpdate(person, deptId);
                        } else if (TextUtils.equals(person.getType(), "2")) {
                            applyPersonDeptUpdate(person, deptId);
                        }
                    }
                }
            }
            // Cursors are stored only after the last page, so when a later page fails the next run
            // restarts from the old cursor and replays pages already applied.
            if (lastPage == 1) {
                // Each cursor is kept only when present, so a last page without one leaves the old
                // value in place.
                if (nextValue > 0) {
                    SharedPrefs.putValue(context, userPrefix + deptId + "_lastGetTime", nextValue);
                }
                if (!TextUtils.isEmpty(nextAuxValue)) {
                    SharedPrefs.putValue(context, userPrefix + deptId + "_lastAuxValue", nextAuxValue);
                }
            } else if (!TextUtils.isEmpty(nextAuxValue) && nextValue > 0) {
                // Follow-up pages always use incrementalPageSize, whatever size the first call
                // asked for.
                fetchIncrementalUpdates(deptId, incrementalPageSize, nextValue, nextAuxValue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the person's contact under this unit plus a membership row built from the log entry;
     * entries without a uid or without user data change nothing.
     */
    private void applyPersonUpdate(IncrementalUpdatePerson person, String deptId) {
        if (person == null || TextUtils.isEmpty(person.getUid())) {
            return;
        }
        if (person != null) {
            ContactPersonInfo user = person.getUser();
            if (user != null) {
                cataCache.saveUnitContact(user, deptId);
                PersonsDeptsInfo dept = new PersonsDeptsInfo();
                dept.setFid(person.getFid());
                dept.setUid(person.getUid());
                dept.setDeptid(person.getDeptid());
                dept.setRootDeptid(person.getRootDeptid());
                // An empty path leaves the path of the new row unset.
                if (!TextUtils.isEmpty(person.getPpath())) {
                    dept.setPpath(person.getPpath());
                }
                // An existing membership row is not overwritten.
                personsDeptDao.saveIfAbsent(dept);
            }
        }
    }

    /**
     * The log entry names either a comma-separated uids list or a single uid, and the list wins
     * when both are present. Example: "12,,34" splits into "12", "" and "34", and only 12 and 34
     * are processed.
     */
    private void applyPersonDeptUpdate(IncrementalUpdatePerson person, String deptId) {
        if (person == null) {
            return;
        }
        String uids = person.getUids();
        String uid = person.getUid();
        if (uids != null && !TextUtils.isEmpty(uids)) {
            String[] uidsArray = uids.split(",");
            if (uidsArray != null && uidsArray.length > 0) {
                for (String id : uidsArray) {
                    if (!TextUtils.isEmpty(id)) {
                        addPersonDept(id, person.getFid(), person.getDeptid());
                    }
                }
            }
        } else {
            if (uid != null && !TextUtils.isEmpty(uid)) {
                addPersonDept(uid, person.getFid(), person.getDeptid());
            }
        }
    }

    /**
     * Deletes the membership row for this uid, fid and deptid; once the person has no row left in
     * this fid, the contact itself is removed from that unit.
     */
    private void addPersonDept(String uid, int fid, int deptid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        PersonsDeptsInfo dept = new PersonsDeptsInfo();
        dept.setFid(fid);
        dept.setUid(uid);
        dept.setDeptid(deptid);
        personsDeptDao.deleteRow(dept);
        // The check runs after the delete, so a person still in another department of the same
        // unit keeps the contact.
        List<PersonsDeptsInfo> personsDeptInfos = personsDeptDao.queryByUidAndFid(uid, fid);
        if (personsDeptInfos == null || personsDeptInfos.isEmpty()) {
            cataCache.deleteUnitFriend(uid, fid);
        }
    }

    /**
     * Returns the shared LiveData at once; when a sync is already running no new one starts, and
     * the caller gets that sync's result through the same LiveData.
     */
    public LiveData<Boolean> startSync() {
        if (!CommonUtils2.isNetworkConnected(context)) {
            syncResult.postValue(false);
        } else if (!isSyncing) {
            syncAllFromServer(null);
        }
        return this.syncResult;
    }

    /**
     * Registers the observer before starting, so the offline false or the later sync result
     * reaches it; as with any LiveData it may also first receive the value left by an earlier
     * sync. A null owner or observer does nothing.
     */
    public void observeSyncResult(LifecycleOwner owner, Observer<Boolean> o) {
        if (owner != null && o != null) {
            syncResult.observe(owner, o);
            startSync();
        }
    }

    /**
     * Removes the unit's cursors, full-download flag and change code, so the next syncDepartment
     * asks without a code and downloads roster and memberships in full; stored contacts remain
     * until that download replaces them.
     */
    public void clearSyncState(String deptId) {
        SharedPrefs.removeKey(context, userPrefix + deptId + "_lastGetTime");
        SharedPrefs.removeKey(context, userPrefix + deptId + "_lastAuxValue");
        SharedPrefs.removeKey(context, userPrefix + deptId + "_getAllContactSuccess");
        SharedPrefs.removeKey(context, userPrefix + deptId + unitsDeptMd5Key);
    }
}
