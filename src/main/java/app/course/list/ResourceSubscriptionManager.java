/*
 * Sends pin and unpin subscription requests for resources and adds folders to channels. A repeat
 * request is ignored while one for the same cataid and key is still in flight. The resources and
 * pendingResources lists hold those in-flight entries; each entry is added before its request
 * starts and removed when its result arrives. A subscribe request runs on a DataLoadThread whose
 * completion stores the new top sign in ResourceDao. It then posts to the manager's Handler, which
 * updates the in-memory collection and tells the listener, but only while the same account is
 * signed in.
 */
package app.course.list;

import android.content.Context;
import android.os.Handler;

import com.elnoren.mobile.resource.Resource;
import com.fanzhou.loader.DataLoadThread;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiUrls2;
import app.net.http2.StringUtils3;
import app.resource.table.ResourceDao;

public class ResourceSubscriptionManager {

    private Handler handler;
    private List<Resource> resources = new ArrayList<>();
    private List<Resource> pendingResources = new ArrayList<>();

    public ResourceSubscriptionManager() {
        // The no-argument Handler binds to the constructing thread's Looper, so the manager must
        // be built on a Looper thread; every subscribe result is delivered there.
        handler = new Handler();
    }

    public void subscribe(Context context, final String uid, final Resource resource, final int topsign, final SubscriptionListener listener) {

        // skip if a request for the same resource is still running
        for (Resource r : resources) {
            if (StringUtils3.isEqual(r.getCataid(), resource.getCataid())
                    && StringUtils3.isEqual(r.getKey(), resource.getKey())) {
                return;
            }
        }

        resources.add(resource);
        String url;
        // topsign 0 requests an unpin through the cancel URL, and any other value requests a pin.
        // The same value is later written to the database and to the in-memory item.
        if (topsign == 0) {
            url = ApiUrls2.cancelStickSubscribe(uid, resource.getKey(), resource.getCataid(), resource.getCfid());
        } else {
            url = ApiUrls2.stickSubscribeUrl(uid, resource.getKey(), resource.getCataid(), resource.getCfid());
        }
        DataLoadThread thread = new DataLoadThread(context, 0, url);
        thread.setOnCompleteListener(new SubscribeCompleteListener(this, uid, resource, topsign, listener));
        // onSubscribeStart is called on the calling thread before loadData.
        if (listener != null) {
            listener.onSubscribeStart(uid, resource, topsign);
        }
        thread.loadData();
    }

    public void addToChannel(Context context, final Resource folder, final Resource channel, final CollectionManager.ChannelCallback callback) {

        // Duplicate channel adds are dropped the same way, with no callback at all.
        for (Resource r : pendingResources) {
            if (StringUtils3.isEqual(r.getCataid(), folder.getCataid())
                    && StringUtils3.isEqual(r.getKey(), folder.getKey())) {
                return;
            }
        }

        pendingResources.add(folder);
        List<Resource> folders = new ArrayList<>();
        folders.add(folder);
        CollectionManager collectionManager = CollectionManager.getInstance(context);
        collectionManager.addToChannel(context, folders, channel, new CollectionManager.ChannelCallback() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onResult(Result result) {
                // The pending entry is cleared before the caller's onResult, so a retry made
                // inside that callback is not dropped as a duplicate.
                for (Resource r : pendingResources) {
                    if (StringUtils3.isEqual(r.getCataid(), folder.getCataid())
                            && StringUtils3.isEqual(r.getKey(), folder.getKey())) {
                        pendingResources.remove(r);
                        break;
                    }
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    public interface SubscriptionListener {
        void onSubscribeStart(String uid, Resource resource, int topsign);
        void onSubscribeResult(boolean success, String message, String uid, Resource resource, int topsign);
    }

    private class SubscribeCompleteListener implements DataLoadThread.OnCompleteListener {

        private ResourceSubscriptionManager manager;
        private String uid;
        private Resource resource;
        private int topsign;
        private SubscriptionListener listener;

        public SubscribeCompleteListener(ResourceSubscriptionManager manager, String uid, Resource resource, int topsign, SubscriptionListener listener) {
            this.manager = manager;
            this.uid = uid;
            this.resource = resource;
            this.topsign = topsign;
            this.listener = listener;
        }

        @Override
        public void onCompleteInBackground(Context context, boolean flag, int errorCode, Result result) {
            // After parseResultStatus, status 1 counts as success here and in the runnable. The
            // database write happens before the post, so the stored top sign is already updated
            // when the posted step runs.
            DataParser.parseResultStatus(context, result);
            if (result.getStatus() == 1) {
                ResourceDao dao = ResourceDao.getInstance(context);
                dao.updateTopSign(uid, resource.getCataid(), resource.getKey(), topsign);
            }
            manager.getHandler().post(new SubscribeResultRunnable(this, result, context));
        }

        private class SubscribeResultRunnable implements Runnable {

            private SubscribeCompleteListener completeListener;
            private Result result;
            private Context context;

            public SubscribeResultRunnable(SubscribeCompleteListener listener, Result result, Context context) {
                this.completeListener = listener;
                this.result = result;
                this.context = context;
            }

            @Override
            public void run() {
                // The in-flight entry is removed first, before the account check, so a request
                // whose account has since changed still frees its key for new requests.
                for (Resource res : completeListener.manager.getResources()) {
                    if (StringUtils3.isEqual(res.getCataid(), completeListener.resource.getCataid())
                            && StringUtils3.isEqual(res.getKey(), completeListener.resource.getKey())) {
                        completeListener.manager.getResources().remove(res);
                        break;
                    }
                }
                AccountManager accountManager = AccountManager.getInstance();
                // If the signed-in uid no longer matches the request's uid, the collection and the
                // listener are left untouched, although the database was already updated.
                if (!StringUtils3.isEqual(accountManager.getAccount().getUid(), completeListener.uid)) {
                    return;
                }
                if (result.getStatus() == 1) {
                    CollectionManager collectionManager = CollectionManager.getInstance(context);
                    TopsignUpdateFilter filter = new TopsignUpdateFilter(this);
                    collectionManager.updateWithFilter(completeListener.resource, filter);
                }
                if (listener != null) {
                    // success is status == 1, and the message comes from the result either way.
                    listener.onSubscribeResult(result.getStatus() == 1, result.getMessage(), completeListener.uid, completeListener.resource, completeListener.topsign);
                }
            }

            private class TopsignUpdateFilter implements CollectionManager.ResourceUpdateFilter {

                private SubscribeResultRunnable runnable;

                private TopsignUpdateFilter(SubscribeResultRunnable runnable) {
                    this.runnable = runnable;
                }

                @Override
                public boolean update(Resource newItem, Resource dbItem) {
                    dbItem.setTopsign(runnable.completeListener.topsign);
                    return true;
                }
            }
        }
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * The getters return the live lists, so changes made through them affect duplicate detection.
     */
    public List<Resource> getResources() {
        return resources;
    }

    public List<Resource> getPendingResources() {
        return pendingResources;
    }
}
