/*
 * Forwards resource cast events from the page to ClassCastScreenManager and remembers the last
 * resource type, which is sent again when the handler is destroyed. execute skips empty strings,
 * then handleEvent reads resType, opt, openModel and url. opt 0 sends a type control. Any opt
 * other than 0 or -1 casts the url, unless params reports getScreenCastEnable as 1.
 */
package app.screencast.jsbridge;

import android.app.Activity;

import app.chat.mediapick.BaseProtocol;
import app.net.http2.StringUtils3;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

@Protocol(name = "CLIENT_SCREEN_CAST_EVENT")
public class ScreenCastEventExecutor extends BaseProtocol {

    /**
     * Starts at -1 and is updated for every resType except 3 and 4. For example, events 2 then 4
     * leave 2, which destory resends.
     */
    public int lastResType = -1;

    public ScreenCastEventExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String argString) {
        dispatchEvent(argString);
    }

    @Override
    public void destory() {
        try {
            ClassCastScreenManager.getInstance().sendTypeControl(lastResType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.destory();
    }

    private void dispatchEvent(String argString) {
        if (StringUtils3.isEmpty(argString))
            return;

        handleEvent(argString);
    }

    private void handleEvent(String argString) {
        try {
            JSONObject jsonObject = new JSONObject(argString);
            int resType = jsonObject.optInt("resType", -1);
            if (resType != 3 && resType != 4) {
                lastResType = resType;
            }

            int opt = jsonObject.optInt("opt", -1);
            int openModel = jsonObject.optInt("openModel", 0);
            String url = jsonObject.optString("url");

            ClassCastScreenManager manager = ClassCastScreenManager.getInstance();

            if (opt != -1) {
                if (opt == 0) {
                    manager.sendTypeControl(resType);
                } else {
                    if (params.getScreenCastEnable() == 1) {
                        return;
                    }

                    // openModel 1 casts with the flag set to true; a missing or any other value
                    // uses plain castResource.
                    if (openModel == 1) {
                        manager.castResourceWithFlag(url, resType, true);
                    } else {
                        manager.castResource(url, resType);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
