/*
 * Tracks live streams by LiveId and delivers their status to one listener per entry. subscribe
 * creates or reuses an entry and may deliver a cached status at once. A timer calls pollEntries
 * every 3 seconds, which marks due entries as in flight and prunes stale ones. It then runs
 * queryStatuses on the executor; that method posts the ids, stores the returned statuses and
 * resets the entries to idle, after which dispatchStatus calls the listeners. loadChatLives and
 * loadNoFinishActiveInfo are separate one-shot requests that hand a parsed result, or null, to a
 * callback.
 */
package app.video.upload;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.chat.ChatLiveList;
import com.elnoren.mobile.chat.NoFinishActiveInfo;
import com.elnoren.mobile.live.LiveId;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.live.LiveStatusResult;
import com.elnoren.study.account.AccountManager;
import com.google.gson.JsonSyntaxException;

import json.JsonParser;
import app.util2.ImageLoader2;
import app.network.ApiClients;
import app.net.util.HttpHelper;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.util2.CommonUtils2;
import app.api.ApiUrls2;
import app.base2.ThreadPools;
import app.live.player.LiveStatusListener;
import e.g.u.chat.api.ChatApi;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

/**
 * Shared cache of live stream statuses. A timer polls the server for entries that have a listener,
 * then pushes each entry's status to its listener. The entry list is touched from the timer thread,
 * the background executor and callers, so the methods that use it hold this cache's lock.
 */
public class LiveStatusCache {

    /**
     * Created lazily by getInstance without locking.
     */
    public static LiveStatusCache instance;

    /**
     * Minimum gap between two requests for the same entry. The timer ticks every 3 s, so an entry
     * is requested again at the first tick after 10 s have passed since its last request began.
     */
    public static final int POLL_DELAY_MS = 10000;

    public static Executor executor = ThreadPools.getExecutor();

    public Timer timer;

    public List<LiveEntry> entries;

    public Context context;

    /**
     * One watched stream, found by findEntry through its id.
     */
    public static class LiveEntry {

        public LiveStatusListener callback;

        // 0 = idle, 1 = status request in flight
        public int state = 0;

        /**
         * Start time of the last finished request. It begins at 0, so a new entry with a listener
         * is due at the first tick.
         */
        public long lastRequestTime;

        public LiveId id;

        public LiveStatus status;

        /**
         * Time of the last delivery to the listener. pollEntries drops idle entries whose delivery
         * is more than 90 s old, and since this starts at 0, an entry that is not polled can go at
         * the next tick.
         */
        public long lastTouchTime = 0;

        public void setStatus(LiveStatus status) {
            this.status = status;
        }

        public LiveId getId() {
            return id;
        }

        public LiveStatus getStatus() {
            return status;
        }

        public LiveStatusListener getCallback() {
            return callback;
        }

        public int getState() {
            return state;
        }

        public long getLastRequestTime() {
            return lastRequestTime;
        }

        public void setId(LiveId id) {
            this.id = id;
        }

        public void setLastRequestTime(long lastRequestTime) {
            this.lastRequestTime = lastRequestTime;
        }

        public void setCallback(LiveStatusListener callback) {
            this.callback = callback;
        }

        public void setState(int state) {
            this.state = state;
        }

        public long getLastTouchTime() {
            return lastTouchTime;
        }

        public void setLastTouchTime(long lastTouchTime) {
            this.lastTouchTime = lastTouchTime;
        }
    }

    public LiveStatusCache(Context context) {
        entries = new ArrayList<>();
        this.context = context;
        restartTimer(true);
    }

    public synchronized void clearEntries(){
        entries.clear();
    }

    /**
     * Does nothing while ImageLoader2.isBlocked reports true for the context. Otherwise it calls
     * every attached listener, even one whose status is still null, and refreshes the touch time
     * that keeps the entry from being pruned.
     */
    public synchronized void dispatchStatus(){
        if(ImageLoader2.isBlocked(context)){
            return;
        }
        for(LiveEntry entry : entries){
            LiveStatusListener callback = entry.getCallback();
            if(callback != null){
                entry.setLastTouchTime(System.currentTimeMillis());
                callback.onStatusChanged(entry.getStatus());
            }
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so a new one is made. The first run comes after
     * 1 ms or 2000 ms, then every 3000 ms on the timer's own thread.
     */
    public void restartTimer(boolean immediate) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                pollEntries();
            }
        }, immediate ? 1 : 2000, 3000);
    }

    public void stop() {

    }

    public void resume() {

    }

    /**
     * Selects due entries and prunes stale ones in one pass. For example, an idle entry with a
     * listener and a live status, last requested 12 s ago, is marked in flight and queued. An
     * entry with livestatus 4 or isDelete 1 is never requested again and is removed once 90 s pass
     * without a delivery. Entries in flight are never removed.
     */
    public synchronized void pollEntries() {
        final List<LiveId> toPoll = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (int i = 0; i < entries.size(); i++) {
            LiveEntry entry = entries.get(i);
            boolean polled = false;
            LiveStatus status = entry.getStatus();
            LiveStatusListener callback = entry.getCallback();
            // finished or deleted lives are no longer polled
            if (callback != null && entry.getState() == 0 && (status == null || ! (status.getLivestatus() == 4 || status.getIsDelete() == 1))) {
                if (now - entry.getLastRequestTime() > POLL_DELAY_MS) {
                    entry.setState(1);
                    toPoll.add(entry.getId());
                    polled = true;
                }
            }
            if (!polled && entry.getState() == 0) {
                // drop idle entries that have not been dispatched for 90 seconds
                long lastTouch = now - entry.getLastTouchTime();
                if (lastTouch > 90 * 1000) {
                    entries.remove(i);
                    // Moves the index back so the element that shifted into slot i is not skipped.
                    i--;
                }
            }
        }
        if (toPoll.isEmpty()) {
            return;
        }
        // The network call runs on the executor, outside this lock. The queued entries stay at
        // state 1, so later ticks neither re-request nor prune them until queryStatuses resets
        // them.
        TaskExecutor.getInstance().execute(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                LiveStatusCache.this.queryStatuses(toPoll);
                return null;
            }
        }, executor).addCallback(new TaskCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                dispatchStatus();
            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    /**
     * Sends the ids as JSON in the "data" form field. A result code of 1 is treated as success.
     * Each returned status is matched back to an entry through an id rebuilt from its stream name,
     * vdoid and live id; statuses with no matching entry are dropped.
     */
    private void queryStatuses(List<LiveId> ids) {
        String url = ApiUrls2.liveStatusListUrl();
        long start = System.currentTimeMillis();
        try {
            Map<String, String> params = new HashMap<>();
            String data = JsonParser.getInstance().toJson(ids);
            params.put("data", data);
            String result = HttpHelper.postForm(url, params);
            LiveStatusResult status = null;
            if (!CommonUtils2.isBlank(result)) {
                status = JsonParser.getInstance().fromJson(result, LiveStatusResult.class);
            }
            if (status != null && (status.getResult()) == 1) {
                List<LiveStatus> statuses = status.getData();
                if (statuses != null) {
                    for (LiveStatus st : statuses) {
                        if (st == null) {
                            continue;
                        }
                        LiveId id = new LiveId();
                        id.setStreamName(st.getStreamName());
                        id.setVdoid(st.getVdoid());
                        id.setLiveId(st.getLiveId());
                        LiveEntry entry = findEntry(id);
                        if (entry != null) {
                            entry.setStatus(st);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs even after a failure or an exception, so each requested entry returns to idle with
        // lastRequestTime set to the start of this call. Without it, entries would stay in flight
        // forever. A failed request is retried about 10 s later.
        for (LiveId entry : ids) {
            LiveEntry e = findEntry(entry);
            if (e != null) {
                e.setState(0);
                e.setLastRequestTime(start);
            }
        }
    }

    /**
     * Ignores null params and params with neither a stream name nor a vdoid. A listener is moved
     * off any other entry before it is attached, so it is never attached to two entries; attaching
     * it to an entry replaces that entry's previous listener. A cached status is delivered at once
     * unless livestatus is -1.
     */
    public synchronized void subscribe(LiveParams entry, LiveStatusListener callback) {
        if (entry == null) {
            return;
        }
        if (TextUtils.isEmpty(entry.getStreamName()) && TextUtils.isEmpty(entry.getVdoid())) {
            return;
        }
        LiveId liveId = new LiveId();
        liveId.setStreamName(entry.getStreamName());
        liveId.setVdoid(entry.getVdoid());
        liveId.setLiveId(entry.getLiveId());
        LiveEntry e = findEntry(liveId);
        if (e == null) {
            unsubscribe(callback);
            LiveEntry newe = new LiveEntry();
            newe.setId(liveId);
            newe.setCallback(callback);
            entries.add(newe);
        } else {
            if (e.getCallback() != callback) {
                unsubscribe(callback);
            }
            e.setCallback(callback);
            LiveStatus status = e.getStatus();
            if (status != null && status.getLivestatus() != -1) {
                e.setLastTouchTime(System.currentTimeMillis());
                callback.onStatusChanged(e.getStatus());
            }
        }
    }

    /**
     * Reads only the cached status, or returns null if no entry matches. It never starts a
     * request.
     */
    public LiveStatus getStatus(LiveParams params) {
        LiveId id = new LiveId();
        id.setStreamName(params.getStreamName());
        id.setVdoid(params.getVdoid());
        id.setLiveId(params.getLiveId());
        LiveEntry e = findEntry(id);
        LiveStatus st = null;
        if (e != null) {
            st = e.getStatus();
        }
        return st;
    }

    /**
     * When the query has a live id, only live ids are compared. Otherwise vdoid and stream name
     * must both match, with empty treated as equal to null. For example, query {vdoid "v1",
     * streamName ""} matches entry {vdoid "v1", streamName null}.
     */
    public synchronized LiveEntry findEntry(LiveId id) {
        if (id == null) {
            return null;
        }
        for (int i = 0; i < entries.size(); i++) {
            LiveEntry entry = entries.get(i);
            LiveId entryId = entry.getId();
            if (!TextUtils.isEmpty(id.getLiveId())) {
                if (TextUtils.equals(id.getLiveId(), entryId.getLiveId())) {
                    return entry;
                }
                continue;
            }
            if (isSameValue(id.getVdoid(), entryId.getVdoid()) && isSameValue(id.getStreamName(), entryId.getStreamName())) {
                return entry;
            }
        }
        return null;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so those two count as equal.
     */
    private boolean isSameValue(String aa, String bb) {
        if (TextUtils.isEmpty(aa) && TextUtils.isEmpty(bb)) {
            return true;
        } else {
            return TextUtils.equals(aa, bb);
        }
    }

    /**
     * Clears the listener on the first entry that holds it. The entry itself stays until
     * pollEntries prunes it.
     */
    public synchronized void unsubscribe(LiveStatusListener callback) {
        if (callback == null) {
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            LiveEntry entry = entries.get(i);
            LiveStatusListener cb = entry.getCallback();
            if (callback == cb) {
                entry.setCallback(null);
                break;
            }
        }
    }

    /**
     * The callback gets the parsed list, or null when the body is empty, the request or parsing
     * throws, or the task reports an error.
     */
    public void loadChatLives(final String chatId, final app.async.TaskCallback callback){
        TaskExecutor.getInstance().execute(new BackgroundTask<ChatLiveList>() {
            @Override
            public ChatLiveList doInBackground() {
                ChatLiveList result = null;
                try{
                    Response response = ApiClients.createRequest("https://stream.example/").create(ChatApi.class).getLivingByChatId(chatId).execute();
                    if(null != response && !TextUtils.isEmpty((CharSequence) response.body())){
                        result = JsonParser.getInstance().fromJson((String) response.body(), ChatLiveList.class);
                    }
                }catch(JsonSyntaxException | IOException ex){
                    ex.printStackTrace();
                }
                return result;
            }
        }, executor).addCallback(new TaskCallback<ChatLiveList>() {
            @Override
            public void onComplete(ChatLiveList result) {
                if(null != callback){
                    callback.onPostExecute(result);
                }
            }

            @Override
            public void onError(Throwable error) {
                if(null != callback) {
                    callback.onPostExecute(null);
                }
            }
        });
    }

    /**
     * Sends the id with the current user's uid. As in loadChatLives, the callback gets null on an
     * empty body, a failure or a task error.
     */
    public void loadNoFinishActiveInfo(Context context, final String id, final app.async.TaskCallback callback){
        TaskExecutor.getInstance().execute(new BackgroundTask<NoFinishActiveInfo>() {
            @Override
            public NoFinishActiveInfo doInBackground() {
                NoFinishActiveInfo result = null;
                try{
                    Response response = ApiClients.createRequest("https://activity.example/").create(ChatApi.class).getUnfinishedActiveCount(id, AccountManager.getInstance().getCurrentUser().getUid()).execute();
                    if(null != response && !TextUtils.isEmpty((CharSequence) response.body())){
                        result = JsonParser.getInstance().fromJson((String) response.body(), NoFinishActiveInfo.class);
                    }
                }catch(JsonSyntaxException | IOException ex){
                    ex.printStackTrace();
                }
                return result;
            }
        }, executor).addCallback(new TaskCallback<NoFinishActiveInfo>() {
            @Override
            public void onComplete(NoFinishActiveInfo result) {
                if(null != callback){
                    callback.onPostExecute(result);
                }
            }

            @Override
            public void onError(Throwable error) {
                if(null != callback){
                    callback.onPostExecute(null);
                }
            }
        });
    }

    /**
     * Lazy creation with no lock. It stores the application context.
     */
    public static LiveStatusCache getInstance(Context context){
        if(null == instance){
            instance = new LiveStatusCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Converts a JSON string into LiveParams through the shared JsonParser.
     */
    public static LiveParams parseLiveParams(String param){
        return JsonParser.getInstance().fromJson(param, LiveParams.class);
    }
}
