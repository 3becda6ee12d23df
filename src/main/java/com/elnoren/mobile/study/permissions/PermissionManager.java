/*
 * On API 23 and above, finds which requested permissions are still not granted, maps them to known
 * CPermissions entries and shows an explanation dialog. The system request is made only when the
 * user confirms. requestPermissions returns true when the dialog has taken over, so the caller
 * should skip its own request; false means the caller carries on. The shared instance holds one
 * dialog at a time and dismisses it when the host activity is destroyed.
 */
package com.elnoren.mobile.study.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import app.lifecycle.AppManager;
import permission.prompt.CPermissionsDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限管理类，在申请权限前弹出权限说明对话框
 */
public class PermissionManager {

    public volatile static PermissionManager instance;

    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    public CPermissionsDialog dialog;

    /**
     * 申请权限前展示尚未授予权限的说明对话框
     *
     * @param activity    发起申请的界面
     * @param permissions 申请的权限
     * @param requestCode 请求码
     * @return 是否已接管该次申请
     */
    public boolean requestPermissions(Activity activity, String permissions[], int requestCode) {
        boolean hasHandled = false;
        // Below API 23 permissions are granted at install time, so no dialog is shown.
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        if (permissions == null || permissions.length == 0) {
            return false;
        }
        List<CPermissions.Permission> list = findDeniedPermissions(permissions);
        // This returns false when every permission is granted, none maps to a known entry, or the
        // activity is not an AppCompatActivity.
        if (!list.isEmpty() && showPermissionDialog(activity, permissions, list, requestCode)) {
            hasHandled = true;
        }
        return hasHandled;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean showPermissionDialog(final Activity activity, final String[] permissions,
                                         List<CPermissions.Permission> list, final int requestCode) {
        // The dialog's cleanup needs the activity's Lifecycle, which only AppCompatActivity
        // provides here.
        if (!(activity instanceof AppCompatActivity)) {
            return false;
        }
        final AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        // Any earlier dialog is dismissed, so the field refers to one dialog only.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // On destroy, the observer dismisses the dialog and clears the field, so the activity is
        // not kept alive through it.
        final GenericLifecycleObserver observer = new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            }
        };
        appCompatActivity.getLifecycle().addObserver(observer);
        dialog = new CPermissionsDialog(activity);
        dialog.setCallback(new CPermissionsDialog.PermissionDialogCallback() {
            @Override
            public void onConfirm() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // onConfirm dismisses the dialog but keeps the field set. The result arrives in
                // the activity's permission callback with requestCode.
                appCompatActivity.requestPermissions(permissions, requestCode);
            }

            @Override
            public void onDismiss() {
                // onDismiss detaches the destroy observer, so each dialog's observer is removed
                // once.
                appCompatActivity.getLifecycle().removeObserver(observer);
            }
        });
        dialog.showPermissions(list);
        return true;
    }

    private List<CPermissions.Permission> findDeniedPermissions(String... permissions) {
        List<CPermissions.Permission> permissionList = new ArrayList<>();
        Application application = AppManager.getInstance().getApp();
        for (String permission : permissions) {
            // Permissions are checked against the Application context, not the activity.
            if (ContextCompat.checkSelfPermission(application, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                CPermissions.Permission deniedPermission = CPermissions.toPermission(permission);
                // UNKNOWN mappings are skipped, and strings that map to the same Permission are
                // shown once.
                if (deniedPermission != CPermissions.Permission.UNKNOWN && !permissionList.contains(deniedPermission)) {
                    permissionList.add(deniedPermission);
                }
            }
        }
        return permissionList;
    }
}
