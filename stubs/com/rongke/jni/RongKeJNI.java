/* Stand-in for the RongKe media engine (com.rongke.jni, native calls and media; not served). It keeps the call's settings
   and tells its listener of register and call events as JSON, as the engine does; no media flow. */
package com.rongke.jni;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SurfaceViewRenderer;

public class RongKeJNI {
    /** Event types told to the listener. */
    public static final int EVENT_REGISTER = 0;
    public static final int EVENT_CALL = 1;

    public interface StatusListener {
        void onEvent(int type, String json);
    }

    private static final RongKeJNI INSTANCE = new RongKeJNI();

    private StatusListener listener;
    private int nextId = 1;
    private int callNo = -1;
    private boolean muted;
    private int cameraId;
    private int width;
    private int height;
    private int fps;
    private boolean rtcp = true;
    private String callerId;
    private SurfaceViewRenderer localRender;
    private SurfaceViewRenderer remoteRender;

    public static RongKeJNI getInstance() {
        return INSTANCE;
    }

    public synchronized void changeListener(StatusListener listener, Context context) {
        this.listener = listener;
    }

    public synchronized int getCurrentCallno() {
        return callNo;
    }

    public void rkcall_media_rtcp(boolean on) {
        rtcp = on;
    }

    public void setcallerid(String number, String name) {
        callerId = number;
    }

    /** Registers with the media server; the listener hears {"id":..,"reply":0} for it. */
    public synchronized int register(String sessionId, String user, String pwd, String server) {
        int id = nextId++;
        event(EVENT_REGISTER, json("id", id, "reply", server != null && user != null ? 0 : 1));
        return id;
    }

    /** Starts the call of the registered session; the listener hears it connected (activity 4). */
    public synchronized int createOffer(boolean video) {
        callNo = nextId++;
        event(EVENT_CALL, json("callNo", callNo, "activity", 4, "video", video ? 1 : 0));
        return callNo;
    }

    /** Ends the call; the listener hears it ended (activity 0). */
    public synchronized void hangup(int no) {
        if (callNo >= 0 && callNo == no) {
            int ended = callNo;
            callNo = -1;
            event(EVENT_CALL, json("callNo", ended, "activity", 0, "video", 0));
        }
    }

    public void mute(boolean mute, int media) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }

    public void ConfigVideo(int camera, int width, int height, int fps) {
        this.cameraId = camera;
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    public int SetCamera(int callNo, int camera, int orientation) {
        this.cameraId = camera;
        return 0;
    }

    public void setVideoDisplay(SurfaceViewRenderer local, SurfaceViewRenderer remote) {
        this.localRender = local;
        this.remoteRender = remote;
    }

    private void event(int type, JSONObject json) {
        StatusListener l = listener;
        if (l != null) {
            l.onEvent(type, json.toString());
        }
    }

    private static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }
}
