package app.webapp.bridge;

import android.app.Activity;

import app.core.AppConfig;

import org.json.JSONObject;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

/**
 * Tells the page whether the app can pay.
 */
@Protocol(name = "CLIENT_CAN_PAY")
public class CanPay extends BaseProtocol {

    public CanPay(Activity activity, WebClient client) {
        super(activity, client);
    }

    /** Replies {"canPay": 1} when the app offers payment (WeChat pay not hidden), else 0. */
    @Override
    public void execute(String data) {
        try {
            JSONObject json = new JSONObject();
            json.put("canPay", AppConfig.hideWxPay ? 0 : 1);
            triggerEvent(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
