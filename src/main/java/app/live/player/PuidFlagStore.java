/*
 * Holds two per-account boolean flags in concurrent maps keyed by the current account's puid, so
 * each account keeps its own values for as long as the process runs. The getters treat a puid with
 * no stored entry as false, and isAnyFlagSet is true when either flag is set for the current
 * account.
 */
package app.live.player;

import com.elnoren.study.account.AccountManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PuidFlagStore {
    public static final Map<String, Boolean> settingFlags = new ConcurrentHashMap<>();
    public static final Map<String, Boolean> enabledFlags = new ConcurrentHashMap<>();

    public static boolean getSettingFlag() {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // Checking for null first avoids unboxing a missing entry.
        return !(settingFlags.get(puid) == null) && settingFlags.get(puid);
    }

    public static void setEnabledFlag(boolean enabled) {
        enabledFlags.put(AccountManager.getInstance().getCurrentAccount().getPuid(), enabled);
    }

    public static boolean getEnabledFlag() {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        return !(enabledFlags.get(puid) == null) && enabledFlags.get(puid);
    }

    public static boolean isAnyFlagSet() {
        return getEnabledFlag() || getSettingFlag();
    }

    public static void setSettingFlag(boolean enabled) {
        settingFlags.put(AccountManager.getInstance().getCurrentAccount().getPuid(), enabled);
    }
}
