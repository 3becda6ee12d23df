package com.elnoren.mobile.fenronia;

import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.study.account.QuickLoginSelector;
import com.elnoren.study.account.AccountManager;

import app.lifecycle.AppManager;
import app.log.Logger;
import app.util2.CommonUtils2;
import fenronia.login.FenroniaLoginHelper;
import fenronia.login.FenroniaLoginLayout;
import e.g.u.f2.location.WebViewerLauncher;
import app.misavio.settings.ApiUrls;
import e.i.a.a_2;
import e.i.a.h.d_2;
import e.i.a.h.e_2;
import e.i.a.h.g_2;
import e.i.a.h.h_2;

public class FenroniaManager {
    public static final String TAG = FenroniaManager.class.getSimpleName();
    public volatile static FenroniaManager instance;
    public FenroniaLoginHelper authOwner;

    public static FenroniaManager getInstance() {
        if (instance == null) {
            synchronized (FenroniaManager.class) {
                if (instance == null) {
                    instance = new FenroniaManager();
                }
            }
        }
        return instance;
    }

    //移除当前Helper
    private void release() {
        authOwner = null;
        instance = null;
    }

    public void disableSdkLogging() {
        try {
            a_2.e()
               .e(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void prefetchPhoneNumber() {
        try {
            if (!AccountManager.getInstance()
                               .hasLogin()) {
                a_2.e()
                   .a(new d_2() {
                       @Override
                       public void a(final int code, final String result) {
                           Logger.debug(TAG, "预取号： code:" + code + "   result:" + result);
                       }
                   });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initSdk(Context context, boolean isDebug) {
        a_2.e()
           .b(isDebug);
        a_2.e()
           .a(context, StudyBuildConfig.FENRONIA_APP_ID, new e_2() {
               @Override
               public void a(final int code, final String result) {
                   Logger.debug(TAG, "fenronia init:code:" + code + " result:" + result);
                   if (code == 1022) {
                       prefetchPhoneNumber();
                   }
               }
           });
    }

    private void showAuthPage(final Context context, final boolean registerMode) {
        FenroniaLoginLayout loginLayout = new FenroniaLoginLayout(context, registerMode);
        loginLayout.setListener(new FenroniaLoginLayout.Listener() {
            @Override
            public void onDismiss() {
                if (authOwner != null) {
                    authOwner.destroy();
                }
            }

            @Override
            public void onFeedback() {
                Activity activity = AppManager.getInstance()
                                              .getCurrentActivity();
                if (activity != null && !activity.isFinishing()) {
                    WebViewerLauncher.openWebViewer(activity, activity.getString(R.string.setting_feedback), ApiUrls.toCustomerUrl());
                }
            }

            @Override
            public void onSwitchLogin(boolean registerMode) {
                Activity activity = AppManager.getInstance()
                                              .getCurrentActivity();
                if (activity != null && !activity.isFinishing()) {
                    if (registerMode) {
                        QuickLoginSelector.createDefault()
                                          .launch(activity);
                    } else {
                        QuickLoginSelector.createDefault()
                                          .startLogin(activity);
                    }
                }
            }
        });
        a_2.e()
           .a(loginLayout.buildAuthConfig(), null);
    }

    public synchronized void quickLogin(final Context context, final boolean registerMode, final QuickLoginSelector.QuickLoginCallback callback) {
        if (callback != null) {
            callback.onSucceed(registerMode);
        }
        if (!CommonUtils2.isNetworkConnected(context)) {
            if (callback != null) {
                callback.onFailed(registerMode);
            }
            return;
        }
        showAuthPage(context, registerMode);
        a_2.e()
           .a(false, new h_2() {
               @Override
               public void a(final int code, final String result) {
                   if (1000 == code) {
                       ensureOwner(registerMode);
                       if (callback != null) {
                           callback.onSwitched(registerMode);
                       }
                   } else if (callback != null) {
                       callback.onFailed(registerMode);
                   }
               }
           }, new g_2() {
               @Override
               public void a(int code, String result) {
                   if (authOwner != null) {
                       authOwner.onFenroniaResult(code, result);
                   }
               }
           });
    }

    private synchronized void ensureOwner(final boolean registerMode) {
        if (authOwner == null) {
            authOwner = new FenroniaLoginHelper();
            //监听销毁
            authOwner.getLifecycle()
                     .addObserver(new GenericLifecycleObserver() {
                         @Override
                         public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                             if (event == Lifecycle.Event.ON_DESTROY) {
                                 releaseSdk();
                                 release();
                             }
                         }
                     });
        }
        authOwner.setRegisterMode(registerMode);
    }

    public void releaseSdk() {
        try {
            a_2.e()
               .a();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
