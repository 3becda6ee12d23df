/*
 * A process-wide bridge between the attachment UI's live-course callbacks and LiveStatusCache.
 * Subscribing wraps the UI listener in an adapter, keeps the adapter in a set and registers it
 * with the cache for the course's LiveParams. Unsubscribing finds adapters by the listener's
 * identity and unregisters each one. Status and info queries read the course's LiveStatus or
 * LiveParams and wrap them in LiveStatusInfoImpl or LiveParamsInfo, returning null when the object
 * is absent. Those wrappers substitute fixed defaults when the object they hold is null.
 */
package app.attachment.ui.live;

import android.content.Context;

import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;

import app.attachment.ui.callback.LiveAttachmentCallback;
import app.attachment.ui.callback.LiveInfo;
import app.attachment.ui.callback.LiveStatusInfo;
import app.attachment.ui.callback.LiveStatusListener;
import app.lifecycle.AppManager;
import app.video.upload.LiveStatusCache;

import java.util.HashSet;
import java.util.Iterator;

public class LiveAttachmentManager implements LiveAttachmentCallback {

    /**
     * Created lazily by getInstance using double-checked locking; volatile ensures other threads
     * see a fully constructed instance.
     */
    public static volatile LiveAttachmentManager INSTANCE;

    public Context context;

    /**
     * One adapter per successful subscribe call; the same listener subscribed twice gets two
     * adapters, and unsubscribe removes both.
     */
    public HashSet<LiveStatusCallbackAdapter> liveListeners = new HashSet<>();

    public LiveAttachmentManager() {
        this.context = AppManager.getInstance().application();
    }

    public static LiveAttachmentManager getInstance() {
        if (INSTANCE == null) {
            synchronized (LiveAttachmentManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LiveAttachmentManager();
                }
            }
        }
        return INSTANCE;
    }


    @Override
    public void subscribeLiveStatus(AttChatCourse attChatCourse, LiveStatusListener listener) {
        // A null course, or one without LiveParams, registers nothing. The listener then gets no
        // updates, and a later unsubscribe finds nothing to remove.
        if (attChatCourse != null) {
            LiveParams params = attChatCourse.getLiveParams(LiveParams.class);
            if (params != null) {
                LiveStatusCallbackAdapter adapter = new LiveStatusCallbackAdapter(listener);
                liveListeners.add(adapter);
                LiveStatusCache.getInstance(context).subscribe(params, adapter);
            }
        }
    }

    @Override
    public void unsubscribeLiveStatus(LiveStatusListener listener) {
        // Matches by reference on the wrapped listener and unregisters every matching adapter from
        // the cache.
        Iterator<LiveStatusCallbackAdapter> iterator = liveListeners.iterator();
        while (iterator.hasNext()) {
            LiveStatusCallbackAdapter adapter = iterator.next();
            if (adapter.getListener() == listener) {
                iterator.remove();
                LiveStatusCache.getInstance(context).unsubscribe(adapter);
            }
        }
    }

    @Override
    public LiveStatusInfo getLiveStatus(AttChatCourse attChatCourse) {
        // Returns null when the course carries no LiveStatus, so callers must check before reading
        // codes.
        LiveStatus liveStatus = attChatCourse.getLiveStatus(LiveStatus.class);
        if (liveStatus != null) {
            return new LiveStatusInfoImpl(liveStatus);
        } else {
            return null;
        }
    }

    @Override
    public LiveStatusInfo createEmptyLiveStatus() {
        // A placeholder with status code -1, the same code LiveStatusInfoImpl reports when it
        // holds a null status.
        LiveStatus liveStatus = new LiveStatus();
        liveStatus.setLivestatus(-1);
        return new LiveStatusInfoImpl(liveStatus);
    }

    @Override
    public LiveInfo getLiveInfo(AttChatCourse attChatCourse) {
        LiveParams liveParams = attChatCourse.getLiveParams(LiveParams.class);
        // Wraps the course's LiveParams, or returns null when it has none.
        return liveParams != null ? new LiveParamsInfo(liveParams) : null;
    }

    public static class LiveParamsInfo implements LiveInfo {

        public LiveParams params;

        public LiveParamsInfo(LiveParams params) {
            this.params = params;
        }

        @Override
        public String getUserName() {
            return params != null ? params.getUserName() : null;
        }

        @Override
        public Object getRawParams() {
            return params;
        }
    }


    /**
     * Tolerates a null status: the counts and flags read 0, reward reads 1, and the status code
     * reads -1.
     */
    public static class LiveStatusInfoImpl implements LiveStatusInfo {

        public LiveStatus status;


        public LiveStatusInfoImpl(LiveStatus status) {
            this.status = status;
        }


        @Override
        public int getReviewCount() {
            return status != null ? status.getReviewCount() : 0;
        }

        @Override
        public int getForward() {
            return status != null ? status.getForward() : 0;
        }

        @Override
        public int getIsDelete() {
            return status != null ? status.getIsDelete() : 0;
        }

        @Override
        public int getIfreview() {
            return status != null ? status.getIfreview() : 0;
        }

        @Override
        public Object getRawStatus() {
            return status;
        }

        @Override
        public int getReward() {
            return status != null ? status.getReward() : 1;
        }

        @Override
        public int getLiveStatusCode() {
            return status != null ? status.getLivestatus() : -1;
        }
    }

    /**
     * Adapts the live player's status callback to the UI's LiveStatusListener by wrapping each
     * LiveStatus in LiveStatusInfoImpl.
     */
    public static class LiveStatusCallbackAdapter implements app.live.player.LiveStatusListener {

        public LiveStatusListener listener;

        public LiveStatusCallbackAdapter(LiveStatusListener listener) {
            this.listener = listener;
        }

        public LiveStatusListener getListener() {
            return listener;
        }

        @Override
        public void onStatusChanged(LiveStatus status) {
            if (listener != null) {
                // A null status is forwarded as null rather than wrapped, so listeners must
                // null-check what they receive.
                if (status != null) {
                    listener.onLiveStatusChanged(new LiveStatusInfoImpl(status));
                } else  {
                    listener.onLiveStatusChanged(null);
                }
            }
        }

    }

}
