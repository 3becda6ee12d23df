package app.live.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.live.LiveId;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.live.LiveStatusResult;

import app.api.ApiUrls2;
import app.net.util.HttpHelper;
import json.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the live statuses of the lives shown on one screen up to date: the screen hands in the
 * attachments it shows, the fetcher registers their live ids with {@link LiveStatusCache}, writes
 * each status that arrives into its attachment and tells the screen's {@link UpdateObserver} on
 * the main thread. A paused fetcher asks for nothing; a stopped one is unregistered.
 */
public class LiveStatusFetcher {

    public interface UpdateObserver {
        void onUpdate();
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context owner;
    private final UpdateObserver observer;
    private final Map<LiveId, List<AttChatCourse>> lives = new HashMap<>();
    private boolean paused;

    public LiveStatusFetcher(Context owner, UpdateObserver observer) {
        this.owner = owner;
        this.observer = observer;
    }

    public Context getOwner() {
        return owner;
    }

    public boolean isPaused() {
        return paused;
    }

    public synchronized Set<LiveId> getLiveIds() {
        return new HashSet<>(lives.keySet());
    }

    /** Follows the lives among these attachments (live courses with a stream name or vdoid). */
    public void addAttachments(List<Attachment> attachments) {
        if (attachments == null) {
            return;
        }
        boolean added = false;
        synchronized (this) {
            for (Attachment attachment : attachments) {
                AttChatCourse course = attachment == null ? null : attachment.getAtt_chat_course();
                LiveParams params = course == null ? null : course.getLiveParams(LiveParams.class);
                if (params == null || (isEmpty(params.getStreamName()) && isEmpty(params.getVdoid()))) {
                    continue;
                }
                LiveId id = new LiveId();
                id.setStreamName(params.getStreamName());
                id.setVdoid(params.getVdoid());
                List<AttChatCourse> courses = lives.get(id);
                if (courses == null) {
                    courses = new ArrayList<>();
                    lives.put(id, courses);
                }
                courses.add(course);
                added = true;
            }
        }
        if (added && !paused) {
            LiveStatusCache.getInstance().addListener(this);
        }
    }

    /** Follows the lives of a list that is about to show. */
    public void prefetch(List<Attachment> attachments) {
        addAttachments(attachments);
    }

    /** Called by the cache with the statuses it fetched. */
    public void onStatusUpdated(Map<LiveId, LiveStatus> statuses) {
        boolean changed = false;
        synchronized (this) {
            for (Map.Entry<LiveId, LiveStatus> entry : statuses.entrySet()) {
                List<AttChatCourse> courses = lives.get(entry.getKey());
                if (courses == null) {
                    continue;
                }
                for (AttChatCourse course : courses) {
                    course.setLiveStatus(entry.getValue());
                }
                changed = true;
            }
        }
        if (changed && observer != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    observer.onUpdate();
                }
            });
        }
    }

    /**
     * The status of one live, from the cache when it has it, else asked from the server on this
     * thread; null when it can't be had.
     */
    public LiveStatus fetchStatus(String streamName, String vdoid) {
        LiveStatus cached = LiveStatusCache.getInstance().findStatus(streamName, vdoid);
        if (cached != null) {
            return cached;
        }
        try {
            LiveId id = new LiveId();
            id.setStreamName(streamName);
            id.setVdoid(vdoid);
            Map<String, String> params = new HashMap<>();
            params.put("data", JsonParser.getInstance().toJson(Collections.singletonList(id)));
            String json = HttpHelper.post(ApiUrls2.getLiveStatusUrl(), params);
            LiveStatusResult result = JsonParser.getInstance().fromJson(json, LiveStatusResult.class);
            if (result == null || result.getResult() == 0 || result.getData() == null || result.getData().isEmpty()) {
                return null;
            }
            return result.getData().get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (!lives.isEmpty()) {
            LiveStatusCache.getInstance().addListener(this);
        }
    }

    public void stop() {
        LiveStatusCache.getInstance().removeListener(this);
    }

    public synchronized void release() {
        stop();
        lives.clear();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
