package app.base.mobile.chat.model;

import org.json.JSONObject;

/**
 * What a course group chat keeps in its group description (JSON): the activity going on, whether
 * student feedback is on for it, and when it started.
 */
public class GroupDescription {
    private String activeId;
    private boolean stuFeedback;
    private long startTime;

    /** Reads a description; one that is no JSON gives an empty description. */
    public static GroupDescription fromJson(String json) {
        GroupDescription description = new GroupDescription();
        if (json == null) {
            return description;
        }
        try {
            JSONObject obj = new JSONObject(json);
            description.activeId = obj.optString("activeId", null);
            description.stuFeedback = obj.optInt("stuFeedback") == 1;
            description.startTime = obj.optLong("startTime");
        } catch (org.json.JSONException e) {
            // not JSON: no activity
        }
        return description;
    }

    public String getActiveId() {
        return activeId;
    }

    public boolean isStuFeedback() {
        return stuFeedback;
    }

    public long getStartTime() {
        return startTime;
    }
}
