/*
 * Manages one app-wide floating view that opens a web page for the current account when tapped.
 * The logo URL, target URL and enabled flag are stored in shared preferences under keys ending in
 * the account's puid, and the two URLs are also cached in static fields. show() checks overlay
 * permission, the enabled flag and a non-blank target URL, then creates the view once and
 * registers an activity callback. That callback hides the view when an activity stops and shows it
 * again when one starts, recording visibility in floatShown. hide() releases the view and
 * unregisters the callback, while login clears the URL cache and reapplies the stored settings.
 */
package app.capture.task;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.ui.ReadSubjectFloatView;
import com.elnoren.study.account.AccountManager;

import app.account.login.AccountAdapter;
import app.account.login.AccountListener;
import app.base.AppContext;
import app.lifecycle.ActivityCallbacks;
import app.lifecycle.ActivityLifecycleAdapter;
import app.lifecycle.AppManager;
import app.util2.SharedPrefs;
import app.net.http2.StringUtils3;
import app.util2.CommonUtils2;
import app.util2.OverlayPermission;
import e.g.u.f2.location.WebViewerLauncher;

public class ReadSubjectFloatManager implements LifecycleOwner {

    private static final String KEY_LOGO_URL = "readSubjectFloatLogoUrl";
    private static final String KEY_STATUS = "readSubjectFloatStatus";
    private static final String KEY_OPEN_URL = "readSubjectFloatOpenUrl";
    private static String logoUrl;
    private static String openUrl;

    /**
     * The singleton is created eagerly, and its constructor registers the account listener with
     * this object as lifecycle owner.
     */
    private static ReadSubjectFloatManager INSTANCE = new ReadSubjectFloatManager();

    public static ReadSubjectFloatManager getInstance() {
        return INSTANCE;
    }

    private LifecycleRegistry lifecycleRegistry;

    private ReadSubjectFloatView floatView;

    private boolean floatShown;

    private AccountListener accountListener = new AccountAdapter() {
        @Override
        public void onLogout() {

            // This only hides the view: it stays allocated and the activity callback stays
            // registered.
            refreshFloatView();
        }

        @Override
        public void onLogin() {
            // Clearing both static caches makes loadLogoUrl and loadOpenUrl read the new account's
            // keys.
            logoUrl = null;
            openUrl = null;
            if (floatView == null || !floatShown) {
                return;
            }
            if (!isFloatEnabled(floatView.getContext())) {
                hide();
            } else {
                floatView.setLogo(loadLogoUrl(floatView.getContext()));
                floatView.show();
                floatShown = true;
            }
        }
    };

    private ActivityCallbacks activityListener = new ActivityLifecycleAdapter() {
        @Override
        public void onActivityStarted(Activity activity) {
            // floatShown holds the visibility recorded when the previous activity stopped, and
            // guests are never shown the view.
            if (floatView == null || !floatShown || AccountManager.getInstance().isGuest()) {
                return;
            }
            if (isFloatEnabled(floatView.getContext())) {
                floatView.show();
                floatShown = true;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (floatView == null) {
                return;
            }
            // Visibility must be recorded before hiding, because afterwards isShowing would report
            // false and the next start would not restore the view.
            floatShown = floatView.isShowing();
            floatView.hide();
        }
    };

    private ReadSubjectFloatManager() {
        lifecycleRegistry = new LifecycleRegistry(this);
        // The registry is marked RESUMED once and never changed, so this owner reports RESUMED for
        // as long as the singleton exists.
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        AccountManager.getInstance().addAccountListener(this, accountListener);
    }

    public void refreshFloatView() {
        if (floatView != null) {
            floatView.hide();
        }
    }

    public void show(Activity activity) {
        if (!OverlayPermission.canDrawOverlays(activity)) {
            return;
        }
        if (!isFloatEnabled(AppContext.get())) {
            return;
        }
        // A blank target URL counts as having no configuration and tears down any existing view.
        if (CommonUtils2.isBlank(loadOpenUrl(activity))) {
            hide();
            return;
        }
        logoUrl = loadLogoUrl(AppContext.get());

        AppManager.getInstance().addActivityCallback(activityListener);
        // The view is built once and reused across calls until hide() releases it; the click
        // listener is replaced on every call.
        if (floatView == null) {
            floatView = new ReadSubjectFloatView(AppContext.get());
            floatView.init();
        }
        floatView.setLogo(logoUrl);
        floatView.setOnClickListener(new ReadSubjectFloatView.OnFloatClickListener() {
            @Override
            public void onFloatClick() {
                // The URL is read again at tap time, so it reflects the latest saveFloatConfig
                // call or a login reset.
                openUrl = loadOpenUrl(AppContext.get());
                if (!StringUtils3.isEmpty(openUrl)) {
                    WebViewerLauncher.openWebViewer(AppContext.get(), null, openUrl);
                }
                // After a tap the view is hidden but not released.
                refreshFloatView();
            }
        });
        // floatShown is not set here; it is next taken from isShowing when an activity stops.
        if (!floatView.isShowing() && !AccountManager.getInstance().isGuest()) {
            floatView.show();
        }
    }

    private void showPermissionDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        CustomerDialog permissionDialog = new CustomerDialog(activity);
        permissionDialog.setMessageRes(R.string.comon_permission_system_alert_window);
        permissionDialog.setConfirmButton(R.string.camera_no_pression_open_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppDetails(activity);
            }
        }).setCancelButton(R.string.comment_cancle, null);
        permissionDialog.show();
    }

    private void openAppDetails(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The package URI points the settings screen at this app's own details page.
        intent.setData(Uri.fromParts("package", AppContext.get().getPackageName(), null));
        context.startActivity(intent);
    }


    public void hide() {
        // With floatView set to null, any activity callback that is still pending returns early
        // instead of showing the view again.
        floatShown = false;
        if (floatView != null) {
            floatView.release();
            floatView = null;
        }
        AppManager.getInstance().removeActivityCallback(activityListener);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Both static caches and three preference keys are updated for the current account, so
     * getAccount() must be non-null. For example, puid "123" writes the key
     * "readSubjectFloatOpenUrl123".
     */
    public static void saveFloatConfig(Context context, String logoUrl1, String openUrl1, boolean open) {
        logoUrl = logoUrl1;
        openUrl = openUrl1;
        SharedPrefs.put(context, KEY_OPEN_URL + AccountManager.getInstance().getAccount().getPuid(), openUrl1);
        SharedPrefs.put(context, KEY_LOGO_URL + AccountManager.getInstance().getAccount().getPuid(), logoUrl1);
        SharedPrefs.put(context, KEY_STATUS + AccountManager.getInstance().getAccount().getPuid(), Boolean.valueOf(open));
    }

    public static String loadLogoUrl(Context context) {
        // The cache is not keyed by account; it is cleared on login so the new account's value
        // is read again.
        if (StringUtils3.isEmpty(logoUrl)) {
            logoUrl = SharedPrefs.get(context, KEY_LOGO_URL + AccountManager.getInstance().getAccount().getPuid(), "");
        }
        return logoUrl;
    }

    public static String loadOpenUrl(Context context) {
        // Because the stored default is "", a key that was never saved is read from preferences
        // again on every call.
        if (StringUtils3.isEmpty(openUrl)) {
            openUrl = SharedPrefs.get(context, KEY_OPEN_URL + AccountManager.getInstance().getAccount().getPuid(), "");
        }
        return openUrl;
    }


    public static boolean isFloatEnabled(Context context) {
        try {
            // Any exception, including a stored value that is not a Boolean, makes the float count
            // as disabled.
            return (Boolean) SharedPrefs.get(context, KEY_STATUS + AccountManager.getInstance().getAccount().getPuid(),
                    Boolean.valueOf(false));
        } catch (Exception e) {
            return false;
        }
    }
}
