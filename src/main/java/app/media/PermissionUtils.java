/*
 * Decides whether a runtime permission is held, whether to ask for it, or whether to skip asking,
 * for a caller that may be an Activity or either kind of Fragment. requestPermission resolves the
 * caller to its Activity with getActivity and reports an empty permission or a missing Activity as
 * denied. A permission already held is reported as granted. It then checks a stored "don't ask"
 * flag, keyed by the permission string, in default shared preferences. Otherwise it shows a dialog
 * that can open the app's system settings page through startForResult or record that flag.
 */
package app.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.net.http2.StringUtils3;
import app.util2.SharedPrefs;

/**
 * app动态权限申请
 * support to use {@link Fragment} instead of {@link android.app.Fragment} to request permission
 */
@Deprecated
public class PermissionUtils {

    /**
     * After this, requestPermission for the same key reports denied without showing the dialog.
     */
    public static void markDontAsk(Context context, String key) {
        saveDontAsk(context, key);
    }

    /**
     * Stores 0, the only value requestPermission treats as "don't ask again".
     */
    public static void saveDontAsk(Context context, String key) {
        SharedPrefs.putDefaultInt(context, key, 0);
    }

    /**
     * Returns -1 when nothing was stored, so a permission never marked still reaches the dialog.
     */
    public static int loadIntSetting(Context context, String key) {
        return SharedPrefs.getDefaultInt(context, key, -1);
    }

    public static void startActivityForResult2(Object object, Intent intent, int requestCode) {
        startForResult(object, intent, requestCode);
    }

    /**
     * Dispatches on the runtime type so the result returns to that Activity's or Fragment's
     * onActivityResult; any other object starts nothing and is ignored.
     */
    public static void startForResult(@NonNull Object object, Intent intent, int requestCode) {
        if (object instanceof Activity) {
            ((Activity) object).startActivityForResult(intent, requestCode);
        } else if (object instanceof android.support.v4.app.Fragment) {
            ((android.support.v4.app.Fragment) object).startActivityForResult(intent, requestCode);
        } else if (object instanceof android.app.Fragment) {
            ((android.app.Fragment) object).startActivityForResult(intent, requestCode);
        }
    }

    public static void requestPermission(final Activity activity, final String permission, final String rationale, final int requestCode, final PermissionCallback callback) {
        requestPermission((Object) activity, permission, rationale, requestCode, callback);
    }

    public static void requestPermission(final Fragment fragment, final String permission, final String rationale, final int requestCode, final PermissionCallback callback) {
        requestPermission((Object) fragment, permission, rationale, requestCode, callback);
    }

    /**
     * Must run on the main thread because it builds and shows a dialog; callback may be null, and
     * every path checks it before calling.
     */
    @MainThread
    public static void requestPermission(final Object o, final String permission, String rationale, final int requestCode, final PermissionCallback callback) {
        final Activity activity = getActivity(o);
        // A detached fragment or an unsupported object yields a null Activity, which is reported
        // as denied, the same as an empty permission.
        if (activity == null || StringUtils3.isEmpty(permission)) {
            if (callback != null) {
                callback.onDenied(permission);
            }
            return;
        }

        // A permission that is already held is reported as granted without any dialog.
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            if (callback != null) {
                callback.onGranted(permission);
            }
            return;
        }

        // don't request permission every time and let user to decide
        int result = PermissionUtils.loadIntSetting(activity, permission);
        // Only an explicit 0 suppresses the dialog; the default -1, or any other stored value,
        // falls through to show it.
        if (result == 0) {
            if (callback != null) {
                callback.onDenied(permission);
            }
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with no parent because the dialog supplies its own container via setView.
        View alertDialogView = inflater.inflate(R.layout.dialog_ask_permission, null);
        TextView tvRationale = (TextView) alertDialogView.findViewById(R.id.tv_rationale);
        tvRationale.setText(rationale);
        // Held as final so the negative-button listener can read whether the box is ticked when
        // the button is clicked.
        final CheckBox cbDontAsk = (CheckBox) alertDialogView.findViewById(R.id.cb_dont_ask);

        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_settings)
                .setView(alertDialogView)
                .setPositiveButton(R.string.public_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Builds a "package:" URI naming this app so the settings screen opens
                        // this app's own details page.
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        // Passes the original caller rather than the Activity so a fragment caller
                        // receives the result with the same requestCode.
                        startActivityForResult2(o, intent, requestCode);
                        if (callback != null) {
                            callback.onGranted(permission);
                        }
                    }
                })
                .setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is written only when Cancel is clicked with the box ticked; the
                        // settings button never writes it.
                        if (cbDontAsk.isChecked()) {
                            PermissionUtils.markDontAsk(activity, permission);
                        }
                        if (callback != null) {
                            callback.onDenied(permission);
                        }
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Returns null for any other type; a fragment's getActivity can also return null when it is
     * not attached.
     */
    public static Activity getActivity(@NonNull Object o) {
        if (o instanceof Activity) {
            return (Activity) o;
        } else if (o instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) o).getActivity();
        } else if (o instanceof android.app.Fragment) {
            return ((android.app.Fragment) o).getActivity();
        } else {
            return null;
        }
    }

    public interface PermissionCallback {
        void onGranted(String permission);

        void onDenied(String permission);
    }
}
