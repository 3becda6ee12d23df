/*
 * Saves the page's unlock choice as a boolean in private shared preferences and sends the value
 * back. The static setUnlocked and isUnlocked let other code write and read the same flag.
 */
package app.webapp.bridge2;

import android.app.Activity;

import android.content.Context;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

import app.chat.mediapick.BaseProtocol;

/**
 * Turns the safe (content) filter of the web pages off or back on: {"unlock":1|0}. Remembered per device.
 */
@Protocol(name = "CLIENT_UNLOCK_SAFE_FILTER")
public class UnlockSafeFilterAction extends BaseProtocol {

    public UnlockSafeFilterAction(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String data) {
        JSONObject json;
        try {
            json = new JSONObject(data == null || data.isEmpty() ? "{}" : data);
        } catch (Exception e) {
            return;
        }
        // unlock defaults to 1, so null, empty or {} data unlocks. Only an unlock value other than
        // 1 that is actually present locks again.
        boolean unlock = json.optInt("unlock", 1) == 1;
        setUnlocked(activity, unlock);
        // The reply reports the value that was just stored, not a value read back from storage.
        sendResult("{\"unlock\":" + (unlock ? 1 : 0) + "}");
    }

    static final String PREFS = "web_safe_filter";

    public static void setUnlocked(Context context, boolean unlocked) {
        // apply() writes to disk in the background, but the in-memory value changes at once, so an
        // isUnlocked call right after sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("unlocked", unlocked).apply();
    }

    public static boolean isUnlocked(Context context) {
        // A device that has never stored the flag reads as locked.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("unlocked", false);
    }
}
