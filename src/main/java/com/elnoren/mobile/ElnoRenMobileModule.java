package com.elnoren.mobile;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the app's mobile module (e.g. the shelf class new books go to), in one private
 * preference file.
 */
public class ElnoRenMobileModule {

    public static final String PREFS_NAME = "elnoren_mobile";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
