/*
 * Handles CLIENT_OPEN_PACKET by reading the id from the page's JSON and passing it, with the
 * activity, to RedPacketHelper.openRedPacket.
 */
package app.webapp.protocol.features;

import android.app.Activity;

import android.text.TextUtils;

import app.chat.message.RedPacketHelper;

import org.json.JSONObject;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

/**
 * Opens a red packet from a page.
 */
@Protocol(name = "CLIENT_OPEN_PACKET")
public class RedPacketOpenProtocol extends BaseProtocol {

    public RedPacketOpenProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    /** data {"id": red packet id} opens that red packet. */
    @Override
    public void execute(String data) {
        try {
            String id = new JSONObject(data).optString("id");
            // A missing or empty id opens nothing.
            if (!TextUtils.isEmpty(id)) {
                RedPacketHelper.openRedPacket(activity, id);
            }
        } catch (Exception e) {
            // Malformed JSON is only logged, and the page gets no reply in either case.
            e.printStackTrace();
        }
    }
}
