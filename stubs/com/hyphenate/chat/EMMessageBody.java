// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

/** The content of a message; each kind of message has its own body. */
public abstract class EMMessageBody {
    abstract void write(JSONObject json) throws JSONException;

    static EMMessageBody read(EMMessage.Type type, JSONObject json) {
        switch (type) {
            case TXT:
                return new EMTextMessageBody(json.optString("text"));
            case CMD:
                return new EMCmdMessageBody(json.optString("action"));
            case IMAGE:
                return EMFileMessageBody.readFile(new EMImageMessageBody(), json);
            case VOICE:
                return EMFileMessageBody.readFile(new EMVoiceMessageBody(), json);
            case VIDEO:
                return EMFileMessageBody.readFile(new EMVideoMessageBody(), json);
            case LOCATION:
                return new EMLocationMessageBody(json.optString("address"), json.optDouble("latitude", 0),
                        json.optDouble("longitude", 0));
            default:
                return EMFileMessageBody.readFile(new EMNormalFileMessageBody(), json);
        }
    }
}
