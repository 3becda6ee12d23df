/*
 * Stores the page's enable flag on the protocol's params object via setVolumeEnable.
 */
package app.webapp.clientprotocol;

import android.app.Activity;

import app.chat.mediapick.BaseProtocol;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

//音量控制
@Protocol(name = "CLIENT_VOLUME_CONTROL")
public class VolumeControlProtocol extends BaseProtocol {

    public VolumeControlProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        setVolumeFromJson(params);
    }

    private void setVolumeFromJson(String params) {
        try {
            JSONObject json = new JSONObject(params);
            // A missing key gives 0; null or non-JSON input is caught and logged.
            int enable = json.optInt("enable");
            // this.params is the inherited field, not the JSON string argument of the same name.
            if (this.params != null) {
                this.params.setVolumeEnable(enable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
