/*
 * Maps Android permission strings to prompt entries that each carry a title and a description
 * string resource. It also installs an ActivityCompat delegate that sends permission requests to
 * PermissionManager first. When the delegate returns false, the normal request goes ahead.
 * Activity results are never intercepted.
 */
package com.elnoren.mobile.study.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;

import com.elnoren.mobile.R;

/**
 * 权限工具类
 *
 * 通过 {@link ActivityCompat.PermissionCompatDelegate} 接管权限申请，在申请前展示权限说明
 */
public class CPermissions {

    /**
     * Each constant pairs a title resource with a description resource. UNKNOWN uses 0 for both
     * and is filtered out before the permission dialog is built.
     */
    public enum Permission {
        // Camera 相机权限（拍照功能）
        CAMERA(R.string.cx_permission_prompt_camera, R.string.cx_permission_prompt_camera_desc),
        // 读写存储权限
        STORAGE(R.string.cx_permission_prompt_storage, R.string.cx_permission_prompt_storage_desc),
        // 麦克风（录音功能）
        MIC(R.string.cx_permission_prompt_mic, R.string.cx_permission_prompt_mic_desc),
        // 悬浮窗权限
        FLOAT_WINDOW(R.string.cx_permission_prompt_float_window, R.string.cx_permission_prompt_float_window_desc),
        // 定位权限
        LOCATION(R.string.cx_permission_prompt_location, R.string.cx_permission_prompt_location_desc),
        // 未知权限
        UNKNOWN(0, 0);

        @StringRes
        public int resId, descResId;

        Permission(@StringRes int resId, @StringRes int descResId) {
            this.resId = resId;
            this.descResId = descResId;
        }
    }

    public static void installPermissionDelegate() {
        ActivityCompat.setPermissionCompatDelegate(new ActivityCompat.PermissionCompatDelegate() {
            @Override
            public boolean requestPermissions(@NonNull Activity activity, @NonNull String[] permissions, int requestCode) {
                // The result tells ActivityCompat whether the request was taken over. True means
                // the dialog will make the real request later.
                return PermissionManager.getInstance().requestPermissions(activity, permissions, requestCode);
            }

            @Override
            public boolean onActivityResult(@NonNull Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
                // Returning false leaves onActivityResult to the activity's normal handling.
                return false;
            }
        });
    }

    /**
     * Read and write storage both map to STORAGE, and coarse and fine location both map to
     * LOCATION, so asking for both gives one entry. Any other string, including null, gives
     * UNKNOWN.
     */
    public static Permission toPermission(String permission) {
        if (Manifest.permission.CAMERA.equals(permission)) {
            return Permission.CAMERA;
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            return Permission.STORAGE;
        } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            return Permission.MIC;
        } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)
                || Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            return Permission.LOCATION;
        }
        return Permission.UNKNOWN;
    }

}
