// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

/** A command message: an action for the receiving app, never shown as text. */
public class EMCmdMessageBody extends EMMessageBody {
    private final String action;
    private boolean deliverOnlineOnly;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }

    public String getAction() {
        return action;
    }

    public void deliverOnlineOnly(boolean onlineOnly) {
        deliverOnlineOnly = onlineOnly;
    }

    public boolean isDeliverOnlineOnly() {
        return deliverOnlineOnly;
    }

    @Override
    void write(JSONObject json) throws JSONException {
        json.put("action", action);
    }

    @Override
    public String toString() {
        return "cmd:\"" + action + "\"";
    }
}
