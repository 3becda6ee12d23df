package lib.app.main.homepage;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.elnoren.mobile.R;

/**
 * The home page's tip that leads back to its top: shown once per run, when the user has scrolled far
 * down the home page, unless turned off. Mode 0 is the tip of the web home page.
 */
public class HomepageCacheManager {

    private static final String PREFS = "homepage_cache";
    private static final String KEY_ENABLED = "tip_enabled";

    private static final HomepageCacheManager INSTANCE = new HomepageCacheManager();

    private Context context;
    private int mode;
    private boolean shown;

    public static HomepageCacheManager getInstance() {
        return INSTANCE;
    }

    /** True while the tip is turned on and has not been shown in this run. */
    public boolean isEnabled(Context context) {
        if (context == null) {
            return false;
        }
        this.context = context.getApplicationContext();
        return !shown && prefs(context).getBoolean(KEY_ENABLED, true);
    }

    public void setEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void show() {
        if (shown || context == null) {
            return;
        }
        shown = true;
        Toast.makeText(context, R.string.homepage_back_top_tip, Toast.LENGTH_SHORT).show();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
