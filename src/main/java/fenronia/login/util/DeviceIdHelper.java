package fenronia.login.util;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

import app.lifecycle.AppManager;
import app.util2.CommonUtils2;
import app.util2.SharedPrefs;

/**
 * The id of this device that sign-in requests carry: the Android id, else one made once and kept.
 */
public class DeviceIdHelper {

    private static final String PREFS = "device_id";
    private static final String KEY = "id";

    public static String getDeviceId() {
        Context context = AppManager.getInstance().getApp();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (CommonUtils2.isNotBlank(id)) {
            return id;
        }
        id = SharedPrefs.getString2(context, PREFS, KEY, null);
        if (CommonUtils2.isBlank(id)) {
            id = UUID.randomUUID().toString();
            SharedPrefs.putString(context, PREFS, KEY, id);
        }
        return id;
    }
}
