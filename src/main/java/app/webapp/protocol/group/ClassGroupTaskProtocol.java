/*
 * Handles CLIENT_CLASS_GROUP_TASK by reading "key" and "needLoad" from the call's JSON and opening
 * MissionEditFragment as a swipe-back fragment with both values in its extras.
 */
package app.webapp.protocol.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.editor.MissionEditFragment;
import app.net.http2.StringUtils3;
import app.search.ui.FragmentIntents;
import app.chat.mediapick.BaseProtocol;

import org.json.JSONObject;

/**
 * 班级任务入口
 */
@Protocol(name = "CLIENT_CLASS_GROUP_TASK")
public class ClassGroupTaskProtocol extends BaseProtocol {

    public ClassGroupTaskProtocol(Activity activity, WebClient wc) {
        super(activity, wc);
    }

    @Override
    public void handleCall(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            String key = json.optString("key");
            // optInt gives 0 when needLoad is missing or not numeric, and optString gives "" for a
            // missing key, so the fragment always receives both extras.
            int needLoad = json.optInt("needLoad");
            Intent intent = new Intent(getActivity(), MissionEditFragment.class);
            Bundle bundle = new Bundle();
            bundle.putString("key", key);
            bundle.putInt("needLoad", needLoad);
            intent.putExtras(bundle);
            FragmentIntents.startSwipeBackFragment(getActivity(), intent);
        } catch (Exception e) {
            // Malformed JSON is printed and nothing opens.
            e.printStackTrace();
        }
    }

}
