package app.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.StringRes;

/**
 * The application context, for code that has no context of its own. Set by the Application on start.
 */
public class AppContext {

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static void init(Context context) {
        AppContext.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return context;
    }

    public static Context get() {
        return context;
    }

    public static String getString(@StringRes int resId) {
        return context.getString(resId);
    }
}
