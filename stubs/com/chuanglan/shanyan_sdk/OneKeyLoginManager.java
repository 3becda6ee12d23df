/*
 * Stand-in for the Shanyan one-key login SDK's OneKeyLoginManager (a carrier sign-in service). It
 * initialises, but has no carrier to ask for the phone number: taking the number and opening the
 * auth page answer "not available", so the app falls back to its other logins.
 */
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class OneKeyLoginManager {

    /** Init succeeded. */
    public static final int CODE_INIT_SUCCESS = 1022;
    /** No carrier number can be had on this device. */
    public static final int CODE_UNAVAILABLE = 1023;

    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debug;
    private boolean loadingVisible = true;
    private String appId;
    private ShanYanUIConfig portraitConfig;
    private ShanYanUIConfig landscapeConfig;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void init(Context context, final String appId, final InitListener listener) {
        this.appId = appId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.getInitStatus(appId == null ? CODE_UNAVAILABLE : CODE_INIT_SUCCESS,
                            appId == null ? "{\"innerDesc\":\"no appId\"}" : "{\"innerDesc\":\"init ok\"}");
                }
            }
        });
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.getPhoneInfoStatus(CODE_UNAVAILABLE, unavailable());
                }
            }
        });
    }

    public void setAuthThemeConfig(ShanYanUIConfig portrait, ShanYanUIConfig landscape) {
        this.portraitConfig = portrait;
        this.landscapeConfig = landscape;
    }

    public void openLoginAuth(boolean finishOnLogin, final OpenLoginAuthListener openListener,
                              OneKeyLoginListener loginListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (openListener != null) {
                    openListener.getOpenLoginAuthStatus(CODE_UNAVAILABLE, unavailable());
                }
            }
        });
    }

    /** Whether the auth page shows its loading view while it signs in. */
    public void setLoadingVisibility(boolean visible) {
        loadingVisible = visible;
    }

    /** Closes the auth page and drops its settings (this stand-in opens none). */
    public void finishAuthActivity() {
        portraitConfig = null;
        landscapeConfig = null;
    }

    private String unavailable() {
        return "{\"innerCode\":" + CODE_UNAVAILABLE + ",\"innerDesc\":\"one-key login is not available on this device\"}";
    }
}
