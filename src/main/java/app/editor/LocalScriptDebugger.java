/*
 * Lets a fixed list of accounts switch an editor test mode through a debug dialog that opens only
 * when the device reports a position within radius of a fixed point. The shared instance registers
 * itself as the state checker of EditorUpdateManager when the current account's puid is in
 * allowedPuids, and isEnabled then reports a flag kept in default shared preferences under
 * "editor_test_mode". checkLocation binds a location callback to the caller's lifecycle and starts
 * locating. A close enough update opens the dialog, whose buttons set the flag to 1 or 0 or delete
 * the local "editor" directory.
 */
package app.editor;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.sign.util.LocationUtils;
import com.elnoren.study.account.AccountManager;

import app.base.AppContext;
import app.editor.html.EditorStateChecker;
import app.editor.html.EditorUpdateManager;
import app.lifecycle.CustomDialog;
import app.net.http2.FileUtils2;
import app.util2.ImageLoader2;
import app.misavio.AppConstants;
import app.util2.SharedPrefs;

import java.io.File;
import java.util.Objects;

public class LocalScriptDebugger implements EditorStateChecker {

    /**
     * Built when the class is initialised, so the constructor's account check runs against
     * whatever account AccountManager holds at that moment.
     */
    public static LocalScriptDebugger instance = new LocalScriptDebugger();
    public String[] allowedPuids = {"10000001", "10000002", "10000003"};
    public LatLng defaultLocation = new LatLng(30.503178, 114.405636);
    public double radius = 80;

    public static LocalScriptDebugger getInstance() {
        return instance;
    }

    public LocalScriptDebugger() {
        // Only an allowed account registers this instance; for any other account the update
        // manager does not get this checker.
        if (isAllowedUser()) {
            EditorUpdateManager.getInstance(AppContext.getContext()).setStateChecker(this);
        }
    }

    private boolean isAllowedUser() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Objects.equals lets a null puid simply fail to match instead of throwing.
        for (int index = 0; index < allowedPuids.length; ++index) {
            if (Objects.equals(puid, allowedPuids[index])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Holds the last dialog shown so the mode buttons can dismiss it; each showDebugDialog call
     * replaces it.
     */
    public CustomDialog dialog;

    private void showDebugDialog(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        Button button = new Button(context);
        button.setText("开启本地脚本");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(button, params);

        Button cancelBtn = new Button(context);
        cancelBtn.setText("关闭本地脚本");
        linearLayout.addView(cancelBtn, params);

        Button refreshBtn = new Button(context);
        refreshBtn.setText("清理本地脚本");
        linearLayout.addView(refreshBtn, params);

        dialog = new CustomDialog(context);
        dialog.addContentView(linearLayout);
        dialog.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        dialog.show();

        // Listeners are attached after show and reach the dialog through the field, so they
        // dismiss the one just created.
        button.setOnClickListener(v -> enableTestMode());
        cancelBtn.setOnClickListener(v -> disableTestMode());
        // Clearing scripts leaves the dialog open, unlike the two mode buttons.
        refreshBtn.setOnClickListener(v -> clearLocalScripts());
    }

    private void enableTestMode() {
        // Stored as an int; isEnabled compares with 1, so any other stored value counts as
        // disabled.
        SharedPrefs.putDefaultInt(AppContext.getContext(), "editor_test_mode", 1);
        dialog.dismiss();
    }

    private void disableTestMode() {
        SharedPrefs.putDefaultInt(AppContext.getContext(), "editor_test_mode", 0);
        dialog.dismiss();
    }

    @Override
    public boolean isEnabled() {
        // Default 0 means the mode is off until enableTestMode has run.
        return SharedPrefs.getDefaultInt(AppContext.getContext(), "editor_test_mode", 0) == 1;
    }

    public void checkLocation(final Context context) {
        if (isAllowedUser()) {
            // The context must also be a LifecycleOwner, or this cast throws ClassCastException.
            LocationUtils.getInstance(context.getApplicationContext()).bindLifecycle((LifecycleOwner) context, new LocationUtils.LocationCallback() {
                @Override
                public void onLocation(BDLocation location) {

                }

                @Override
                public void onLocationUpdated(BDLocation location) {
                    // A destroyed context gets no dialog, since one cannot be shown on a finished
                    // screen.
                    if (ImageLoader2.isDestroyed(context)) {
                        return;
                    }

                    LatLng current = new LatLng(location.getLatitude(), location.getLongitude());
                    double distance = DistanceUtil.getDistance(current, defaultLocation);
                    // Strictly less than radius: with radius 80, a distance of 79.9 opens the
                    // dialog and 80 does not.
                    if (distance < radius) {
                        showDebugDialog(context);
                    }
                }

                @Override
                public boolean shouldStop() {
                    return true;
                }
            });
            LocationUtils.getInstance(context.getApplicationContext()).startLocation();
        }
    }

    private void clearLocalScripts() {
        // Removes the "editor" directory under AppConstants.baseDir through FileUtils2.
        File file = new File(AppConstants.baseDir, "editor");
        FileUtils2.deleteFile(file);
    }

}
