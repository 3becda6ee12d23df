package app.bridge.impl;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import app.bridge.api.RecordWindow;
import app.registry.ServiceRegistry;

/**
 * The record float window takes the app's window params (slot H, AppWindowParams).
 */
public class RecordWindowImpl implements RecordWindow {

    @Override
    public WindowManager.LayoutParams createLayoutParams() {
        return ServiceRegistry.getLayoutParamsProvider().getLayoutParams();
    }

    @Override
    public void onForeground(Activity activity) {
        // AudioRecordManager shows its float view itself; nothing else watches the recording state.
    }

    @Override
    public void onBackground(Activity activity) {
        // AudioRecordManager keeps recording in the background; nothing else watches the state.
    }

    @Override
    public void open(Bundle recordBundle) {
        // Open: the record page the recorder returns to is not known from the callers.
    }
}
