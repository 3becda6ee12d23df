/*
 * Gives the live screens shared behaviour: onCreate keeps the screen awake, builds an
 * OrientationState and registers a receiver for connectivity broadcasts. The sensor listener is
 * enabled in onResume and disabled in onPause, so rotation hooks fire only while the screen is in
 * front, and the receiver is unregistered in onDestroy. Subclasses override the empty hooks
 * onNetworkChanged, onPortrait, onLandscape and onReverseLandscape and call OrientationState to
 * lock, toggle or reset rotation.
 */
package com.elnoren.mobile.valsazo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import app.lifecycle.BaseActivity;

/**
 * Base of the RK / ValsaZo live and replay screens: keeps the screen on, follows the device rotation
 * (onPortrait / onLandscape / onReverseLandscape, unless locked) and reports network changes (onNetworkChanged).
 */
public class RkBaseLiveActivity extends BaseActivity {

    /**
     * Public so subclasses can drive rotation; it is created in onCreate and is null before that.
     */
    public OrientationState orientationState;
    /**
     * Kept so that onDestroy unregisters the same instance that was registered.
     */
    private BroadcastReceiver networkReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        orientationState = new OrientationState(this);
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A null manager and a missing active network both count as disconnected.
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                boolean connected = info != null && info.isConnected();
                // isWifi can be true only when connected: mobile data gives (true, false) and no
                // network gives (false, false).
                onNetworkChanged(connected, connected && info.getType() == ConnectivityManager.TYPE_WIFI);
            }
        };
        // Registered once per onCreate; the only matching unregister is in onDestroy.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening only while resumed keeps rotation callbacks from firing while another screen
        // is on top.
        orientationState.enable();
    }

    @Override
    public void onPause() {
        super.onPause();
        orientationState.disable();
    }

    @Override
    public void onDestroy() {
        // The null check and reset keep the receiver from being unregistered twice, which would
        // throw IllegalArgumentException.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        orientationState.disable();
        super.onDestroy();
    }

    @Override
    public int getBaseStatusBarColor() {
        return super.getBaseStatusBarColor();
    }

    /** Full screen (no status bar) while the video fills the screen; normal window otherwise. */
    public void setFullscreenMode(boolean fullscreen) {
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Back key / back button of the live screens; by default leaves the screen. */
    public void handleBack() {
        finish();
    }

    /**
     * Delegates to handleBack, so overriding handleBack changes both entry points.
     */
    public void handleBackPress() {
        handleBack();
    }

    /** The network came or went; isWifi tells whether it is Wi-Fi (else mobile data). */
    public void onNetworkChanged(boolean connected, boolean isWifi) {
    }

    public void onPortrait() {
    }

    public void onLandscape() {
    }

    public void onReverseLandscape() {
    }

    /** Rotation of the live screen: follows the sensor unless locked, and switches by button (toggle). */
    public class OrientationState extends OrientationEventListener {
        /**
         * Starts as portrait, and apply compares against this value, so a first portrait reading
         * runs no hook.
         */
        private int current = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        private boolean locked;

        public OrientationState(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int degrees) {
            // While locked, sensor readings are ignored; ORIENTATION_UNKNOWN arrives when the
            // device lies close to flat.
            if (locked || degrees == ORIENTATION_UNKNOWN) {
                return;
            }
            // Only three bands act, and readings between them (for example 45 or 200 degrees) keep
            // the current orientation, so small wobbles never flip the screen; nothing maps to
            // upside-down portrait.
            if (degrees > 340 || degrees < 20) {
                apply(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (degrees > 70 && degrees < 110) {
                // About 90 degrees means the left side is up, which maps to reverse landscape, and
                // about 270 maps to landscape.
                apply(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else if (degrees > 250 && degrees < 290) {
                apply(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        private void apply(int orientation) {
            // Repeated readings in the same band stop here, so setRequestedOrientation and the
            // hook run once per change.
            if (orientation == current) {
                return;
            }
            // current is updated before the hook runs, so isPortrait and isReversed called inside
            // a hook already report the new state.
            current = orientation;
            setRequestedOrientation(orientation);
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                onPortrait();
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                onLandscape();
            } else {
                onReverseLandscape();
            }
        }

        public boolean isPortrait() {
            return current == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        public boolean isReversed() {
            return current == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }

        /**
         * True only when locked in a landscape orientation; locked in portrait gives false.
         */
        public boolean isLandscapeLocked() {
            return locked && !isPortrait();
        }

        public void lockOrientation() {
            // locked only gates sensor readings, and apply ignores it, so button calls such as
            // toPortrait and toggleScreen still rotate while locked.
            locked = true;
        }

        public void unlockOrientation() {
            locked = false;
        }

        public void unlockLandscape() {
            unlockOrientation();
        }

        public void resetOrientation() {
            locked = false;
            toPortrait();
        }

        public void toPortrait() {
            apply(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        public void restorePortrait() {
            toPortrait();
        }

        public void restoreReversed() {
            apply(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }

        /** Portrait <-> landscape by button. */
        public void toggleScreen() {
            // From reverse landscape this goes to portrait, because only portrait counts as
            // portrait here.
            apply(isPortrait() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        public boolean isFullScreen() {
            // Both landscape orientations count as full screen.
            return !isPortrait();
        }

        public void exitFullScreen() {
            toPortrait();
        }

        public void backToPortrait() {
            toPortrait();
        }

        public void toggleFullScreen() {
            toggleScreen();
        }
    }
}
