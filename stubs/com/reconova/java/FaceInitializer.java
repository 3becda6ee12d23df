/*
 * Stand-in for the Reconova face SDK's FaceInitializer (the native engine and its licence files are not
 * available): initialising always succeeds, so the stand-in engine below can be used.
 */
package com.reconova.java;

import android.content.Context;

public class FaceInitializer {

    private boolean initSuccess;

    public FaceInitializer(Context context) {
    }

    public void init() {
        initSuccess = true;
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }
}
