/*
 * Lets the page control exam live streaming through CLIENT_EXAM_LIVE_CONTROL. The JSON is parsed
 * into LiveControlParams, and a funConfig with closeLive 1 shuts the live session down. Empty
 * JSON, a null parse result, a missing funConfig or any other closeLive value does nothing.
 */
package app.exam.bridge;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.exam.bean.LiveControlParams;
import com.elnoren.mobile.exam.bean.LiveFunConfig;
import com.elnoren.mobile.exam.live.ExamLiveManager;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import json.gson.GsonProvider;
import app.chat.mediapick.BaseProtocol;

@Protocol(name = "CLIENT_EXAM_LIVE_CONTROL")
public class LiveControlBridge extends BaseProtocol {

    public LiveControlBridge(Activity activity, WebClient webView) {
        super(activity, webView);
    }

    @Override
    public void destory() {
        super.destory();
    }

    @Override
    public void execute(String json) {
        if (TextUtils.isEmpty(json)) return;
        LiveControlParams params = GsonProvider.fromJson(json, LiveControlParams.class);
        if (params == null) return;
        LiveFunConfig funConfig = params.getFunConfig();
        if (funConfig != null) {
            // Stop and pause run first, and the state listener is cleared last.
            if (funConfig.getCloseLive() == 1) {
                ExamLiveManager.getInstance().stopLive();
                ExamLiveManager.getInstance().pauseLive();
                ExamLiveManager.getInstance().setStateListener((ExamLiveManager.StateListener) null);
            }
        }

    }
}
