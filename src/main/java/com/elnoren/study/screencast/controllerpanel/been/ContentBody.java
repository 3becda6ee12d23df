package com.elnoren.study.screencast.controllerpanel.been;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One command of the media panel to the screen: its operation (OptType ordinal), the media URLs to
 * start and the time to drag to, in seconds.
 */
public class ContentBody {

    public enum OptType {
        START, PLAY_PAUSE, DRAG, CLOSE
    }

    private final int opt;
    private List<String> urls;
    private long time = -1;

    public ContentBody(int opt) {
        this.opt = opt;
    }

    public int getOpt() {
        return opt;
    }

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public JSONObject json() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("opt", opt);
        if (urls != null) {
            json.put("urls", new JSONArray(urls));
        }
        if (time >= 0) {
            json.put("time", time);
        }
        return json;
    }
}
