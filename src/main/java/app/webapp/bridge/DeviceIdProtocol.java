/*
 * Replies to CLIENT_DEVICE_ID with a JSON object whose uuid field holds the stored unique device
 * id, sent back under the protocol's own name.
 */
package app.webapp.bridge;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.device.UniqueIdStore;
import app.net.http2.StringUtils3;
import app.chat.mediapick.BaseProtocol;

import org.json.JSONObject;

@Protocol(name = "CLIENT_DEVICE_ID")
public class DeviceIdProtocol extends BaseProtocol {

    public DeviceIdProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public boolean matchesProtocol(String data) {
        // Matches only when the incoming data equals the protocol name exactly, as compared by
        // StringUtils3.isEqual.
        if (StringUtils3.isEqual(protocolName, data)) {
            return true;
        }
        return false;
    }

    @Override
    public void handle(String data) {
        sendDeviceId();
    }

    private void sendDeviceId() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuid", UniqueIdStore.peekInstance().getUniqueId());
            sendResult(getProtocolName(), jsonObject.toString());
        } catch (Exception e) {
            // Any failure while reading the id or building the JSON is printed and swallowed, so
            // the page gets no reply.
            e.printStackTrace();
        }
    }
}
