/*
 * Opens a live page with invite and source settings from the page's JSON. launchInvite reads
 * showInvite, source and sourceKey, each empty when absent, and passes them to
 * LiveLauncher.launchLiveWithSource; a parse or launch exception is printed, and nothing is sent
 * back.
 */
package app.bridge.media;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.live.player.LiveLauncher;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_LIVE_NATIVEUI")
public class OpenLiveNativeUiHandler extends BaseProtocol {
    public Activity activity;

    public OpenLiveNativeUiHandler(Activity activity, WebClient client) {
        super(activity, client);
        this.activity = activity;
    }

    private void launchInvite(String json) {
        try {
            JSONObject results = new JSONObject(json);
            String showInvite = results.optString("showInvite");
            String source = results.optString("source");
            String key = results.optString("sourceKey");
            LiveLauncher.launchLiveWithSource(activity, showInvite, source, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCall(String json) {
        launchInvite(json);
    }
}
