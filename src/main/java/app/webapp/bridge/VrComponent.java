/*
 * Opens the native VR screen, passing the page's raw message as vrParam and the host page title
 * inside an args bundle.
 */
package app.webapp.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.vr.VrActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.net.http2.StringUtils3;

/**
 * 打开VR页面
 **/
@Protocol(name = "CLIENT_VR_COMPONENT")
public class VrComponent extends BaseProtocol {
    public VrComponent(Activity activity, WebClient client) {
        super(activity, client);
    }

    private void openVrActivity(String param){
        Intent intent = new Intent(activity, VrActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("vrParam", param);
        // params is inherited state describing the host page, and its title becomes the VR screen
        // title.
        bundle.putString("title", params.getTitle());
        intent.putExtra("args", bundle);
        activity.startActivity(intent);
    }

    @Override
    public void execute(String msg) {

        // An empty message opens nothing.
        if (StringUtils3.isEmpty(msg))
            return;

        openVrActivity(msg);
    }
}
