/*
 * Checks whether the app may draw over other apps and leads the user to the system setting that
 * grants it. canDrawOverlays picks the check by API level. Each request method shows a confirm
 * dialog whose positive button opens this package's overlay settings screen, either for a result
 * on an Activity or Fragment or as a plain start from a Context. When the standard screen can't be
 * started, findOemPermissionIntent supplies a fixed vendor screen if exactly one activity answers
 * it. OverlayCallback hears whether the user chose to open settings or cancelled, not whether the
 * permission was granted.
 */
package app.util2;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.widget.TextView;

import com.elnoren.library.R;

import app.lifecycle.CustomDialog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Objects;

public class OverlayPermission {
    public static boolean canDrawOverlays(Context ctx) {
        // Below API 19 there is no runtime check, so drawing is reported as allowed; 19 to 22 ask
        // AppOpsManager by reflection, and 23 and up use the public Settings call.
        if (Build.VERSION.SDK_INT < 19) {
            return true;
        } else if (Build.VERSION.SDK_INT < 23) {
            return checkOp(ctx, 24); // OP_SYSTEM_ALERT_WINDOW = 24;
        } else {
            return Settings.canDrawOverlays(ctx);
        }
    }


    public static boolean checkOp(Context context, int op) {
        if (Build.VERSION.SDK_INT >= 19) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Class clazz = manager.getClass();
                Method method = clazz.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                // Outside a binder call, getCallingUid returns this process's own uid, so the
                // check is for this app.
                int result = (int) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
                // Only MODE_ALLOWED counts as granted; any other mode, a missing method or any
                // reflection failure gives false.
                return result == AppOpsManager.MODE_ALLOWED;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            return false;
        }
        return false;
    }


    public static void requestOverlayPermission(Activity activity, int requestCode) {
        requestOverlayPermission(activity, requestCode, null);
    }

    /**
     * The result returns to the activity's onActivityResult with requestCode; onConfirm runs as
     * soon as the settings screen is launched, before the user decides.
     */
    public static void requestOverlayPermission(Activity activity, int requestCode, OverlayCallback callback) {
        OverlayPermission.showPermissionDialog(activity, callback, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OverlayPermission.startPermissionIntentForResult(activity, Settings.ACTION_MANAGE_OVERLAY_PERMISSION, requestCode);
                if (callback != null) {
                    callback.onConfirm();
                }
                dialog.dismiss();
            }
        });
    }

    public static void requestOverlayPermission(Fragment fragment, int requestCode) {
        requestOverlayPermission(fragment, requestCode, null);
    }

    public static void requestOverlayPermission(Fragment fragment, int requestCode, OverlayCallback callback) {
        // With no attached activity the dialog is skipped and nothing happens; results return to
        // the fragment's onActivityResult.
        OverlayPermission.showPermissionDialog(fragment.getActivity(), callback, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OverlayPermission.startPermissionIntentForResult(fragment, Settings.ACTION_MANAGE_OVERLAY_PERMISSION, requestCode);
                if (callback != null) {
                    callback.onConfirm();
                }
                dialog.dismiss();
            }
        });
    }

    public static void requestOverlayPermission(Context context) {
        OverlayPermission.requestOverlayPermission(context, null);
    }

    public static void requestOverlayPermission(Context context, OverlayCallback callback) {
        // Only an Activity can host the dialog; any other context opens the settings screen at
        // once, without asking and without calling the callback.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            OverlayPermission.showPermissionDialog(activity, callback, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Started from the application context, so no result comes back to the screen.
                    OverlayPermission.startPermissionIntent(context.getApplicationContext(), Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    if (callback != null) {
                        callback.onConfirm();
                    }
                    dialog.dismiss();
                }
            });
        } else {
            OverlayPermission.startPermissionIntent(context.getApplicationContext(), Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        }
    }

    public static void showPermissionDialog(Activity activity, OverlayCallback callback, DialogInterface.OnClickListener positiveButtonOnClick) {
        if (activity == null) {
            return;
        }
        String title = "悬浮窗权限：";
        String content = "可用于直播、课堂活动、晨光学堂、录音打点悬浮球、专题悬浮球";

        SpannableString spannableString = new SpannableString(title + content);
        // The bold span ends one character before the end of the title, so the title's trailing
        // colon stays regular weight.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        CustomDialog dialog = new CustomDialog(activity)
                .setDialogTitle("请授权必要的权限")
                .setMessage(spannableString)
                .setPositiveButton("去开启", positiveButtonOnClick)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel tells the callback before the dialog is dismissed.
                        if (callback != null) {
                            callback.onCancel();
                        }
                        dialog.dismiss();
                    }
                });
        // The dialog's layout must contain tvMessage once it is constructed; the message is set to
        // 13sp with its gravity reset to none.
        TextView tvMessage = dialog.findViewById(R.id.tvMessage);
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        tvMessage.setGravity(android.view.Gravity.NO_GRAVITY);
        dialog.show();
    }

    public static void startPermissionIntentForResult(Activity activity, String action, int requestCode) {
        try {
            Intent intent = new Intent(action);
            // The package: URI points the settings screen at this app's own entry, and
            // FLAG_ACTIVITY_NEW_TASK is added to the intent.
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // If starting the standard screen fails, the vendor screen is tried; if that also
            // fails or resolves to nothing, no screen opens.
            e.printStackTrace();

            try {
                Intent intent = findOemPermissionIntent(activity, action);
                if (intent != null) {
                    activity.startActivityForResult(intent, requestCode);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void startPermissionIntentForResult(Fragment fragment, String action, int requestCode) {
        try {
            // Without an attached activity nothing is started and no fallback is tried.
            if (fragment.getActivity() != null) {
                Intent intent = new Intent(action);
                intent.setData(Uri.parse("package:" + fragment.getActivity().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fragment.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();

            try {
                Intent intent = findOemPermissionIntent(fragment.getContext(), action);
                if (intent != null) {
                    fragment.startActivityForResult(intent, requestCode);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void startPermissionIntent(Context context, String action) {
        try {
            Intent intent = new Intent(action);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The new-task flag lets this start from a non-Activity context such as the
            // application context.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();

            try {
                Intent oemIntent = findOemPermissionIntent(context, action);
                if (oemIntent != null) {
                    context.startActivity(oemIntent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Only the overlay action has a fallback. The explicit component is returned only when exactly
     * one activity resolves for it, and null is returned otherwise.
     */
    public static Intent findOemPermissionIntent(Context context, String action) {
        Intent oemPermissionIntent = null;
        try {
            if (Objects.equals(action, Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName componentName = new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
                intent.setComponent(componentName);
                List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                int size = activities != null ? activities.size() : 0;
                if (size == 1) {
                    oemPermissionIntent = intent;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return oemPermissionIntent;
    }

    /**
     * onConfirm fires when the user taps the open-settings button, and onCancel when they tap
     * cancel.
     */
    public interface OverlayCallback {
        void onConfirm();

        void onCancel();
    }


    public static boolean isGranted(Context context) {
        return canDrawOverlays(context);
    }

    /**
     * Same as requestOverlayPermission(Context, callback), so the dialog appears only for an
     * Activity.
     */
    public static void request(Context context, OverlayCallback callback) {
        requestOverlayPermission(context, callback);
    }
}
