/*
 * Reports page lifecycle changes to the web page as {"status": n} through triggerJs, but only
 * after execute has set enabled to 1. onShow and onHide send 0 and 1 after a one-second delay.
 * Activity start and stop, seen through a listener registered with AppManager, cancel any pending
 * delayed report and send 11 or 10 at once. An exit event from WebAppViewerActivity sends 2 and
 * unregisters that listener. All delayed work runs on the Handler created with the protocol.
 */
package app.webapp.clientprotocol;

import android.app.Activity;
import android.os.Handler;

import app.capture.task.ActivityEventCallback;
import app.chat.mediapick.BaseProtocol;
import app.lifecycle.ActivityCallbacks;
import app.lifecycle.ActivityLifecycleAdapter;
import app.lifecycle.AppManager;
import app.net.http2.StringUtils3;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.fanzhou.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

//网页生命周期协议
@Protocol(name = "CLIENT_WEB_LIFECYCLE")
public class WebLifecycleProtocol extends BaseProtocol {

    public static final int CREATED_STATUS = 10;
    public static final int DESTROYED_STATUS = 11;

    /**
     * Starts at 0, so nothing is reported until the page sends {"enabled":1}; any other value
     * turns reports off again.
     */
    public int enabled = 0;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the protocol.
     */
    public Handler handler = new Handler();

    public ActivityCallbacks lifecycleListener = new ActivityLifecycleAdapter() {

        @Override
        public void onActivityStarted(Activity activity) {
            if (enabled == 1) {
                try {
                    // Cancels queued onShow/onHide reports first, so a delayed 0 or 1 cannot
                    // arrive after this report.
                    handler.removeCallbacksAndMessages(null);
                    JSONObject json = new JSONObject();
                    json.put("status", DESTROYED_STATUS);
                    triggerJs(protocolName, json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The activity argument is not checked in either callback.
            if (enabled == 1) {
                try {
                    handler.removeCallbacksAndMessages(null);
                    JSONObject json = new JSONObject();
                    json.put("status", CREATED_STATUS);
                    triggerJs(protocolName, json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public WebLifecycleProtocol(Activity activity, WebClient client) {
        super(activity, client);
        // The exit callback is attached only when the host is a WebAppViewerActivity; the
        // AppManager registration below happens in every case.
        if (activity instanceof WebAppViewerActivity) {
            ((WebAppViewerActivity) activity).getExitHelper().addCallback(new LifecycleCallback());
        }
        AppManager.getInstance().addActivityCallback(lifecycleListener);
    }

    @Override
    public void onShow() {
        if (enabled == 1) {
            // Each call queues another report, so rapid show and hide calls each send their status
            // one second later, in order, unless an activity start or stop clears them.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("status", 0);
                        triggerJs(protocolName, json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void onHide() {
        if (enabled == 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("status", 1);
                        triggerJs(protocolName, json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            enabled = json.optInt("enabled");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class LifecycleCallback implements ActivityEventCallback {

        @Override
        public void onActivityEvent() {
            try {
                if (enabled == 1) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("status", 2);
                        triggerJs(protocolName, json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs whether or not enabled is 1; it is the one place in this class that removes
                // lifecycleListener.
                AppManager.getInstance().removeActivityCallback(lifecycleListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
