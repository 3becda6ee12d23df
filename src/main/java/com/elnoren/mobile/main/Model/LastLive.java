package com.elnoren.mobile.main.Model;

import com.elnoren.mobile.live.LiveParams;

/**
 * The user's last live stream, as the home page asks for it: result 1 when there is one, with its
 * parameters (parsed, and as the server's JSON).
 */
public class LastLive {
    private int result;
    private String liveParamsStr;
    private LiveParams liveParams;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getLiveParamsStr() {
        return liveParamsStr;
    }

    public void setLiveParamsStr(String liveParamsStr) {
        this.liveParamsStr = liveParamsStr;
    }

    public LiveParams getLiveParams() {
        return liveParams;
    }

    public void setLiveParams(LiveParams liveParams) {
        this.liveParams = liveParams;
    }
}
