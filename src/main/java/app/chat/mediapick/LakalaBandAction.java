/*
 * Links the shared LakalaBandManager to the web page under the CLINE_WIDH_LAKALA_BAND event. The
 * constructor registers bandCallback on the manager, and the manager's events are then sent to the
 * page as JSON through triggerJs and also passed to an optional BandListener. Page calls reach
 * execute, which parses them into ExecutorData. Two commands are handled here and every other
 * command is forwarded to the manager. destory detaches the callback before the base class drops
 * activity and client.
 */
package app.chat.mediapick;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.elnoren.mobile.webapp.ExecutorData;
import com.elnoren.mobile.webapp.LakalaBandManager;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.net.http2.StringUtils3;
import json.JsonParser;

import org.json.JSONObject;

@Protocol(name = "CLINE_WIDH_LAKALA_BAND")
public class LakalaBandAction extends BaseProtocol {
    public final LakalaBandManager bandManager;
    /**
     * Created with the constructing thread's Looper, so posted runnables run on that thread.
     */
    public Handler handler = new Handler();
    public BandListener listener;
    public LakalaBandManager.BandCallback bandCallback = new LakalaBandManager.BandCallback() {
        @Override
        public void onDataReceived(final String data) {
            // Events are dropped once destory has nulled activity or the activity is finishing.
            if (StringUtils3.isBlank(data) || activity == null || activity.isFinishing()) {
                return;
            }
            // Only the page event is posted here; the listener below runs at once on the calling
            // thread, so it can see data before the page does.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    triggerJs("CLINE_WIDH_LAKALA_BAND", data);
                }
            });
            if (listener != null) {
                listener.onData(data);
            }
        }

        @Override
        public void onCmdResult(final int cmd, final int result) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Both the page event, for example {"cmd":3,"result":0}, and the listener call run
            // inside the post.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsObj = new JSONObject();
                        jsObj.put("cmd", cmd);
                        jsObj.put("result", result);
                        triggerJs("CLINE_WIDH_LAKALA_BAND", jsObj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (listener != null) {
                        listener.onCommand(cmd, result);
                    }
                }
            });
        }

        @Override
        public void onDeviceFound(final BluetoothDevice device) {
            if (device == null || activity == null || activity.isFinishing()) {
                return;
            }
            try {
                JSONObject jsObj = new JSONObject();
                // scan result command
                jsObj.put("cmd", 65281);
                // Nothing here is posted, so the page event and the listener both run on the
                // thread that reports the device.
                jsObj.put("name", device.getName());
                jsObj.put("address", device.getAddress());
                triggerJs("CLINE_WIDH_LAKALA_BAND", jsObj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener != null) {
                listener.onDeviceFound(device);
            }
        }
    };


    public LakalaBandAction(Activity activity,
                            WebClient client) {
        super(activity, client);
        // All actions share the manager instance from getInstance, and this action's callback is
        // set on it.
        bandManager = LakalaBandManager.getInstance(activity);
        bandManager.setCallback(bandCallback);
    }

    private ExecutorData parseData(String data) {
        return JsonParser.getInstance().fromJson(data, ExecutorData.class);
    }


    @Override
    public void execute(String data) {
        // Blank data and a null parse result are ignored.
        if (StringUtils3.isBlank(data)) {
            return;
        }
        ExecutorData executorData = parseData(data);
        if (executorData == null) {
            return;
        }
        int cmd = executorData.getCmd();
        if (cmd == 65283) {
            // 检测是否开启蓝牙
            bandManager.checkBluetoothEnabled(activity, cmd);
        } else if (cmd == 65284) {
            // Closes the hosting activity instead of forwarding the command.
            getActivity().finish();
        } else {
            bandManager.dispatchCmd(executorData);
        }
    }

    @Override
    public void destory() {
        if (bandManager != null) {
            // Clears the manager's callback before super.destory nulls activity.
            bandManager.setCallback((LakalaBandManager.BandCallback) null);
        }
        super.destory();
    }

    public void setListener(BandListener listener) {
        this.listener = listener;

    }

    /**
     * Receives the same events the page gets, for native code on the same screen.
     */
    public interface BandListener {
        /**
         * @param cmd    命令
         * @param result 返回结果
         */
        void onCommand(int cmd, int result);

        void onDeviceFound(BluetoothDevice device);

        void onData(String data);
    }
}
