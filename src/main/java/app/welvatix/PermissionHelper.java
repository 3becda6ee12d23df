/*
 * Shows a dialog that sends the user to system settings when a permission is needed, and wraps the
 * platform runtime-permission checks and requests. Callers pass an Activity, a support Fragment or
 * a framework Fragment as an untyped host. getActivityFromHost turns that host into the Activity
 * used for dialogs and checks, and startActivityForResultOnHost sends settings intents through the
 * same host so its result callback receives requestCode. Outcomes go to PermissionCallback:
 * granted when nothing needs asking, accepted when the user goes to settings, and cancel or
 * rejected when the user declines.
 */
package app.welvatix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.net.http2.StringUtils3;

import com.elnoren.mobile.R;

public class PermissionHelper {
    /**
     * Receives the outcome of requestPermission; exactly one method fires per early return or
     * button click.
     */
    public interface PermissionCallback {
        void onCancel();

        void onPermissionAccepted(String requestedPermission);

        void onPermissionGranted(String requestedPermission);

        void onPermissionRejected();
    }

    public static void startActivityForResultSafely(Object activityOrFragment, Intent intent, int requestCode) {
        startActivityForResultOnHost(activityOrFragment, intent, requestCode);
    }

    /**
     * Picks the host's own startActivityForResult so the result reaches that host's
     * onActivityResult; for any other object nothing is started.
     */
    public static void startActivityForResultOnHost(@NonNull Object activityOrFragment, Intent intent, int requestCode) {
        if (activityOrFragment instanceof Activity) {
            ((Activity) activityOrFragment).startActivityForResult(intent, requestCode);
        } else if (activityOrFragment instanceof Fragment) {
            ((Fragment) activityOrFragment).startActivityForResult(intent, requestCode);
        } else if (activityOrFragment instanceof android.app.Fragment) {
            ((android.app.Fragment) activityOrFragment).startActivityForResult(intent, requestCode);
        }
    }

    public static void requestPermissionFromActivity(Activity activity, String requestedPermission, String permissionRequestText, int requestCode, PermissionCallback callback, boolean forceLogout, boolean needLocatePermission) {
        requestPermission(activity, requestedPermission, permissionRequestText, requestCode, callback, forceLogout, needLocatePermission);
    }

    /**
     * Fragments always get a cancel button (forceLogout false) and the coarse-location shortcut
     * (needLocatePermission true).
     */
    public static void requestPermissionFromFragment(Fragment fragment, String requestedPermission, String permissionRequestText, int requestCode, PermissionCallback callback) {
        requestPermission(fragment, requestedPermission, permissionRequestText, requestCode, callback, false, true);
    }

    @MainThread
    public static void requestPermission(final Object activityOrFragment, final String requestedPermission, String permissionRequestText, final int requestCode, final PermissionCallback callback, final boolean forceLogout, final boolean needLocatePermission) {
        // Null when the host is of no known type or a fragment is detached. In that case, as with
        // an empty permission name, the callback is told the permission is granted and no dialog
        // appears.
        final Activity activity = getActivityFromHost(activityOrFragment);
        if (activity == null || StringUtils3.isEmpty(requestedPermission)) {
            if (callback != null) {
                callback.onPermissionGranted(requestedPermission);
                return;
            }
            return;
        } else if (needLocatePermission && PermissionChecker.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION,
                android.os.Process.myPid(), android.os.Process.myUid(), activity.getPackageName()) == PermissionChecker.PERMISSION_GRANTED) {
            // Reached when needLocatePermission is set and coarse location is already held. The
            // check uses coarse location, not requestedPermission, so any name passed in is
            // reported as granted here.
            if (callback != null) {
                callback.onPermissionGranted(requestedPermission);
                return;
            }
            return;
        } else {
            // Otherwise the dialog shows permissionRequestText, with the don't-ask checkbox
            // hidden.
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.dialog_ask_permission, null);
            ((TextView) view.findViewById(R.id.tv_rationale)).setText(permissionRequestText);
            ((CheckBox) view.findViewById(R.id.cb_dont_ask)).setVisibility(View.GONE);
            // setCancelable(false) below means back presses and outside taps do nothing, so the
            // two buttons are the only way out.
            new AlertDialog.Builder(activity).setTitle(R.string.permission_settings).setView(view).setPositiveButton(R.string.public_settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With needLocatePermission false the positive button opens the system
                    // location-source settings. With it true it opens this app's details page,
                    // addressed by a package URI.
                    if (!needLocatePermission) {
                        PermissionHelper.startActivityForResultSafely(activityOrFragment, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
                    } else {
                        Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        PermissionHelper.startActivityForResultSafely(activityOrFragment, localIntent, requestCode);
                    }
                    // Fires right after the intent is launched, before the user has changed
                    // anything; the host learns the real state later through requestCode.
                    if (callback != null) {
                        callback.onPermissionAccepted(requestedPermission);
                    }
                }
            }).setNegativeButton(forceLogout ? R.string.logout : R.string.comment_cancle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        // With forceLogout the button is labelled logout and reports
                        // onPermissionRejected; otherwise it is labelled cancel and reports
                        // onCancel. With a null callback the click has no effect beyond the
                        // dialog's own dismissal.
                        if (forceLogout) {
                            callback.onPermissionRejected();
                            return;
                        }
                        dialog.dismiss();
                        callback.onCancel();
                    }
                }
            }).setCancelable(false).create().show();
            return;
        }
    }

    /**
     * Any other type gives null, and so does a null argument, since instanceof is false for null.
     */
    public static Activity getActivityFromHost(@NonNull Object o) {
        if (o instanceof Activity) {
            return (Activity) o;
        }
        if (o instanceof Fragment) {
            return ((Fragment) o).getActivity();
        }
        if (!(o instanceof android.app.Fragment)) {
            return null;
        }
        return ((android.app.Fragment) o).getActivity();
    }

    /** True when every one of required is among permissions and was granted. */
    public static boolean isGranted(String[] required, String[] permissions, int[] grantResults) {
        // Each required entry must appear in permissions at an index whose grantResults entry is
        // granted, and pairs beyond the shorter array are ignored. Example: required {CAMERA},
        // permissions {CAMERA, AUDIO} and grantResults {GRANTED} match at index 0 and give true;
        // with grantResults empty the result is false. An empty required array gives true.
        for (String permission : required) {
            boolean granted = false;
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (permission.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                    break;
                }
            }
            if (!granted) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false at the first permission not held; an empty list gives true.
     */
    public static boolean hasPermissions(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** True when the system would explain one of permissions before asking again. */
    public static boolean shouldShowRationale(Activity activity, String... permissions) {
        // Returns true at the first permission the system flags; an empty list gives false.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The result arrives in the activity's onRequestPermissionsResult under the same requestCode,
     * where isGranted can check it.
     */
    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
