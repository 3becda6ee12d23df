/*
 * Opens a live stream that a web page describes in JSON. onCall rejects empty input or a busy
 * client tool, reads the float-view flag from "config" and the live details from "description",
 * parses them into LiveParams, and then takes exactly one route. Routes are tried in order: the
 * IsYunShi player or replay, the LiveLauncher for state 2, a one-button notice when the current
 * account already runs this live, the floating LiveService when the flag is "1", and otherwise the
 * LiveLauncher. Any exception while parsing or launching is printed and the call ends without a
 * reply.
 */
package app.bridge.media;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveService;
import com.elnoren.mobile.live.OpenLiveActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.R;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.live.player.ClientToolUtil;
import app.live.player.LiveLauncher;
import app.net.http2.StringUtils3;
import app.util2.OverlayPermission;
import json.JsonParser;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_LIVE")
public class OpenLiveHandler extends BaseProtocol {

    public OpenLiveHandler(Activity activity, WebClient client) {
        super(activity, client);
    }

    private void startLiveService(LiveParams liveParams) {
        Intent floatIntent = null;
        // With overlay permission the live runs in LiveService as a floating window, carrying the
        // params and title as extras; without it only OpenLiveActivity is started, and no extras
        // are passed.
        if (OverlayPermission.canDrawOverlays(activity)) {
            floatIntent = new Intent(activity, LiveService.class);
            floatIntent.putExtra("flag", "live");
            floatIntent.putExtra("liveParams", liveParams);
            floatIntent.putExtra("subTitle", liveParams.getLiveTitle());
            activity.startService(floatIntent);
        } else {
            Intent intent = new Intent(activity, OpenLiveActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onCall(String json) {
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        if (ClientToolUtil.isBusy()) {
            ClientToolUtil.showBusyHint(activity);
            return;
        }
        try {
            JSONObject results = new JSONObject(json);
            JSONObject config = results.optJSONObject("config");
            String val = "0";
            if (config != null) {
                // A config without isStartFloatView falls back to "0"; a missing config defaults
                // to "0".
                val = config.optString("isStartFloatView", "0");
            }
            // Takes the string form first and uses the nested object form only when that is empty;
            // if both are empty nothing is opened.
            String description = results.optString("description");
            if (StringUtils3.isEmpty(description)) {
                JSONObject descriptionObj = results.optJSONObject("description");
                if (descriptionObj != null) {
                    description = descriptionObj.toString();
                }
            }
            if (!StringUtils3.isEmpty(description)) {
                LiveParams liveParams = JsonParser.getInstance()
                        .fromJson(description, LiveParams.class);
                if (liveParams != null) {
                    // Order decides the route: IsYunShi 1 wins over everything, so a params set
                    // with IsYunShi 1 and state 2 opens the replay, and a state 2 live with
                    // isStartFloatView "1" still goes to LiveLauncher rather than the service.
                    if (liveParams.getIsYunShi() == 1) {
                        if (liveParams.getLiveState() == 2) {
                            app.valsazo.ui.LiveLauncher.openLiveReplay(activity, liveParams, liveParams.getLiveTitle());
                        } else {
                            app.valsazo.ui.LiveLauncher.openLivePlayer(activity, liveParams, liveParams.getLiveTitle());
                        }
                    } else if (liveParams.getLiveState() == 2) {
                        // The whole description string is passed on, and the viewer name stands in
                        // as the title when the live title is empty.
                        LiveLauncher.launchLive(activity, description, TextUtils.isEmpty(liveParams.getLiveTitle()) ? liveParams.getViewerName() : liveParams.getLiveTitle());
                    } else if (liveParams.getLivestatus() != 0 &&
                            liveParams.getModeType() == 1 &&
                            StringUtils3.isEqual(liveParams.getPuid() + "", AccountManager.getInstance().getAccount().getPuid())) {
                        CustomerDialog dialog = new CustomerDialog(getActivity());
                        dialog.setTitleText("你正在其他设备开启直播");
                        // The only button just closes the dialog, so nothing is launched on this
                        // route.
                        dialog.setConfirmButtonText(activity.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else if ("1".equals(val)) {
                        startLiveService(liveParams);
                    } else {
                        LiveLauncher.launchLive(activity, description, TextUtils.isEmpty(liveParams.getLiveTitle()) ? liveParams.getViewerName() : liveParams.getLiveTitle());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
