/*
 * Holds one live-status subscription per attachment cid in a BoundedCache and forwards changes to
 * a single listener. requestLiveStatus replaces any earlier subscription for the same cid,
 * unsubscribing the old callback and keeping its last status, then subscribes with the
 * attachment's LiveParams. Each callback stores the new status and writes its subscription back.
 * clear unsubscribes every callback before emptying the cache.
 */
package app.editor.html;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;

import app.registry.ServiceRegistry;
import app.search.ui.BoundedCache;

import java.util.List;

public class LiveStatusManager extends BoundedCache<String, LiveStatusManager.LiveStatusSubscription> {

    public Context context;

    public LiveStatusListener listener;

    public void setListener(LiveStatusListener listener) {
        this.listener = listener;
    }

    public LiveStatusManager(Context context) {
        // Passes 1000 and 800 as BoundedCache's maxSize and timeout; only this constructor sets
        // context.
        this(1000, 800);
        this.context = context;
    }

    public LiveStatusManager(int maxSize, int timeout) {
        super(maxSize, timeout);
    }

    /**
     * Attachments without a chat course or LiveParams are skipped. The old callback is
     * unsubscribed before the new one subscribes, so only the newest callback per cid stays
     * registered. The copied status lets getLiveStatus keep returning the last known value until a
     * new one arrives.
     */
    public void requestLiveStatus(final Attachment attachment) {
        if (null == attachment || null == attachment.getAtt_chat_course()) {
            return;
        }
        LiveParams params = attachment.getAtt_chat_course().getLiveParams(LiveParams.class);
        if (null == params) {
            return;
        }
        final String cid = attachment.getCid();
        LiveStatusSubscription subscription = new LiveStatusSubscription(cid);
        LiveStatusSubscription old = get(cid);
        if (null != old) {
            ServiceRegistry.getLiveService().unsubscribe(old.callback);
            subscription.status = old.status;
        }
        put(cid, subscription);
        ServiceRegistry.getLiveService().subscribe(params, subscription.callback);
    }

    public void requestLiveStatuses(final List<Attachment> attachments) {
        if (null == attachments || attachments.isEmpty()) {
            return;
        }
        for (Attachment attachment : attachments) {
            requestLiveStatus(attachment);
        }
    }

    /**
     * Returns null when no subscription is cached for the cid or no status has arrived yet.
     */
    public LiveStatus getLiveStatus(String cid) {
        LiveStatusSubscription subscription = get(cid);
        if (null != subscription) {
            return subscription.status;
        }
        return null;
    }

    @Override
    public void clear() {
        // Unsubscribing must come before super.clear, since afterwards the callbacks can no longer
        // be reached.
        for (LiveStatusSubscription s : values()) {
            ServiceRegistry.getLiveService().unsubscribe(s.callback);
        }
        super.clear();
    }

    public class LiveStatusSubscription {

        public LiveStatus status;
        public app.live.player.LiveStatusListener callback;

        public LiveStatusSubscription(final String cid) {
            // The callback captures cid, so each status update is stored under that key. A null
            // status is stored but not forwarded.
            callback = new app.live.player.LiveStatusListener() {
                @Override
                public void onStatusChanged(LiveStatus s) {
                    status = s;
                    put(cid, LiveStatusSubscription.this);
                    if (null != listener && null != s) {
                        listener.onLiveStatusChanged(cid, s);
                    }
                }
            };
        }


    }

    /**
     * Receives only non-null statuses, keyed by attachment cid.
     */
    public interface LiveStatusListener {
        void onLiveStatusChanged(String cid, LiveStatus status);
    }
}
