package app.webapp.bridge;

import android.app.Activity;

import com.elnoren.lib_calculator_api.CommonParams;

import app.calc.keyboard.CalcKeyboardDialog;
import app.calculator.ServiceCaller;
import json.gson.GsonProvider;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

/**
 * Shows the app's calculator keyboard for a page input.
 */
@Protocol(name = "CLIENT_SHOW_CUSTOM_KEYBOARD")
public class ShowCustomKeyboard extends BaseProtocol {

    public ShowCustomKeyboard(Activity activity, WebClient client) {
        super(activity, client);
    }

    /**
     * Shows the calculator keyboard with the page's {"inputBoxLabel", "value"}; what the user enters is
     * sent back to the page as this event.
     */
    @Override
    public void execute(String data) {
        CommonParams params = null;
        try {
            params = GsonProvider.fromJson(data, CommonParams.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new CalcKeyboardDialog.CalcKeyboardDialogBuilder(activity)
                .setParams(params == null ? new CommonParams() : params)
                .setCallback(new ServiceCaller() {
                    @Override
                    public void onMessage(String message) {
                        triggerEvent(message);
                    }

                    @Override
                    public void onMessageAt(String message, int time) {
                        triggerEvent(message);
                    }
                })
                .build()
                .show();
    }
}
