/*
 * Fetches flower counts for a set of contact puids and attaches them to contact records. Callers
 * first fill puids through collectPuids, setPuids or updatePuids, each of which removes
 * duplicates. fetchFlowers then splits the list into batches of at most 500 and sends one
 * background request per batch on the shared executor. A FlowerState shared by the batches of one
 * fetch counts sent and finished requests and gathers every returned flower, so the callback gets
 * one merged list once the finished count reaches the sent count. applyFlowers copies counts onto
 * matching contacts, and filterWithoutFlowers picks out contacts still lacking them.
 */
package app.contacts;

import android.content.Context;

import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TDataList;

import app.api.ApiUrls2;
import app.async.DataListTask;
import app.async.DefaultTaskCallback;
import app.async.TaskCallback;
import app.base2.ThreadPools;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.util2.CommonUtils2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class FlowerLoader {

    public Context context;
    public List<String> puids;

    /**
     * Static, so every FlowerLoader instance and every batch request share the same pool of
     * background threads.
     */
    public static Executor executor = ThreadPools.newExecutor(3, 5, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public FlowerLoader(Context c) {
        context = c;
    }

    // Requests flowers in batches of 500 puids; the callback fires once all batches have returned.
    public void fetchFlowers(final TaskCallback callback) {
        // With no puids nothing is sent and the callback is never called.
        if (puids == null || puids.isEmpty()) {
            return;
        }
        // A fresh state per call keeps the counts and flowers of separate fetches apart.
        final FlowerState state = new FlowerState();

        final int size = puids.size();
        // Worked example: 1250 puids give count 2 and mod 250, so the batches cover indexes 0 to
        // 499, 500 to 999 and 1000 to 1249. Exactly 500 takes the else branch as a single batch.
        if (size > 500) {
            int count = size / 500;
            int mod = size % 500;
            for (int i = 0; i < count; i++) {
                // Each sublist view is fully joined into a string inside requestFlowerBatch before
                // the loop moves on.
                requestFlowerBatch(callback, puids.subList(i * 500, (i + 1) * 500), state);
            }
            if (mod > 0) {
                requestFlowerBatch(callback, puids.subList(count * 500, count * 500 + mod), state);
            }
        } else {
            requestFlowerBatch(callback, puids, state);
        }
    }

    public void updatePuids(List<String> puidList) {
        setPuids(puidList);
    }

    /**
     * Keeps only non-empty puids, with duplicates dropped through a HashSet, so the stored order
     * is not the order of personList. A null list leaves puids unchanged.
     */
    public void collectPuids(List<ContactPersonInfo> personList) {
        if (personList == null) {
            return;
        }
        Set<String> puidSet = new HashSet<String>();
        for (ContactPersonInfo p : personList) {
            if (!StringUtils3.isEmpty(p.getPuid())) {
                puidSet.add(p.getPuid());
            }
        }
        puids = new ArrayList<String>(puidSet);
    }

    /**
     * Duplicates are removed through a HashSet, which loses the input order; unlike collectPuids,
     * empty entries are kept. A null list clears puids, after which fetchFlowers does nothing.
     */
    public void setPuids(List<String> puidList) {
        if (puidList != null) {
            Set<String> puidSet = new HashSet<String>();
            for (String p : puidList) {
                puidSet.add(p);
            }
            puids = new ArrayList<String>(puidSet);
        } else {
            puids = puidList;
        }
    }

    private void requestFlowerBatch(final TaskCallback callback, List<String> puidList, final FlowerState state) {
        // Counting the request before it is sent means this batch is already in the request count
        // when its result arrives.
        FlowerState.takeRequestIndex(state);
        final List<FriendFlowerData> tempFlowers = new ArrayList<FriendFlowerData>();
        StringBuffer sb = new StringBuffer();
        String puids = null;
        // Joins the puids with commas and trims the trailing comma, so [a, b, c] becomes "a,b,c".
        if (puidList != null) {
            for (String p : puidList) {
                sb.append(p).append(",");
            }
            puids = sb.toString();
            if (puids.length() >= 1) {
                puids = puids.substring(0, puids.length() - 1);
            }
        }
        // An empty joined string leaves nothing to ask for, so no request is made.
        if (!StringUtils3.isEmpty(puids)) {
            ArrayList params = ApiUrls2.toNameValuePairs(new String[] {"puids"}, new String[] {puids});

            // When offline, a toast is shown and this batch ends without calling the callback.
            if (!CommonUtils2.isNetworkConnected(context)) {
                ToastUtils2.show(context, "亲，请检查你的网络连接…");
                return;
            }
            // The endpoint is built from the signed-in account's puid, while this batch's puids
            // travel in the "puids" parameter.
            String url = ApiUrls2.userTongUrl(AccountManager.getInstance().getCurrentAccount().getPuid());
            new DataListTask<FriendFlowerData>(context, url, params, FriendFlowerData.class, new DefaultTaskCallback() {

                @Override
                public void onUpdateProgress(Object data) {

                }

                @Override
                public void onPreExecute() {

                }

                @Override
                public void onPostExecute(Object data) {
                    // Without a callback the result is ignored and the completed count is not
                    // advanced.
                    if (callback != null) {
                        FlowerState.takeCompletedIndex(state);
                        TDataList<FriendFlowerData> list = (TDataList<FriendFlowerData>) data;
                        if (list.getData() != null) {
                            // The latest response with data is remembered so that a later empty
                            // response can still deliver the merged list.
                            state.dataList = list;
                            if (list.getData().getList() != null) {
                                FlowerState.getFlowers(state).addAll(list.getData().getList());
                            }
                            // Only the response that brings the completed count up to the request
                            // count delivers, and its list is replaced by all flowers gathered
                            // across batches.
                            if (FlowerState.getCompletedCount(state) >= FlowerState.getRequestCount(state)) {
                                list.getData().setList(FlowerState.getFlowers(state));
                                callback.onPostExecute(data);
                            }
                        } else {
                            // When the final response has no data, the merged flowers go into the
                            // last response that had data. If no batch returned data, the raw
                            // empty response is passed on.
                            if (FlowerState.getCompletedCount(state) >= FlowerState.getRequestCount(state)) {
                                if (state.dataList != null) {
                                    state.dataList.getData().setList(FlowerState.getFlowers(state));
                                    callback.onPostExecute(state.dataList);
                                } else {
                                    callback.onPostExecute(data);
                                }
                            }
                        }
                    }
                }
            }).executeOnExecutor(executor, new String[0]);
        }
    }

    public List<ContactPersonInfo> filterWithoutFlowers(List<ContactPersonInfo> personList) {
        List<ContactPersonInfo> result = new ArrayList<ContactPersonInfo>();
        // Iterates over a copy of personList; the result keeps the input order and holds only
        // contacts whose flower data is still null.
        ArrayList<ContactPersonInfo> copy = new ArrayList<ContactPersonInfo>(personList);
        for (ContactPersonInfo pi : copy) {
            if (pi.getUserFlowerData() == null) {
                result.add(pi);
            }
        }
        return result;
    }

    /**
     * Each flower goes to the first contact, in list order, whose uid or puid matches. A missing
     * uid or puid is filled from the flower, and the flower's count becomes the contact's flower
     * data. A contact matched by several flowers keeps the last one's count.
     */
    public void applyFlowers(List<ContactPersonInfo> personList, List<FriendFlowerData> flowers) {
        List<ContactPersonInfo> tempList = new ArrayList<ContactPersonInfo>(personList);
        for (FriendFlowerData flower : flowers) {
            for (ContactPersonInfo pi : tempList) {
                if (StringUtils3.isSame(pi.getUid(), flower.getUid()) || StringUtils3.isSame(pi.getPuid(), flower.getPuid())) {
                    if (StringUtils3.isNull(pi.getPuid())) {
                        pi.setPuid(flower.getPuid());
                    }
                    if (StringUtils3.isNull(pi.getUid())) {
                        pi.setUid(flower.getUid());
                    }
                    pi.setUserFlowerData(flower.getCount());
                    break;
                }
            }
        }
    }

    // Shared across the batches of one fetch: counts sent and finished requests and collects their flowers.
    public static class FlowerState {
        public int requestCount = 0;
        public int completedCount = 0;
        public List<FriendFlowerData> flowers = new ArrayList<FriendFlowerData>();
        /**
         * Holds the last response that carried data; on delivery its list is overwritten with the
         * merged flowers.
         */
        public TDataList<FriendFlowerData> dataList;

        public static int getRequestCount(FlowerState state) {
            return state.requestCount;
        }

        /**
         * Returns the count before incrementing, so the first batch gets index 0.
         */
        public static int takeRequestIndex(FlowerState state) {
            return state.requestCount++;
        }

        public static int getCompletedCount(FlowerState state) {
            return state.completedCount;
        }

        public static int takeCompletedIndex(FlowerState state) {
            return state.completedCount++;
        }

        /**
         * Returns the live list, so additions through it change the state directly.
         */
        public static List<FriendFlowerData> getFlowers(FlowerState state) {
            return state.flowers;
        }
    }
}
