/*
 * Static yes/no helpers: they test whether strings or collections are null, empty or
 * whitespace-only, whether the active network is connected and of which type, and whether a click
 * came too soon after the last accepted one; one more helper hides the soft keyboard. Several
 * public methods only delegate to a sibling with the same result. Every network check goes through
 * activeNetwork. The click check keeps one static timestamp shared by every caller in the process.
 */
package app.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Collection;

/**
 * Blank checks, collection checks, network state and click throttling.
 */
public class CommonUtils2 {

    /**
     * Half a second in milliseconds, the gap that isDefaultClickThrottled passes on.
     */
    private static final long DEFAULT_CLICK_INTERVAL = 500L;
    /**
     * Zero means no click has been accepted yet; otherwise it holds the elapsedRealtime of the
     * last accepted click. It is read and written only inside the synchronized isClickThrottled,
     * so the class lock guards it.
     */
    private static long lastClickTime;

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    /**
     * Null, "" and strings made only of Character.isWhitespace characters count as blank; for
     * example " \t" is blank and " a " is not.
     */
    public static boolean isBlank(CharSequence s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    public static boolean hasText(CharSequence s) {
        return !isBlank(s);
    }

    /**
     * A null or zero-length argument array counts as empty, so isAnyEmpty() is true. Otherwise the
     * result is true as soon as one value is null or has length 0, and whitespace counts as
     * content.
     */
    public static boolean isAnyEmpty(CharSequence... values) {
        if (values == null || values.length == 0) {
            return true;
        }
        for (CharSequence v : values) {
            if (isEmpty(v)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike isAnyEmpty, a zero-length argument array passes here: the loop runs zero times and
     * the result is true. A null array gives false.
     */
    public static boolean isNoneBlank(CharSequence... values) {
        if (values == null) {
            return false;
        }
        for (CharSequence v : values) {
            if (isBlank(v)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAnyCollectionEmpty(Collection<?>... collections) {
        if (collections == null || collections.length == 0) {
            return true;
        }
        for (Collection<?> c : collections) {
            if (c == null || c.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * This is the plain negation, so calling it with no arguments gives false.
     */
    public static boolean isNoneCollectionEmpty(Collection<?>... collections) {
        return !isAnyCollectionEmpty(collections);
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        // A null context or a missing service both give null, and every caller reads null as not
        // connected.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiConnected(Context context) {
        return isWifi(context);
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isMobileNetwork(Context context) {
        return isMobileConnected(context);
    }

    /** True when the last accepted click was less than the interval ago; otherwise records this click. */
    public static synchronized boolean isClickThrottled(long interval) {
        long now = SystemClock.elapsedRealtime();
        // The first call (lastClickTime still 0) always passes. With interval 500: a click
        // accepted at 1000, then a tap at 1300 is throttled (300 < 500) and leaves the timestamp
        // alone, and a tap at 1500 passes and becomes the new reference.
        if (lastClickTime != 0 && now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isDefaultClickThrottled() {
        return isClickThrottled(DEFAULT_CLICK_INTERVAL);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        // The view's window token tells the input method which window's keyboard to hide; flags 0
        // asks for no special hide conditions.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
