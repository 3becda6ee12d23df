/*
 * Keeps one process-wide instance, created lazily with double-checked locking on a volatile field,
 * that holds the current Activity and stores a per-account speed class string. Speed mode counts
 * as enabled only when the held Activity is a WebAppViewerActivity and either the recorder reports
 * state 1 or the PuidFlagStore flag is set; every other case returns false. The saved value lives
 * under key "webUrl" plus an underscore and the account's puid.
 */
package app.webapp.speed;

import android.app.Activity;
import android.content.Context;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;

import app.util2.CommonUtils2;
import app.util2.SharedPrefs;
import app.voice.AudioRecordManager;
import app.live.player.PuidFlagStore;

public class WebAppSpeedHelper {
    private static final String webUrlKey = "webUrl";
    private static final String speedClassPrefix = "sp_speed_class_";
    private static volatile WebAppSpeedHelper instance;

    public static WebAppSpeedHelper getInstance() {
        if (instance == null) {
            synchronized (WebAppSpeedHelper.class) {
                if (instance == null) {
                    instance = new WebAppSpeedHelper();
                }
            }
        }
        return instance;
    }

    private Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public boolean checkSpeedEnabled(Context context) {
        //是不是 speedEnabled
        return canUseSpeedClass(context);
    }

    private boolean canUseSpeedClass(Context context) {
        if (activity instanceof WebAppViewerActivity) {
            if (AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getRecordState() == 1) {
                return true;
            }
            if (PuidFlagStore.getEnabledFlag()) {
                return true;
            }
        }
        if (activity == null && CommonUtils2.isNotBlank(getSavedSpeedClass(context))) {
        }
        return false;
    }

    public void saveSpeedClass(Context context, String speedClass) {
        // Both calls use the same prefix and a puid-specific key, so each account has its own
        // entry; puid 42 gives key "webUrl_42".
        SharedPrefs.putString(context,speedClassPrefix, buildUserKey(webUrlKey), speedClass);
    }

    public String getSavedSpeedClass(Context context) {
        return SharedPrefs.getString2(context,speedClassPrefix, buildUserKey(webUrlKey), "");
    }

    public String buildUserKey(String mKey) {
        return mKey+ "_" + AccountManager.getInstance().getAccount().getPuid();
    }

}
