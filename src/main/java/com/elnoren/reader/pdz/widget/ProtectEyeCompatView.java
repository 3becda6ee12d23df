/*
 * Hosts a strip the height of the status bar at the top of a frame, shown or hidden by an
 * eye-protection mode. On Android M and later the constructor adds the strip hidden; on earlier
 * versions no strip is made and the mode and hide calls do nothing. Applying a mode first checks
 * that AppManager reports protection enabled and that overlay drawing is allowed, hiding the strip
 * otherwise; then it stores the mode and shows the strip only for mode 1.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.elnoren.reader.R;

import app.lifecycle.AppManager;
import app.util2.OverlayPermission;
import reader.bitmap.StatusBarUtils;

public class ProtectEyeCompatView extends FrameLayout {

    public View overlay;

    /**
     * Starts at 1; the strip stays hidden until a mode is applied.
     */
    public int protectMode = 1;

    public ProtectEyeCompatView(@NonNull Context context) {
        this(context, null);
    }

    public ProtectEyeCompatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProtectEyeCompatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initOverlay();
        }
    }

    private void initOverlay() {
        overlay = new View(getContext());
        overlay.setBackgroundColor(getResources().getColor(R.color.lib_reader_color_eyes_protect_color));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP;
        // The strip's height equals the status bar height, so it covers only that band at the top.
        layoutParams.height = StatusBarUtils.getStatusBarHeight(getContext());
        overlay.setLayoutParams(layoutParams);
        overlay.setVisibility(GONE);
        addView(overlay);
    }

    public void setProtectMode(int weekMode) {
        applyProtectMode(weekMode, false);
    }

    /**
     * 恢复到上次应用的护眼模式
     */
    public void restoreProtectMode() {
        applyProtectMode(protectMode, true);
    }

    private void applyProtectMode(int mode, boolean forceUpdate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!AppManager.getInstance().isProtectionEnabled()
                    || !OverlayPermission.canDrawOverlays(getContext())) {
                // The stored mode is left as it was here, so restoreProtectMode can bring the
                // strip back once protection and permission allow it.
                hideOverlay();
                return;
            }
            // Repeats of the current mode are skipped when the strip already matches it, unless
            // forced, as restoreProtectMode does.
            if (!forceUpdate && protectMode == mode
                    && (overlay.getVisibility() == VISIBLE) == (mode == 1)) {
                return;
            }
            protectMode = mode;
            if (protectMode == 1) {
                overlay.setVisibility(VISIBLE);
            } else {
                hideOverlay();
            }
        }
    }

    public void hideOverlay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            overlay.setVisibility(GONE);
        }
    }
}
