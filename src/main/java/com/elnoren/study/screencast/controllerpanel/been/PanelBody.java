package com.elnoren.study.screencast.controllerpanel.been;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The media panel's message to the teacher topic: cmd "mediaPanel" with one ContentBody.
 */
public class PanelBody {
    public static final String CMD = "mediaPanel";

    private final ContentBody content;

    public PanelBody(ContentBody content) {
        this.content = content;
    }

    public ContentBody getContent() {
        return content;
    }

    public JSONObject json() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("cmd", CMD);
        json.put("content", content != null ? content.json() : null);
        return json;
    }
}
