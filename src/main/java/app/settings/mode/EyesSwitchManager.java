/*
 * Keeps the eyes switch as an int flag in the shared settings preference file: setEyesSwitchOn
 * writes 1 or 0, and isEyesSwitchOn treats only 1 as on, so an unset key reads as off.
 */
package app.settings.mode;

import android.content.Context;

public class EyesSwitchManager {
    public static EyesSwitchManager instance;

    public static EyesSwitchManager getInstance() {
        if (instance == null) {
            instance = new EyesSwitchManager();
        }
        return instance;
    }

    public boolean isEyesSwitchOn(Context context) {
        return SettingsPrefs.getInt(context, SettingsPrefs.eyesSwitchKey) == 1;
    }

    public void setEyesSwitchOn(Context context, boolean enabled) {
        SettingsPrefs.putInt(context, SettingsPrefs.eyesSwitchKey, enabled ? 1 : 0);
    }
}
