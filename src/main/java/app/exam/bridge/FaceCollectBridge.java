/*
 * Starts face collection when the page sends CLIENT_FACE_COLLECTION. The collect id comes from a
 * helper keyed by the current fragment, and the JSON is passed on unparsed. Activity results are
 * forwarded to the collection manager, and destory stops the manager before the base cleanup.
 */
package app.exam.bridge;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.mobile.exam.collect.FaceCollectManager;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.util2.CommonUtils2;
import app.capture.task.FaceCollectHelper;
import app.chat.mediapick.BaseProtocol;

/**
 * 采集人脸
 */
@Protocol(name = "CLIENT_FACE_COLLECTION")
public class FaceCollectBridge extends BaseProtocol {

    public FaceCollectBridge(Activity activity, WebClient webView) {
        super(activity, webView);
    }

    @Override
    public void execute(String json) {
        if (CommonUtils2.isEmpty(json)) return;
        String collectId = FaceCollectHelper.getInstance().getCollectId(getFragment());
        // The activity is cast to AppCompatActivity, so a host of any other type throws
        // ClassCastException here.
        FaceCollectManager.getInstance().start(collectId, 0, (AppCompatActivity) activity, json);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded after the base handling, whatever its request code.
        FaceCollectManager.getInstance().onScreenCaptureResult(requestCode, resultCode, data);
    }

    @Override
    public void destory() {
        FaceCollectManager.getInstance().stop();
        super.destory();
    }
}
