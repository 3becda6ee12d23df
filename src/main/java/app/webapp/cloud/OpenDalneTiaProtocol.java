/*
 * Opens the cloud disk screen from a web page's request. The page sends JSON with cloudType, fid
 * and title, and the screen is opened through the IDalneTiaService that ServiceRouter provides.
 * Only cloudType 0, which is also the value used when the key is absent, opens anything; other
 * values are ignored. Empty params do nothing, and invalid JSON is caught and printed.
 */
package app.webapp.cloud;

import android.app.Activity;

import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.fanzhou.ui.WebClient;

import app.net.http2.StringUtils3;
import app.chat.mediapick.BaseProtocol;
import app.router.ServiceRouter;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_CLOUD_DISK")
public class OpenDalneTiaProtocol extends BaseProtocol {

    public OpenDalneTiaProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String info) {
        handleParams(info);
    }

    private void handleParams(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            int cloudType = json.optInt("cloudType", 0);
            String fid = json.optString("fid");
            String title = json.optString("title");
            openDalneTia(cloudType, fid, title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openDalneTia(int cloudType, String fid, String title) {
        if (cloudType == 0) {
            CloudParams params = new CloudParams();
            params.setFolderEnable(1);
            params.setTitleClickAble(0);
            // A requested cloudType of 0 is passed on as cloud type 1, with folders enabled and
            // title clicks turned off.
            params.setCloudType(1);
            params.setFid(fid);
            params.setTitle(title);
            ServiceRouter.getInstance().getService(IDalneTiaService.class).openDalneTia(activity, params);
        }
    }
}
