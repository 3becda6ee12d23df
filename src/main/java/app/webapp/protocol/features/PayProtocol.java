package app.webapp.protocol.features;

import android.app.Activity;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import pay.ui.PayFragment;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

/**
 * Pays an order a page asks for.
 */
@Protocol(name = "CLIENT_OPEN_PAY")
public class PayProtocol extends BaseProtocol {

    public PayProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    public static final int REQUEST_PAY = 0x7A01;

    /**
     * Opens the pay screen for the page's order {"money" (cents), "orderInfo", "orderTitle", "category",
     * "type"}; the result goes back to the page as {"status": 1} (paid) or {"status": 0}.
     */
    @Override
    public void execute(String data) {
        try {
            JSONObject json = new JSONObject(data);
            Bundle bundle = new Bundle();
            bundle.putInt("money", json.optInt("money"));
            bundle.putString("orderInfo", json.optString("orderInfo"));
            bundle.putString("orderTitle", json.optString("orderTitle"));
            bundle.putInt("category", json.optInt("category"));
            bundle.putString("type", json.optString("type"));
            Intent intent = new Intent(activity, PayFragment.class);
            intent.putExtras(bundle);
            startActivityForResultFromActivity(intent, REQUEST_PAY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PAY) {
            triggerEvent("{\"status\":" + (resultCode == Activity.RESULT_OK ? 1 : 0) + "}");
        }
    }
}
