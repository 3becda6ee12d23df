/*
 * Keeps an in-memory map from live-stream ids to their status, filled by polling a status endpoint
 * for the ids that registered, non-paused listeners report. refresh allows at most one fetch per
 * 20-second interval and fetches ids in pages of 50 on a new thread. Each page's result is posted
 * to the main-thread handler, which merges it into the map and notifies listeners. Listeners with
 * a null entry or a destroyed owner are dropped whenever the set is walked. After each fetch
 * another refresh is scheduled 20 seconds later, and polling stops once no listener supplies ids.
 */
package app.live.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.elnoren.mobile.live.LiveId;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.live.LiveStatusResult;

import app.net.util.HttpHelper;
import app.api.ApiUrls2;
import json.JsonParser;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LiveStatusCache {
    public final static int PAGE_SIZE = 50;
    public static final long REFRESH_INTERVAL_MS = 20000L;
    public static volatile LiveStatusCache instance;
    public static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Listeners supply the ids to poll and receive each page of results.
     */
    public final Set<LiveStatusFetcher> listeners = new HashSet<>();
    public final Map<LiveId, LiveStatus> statusMap = new HashMap<>();
    /**
     * True from the start of a fetch until its thread finishes, so a refresh during a fetch does
     * nothing.
     */
    public boolean loading;
    /**
     * Elapsed-realtime millis of the last fetch that started, compared with REFRESH_INTERVAL_MS to
     * throttle non-forced refreshes.
     */
    public long lastRefreshTime;
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refresh(false);
        }
    };

    public static LiveStatusCache getInstance() {
        if (instance == null) {
            synchronized (LiveStatusCache.class) {
                if (instance == null) {
                    instance = new LiveStatusCache();
                }
            }
        }

        return instance;
    }

    public void addListener(LiveStatusFetcher listener) {
        listeners.add(listener);
        // The refresh is throttled, so a new listener may wait up to the interval for its first
        // statuses.
        refresh(false);
    }

    public void removeListener(LiveStatusFetcher listener) {
        listeners.remove(listener);
    }

    public LiveStatus getStatus(LiveId liveId) {
        if (statusMap.containsKey(liveId)) {
            return statusMap.get(liveId);
        }
        return null;
    }

    /**
     * Matches by field values instead of looking up the key, treating null and empty stream names
     * and vdoids as equal, and returns the first match in map iteration order.
     */
    public LiveStatus findStatus(String streamName, String vdoid) {
        streamName = streamName == null ? "" : streamName;
        vdoid = vdoid == null ? "" : vdoid;
        for (Map.Entry<LiveId, LiveStatus> entry : statusMap.entrySet()) {
            LiveId liveId = entry.getKey();

            if (liveId == null) {
                continue;
            }

            String tempStream = liveId.getStreamName();
            tempStream = tempStream == null ? "" : tempStream;
            String tempVdoid = liveId.getVdoid();
            tempVdoid = tempVdoid == null ? "" : tempVdoid;
            if (StringUtils3.isEqual(streamName, tempStream) && StringUtils3.isEqual(vdoid, tempVdoid)) {
                return entry.getValue();
            }
        }

        return null;
    }

    private void mergeStatuses(Map<LiveId, LiveStatus> statusMap) {
        // A later page or fetch replaces the earlier status for the same id, and ids missing from
        // a response keep their old status.
        this.statusMap.putAll(statusMap);
    }

    public void refreshAll() {
        refresh(true);
    }

    private void refresh(boolean force) {
        // Within the interval a non-forced call only reschedules itself; refreshAll skips this
        // check but still yields to a running fetch.
        if (!force && (SystemClock.elapsedRealtime() - lastRefreshTime) < REFRESH_INTERVAL_MS) {
            scheduleRefresh();
            return;
        }

        if (loading) {
            return;
        }

        lastRefreshTime = SystemClock.elapsedRealtime();
        loading = true;
        final Set<LiveId> liveIds = collectLiveIds();

        // With no ids to ask for, nothing is fetched or rescheduled, so polling waits for
        // addListener or refreshAll.
        if (liveIds.isEmpty()) {
            loading = false;
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<LiveId> ids = new ArrayList<>();
                    ids.addAll(liveIds);
                    liveIds.clear();

                    int page = 1;
                    do {
                        List<LiveId> temp;
                        // With 120 ids, pages 1 and 2 take indexes 0-49 and 50-99, page 3 takes
                        // 100-119 because 120 < 150, and the loop then ends since 120 > 150 is
                        // false.
                        if (ids.size() >= page * PAGE_SIZE) {
                            temp = new ArrayList<>(ids.subList((page - 1) * PAGE_SIZE, page * PAGE_SIZE));
                        } else {
                            temp = new ArrayList<>(ids.subList((page - 1) * PAGE_SIZE, ids.size()));
                        }

                        final Map<LiveId, LiveStatus> partStatuses = fetchStatuses(temp);
                        // Each page is posted on its own, so one refresh can notify listeners
                        // several times, each time with only that page's statuses.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mergeStatuses(partStatuses);
                                notifyListeners(partStatuses);
                                // Listeners must copy any entries they want to keep, since the map
                                // they received is emptied right after notifyListeners returns.
                                partStatuses.clear();
                            }
                        });
                        // Clearing the copied page leaves ids intact, so later offsets stay
                        // valid.
                        temp.clear();
                        page++;
                    } while (ids.size() > (page - 1) * PAGE_SIZE);

                    ids.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Reset in finally so that an error in one run still lets the scheduled
                    // refresh fetch again.
                    loading = false;
                    scheduleRefresh();
                }
            }
        }).start();
    }

    private void scheduleRefresh() {
        // Removing the pending runnable first keeps at most one scheduled refresh on the handler.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 20000L); // 20秒检查一次直播状态
    }

    public void putStatus(LiveId liveId, LiveStatus status) {
        // Stores a status supplied by the caller and notifies listeners at once, with no network
        // call.
        statusMap.put(liveId, status);
        Map<LiveId, LiveStatus> temp = new HashMap<>();
        temp.put(liveId, status);
        notifyListeners(temp);
    }

    private void notifyListeners(Map<LiveId, LiveStatus> statuses) {
        Iterator<LiveStatusFetcher> it = listeners.iterator();
        while (it.hasNext()) {
            LiveStatusFetcher fetcher = it.next();
            if (fetcher == null || ImageLoader2.isDestroyed(fetcher.getOwner())) {
                it.remove();
                continue;
            }

            fetcher.onStatusUpdated(statuses);
        }
    }

    private Set<LiveId> collectLiveIds() {
        Set<LiveId> liveIds = new HashSet<>();
        Iterator<LiveStatusFetcher> it = listeners.iterator();
        while (it.hasNext()) {
            LiveStatusFetcher fetcher = it.next();
            if (fetcher == null || ImageLoader2.isDestroyed(fetcher.getOwner())) {
                it.remove();
                continue;
            }

            // Paused listeners stay registered but add no ids to this fetch.
            if (!fetcher.isPaused()) {
                liveIds.addAll(fetcher.getLiveIds());
            }
        }
        return liveIds;
    }

    private Map<LiveId, LiveStatus> fetchStatuses(List<LiveId> liveIds) {
        Map<LiveId, LiveStatus> result = new HashMap<>();
        try {
            String statusUrl = ApiUrls2.getLiveStatusUrl();
            List<LiveId> data = new ArrayList<>();
            for (LiveId liveId : liveIds) {
                // Null ids are dropped before the list is serialised as JSON into the data form
                // field.
                if (liveId != null) {
                    data.add(liveId);
                }
            }
            Map<String, String> params = new HashMap<>();
            params.put("data", JsonParser.getInstance().toJson(data));
            String json = HttpHelper.post(statusUrl, params);
            LiveStatusResult liveStatusResult = null;
            if (!StringUtils3.isEmpty(json)) {
                liveStatusResult = JsonParser.getInstance().fromJson(json, LiveStatusResult.class);
            }

            // An empty body, a result code of 0 or missing data gives an empty map, which changes
            // nothing when merged.
            if (liveStatusResult == null || liveStatusResult.getResult() == 0 || liveStatusResult.getData() == null || liveStatusResult.getData().isEmpty()) {
                return result;
            }

            for (LiveStatus status : liveStatusResult.getData()) {
                if (status == null) {
                    continue;
                }

                // Keys are rebuilt from the stream name and vdoid returned with each status, not
                // taken from the request list.
                LiveId statusId = new LiveId();
                statusId.setStreamName(status.getStreamName());
                statusId.setVdoid(status.getVdoid());
                result.put(statusId, status);
            }
        } catch (Exception e) {
            // Errors are printed, and the entries gathered so far are returned.
            e.printStackTrace();
        }

        return result;
    }
}
