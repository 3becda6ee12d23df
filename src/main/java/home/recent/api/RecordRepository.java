/*
 * Loads, filters, reorders and deletes a user's recent resource records in the local
 * ResourceLogDao store, and syncs order, pinning and deletions with the server through RecordApi.
 * Each local call starts its own background thread and reports through LiveData set with
 * postValue, so observers receive the value on the main thread. Remote calls return the LiveData
 * built by the API client. Every local read passes through removeInvalidLogs, which drops broken
 * or duplicate entries and attaches the parsed Resource that uploadRecord relies on for pinning.
 */
package home.recent.api;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import app.net.http2.StringUtils3;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.recent.RecentManager;
import app.resource.table.ResourceLogDao;
import json.gson.GsonProvider;

import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordRepository {
    /**
     * Page size used by getHomeRecords.
     */
    public static final int HOME_PAGE_SIZE = 5;
    public static final int DEFAULT_PAGE_SIZE = 5;
    public static RecordRepository instance;

    /**
     * Lazily creates the shared instance with double-checked locking on the class.
     */
    public static RecordRepository getInstance() {
        if (instance == null) {
            synchronized (RecordRepository.class) {
                if (instance == null) {
                    instance = new RecordRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Rewrites the list in place, keeping order. It drops entries lacking cataid, key or resource
     * JSON, and entries whose JSON gives no Resource or one lacking cataid or content. Only the
     * first entry for each cataid and key pair is kept. Example: A(c1,k1), B(c1,k1), C(c2,k2)
     * becomes A, C. The duplicate check scans the kept list, so cost grows with the square of the
     * size.
     */
    private void removeInvalidLogs(List<ResourceLog> logs) {
        List<ResourceLog> copy = new ArrayList<>();
        for (ResourceLog log : logs) {
            if (log == null
                    || StringUtils3.isEmpty(log.getCataid()) || StringUtils3.isEmpty(log.getKey())
                    || StringUtils3.isEmpty(log.getResourceJson())) {
                continue;
            }
            Resource resource = GsonProvider.fromJson(log.getResourceJson(), Resource.class);
            if (resource == null || StringUtils3.isEmpty(resource.getCataid()) || StringUtils3.isEmpty(resource.getContent()) || "".equals(resource.getCataid())) {
                continue;
            }
            boolean exits = false;
            for (ResourceLog each : copy) {
                if (StringUtils3.isEqual(each.getCataid(), log.getCataid()) && StringUtils3.isEqual(each.getKey(), log.getKey())) {
                    exits = true;
                    break;
                }
            }
            if (!exits) {
                // Only kept entries get their parsed Resource attached.
                log.setResource(resource);
                copy.add(log);
            }
        }
        // Clearing and refilling the given list lets callers keep using their own reference.
        logs.clear();
        logs.addAll(copy);
    }

    /*获取最近记录*/
    public LiveData<List<ResourceLog>> getRecentLogs(Context context){
        // Delegates with 50 as the count for the unpinned query.
        return getRecordsByCount(context,50);
    }

    /**
     * 对置顶记录重新排序
     */
    public LiveData<Boolean> reorderTopRecords(final Context context, final List<ResourceLog> records) {
        final MutableLiveData<Boolean> result = new MutableLiveData<>();
        // The account is read on the calling thread, before the worker starts.
        final Account account = AccountManager.getInstance().getCurrentAccount();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResourceLogDao dao = new ResourceLogDao(context);
                // Every stored row for the user is deleted first; if none were deleted, nothing is
                // inserted and false is posted.
                int deleted = dao.deleteAllByUser(account.getUid());
                if (deleted > 0) {
                    List<ResourceLog> topRecords = new ArrayList<>();
                    List<ResourceLog> otherRecords = new ArrayList<>();
                    for (ResourceLog record : records) {
                        if (record.getTopSign() == 1) {
                            topRecords.add(record);
                        } else {
                            otherRecords.add(record);
                        }
                    }
                    // Pinned records are renumbered 0, 1, 2 in list order, and unpinned ones keep
                    // their order numbers. Example: [P1, U1, P2] is stored as P1 (0), P2 (1), U1.
                    for (int i = 0; i < topRecords.size(); i++) {
                        ResourceLog record = topRecords.get(i);
                        record.setOrderNumber(i);
                    }
                    //重新插入
                    topRecords.addAll(otherRecords);
                    dao.insertAll(topRecords);
                    result.postValue(true);
                } else {
                    result.postValue(false);
                }
            }
        }).start();
        return result;
    }

    public LiveData<Resource2<Boolean>> saveRecordOrder(List<ResourceLog> resourceLogs) {
        // Builds a JSON array of key and cataid objects in list order; returns null if building
        // fails, so callers must handle a null LiveData.
        JSONArray jsonArray=new JSONArray();
        try {
            for (ResourceLog log:resourceLogs){
                JSONObject object=new JSONObject();
                object.put("key",log.getKey());
                object.put("cataid",log.getCataid());
                jsonArray.put(object);
            }
        }catch (JSONException ex){

            return null;
        }
        return ApiClients.interceptedBuilder()
                .converter(new ResponseConverter<Boolean>() {
                    @Override
                    public Boolean convert(ResponseBody responseBody) throws IOException {
                        // Success only when the body's result field is 1; an empty body,
                        // unparsable JSON or a missing field (optInt gives 0) all yield false.
                        String json = responseBody.string();
                        if (StringUtils3.isEmpty(json)) {
                            return false;
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                return jsonObject.optInt("result") == 1;
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                return false;
                            }
                        }
                    }
                })
                .baseUrl(RecordApi.BASE_URL)
                .create(RecordApi.class)
                .saveOrder(jsonArray.toString());
    }

    public LiveData<List<ResourceLog>> getHomeRecords(Context context) {
        final Context appContext = context.getApplicationContext();
        final MutableLiveData<List<ResourceLog>> result = new MutableLiveData<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResourceLogDao dao = ResourceLogDao.getInstance(appContext);
                // System resources are deleted from the store before each read.
                dao.deleteSystemResources();
                List<ResourceLog> records = new ArrayList<>();
                List<ResourceLog> topRecords = dao.listTopByUser(AccountManager.getInstance().getCurrentAccount().getUid(), 0);
                records.addAll(topRecords);
                int limit = HOME_PAGE_SIZE;
                // limit ends up as HOME_PAGE_SIZE in both branches. With five or fewer pinned
                // records, the unpinned query is given HOME_PAGE_SIZE + 3, so the page can still
                // fill after removeInvalidLogs drops a few. Example: 2 pinned plus 8 unpinned with
                // one invalid leaves 9, and the first 5 are posted.
                if (records.size() <= HOME_PAGE_SIZE) {
                    //置顶记录不足时补充非置顶记录
                    List<ResourceLog> normalRecords = dao.listUnpinnedLimit(AccountManager.getInstance().getCurrentAccount().getUid(), HOME_PAGE_SIZE + 3);
                    records.addAll(normalRecords);
                } else {
                    limit = Math.min(HOME_PAGE_SIZE, records.size());
                }
                removeInvalidLogs(records);
                // subList is a view of records and is posted as is. Pinned entries come first, so
                // they are kept ahead of unpinned ones.
                List<ResourceLog> subList = records.size() > limit ? records.subList(0, limit) : records;
                result.postValue(subList);
            }
        }).start();
        return result;
    }

    public LiveData<List<ResourceLog>> getRecordsByCount(Context context, int count) {
        final Context appContext = context.getApplicationContext();
        final MutableLiveData<List<ResourceLog>> result = new MutableLiveData<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResourceLogDao dao = ResourceLogDao.getInstance(appContext);
                dao.deleteSystemResources();
                List<ResourceLog> records = new ArrayList<>();
                // Combines every row listByUser returns with the unpinned query limited by count;
                // removeInvalidLogs then drops any record found in both by cataid and key. The
                // account is looked up on the worker thread.
                List<ResourceLog> topRecords = dao.listByUser(AccountManager.getInstance().getCurrentAccount().getUid());
                records.addAll(topRecords);
                List<ResourceLog> normRecords = dao.listUnpinnedLimit(AccountManager.getInstance().getCurrentAccount().getUid(), count);
                records.addAll(normRecords);
                removeInvalidLogs(records);
                result.postValue(records);
            }
        }).start();
        return result;
    }

    public LiveData<List<ResourceLog>> getRecords(Context context, boolean pinned) {

        // Passes a count of 0 to whichever DAO query loadRecords picks.
        return loadRecords(context, pinned, 0);
    }

    public LiveData<List<ResourceLog>> loadRecords(Context context, final boolean pinned, final int count) {
        final Context appContext = context.getApplicationContext();
        final MutableLiveData<List<ResourceLog>> result = new MutableLiveData<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResourceLogDao dao = ResourceLogDao.getInstance(appContext);
                List<ResourceLog> records = new ArrayList<>();
                // pinned selects the pinned or the unpinned query, and count goes to the DAO
                // unchanged.
                if (pinned) {
                    records.addAll(dao.listTopByUser(AccountManager.getInstance().getCurrentAccount().getUid(), count));
                } else {
                    records.addAll(dao.listUnpinnedLimit(AccountManager.getInstance().getCurrentAccount().getUid(), count));
                }
                removeInvalidLogs(records);
                result.postValue(records);
            }
        }).start();
        return result;
    }

    public LiveData<Boolean> updateRecordStatus(Context context, ResourceLog record, int topSign) {
        final Context appContext = context.getApplicationContext();
        final MutableLiveData<Boolean> result = new MutableLiveData<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the local top sign changes here, through RecentManager, and its boolean is
                // posted as is; uploadRecord does the server side.
                boolean success = RecentManager.getInstance().setTopSign(
                        appContext,
                        record.getCataid(),
                        record.getKey(),
                        topSign);
                result.postValue(success);
            }
        }).start();
        return result;
    }

    public LiveData<Boolean> removeRecord(final Context context, final ResourceLog record) {
        // A MediatorLiveData with no sources, used only to carry the posted value, which is true
        // when at least one row matched the user, cataid and key.
        final MediatorLiveData<Boolean> result = new MediatorLiveData<>();
        final Context appContext = context.getApplicationContext();
        final Account account = AccountManager.getInstance().getCurrentAccount();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int deleted = new ResourceLogDao(appContext).deleteByKey(
                        account.getUid(), record.getCataid(), record.getKey());
                result.postValue(deleted > 0);
            }
        }).start();
        return result;
    }

    public LiveData<Resource2<String>> uploadRecord(ResourceLog record, int topSign) {
        // topSign 1 sends the attached Resource's cataid, key and content to addCommonUse, so the
        // record must carry a Resource, as removeInvalidLogs sets. Any other value calls
        // deleteRecord with the record's own cataid and key.
        if (topSign == 1) {
            Resource resource = record.getResource();
            return ApiClients.createRequest(RecordApi.BASE_URL, true)
                    .create(RecordApi.class)
                    .addCommonUse(resource.getCataid(), resource.getKey(), resource.getContent());
        } else {
            return ApiClients.createRequest(RecordApi.BASE_URL, true)
                    .create(RecordApi.class)
                    .deleteRecord(record.getCataid(), record.getKey());
        }
    }

    public LiveData<Resource2<ResponseResult>> deleteRecordsRemote(List<ResourceLog> resourceLogs) {
        // Same JSON shape and null-on-failure as saveRecordOrder, but without a custom response
        // converter.
        JSONArray jsonArray=new JSONArray();
        try {
            for (ResourceLog log:resourceLogs){
                JSONObject object=new JSONObject();
                object.put("key",log.getKey());
                object.put("cataid",log.getCataid());
                jsonArray.put(object);
            }
        }catch (JSONException ex){

            return null;
        }
        return ApiClients.interceptedBuilder()
                .baseUrl(RecordApi.BASE_URL)
                .create(RecordApi.class)
                .deleteRecords(jsonArray.toString());
    }
    /**
     * Runs deleteLogsOld for the account read on the calling thread and posts true once that call
     * returns, without checking its outcome.
     */
    public LiveData<Boolean> removeRecords(final Context context, final List<ResourceLog> records){
        final MediatorLiveData<Boolean> result = new MediatorLiveData<>();
        final Context appContext = context.getApplicationContext();
        final Account account = AccountManager.getInstance().getCurrentAccount();
        new Thread(new Runnable() {
            @Override
            public void run() {
                new ResourceLogDao(appContext).deleteLogsOld(account.getUid(),records);
                result.postValue(true);
            }
        }).start();
        return result;
    }
}
