/*
 * Shows a short Toast with the given text; the private constructor keeps the class from being
 * instantiated.
 */
package com.elnoren.widget;

import android.content.Context;
import android.widget.Toast;

/** Short toasts of the legacy reader. */
public class ToastUtils {

    private ToastUtils() {
    }

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
