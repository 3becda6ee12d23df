package app.bridge.impl;

import android.view.WindowManager;

import com.elnoren.mobile.AppApplication;

import app.base.AppContext;
import app.bridge.api.LayoutParamsProvider;

/**
 * The layout of the app's floating windows: the one the Application keeps for them.
 */
public class AppWindowParams implements LayoutParamsProvider {

    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        return ((AppApplication) AppContext.getContext()).getWindowParams();
    }
}
