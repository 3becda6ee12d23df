/*
 * Answers CLIENT_RES_SUBSCRIPTION_STATUS with whether a resource is subscribed. handle starts a
 * background thread that parses cataid and key, checks CourseResourceCache for the current user,
 * and adds "status" 1 or 0 to the payload. The reply is then posted to the main thread. It is sent
 * only if the host fragment is still attached, so a page closed in the meantime gets nothing.
 */
package app.protocol.subscription;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.net.http2.QueryStrings;
import app.log.Logger;
import app.resource.table.CourseResourceCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取资源是否被订阅
 */
@Protocol(name = "CLIENT_RES_SUBSCRIPTION_STATUS")
public class ResSubscriptionStatusProtocol extends BaseProtocol {

    public Context appContext;
    /**
     * Bound to the main looper, so the posted reply runs on the UI thread whichever thread
     * prepared it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public ResSubscriptionStatusProtocol(Activity activity, WebClient client) {
        super(activity, client);
        this.appContext = activity.getApplicationContext();
    }

    @Override
    public void handle(final String json) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendSubscriptionStatus(json);
                }
            }).start();
        } catch (OutOfMemoryError e) {
            // Creating or starting the thread can fail with OutOfMemoryError. That error is caught
            // here and a collection is requested, so that call simply gets no answer.
            System.gc();
        }
    }

    public void sendSubscriptionStatus(String json) {
        if(QueryStrings.isEmpty(json))
            return;
        try {
            JSONObject obj = new JSONObject(json);
            String cataid = obj.optString("cataid");
            String key = obj.optString("key");
            boolean subscribed = isSubscribed(cataid, key);
            int status = subscribed ? 1 : 0;
            obj.put("status", status);
            final String chapterJson = obj.toString();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked on the main thread when the post runs, since the fragment may have
                    // been detached while the lookup was in progress.
                    if(getHostFragment() != null && getHostFragment().isAdded()){
                        sendResult(getProtocolName(), chapterJson);
                        Logger.debug(getProtocolName()+""+chapterJson);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isSubscribed(String cataid, String key) {
        // Only a cataid passing this test reaches the cache lookup, keyed by the account uid,
        // cataid and key; every other cataid reports not subscribed (status 0).
        if(QueryStrings.isEqual(cataid, "")){
            return CourseResourceCache.getInstance(appContext).exists(AccountManager.getInstance().getAccount().getUid(), cataid, key, "");
        }
        return false;
    }
}
