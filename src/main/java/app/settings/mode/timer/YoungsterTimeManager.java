/*
 * Stores the youngster mode on/off flag and its time limit in minutes through SettingsPrefs, and
 * offers a fixed list of selectable limits. reset clears both settings and then tells
 * YoungsterModeManager to pause, which deletes the usage record because the flag now reads off.
 */
package app.settings.mode.timer;

import android.content.Context;

import app.base.AppContext;
import app.settings.mode.SettingsPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class YoungsterTimeManager {
    public static YoungsterTimeManager instance;
    public List<Integer> durations;
    public Timer timer;

    public YoungsterTimeManager() {
        timer = new Timer();
        durations = new ArrayList<>();
        // Produces nine choices, from 40 to 120 minutes in steps of 10.
        for (int i = 4; i <= 12; i++) {
            durations.add(i * 10);
        }
    }

    public static YoungsterTimeManager getInstance() {
        if (instance == null) {
            instance = new YoungsterTimeManager();
        }
        return instance;
    }


    public void setTimingEnabled(Context context, boolean enabled) {
        SettingsPrefs.putInt(context, SettingsPrefs.youngsterModeKey,
                enabled ? 1 : 0);
    }

    public int getLimitMinutes(Context context) {
        return SettingsPrefs.getIntOrDefault(context,
                SettingsPrefs.youngsterSetTimeKey, 90);
    }

    /**
     * Uses 0 as the default instead of 90, so an unset key reports false even though
     * getLimitMinutes would return 90. A stored 0 also counts as not set.
     */
    public boolean isLimitSet(Context context) {
        return SettingsPrefs.getIntOrDefault(context, SettingsPrefs.youngsterSetTimeKey,
                0) != 0;
    }

    public void setLimitMinutes(Context context, int minuteValue) {
        SettingsPrefs.putInt(context, SettingsPrefs.youngsterSetTimeKey, minuteValue);
    }

    public List<Integer> getDurations() {
        return durations;
    }

    public int getDurationAt(int position) {
        if (position < 0 || position >= durations.size()) {
            // Out-of-range positions fall back to the first entry. For example, -1 gives 40.
            return durations.get(0);
        }
        return durations.get(position);
    }

    public boolean isYoungsterModeOn(Context context) {
        return SettingsPrefs.getInt(context, SettingsPrefs.youngsterModeKey) == 1;
    }

    public void clearLimit(Context context) {
        SettingsPrefs.remove(context, SettingsPrefs.youngsterSetTimeKey);
    }

    /**
     * Returns the index of an exact match, so 90 gives 5. An unlisted value such as 45 also gives
     * 0, the same as 40.
     */
    public int indexOfDuration(int duration) {
        for (int i = 0; i < durations.size(); i++) {
            if (durations.get(i) == duration) {
                return i;
            }
        }
        return 0;
    }


    public void reset() {
        clearLimit(AppContext.getContext());
        setTimingEnabled(AppContext.getContext(), false);
        YoungsterModeManager.getInstance().pauseTiming();
    }
}
