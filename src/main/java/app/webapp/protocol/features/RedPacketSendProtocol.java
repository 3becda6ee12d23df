/*
 * Connects a page to the send-red-packet screen. execute copies the page's JSON into the Intent
 * extras and starts that screen under REQUEST_SEND. onActivityResult turns the outcome into a
 * status JSON for triggerEvent. It ignores results with any other request code.
 */
package app.webapp.protocol.features;

import android.app.Activity;

import android.content.Intent;
import android.os.Bundle;

import app.chat.adapter.SendRedPacketFragment;

import org.json.JSONObject;

import java.util.Iterator;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

/**
 * Sends a red packet from a page.
 */
@Protocol(name = "CLIENT_SEND_REDPACKET")
public class RedPacketSendProtocol extends BaseProtocol {

    public RedPacketSendProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    public static final int REQUEST_SEND = 0x7A02;

    /**
     * Opens the send-red-packet screen with the page's parameters (such as "memberCount", "emGroupId",
     * "pic"); the sent packet goes back to the page as {"status": 1, "id": ...}, a cancel as {"status": 0}.
     */
    @Override
    public void execute(String data) {
        try {
            JSONObject json = new JSONObject(data);
            Bundle bundle = new Bundle();
            Iterator<String> keys = json.keys();
            // Every top-level key is copied. Integer values stay ints, and any other value, such
            // as a long, double, boolean or nested object, is stored as its string form. For
            // example, {"memberCount": 5, "pic": "a.png"} gives int 5 and string "a.png". A JSON
            // null arrives as JSONObject.NULL and is stored as the string "null".
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.opt(key);
                if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value != null) {
                    bundle.putString(key, String.valueOf(value));
                }
            }
            Intent intent = new Intent(activity, SendRedPacketFragment.class);
            intent.putExtras(bundle);
            // Invalid JSON skips this call, so the screen is not opened and no result event
            // follows.
            startActivityForResultFromActivity(intent, REQUEST_SEND);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SEND) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("status", resultCode == Activity.RESULT_OK ? 1 : 0);
            // The id is added whenever the returned Intent carries one, whatever the status is.
            if (data != null && data.getStringExtra("id") != null) {
                json.put("id", data.getStringExtra("id"));
            }
            // Result-building errors are only logged, and then the page gets no event.
            triggerEvent(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
